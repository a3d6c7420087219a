/*
 * The power source choice, bus powered (00) or self powered (01), read from and written to the
 * device.
 */
package com.pelnelio.customizer.devices;

public class PropertyPowerMode extends Property {
	public PropertyPowerMode(Device device) {
		super(device, null, "Power Mode", new Item[] {
			new Item("00", "00 - Bus powered"),
			new Item("01", "01 - Self powered")});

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
