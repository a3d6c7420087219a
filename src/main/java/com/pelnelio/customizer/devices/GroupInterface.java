/*
 * A property group for one numbered interface, named "Interface n". It holds public slots for its
 * reset, suspend, LED, RS485, clock and delay properties. None of these slots, nor children, is
 * assigned in this class.
 */
package com.pelnelio.customizer.devices;

public class GroupInterface extends PropertyGroup {

	protected Property[] children;
	/**
	 * Package-visible because IOVisitor appends it to the class name, which keeps save keys of
	 * different interfaces apart.
	 */
	int interfaceNumber;

	public PropertyGenericEdit pResetMode;
	public PropertyGenericEdit pResetLowPower;
	public PropertyGenericEdit pResetValue;
	public PropertyGenericEdit pSuspendMode;
	public PropertyGenericEdit pSuspendLowPower;
	public PropertyGenericEdit pSuspendValue;

	public PropertyIPDelay pIPDelay;
	public PropertyToggleValues pTXLEDAutoMode;
	public PropertyToggleValues pRXLEDAutoMode;
	public PropertyToggleValues pRS485AutoMode;
	public PropertyToggleValues pRS485Invert;
	public PropertyToggleValues pGPIOClockEnable;
	public PropertyToggleValues pUseDynamicSuspend;
	public PropertyClockDivider pClockDivider;

	/**
	 * @param device
	 * @param interfaceNumber
	 */
	public GroupInterface(Device device, int interfaceNumber) {
		super(device, String.format("Interface %d", interfaceNumber));
		this.interfaceNumber = interfaceNumber;
	}

	@Override
	public Property[] getChildren() {
		// Hands out a copy, so callers cannot replace the group's entries. children must be set
		// first, or this throws NullPointerException.
		Property[] result = new Property[children.length];
		System.arraycopy(this.children, 0, result, 0, result.length);
		return result;
	}

}
