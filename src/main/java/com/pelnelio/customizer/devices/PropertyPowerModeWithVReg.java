/*
 * The power source choice with three codes: bus powered, and self powered with the voltage
 * regulator off or on. It uses the same device accessors as the two-choice power mode.
 */
package com.pelnelio.customizer.devices;

public class PropertyPowerModeWithVReg extends Property {
	public PropertyPowerModeWithVReg(Device device) {
		super(device, null, "Power Mode", new Item[] {
			new Item("00", "00 - Bus powered"),
			new Item("01", "01 - Self powered, voltage reg. disabled"),
			new Item("02", "02 - Self powered, voltage reg. enabled")});

		initProperty();
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return getDevice().getPowerMode(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setPowerMode(getDevice(), getValue());
	}
}
