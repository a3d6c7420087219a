/*
 * Holds one CP2110 port configuration: a byte per configurable pin plus the suspend settings, the
 * RS485 level and the clock divider. The fields are package-private and read directly by
 * CP2110GroupPortConfigRoot. The constructor insists on exactly 13 pin bytes.
 */
package com.pelnelio.customizer.devices.cp211x;

import java.util.Arrays;

public final class CP2110PinConfig {

	/**
	 * Must match the number of pin properties in CP2110GroupPins.
	 */
	public static final int expectedPinCount = 13;

	final byte[] pinConfigs;
	final int useSuspendValues;
	final int suspendValue;
	final int suspendMode;
	final byte rs485level;
	final short clkDiv;

	CP2110PinConfig(final byte[] pinConfig, final int useSuspendValues, final int suspendValue,
			final int suspendMode, final byte rs485level,
			final short clkDiv) {
		super();

		if (pinConfig.length != expectedPinCount) {
			throw new IllegalArgumentException("pinConfig.length != expectedPinCount");
		}
		// Copies the caller's array, so later changes to it leave this object unchanged.
		this.pinConfigs = new byte[expectedPinCount];
		System.arraycopy(pinConfig, 0, this.pinConfigs, 0, this.pinConfigs.length);
		this.useSuspendValues = useSuspendValues;
		this.suspendValue = suspendValue;
		this.suspendMode = suspendMode;
		this.rs485level = rs485level;
		this.clkDiv = clkDiv;
	}

	@Override
	public String toString() {
		// useSuspendValues is printed without padding, and the remaining numbers with the widths
		// used by the property strings.
		return String.format("PinConfig [pinConfig=%s, useSuspendValues=%X, suspendValue=%04X,"
				+ " suspendMode=%04X, rs485level=%02X, clkDiv=%02X]",
				Arrays.toString(pinConfigs), useSuspendValues, suspendValue, suspendMode, rs485level, clkDiv);
	}

	/**
	 * Any nonzero value, not just 1, counts as enabled.
	 */
	public boolean useSuspendValues() {
		if (useSuspendValues != 0) {
			return true;
		}

		return false;
	}
}
