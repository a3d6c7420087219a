package com.pelnelio.customizer.devices;

import java.util.Locale;

public class PropertyPID extends Property {
	public PropertyPID(Device device) {
		super(device, null, "PID (hex)", null);
		initProperty();
	}

	@Override
	public void setDefaultValue(String value) {
		super.setDefaultValue(value.toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void setValue(String value) {
		// Hex input up to FFFF is stored as four upper-case digits, e.g. "ea60" becomes "EA60".
		// Unparseable, negative or larger values are ignored and the old value kept.
		try {
			Integer intValue = Integer.parseInt(value, 16);

			if (intValue >= 0 && intValue <= 0xFFFF) {
				super.setValue(String.format("%04X", intValue));
			}
		} catch (NumberFormatException e) {
		}
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return getDevice().getPID(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setPID(getDevice(), getValue());
	}
}
