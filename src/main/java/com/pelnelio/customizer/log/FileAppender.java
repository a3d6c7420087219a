package com.pelnelio.customizer.log;

import com.pelnelio.customizer.UIConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import org.osgi.service.log.LogEntry;

/**
 * 
 * This wrapper class provides a mechanism to receive log writes by the
 * Equinox log framework and write them to a file.
 *
 */
public final class FileAppender extends AbstractAppender {

	private File file;
	private PrintWriter writer;

	/**
	 * Determines validity of path given as string.
	 * @return Canonical path representation, null indicates failure.
	 */
	public File isValid(String path) {
		return isValid(new File(path.trim()));
	}

	/**
     * Called whenever a log is written.
     */
	public synchronized void logged(LogEntry entry) {
		// Entries arriving before start() or after stop() are dropped.
		if (writer != null) {
			writer.print(getMessage(entry));
			if (entry.getException() != null) {
				// There was an exception! Print the stack trace.
				entry.getException().printStackTrace(writer);
			}
			writer.flush();
		}
	}

	/**
	 * Sets target file for logging.
	 * @param file Destination file.
	 */
	public synchronized void setFile(File file) {
		// A rejected path leaves the current file and writer unchanged. A different valid file
		// stops the writer, and start() must be called again to open it.
		File candidate = isValid(file);
		if (candidate != null && !candidate.equals(this.file)) {
			stop();
			this.file = candidate;
		}
	}
	
	 /**
     * Called to start this log appender.
     */
	@Override
	public synchronized void start() {
		if (writer == null && file != null) {
			try {
				// Append mode keeps the content of earlier runs. The writer is opened before
				// super.start() so the first delivered entries find it set.
				writer = new PrintWriter(new FileWriter(file, true));
				super.start();					
			} catch (IOException ioe) {						
				MessageLog.error("Could not open log: " + file.getAbsolutePath(), ioe);
			}
		}
	}
	    
	 /**
     * Called to stop this log appender.
     */
	@Override
	public synchronized void stop() {
		// writer doubles as the started flag, so start() and stop() do nothing when already in
		// that state.
		if (writer != null) {
			super.stop();
			writer.close();
			writer = null;
		}
	}

	/**
	 * Gets a formatted message to be logged.
	 * @param entry The log message.
	 * @return A formatted string ready for logging.
	 */
	private String getMessage(LogEntry entry) {
		Date date = new Date(entry.getTime());
		String dateStr = DateFormat.getInstance().format(date);
		String message = entry.getMessage();
		return String.format("%s: %s\n", dateStr, message);
	}
	
	/**
	 * Determines validity of path given as a File.
	 * @return Canonical path representation, null indicates failure.
	 */
	private File isValid(File file) {
		File result;
		try {			
			// The canonical form lets setFile treat differently spelled paths as equal, e.g.
			// "a/../log.txt" and "log.txt".
			result = file.getCanonicalFile();
			if (file.exists()) {
				if (!result.canWrite()) {
					result = null;				
				} else if (UIConstants.isWsWindows()) {
					// Writing appears allowed on windows,
					// even when file is locked by another.
					// Try opening and closing the file in
					// order to test "real" write access.
					new FileWriter(file, true).close();
				}
			} else {					
				// Check if we have write permissions
				if (file.createNewFile()) {
					// The probe file is deleted again, so validation leaves nothing behind.
					file.delete();
				} else {
					result = null;
				}
			}
		} catch (IOException e) {
			result = null;
		}
		return result;
	}
	
}
