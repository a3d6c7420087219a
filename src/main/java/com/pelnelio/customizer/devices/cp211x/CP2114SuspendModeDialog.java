/*
 * Reuses the suspend value dialog's sixteen-bit checkbox grid and encoding, with its own title and
 * description.
 */
package com.pelnelio.customizer.devices.cp211x;

import org.eclipse.swt.widgets.Shell;

class CP2114SuspendModeDialog extends CP2114SuspendValueDialog
{
	CP2114SuspendModeDialog(Shell parent) {
		super(parent);
		setTitle("Suspend Mode Settings");
		setDescription("Uncheck: Open Drain in suspend. Check: Push Pull in suspend.");
	}
}
