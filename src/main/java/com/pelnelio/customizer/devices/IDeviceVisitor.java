/*
 * Callbacks for walking a device tree. IOVisitor pushes a group name on enter and pops it on
 * leave, so each enter must be matched by a leave.
 */
package com.pelnelio.customizer.devices;

public interface IDeviceVisitor {

	public void accept(Property property);

	public void enter(Device device);
	
	public void enter(PropertyGroup group);

	public void leave(Device device);
	
	public void leave(PropertyGroup group);
	
}
