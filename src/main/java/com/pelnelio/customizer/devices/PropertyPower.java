package com.pelnelio.customizer.devices;

import java.util.Locale;

public class PropertyPower extends Property {
	public PropertyPower(Device device) {
		super(device, null, "Power (hex)", null);
		initProperty();
	}

	@Override
	public void setDefaultValue(String value) {
		super.setDefaultValue(value.toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void setValue(String value) {
		// Hex input up to FA is stored as two upper-case digits, e.g. "fa" becomes "FA". Negative or
		// larger values or unparseable text are ignored and the old value kept.
		try {
			Integer intValue = Integer.parseInt(value, 16);

			if (intValue >= 0 && intValue <= 0xFA) {
				super.setValue(String.format("%02X", intValue));
			}
		} catch (NumberFormatException e) {
		}
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return getDevice().getPower(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setPower(getDevice(), getValue());
	}
}
