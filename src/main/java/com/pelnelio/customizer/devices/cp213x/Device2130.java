package com.pelnelio.customizer.devices.cp213x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyLockValue;
import com.pelnelio.customizer.devices.PropertyManufacturer;
import com.pelnelio.customizer.devices.PropertyPID;
import com.pelnelio.customizer.devices.PropertyPower;
import com.pelnelio.customizer.devices.PropertyPowerModeWithVReg;
import com.pelnelio.customizer.devices.PropertyProductDescr;
import com.pelnelio.customizer.devices.PropertyReleaseVer;
import com.pelnelio.customizer.devices.PropertySerial;
import com.pelnelio.customizer.devices.PropertyTransferPriority;
import com.pelnelio.customizer.devices.PropertyVID;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ShortByReference;

/**
 * CP2130 device interface
 */
final class Device2130 extends Device213x {

	Device2130(String serial) {
		super(serial);
		setOTP(true);
		setShowConfigureIds(true);
		setShowConfigureBaudRate(false);
		setShowConfigurePins(true);
	}

	@Override
	public String getType() {
		return "CP2130";
	}

	/*
	 * Create the Property objects for the USB device IDs.
	 * Device detection is paused while the properties are created.
	 */
	@Override
	protected synchronized Property[] createIds() {
		DeviceDetector.getDefault().stop();
		// The array order is fixed because resetSiliconLabsDefaultValues addresses these entries
		// by index, from 0 for the VID to 10 for the lock value.
		Property[] result = new Property[] {
				new PropertyVID(this),
				new PropertyPID(this),
				new PropertyPower(this),
				new PropertyPowerModeWithVReg(this),
				new PropertyReleaseVer(this),
				new PropertyManufacturer(this),
				new PropertyProductDescr(this),
				new PropertySerial(this, SLAB_USB_SPI.SERIAL_STRLEN),
				new PropertyTransferPriority(this),
				new PropertyLockValue(this),
				};
		DeviceDetector.getDefault().start();
		return result;
	}

	/**
	 * Perform a low-level write of the device GPIO configurations and other settings
	 *
	 * @param deviceObj The device to configure
	 * @param writeConfig data to write
	 * @throws Exception If writing the pin configurations fails
	 */
	synchronized static public void setPinConfig(Device deviceObj, CP2130PinConfig writeConfig) throws Exception {
		// Static synchronized methods lock on the class, not on the device instance that the
		// synchronized instance methods lock on.
		checkDeviceDetection();
		// The write requires exactly 11 pin entries. When the count differs, no device is opened.
		if (writeConfig.pinConfigs.length != CP2130PinConfig.expectedPinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		else {
			// The cast throws ClassCastException for a Device that is not a Device213x.
			Pointer device = openDevice((Device213x) deviceObj);
			int status = SLAB_USB_SPI.DLL.CP213x_SetPinConfig(device, writeConfig.getConfigBuffer());
			// The device is closed before the status check so the handle is released on failure
			// too.
			close(device);
			LOG.logDebug(status, "setPinConfig", writeConfig);
			if (status != 0) {
				// Status 0 is success. Any other code is reported together with the device.
				throw new Exception("setPinconfig(" + deviceObj + "): " + status);
			}
		}
	}

	/**
	 * Perform a low-level read of the device GPIO configuration
	 *
	 * @param deviceObj device to operate on
	 * @throws Exception If reading the pin configurations fails
	 */
	synchronized static protected CP2130PinConfig getPinConfig(Device deviceObj) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice((Device213x) deviceObj);
		// The native call fills this buffer. It is parsed and logged even when the status reports
		// an error, and then the exception discards it.
		byte[] pinConfigBuffer = new byte[CP2130PinConfig.pinConfigBufferSize];
		int status = SLAB_USB_SPI.DLL.CP213x_GetPinConfig(device, pinConfigBuffer);
		close(device);
		CP2130PinConfig result = new CP2130PinConfig(pinConfigBuffer);
		LOG.logDebug(status, "getPinConfig", result);
		if (status != 0) {
			throw new Exception("getPinConfig(" + deviceObj + "): " + status);
		}
		return result;
	}

	@Override
	protected synchronized Property[] createPortConfigs() {
		DeviceDetector.getDefault().stop();
		Property[] result = new Property[] {
				new CP2130GroupPortConfigRoot(this)
		};
		DeviceDetector.getDefault().start();
		return result;
	}

	/**
	 * Get the lock value of the device
	 *
	 * @param deviceObj device to read
	 * @return "01" if the device reports a lock value of 0, otherwise "00"
	 */
	@Override
	public String getLockValue(Device deviceObj) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice((Device213x) deviceObj);
		ShortByReference lockValue = new ShortByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetLock(device, lockValue);
		close(device);
		String result = "00";
		// On a failed read the reference keeps its initial 0, but the exception below replaces the
		// result.
		if (lockValue.getValue()==0) {
			result = "01";
		}
		LOG.logDebug(status, "getLockValue:", result);
		if (status != 0) {
			throw new Exception("getLockValue(" + deviceObj + "): " + status);
		}
		return result;
	}

	/**
	 * Set (lock) the lock value of the device
	 *
	 * @param deviceObj device to configure
	 * @param value requested value; only logged, the device lock is always written as 0
	 */
	@Override
	public void setLockValue(Device deviceObj, String value) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice((Device213x) deviceObj);
		short lockValue = 0;
		int status = SLAB_USB_SPI.DLL.CP213x_SetLock(device, lockValue);
		close(device);
		LOG.logDebug(status, "setLockValue:", value);
		if (status != 0) {
			throw new Exception("setLockValue(" + deviceObj + "): " + status);
		}
	}


	/**
	 * Reset the device to Silicon Labs defaults
	 */
	@Override
	public final void resetSiliconLabsDefaultValues() {
		// These indices follow the createIds order. Index 7, the serial, is left untouched.
		Property[] idProps = getIds();
		idProps[0].reset("10C4");   // VID
		idProps[1].reset("EA80");   // PID
		idProps[2].reset("32");
		idProps[3].reset("00");
		idProps[4].reset("0100");
		idProps[5].reset("Silicon Laboratories");
		idProps[6].reset("CP2130 HID USB-to-SPI Bridge");
		idProps[8].reset("01");
		idProps[9].reset("00");

		Property[] portConfigProps = getPortConfigs();
		CP2130GroupPortConfigRoot cp2130PortConfigRoot =
				(CP2130GroupPortConfigRoot) portConfigProps[0];
		cp2130PortConfigRoot.resetSiliconLabsDefaultValues();
	}
}
