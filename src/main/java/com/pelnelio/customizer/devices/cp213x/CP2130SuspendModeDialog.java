/*
 * Reuses the suspend-value dialog for suspend mode, changing only its title and description.
 */
package com.pelnelio.customizer.devices.cp213x;

import org.eclipse.swt.widgets.Shell;

class CP2130SuspendModeDialog extends CP2130SuspendValueDialog {

	CP2130SuspendModeDialog(Shell parent) {
		super(parent);
		setTitle("Suspend Mode Settings");
		setDescription("Uncheck: Open Drain in suspend. Check: Push Pull in suspend.");
	}
}
