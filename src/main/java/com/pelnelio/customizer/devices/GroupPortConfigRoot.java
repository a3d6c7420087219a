/*
 * An abstract group for a device's port configuration. Subclasses fill children and whichever
 * property slots apply: suspend toggles, reset and suspend values, latch, RS485, clock divider,
 * weak pull-ups, and wake mask and match. They also implement the reset to default values.
 * getChildren returns a copy of children in the order the subclass stored them.
 */
package com.pelnelio.customizer.devices;

public abstract class GroupPortConfigRoot extends PropertyGroup {

	protected Property[] children;
	/**
	 * Stays 0 unless a subclass sets it.
	 */
	protected int pinCount;

	protected GroupPins grpPins;
	/**
	 * Fixed at four slots, and any slot a subclass does not assign stays null.
	 */
	protected GroupInterface[] grpIfc = new GroupInterface[4];

	protected PropertyToggleValues pUseSuspend;
	protected PropertyToggleValues pUseUartSuspend;
	protected PropertyToggleValues pUseGPIOSuspend;
	protected PropertyToggleValues pUseSciSuspend;
	protected PropertyToggleValues pUseEciSuspend;

	protected PropertySuspendValue pSuspendValue;
	protected PropertyResetValue pResetValue;
	protected PropertySuspendMode pSuspendMode;
	protected PropertyLatchControl pLatchControl;
	protected PropertyRS485PinLevel p485Level;
	protected PropertyClockDivider pClockDivider;

	protected PropertyToggleValues pEnableWeakPullUp;
	protected PropertyToggleValues pEnableWeakPullUpReset;
	protected PropertyToggleValues pEnableWeakPullUpSuspend;
	protected PropertyToggleValues p485Invert;
	protected PropertyToggleValues pECIAutoMode;
	protected PropertyToggleValues pInvertSCISuspend;
	protected PropertyToggleValues pInvertECISuspend;

	protected PropertyWakeMask pWakeMask;
	protected PropertyWakeMatch pWakeMatch;

	public GroupPortConfigRoot(Device device, String name) {
		super(device, name);
	}

	@Override
	public Property[] getChildren() {
		// A copy keeps callers from rearranging the group. It throws NullPointerException if
		// children was never set.
		Property[] result = new Property[this.children.length];
		System.arraycopy(this.children, 0, result, 0, result.length);
		return result;
	}

	public abstract void resetSiliconLabsDefaultValues();
}
