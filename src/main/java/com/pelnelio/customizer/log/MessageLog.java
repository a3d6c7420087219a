package com.pelnelio.customizer.log;

import com.pelnelio.customizer.UIConstants;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.log.LogService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 
 * This class provides simple access to the OSGi logging service.  
 *
 */
@SuppressWarnings("restriction")
public final class MessageLog {
	
	private ServiceTracker<LogService, Object> logTracker;
	
	/**
	 * Writes a debug message to log.
	 * @param messages The messages.
	 */
	public static void debug(Object ... messages) {
		// Each static call opens and closes its own tracker, so no state is kept between calls.
		// The cost is one tracker per message.
		MessageLog log = new MessageLog();
		log.logDebug(messages);
		log.dispose();
	}
	
	/**
	 * Writes an info message to log.
	 * @param message The message.
	 */
	public static void info(String message) {
		MessageLog log = new MessageLog();
		log.logInfo(message);
		log.dispose();		
	}
	
	/**
	 * Writes an error message to log.
	 * @param message The message.
	 * @param exc     The exception.
	 */
	public static void error(String message, Exception exc) {
		MessageLog log = new MessageLog();
		log.logError(message, exc);
		log.dispose();
	}
	
	private boolean isDebug = false;
	
	/**
	 * Instantiates a new Log message log proxy.
	 */
	public MessageLog() {
		Bundle bundle = Platform.getBundle(UIConstants.PLUGIN_ID);
        BundleContext context = bundle.getBundleContext();
		logTracker = new ServiceTracker<LogService, Object>(context, LogService.class.getName(), null);
		logTracker.open();
		
        ServiceTracker<DebugOptions, Object> debugTracker = 
        	new ServiceTracker<DebugOptions, Object>(context, DebugOptions.class.getName(), null);
        debugTracker.open();
        DebugOptions debugService = (DebugOptions) debugTracker.getService();
        // The debug flag is read once, at construction. Later changes to the debug options are not
        // seen by this instance.
        isDebug = debugService.isDebugEnabled();
        debugTracker.close();
	}

	/**
	 * Disposes objects.
	 */
	public void dispose() {
		// After dispose the tracker is gone, so this instance must not log again.
		logTracker.close();
		logTracker = null;
	}
	
	/**
	 * Write debug message to log, if debugging is enabled.
	 * @param messages The messages.
	 */
	public void logDebug(Object ... messages) {
		if (isDebug) {
			final StringBuilder str = new StringBuilder();
			for (Object m : messages) {
				// Each element is followed by one space, e.g. ("a", 3) gives "a 3 ". Elements must
				// not be null.
				str.append(m.toString());
				str.append(" ");
			}
			log(LogService.LOG_DEBUG, str.toString(), null);
		}
	}

	/**
	 * Write error message to log.
	 * @param message The message.
	 */
	public void logError(String message) {
		log(LogService.LOG_ERROR, message, null);		
	}
	
	/**
	 * Write error message to log.
	 * @param message The message.
	 * @param exc     The exception causing the problem.
	 */
	public void logError(String message, Exception exc) {
		log(LogService.LOG_ERROR, message, exc);		
	}
	
	/**
	 * Write info message to log.
	 * @param message The message.
	 */
	public void logInfo(String message) {
		log(LogService.LOG_INFO, message, null);		
	}
	
	/**
	 * Sends a message entry to usual log services.
	 * @param level	  The log level for this message.
	 * @param message The message.
	 * @param exc     The exception causing the problem.
	 */
	private void log(int level, String message, Exception exc) {
		// Null messages are dropped without notice. So is every message while no LogService is
		// registered.
		if (message != null) {
			LogService logService = (LogService) logTracker.getService();
			if (logService != null) {
				logService.log(level, message, exc);
			}
		}
	}

}
