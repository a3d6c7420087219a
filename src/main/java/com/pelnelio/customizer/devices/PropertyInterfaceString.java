/*
 * The string for one numbered interface, read from and written to the device by that number.
 */
package com.pelnelio.customizer.devices;

public class PropertyInterfaceString extends Property {
	public PropertyInterfaceString(Device device, int interfaceNumber) {
		super(device,
			null,
			String.format("Interface %d String", interfaceNumber),
			null);

		// Stored before initProperty() so the interface number is set if it reads the value.
		this.interfaceNumber = interfaceNumber;
		initProperty();
	}

	int interfaceNumber;

	public int getInterfaceNumber() {
		return interfaceNumber;
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return getDevice().getInterfaceString(getDevice(), interfaceNumber);
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setInterfaceString(getDevice(), interfaceNumber, getValue());
	}
}
