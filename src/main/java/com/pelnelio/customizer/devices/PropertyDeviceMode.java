/*
 * A device-wide mode chosen from four fixed codes, 0 to 3, each setting SCI/ECI to modem or GPIO
 * mode. It is read from and written to the device through its mode accessors.
 */
package com.pelnelio.customizer.devices;

public class PropertyDeviceMode extends Property {
	public PropertyDeviceMode(Device device, String name) {
		super(device, null, name, new Item[] {
			new Item("0", "0 - SCI/ECI in Modem Mode"),
			new Item("1", "1 - ECI in GPIO Mode/SCI in Modem Mode"),
			new Item("2", "2 - ECI in Modem Mode/SCI in GPIO Mode"),
			new Item("3", "3 - SCI/ECI in GPIO Mode")
		});

		initProperty();
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return getDevice().getDeviceMode(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setDeviceMode(getDevice(), getValue());
	}
}
