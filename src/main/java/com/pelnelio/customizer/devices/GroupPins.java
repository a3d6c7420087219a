/*
 * A property group named "Pins" with public slots for reset and suspend properties, plus a
 * children array that getChildren returns as a copy.
 */
package com.pelnelio.customizer.devices;

public class GroupPins extends PropertyGroup {
	protected Property[] children;

	public PropertyGenericEdit pResetMode;
	public PropertyGenericEdit pResetLowPower;
	public PropertyGenericEdit pResetValue;
	public PropertyGenericEdit pSuspendMode;
	public PropertyGenericEdit pSuspendLowPower;
	public PropertyGenericEdit pSuspendValue;

	/**
	 * @param device
	 */
	public GroupPins(Device device) {
		super(device, "Pins");
	}

	@Override
	public Property[] getChildren() {
		Property[] result = new Property[children.length];
		System.arraycopy(this.children, 0, result, 0, result.length);
		return result;
	}

	public int getPinCount() {
		// Counts every child entry. Like getChildren, it throws NullPointerException while
		// children is unset.
		return children.length;
	}



}
