/*
 * The manufacturer string, read from the device when the property is initialised and written back
 * on programming.
 */
package com.pelnelio.customizer.devices;

public class PropertyManufacturer extends Property {
	public PropertyManufacturer(Device device) {
		super(device, null, "Manufacturer", null);
		initProperty();
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return getDevice().getManufacturer(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setManufacturer(getDevice(), getValue());
	}
}
