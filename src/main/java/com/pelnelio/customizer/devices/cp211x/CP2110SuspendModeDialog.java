/*
 * Reuses the suspend-value dialog with a title and description for the per-pin suspend mode.
 */
package com.pelnelio.customizer.devices.cp211x;

import org.eclipse.swt.widgets.Shell;

class CP2110SuspendModeDialog extends CP2110SuspendValueDialog {

	CP2110SuspendModeDialog(final Shell parent) {
		super(parent);
		setTitle("Suspend Mode Settings");
		setDescription("Uncheck: Open Drain in suspend. Check: Push Pull in suspend.");
	}
}
