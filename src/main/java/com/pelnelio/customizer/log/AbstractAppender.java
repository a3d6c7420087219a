package com.pelnelio.customizer.log;

import com.pelnelio.customizer.UIConstants;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogListener;
import org.osgi.service.log.LogReaderService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 
 * Abstract class for logging appenders. Tracks the available log reader
 * services and registers itself as listener for their log writes.
 *
 */
abstract class AbstractAppender implements LogListener, ServiceListener {

	private final List<LogReaderService> readers = new LinkedList<LogReaderService>();
	private ServiceTracker<LogReaderService, Object> lrsTracker;

	/**
     * Called whenever a log is written.
     */
	@Override
    public abstract void logged(LogEntry entry);
    
	/**
     * Called whenever a service registration changes.
     */
	@Override
	public final void serviceChanged(ServiceEvent event) {
		LogReaderService lrs = 
			(LogReaderService) getContext().getService(event.getServiceReference());
		if (lrs != null) {
			switch (event.getType()) {
				case ServiceEvent.REGISTERED: {					
					// Adding the listener and recording the reader go together, so stop() can
					// detach from every reader added here.
					lrs.addLogListener(this);
					readers.add(lrs);
					break;
				}
				// Removal runs on UNREGISTERING, while the service is still usable. MODIFIED and
				// other event types are ignored.
				case ServiceEvent.UNREGISTERING: {					
					lrs.removeLogListener(this);
					readers.remove(lrs);
					break;
				}
			}
		}
	}

    /**
     * Registers this appender with the current and future log reader services.
     */
	protected void start() {
		String serviceName = LogReaderService.class.getName();
		lrsTracker = new ServiceTracker<LogReaderService, Object>(getContext(), serviceName, null);
		lrsTracker.open();
		// getServices() returns null, not an empty array, while no reader is tracked.
		Object[] services = lrsTracker.getServices();
		if (services != null) {
			for (Object obj : services) {
				LogReaderService lrs = (LogReaderService) obj;
				lrs.addLogListener(this);
			}
		}
		try {
			// The filter limits callbacks to LogReaderService registrations. The value is a plain
			// class name, so a syntax error is not expected.
			final String filter = "(objectclass=" + serviceName + ")";
			getContext().addServiceListener(this, filter);
		} catch (InvalidSyntaxException exc) {
			// Should not happen!
			MessageLog.error("Should not happen!", exc);
		}
	}
    
	/**
     * Stops service tracking and unregisters this appender from the log reader services.
     */
	protected void stop() {
		// start() must have run first, because lrsTracker is null until then.
		lrsTracker.close();
		getContext().removeServiceListener(this);
		for (LogReaderService lrs : readers) {
			lrs.removeLogListener(this);
		}
		readers.clear();		
	}
    
	/**
     * Gets the context of this bundle.
     * @return The bundle context.
     */
    private BundleContext getContext() {
        // The bundle id is fixed. If that bundle is absent, getBundle returns null.
        Bundle bundle = Platform.getBundle(UIConstants.PLUGIN_ID);
        return bundle.getBundleContext();
    }
    
}
