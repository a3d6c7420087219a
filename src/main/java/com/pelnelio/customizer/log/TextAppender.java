package com.pelnelio.customizer.log;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextStyle;
import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogService;

/**
 * 
 * This wrapper class provides a mechanism to receive log writes by the
 * Equinox log framework and display colored text in a styled text widget.
 * Once the text exceeds 100000 characters, everything up to the first
 * line break after that limit is removed.
 *
 */
public final class TextAppender extends AbstractAppender implements DisposeListener {

	private static final int MAX_LOG_LENGTH = 100000;	
	private final StyledText text;		
	private final TextStyle styleError;
	
	/**
	 * Instantiates a new Text log.
	 * @param text The StyledText control this entry will target.
	 */
	public TextAppender(StyledText text) {
		this.text = text;		
		Color colorRed = text.getDisplay().getSystemColor(SWT.COLOR_RED);
		styleError = new TextStyle(null, colorRed, null);
		text.addDisposeListener(this);
		// The appender starts listening at once. Disposing the widget stops it.
		start();
	}
	
	/**
     * Called whenever a log is written.
     */
	@Override
	public void logged(final LogEntry entry) {
		if (text != null && !text.isDisposed()) {
			final String message = getMessage(entry);
			// Entries can arrive on any thread. The widget is only touched on the display thread,
			// so the update is queued there.
			text.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// This is checked again because the widget may be disposed between queueing
					// and running.
					if (!text.isDisposed()) {
						// Offsets are taken before append, so the error style covers exactly the
						// new entry, including its newline.
						int start = text.getText().length();
						int messageLength = message.length();
						int end = start + messageLength;
						text.append(message);
						if (entry.getLevel() == LogService.LOG_ERROR) {
							styleErrorEntry(start, messageLength);
						}
						// end becomes the length after truncation, so the caret lands at the end
						// of the remaining text.
						end = truncate(text);
						scrollTo(end);
					} // else: Disposed, shouldn't add any more text.
				}
			});
		} // else: Avoid further logging, text is disposed.
	}
	
	/**
	 * Called when text of this log is to be disposed.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		stop();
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
	 * Sets the caret to the given position.
	 * @param position The position to move to.
	 */
	private void scrollTo(int position) {
		text.setSelection(position, position);
	}
	
	/**
	 * Sets style for error message entry.
	 * @param start         Starting index in the log content.
	 * @param messageLength Length/size of the message.
	 */
	private void styleErrorEntry(int start, int messageLength) {
		StyleRange range = new StyleRange(styleError);
		range.start  = start;
		range.length = messageLength;			
		text.setStyleRange (range);
	}
	
	/**
	 * Truncates text content if it exceeds specified limit.
	 * @param text Text to truncate.
	 * @return Length after truncation.
	 */
	private int truncate(StyledText text) {
		String content = text.getText();
		int length = content.length();
		if (length > MAX_LOG_LENGTH) {
			// The cut point is the first line break at or after index 100000, so only whole lines
			// are removed. Example: 100050 chars with a newline at 100010 drop 100011 chars and
			// keep 39. If the break is the last character, nothing is cut.
			int start = content.indexOf('\n', MAX_LOG_LENGTH);
			if (start > -1 && start < (length-1)) {
				// Line found, go to character after newline
				start += 1;
				length = content.length()-start;
				// Styles are fetched before setText clears them. They are then shifted left by the
				// removed count, so red error lines keep their colour.
				StyleRange[] ranges = text.getStyleRanges(start, length, true);
				for (StyleRange range : ranges) {
					range.start -= start;
				}
				text.setText(content.substring(start));
				text.setStyleRanges(ranges);
			}
		}
		return length;
	}
	
}
