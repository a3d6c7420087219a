/*
 * An abstract group of baud settings whose children are PropertyBaudConfig entries. Subclasses
 * must fill the children and provide the reset to default values and the per-channel baud reading.
 */
package com.pelnelio.customizer.devices;

public abstract class GroupBaudConfigRoot extends PropertyGroup {

	protected PropertyBaudConfig[] children;

	/**
	 * @param device
	 * @param name
	 */
	public GroupBaudConfigRoot(Device device, String name) {
		super(device, name);
	}

	@Override
	public PropertyBaudConfig[] getChildren() {
		// Returns the array itself, not a copy, and it is null until a subclass assigns it.
		return this.children;
	}

	public abstract void resetSiliconLabsDefaultValues();

	protected abstract String getBaudConfig(int channel) throws Exception;
	
}
