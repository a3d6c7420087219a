package com.pelnelio.customizer.devices;

import java.util.Locale;

public class PropertyReleaseVer extends Property {
	public PropertyReleaseVer(Device device) {
		super(device, null, "Release Version (Maj., Min.)", null);
		initProperty();
	}

	@Override
	public void setDefaultValue(String value) {
		super.setDefaultValue(value.toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void setValue(String value) {
		// The value is kept as four upper-case hex digits, e.g. "102" becomes "0102". Text below 0
		// or over FFFF, or text that is not hex, is ignored and the old value kept.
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
		return getDevice().getReleaseVersion(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setReleaseVersion(getDevice(), getValue());
	}
}
