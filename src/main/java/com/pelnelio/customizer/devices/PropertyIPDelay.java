package com.pelnelio.customizer.devices;

public class PropertyIPDelay extends Property {
	public PropertyIPDelay(Device device) {
		super(device,
			null,
			"IP Delay (hex)",
			null);
	}

	@Override
	public void setValue(String value) {
		try {
			// Input is hex. Values below 0 or above FF and unparseable text are ignored; accepted values are
			// stored as two upper-case digits.
			Short shortValue = Short.parseShort(value, 16);

			if (shortValue >= 0 && shortValue <= 0xFF) {
				super.setValue(String.format("%02X", shortValue));
			}
		} catch (NumberFormatException e) {
		}
	}
}
