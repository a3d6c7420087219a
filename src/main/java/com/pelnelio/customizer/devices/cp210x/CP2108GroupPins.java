/*
 * Builds the pins node for CP2108 with six reset and suspend properties. Each property gets a
 * GenericCellEditor factory over the same sixteen GPIO buttons, GPIO0 through GPIO15. Each
 * property is also stored in its inherited field.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GenericCellEditor;
import com.pelnelio.customizer.devices.GenericValueDialogButton;
import com.pelnelio.customizer.devices.GroupPins;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyGenericEdit;

/** Pins tree node for CP2108. */
class CP2108GroupPins extends GroupPins {
	/** GPIO buttons shown in the pin setting dialogs. */
	GenericValueDialogButton gpioButtons[] = { new GenericValueDialogButton("GPIO0", true, false),
			new GenericValueDialogButton("GPIO1", true, false), new GenericValueDialogButton("GPIO2", true, false),
			new GenericValueDialogButton("GPIO3", true, false), new GenericValueDialogButton("GPIO4", true, false),
			new GenericValueDialogButton("GPIO5", true, false), new GenericValueDialogButton("GPIO6", true, false),
			new GenericValueDialogButton("GPIO7", true, false), new GenericValueDialogButton("GPIO8", true, false),
			new GenericValueDialogButton("GPIO9", true, false), new GenericValueDialogButton("GPIO10", true, false),
			new GenericValueDialogButton("GPIO11", true, false), new GenericValueDialogButton("GPIO12", true, false),
			new GenericValueDialogButton("GPIO13", true, false), new GenericValueDialogButton("GPIO14", true, false),
			new GenericValueDialogButton("GPIO15", true, false) };

	/**
	 * Constructor.
	 * 
	 * @param device
	 *            Device this properties are associated with.
	 */
	public CP2108GroupPins(Device device) {
		// Field initializers, including gpioButtons, run after this call and before the rest of
		// the body.
		super(device);
		// Unlike the interface node, initProperty runs here before this constructor assigns
		// children or the p-fields, so it sees them as the superclass constructor left them.
		initProperty();
		// All six editors receive the same gpioButtons array, so the button names and flags are
		// shared across every pin setting dialog.
		children = new Property[] {
				pResetMode = new PropertyGenericEdit(device, "Reset Mode", GenericCellEditor.getFactory("Reset Mode",
						"Uncheck: Open-Drain on reset. Check: Push-Pull on reset.", gpioButtons, 4)),
				pResetLowPower = new PropertyGenericEdit(device, "Reset Low Power", GenericCellEditor.getFactory("Reset Low Power",
						"Uncheck: Normal mode on reset. Check: Low power mode on reset.", gpioButtons, 4)),
				pResetValue = new PropertyGenericEdit(device, "Reset Latch Value", GenericCellEditor.getFactory("Reset Latch Value",
						"Uncheck: Latch = 0 on reset. Check: Latch = 1 on reset.", gpioButtons, 4)),
				pSuspendMode = new PropertyGenericEdit(device, "Suspend Mode", GenericCellEditor.getFactory("Suspend Mode",
						"Uncheck: Open-Drain in suspend. Check: Push-Pull in suspend.", gpioButtons, 4)),
				pSuspendLowPower = new PropertyGenericEdit(device, "Suspend Low Power", GenericCellEditor.getFactory("Suspend Low Power",
						"Uncheck: Normal mode in suspend. Check: Low power mode in suspend.", gpioButtons, 4)),
				pSuspendValue = new PropertyGenericEdit(device, "Suspend Latch Value", GenericCellEditor.getFactory("Suspend Latch Value",
						"Uncheck: Latch = 0 in suspend. Check: Latch = 1 in suspend.", gpioButtons, 4)) };
	}

}
