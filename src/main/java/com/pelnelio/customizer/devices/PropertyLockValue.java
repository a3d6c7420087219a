package com.pelnelio.customizer.devices;

/**
 * Device lock flag with two codes, 00 unlocked and 01 locked, read from and written to the device.
 */
public class PropertyLockValue extends Property {
	public PropertyLockValue(Device device) {
		super(device, null, "Lock Device", new Item[] {
			new Item("00", "00 - Device is unlocked"),
			new Item("01", "01 - Device is locked")});

		initProperty();
	}

	@Override
	public final boolean isLockValue() {
		return true;
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return getDevice().getLockValue(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setLockValue(getDevice(), getValue());
	}
}
