package com.pelnelio.customizer.devices.cp213x;

import org.eclipse.swt.widgets.Shell;

/**
 * Value dialog for the Wake Mask value of CP2130.
 */
class CP2130WakeMaskDialog extends CP2130WakeMatchDialog {

	CP2130WakeMaskDialog(Shell parent) {
		super(parent);

		// Only the title and description differ from the match dialog. They replace the ones set
		// by super.
		setTitle("Wake Mask Settings");
		setDescription("Uncheck: Open Drain in suspend. Check: Push Pull in suspend.");
	}
}
