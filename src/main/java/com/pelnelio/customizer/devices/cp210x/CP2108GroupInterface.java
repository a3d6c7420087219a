/*
 * Builds the property node for one CP2108 interface. It first renames its own eight modem-pin
 * buttons with the interface number. Then it creates six pin-setting properties whose
 * GenericCellEditor factories all share that button array, followed by toggles, an IP delay and a
 * clock divider property. Each child is also stored in an inherited field, and initProperty runs
 * last.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GenericCellEditor;
import com.pelnelio.customizer.devices.GenericValueDialogButton;
import com.pelnelio.customizer.devices.GroupInterface;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyClockDivider;
import com.pelnelio.customizer.devices.PropertyGenericEdit;
import com.pelnelio.customizer.devices.PropertyIPDelay;
import com.pelnelio.customizer.devices.PropertyToggleValues;

/** "Interface Name" node container for CP2108. */
class CP2108GroupInterface extends GroupInterface {
	/** Modem pin buttons shown in the pin setting dialogs. */
	GenericValueDialogButton modemPinButtons[] = { new GenericValueDialogButton("TX", true, false),
			new GenericValueDialogButton("RX", true, false), new GenericValueDialogButton("RTS", true, false),
			new GenericValueDialogButton("CTS", true, false), new GenericValueDialogButton("DTR", true, false),
			new GenericValueDialogButton("DSR", true, false), new GenericValueDialogButton("DCD", true, false),
			new GenericValueDialogButton("RI", true, false) };

	/**
	 * Constructor.
	 * 
	 * @param device
	 *            the Device associated with this properties
	 * @param interfaceNumber
	 *            is number of interface
	 */
	public CP2108GroupInterface(Device device, int interfaceNumber) {
		// Field initializers run after this call returns, so modemPinButtons is already filled
		// when the loop below renames it.
		super(device, interfaceNumber);
		// append the interface number to each pin name
		for (int i = 0; i < modemPinButtons.length; i++) {
			// With interfaceNumber 3, "RTS" becomes "RTS3". The button objects are shared by all
			// six editors, so every one of them shows the suffixed names.
			modemPinButtons[i].setName(String.format("%s%d", modemPinButtons[i].getName(), interfaceNumber));
		}
		// Each assignment also sets the inherited field of the same name, and the array order sets
		// the order of the children.
		children = new Property[] {
				pResetMode = new PropertyGenericEdit(device, "Reset Mode", GenericCellEditor.getFactory("Reset Mode",
						"Uncheck: Open-Drain on reset. Check: Push-Pull on reset.", modemPinButtons, 2)),
				pResetLowPower = new PropertyGenericEdit(device, "Reset Low Power", GenericCellEditor.getFactory("Reset Low Power",
						"Uncheck: Normal mode on reset. Check: Low power mode on reset.", modemPinButtons, 2)),
				pResetValue = new PropertyGenericEdit(device, "Reset Latch Value", GenericCellEditor.getFactory("Reset Latch Value",
						"Uncheck: Latch = 0 on reset. Check: Latch = 1 on reset.", modemPinButtons, 2)),
				pSuspendMode = new PropertyGenericEdit(device, "Suspend Mode", GenericCellEditor.getFactory("Suspend Mode",
						"Uncheck: Open-Drain in suspend. Check: Push-Pull in suspend.", modemPinButtons, 2)),
				pSuspendLowPower = new PropertyGenericEdit(device, "Suspend Low Power", GenericCellEditor.getFactory("Suspend Low Power",
						"Uncheck: Normal mode in suspend. Check: Low power mode in suspend.", modemPinButtons, 2)),
				pSuspendValue = new PropertyGenericEdit(device, "Suspend Latch Value", GenericCellEditor.getFactory("Suspend Latch Value",
						"Uncheck: Latch = 0 in suspend. Check: Latch = 1 in suspend.", modemPinButtons, 2)),
				pIPDelay = new PropertyIPDelay(device),
				pTXLEDAutoMode = new PropertyToggleValues(device, "TX LED Auto Mode", "disable", "enable"),
				pRXLEDAutoMode = new PropertyToggleValues(device, "RX LED Auto Mode", "disable", "enable"),
				pRS485AutoMode = new PropertyToggleValues(device, "RS485 Auto Mode", "disable", "enable"),
				pRS485Invert = new PropertyToggleValues(device, "RS485 Invert", "disable", "enable"),
				pGPIOClockEnable = new PropertyToggleValues(device, "GPIO Clock", "disable", "enable"),
				pUseDynamicSuspend = new PropertyToggleValues(device, "Dynamic Suspend", "no", "use suspend value"),
				pClockDivider = new PropertyClockDivider(device) };
		// Called only after the children array and every p-field have been assigned by this
		// constructor.
		initProperty();
	}

}
