package com.pelnelio.customizer.devices;

/**
 * Monitor the list of available devices
 */
public interface IDeviceListener {
	/**
	 * Notification that the device list is either empty or contains at least one
	 * device.
	 */
	public void devicesChanged();
}
