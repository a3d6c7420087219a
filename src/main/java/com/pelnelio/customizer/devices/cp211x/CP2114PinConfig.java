/*
 * Holds one CP2114 port configuration: fourteen pin bytes in pin-group order, the use-suspend
 * flag, the 16-bit suspend value and mode words, and the clock divider. The constructor rejects
 * any other array length and copies the array, so later changes to the caller's array do not reach
 * it. toString gives the form written to the log.
 */
package com.pelnelio.customizer.devices.cp211x;

import java.util.Arrays;

public final class CP2114PinConfig
{
	public static final int expectedPinCount = 14;

	final byte[] pinConfigs;

	final int useSuspendValues;
	final int suspendValue;
	final int suspendMode;

	final short clkDiv;

	CP2114PinConfig(byte[] pinConfigs, int useSuspendValues, int suspendValue, int suspendMode, short clkDiv)
	{
		if (pinConfigs.length != expectedPinCount)
		{
			throw new IllegalArgumentException("pinConfig.length != expectedPinCount");
		}

		this.pinConfigs = new byte[expectedPinCount];
		System.arraycopy(pinConfigs, 0, this.pinConfigs, 0, this.pinConfigs.length);

		this.useSuspendValues = useSuspendValues;
		this.suspendValue = suspendValue;
		this.suspendMode = suspendMode;

		this.clkDiv = clkDiv;
	}

	@Override
	public String toString()
	{
		return String.format("PinConfig [pinConfig=%s, useSuspendValues=%X, suspendValue=%04X, suspendMode=%04X, clkDiv=%02X]",
				Arrays.toString(pinConfigs), useSuspendValues, suspendValue, suspendMode, clkDiv);
	}

	public boolean useSuspendValues()
	{
		// Any nonzero flag counts as enabled.
		return useSuspendValues != 0;
	}
}
