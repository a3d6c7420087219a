/*
 * The product description string, read from the device on initialisation and written back when
 * programmed.
 */
package com.pelnelio.customizer.devices;

public class PropertyProductDescr extends Property {
	public PropertyProductDescr(Device device) {
		super(device, null, "Product Description", null);
		initProperty();
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return getDevice().getProduct(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setProduct(getDevice(), getValue());
	}
}
