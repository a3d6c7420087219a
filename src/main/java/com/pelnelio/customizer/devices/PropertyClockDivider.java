package com.pelnelio.customizer.devices;

public class PropertyClockDivider extends Property {
	public PropertyClockDivider(Device device) {
		super(device,
			null,
			"Clock Divider (hex)",
			null);
	}

	@Override
	public void setValue(String value) {
		// Input is hex. Values below 0 or above FF and unparseable text are ignored; accepted values are
		// stored as two upper-case digits.
		try {
			Short shortValue = Short.parseShort(value, 16);

			if (shortValue >= 0 && shortValue <= 0xFF) {
				super.setValue(String.format("%02X", shortValue));
			}
		} catch (NumberFormatException e) {
		}
	}
}
