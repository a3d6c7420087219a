/*
 * Describes the CP2102 variant. Besides the ID properties it adds a lock value property and a baud
 * rate group, and it reads and writes the 384-byte baud rate table and the lock value through the
 * native library. Each device call follows the same order: check detection, open the device, make
 * one native call, close the handle before looking at the status, log, then throw with the status
 * code if it is not CP210x_SUCCESS.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyLockValue;
import com.pelnelio.customizer.devices.PropertyPID;
import com.pelnelio.customizer.devices.PropertyPower;
import com.pelnelio.customizer.devices.PropertyPowerMode;
import com.pelnelio.customizer.devices.PropertyProductDescr;
import com.pelnelio.customizer.devices.PropertyReleaseVer;
import com.pelnelio.customizer.devices.PropertySerial;
import com.pelnelio.customizer.devices.PropertyVID;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;

final class Device2102 extends Device210x
{
	Device2102(String aSerial, String aDeviceString) {
		super(aSerial, aDeviceString);
		setShowConfigureIds(true);
		setShowConfigureBaudRate(true);
		setShowConfigurePins(false);
	}
	
	@Override
	public String getType() {
		return "CP2102";
	}

	@Override
	protected synchronized Property [] createIds() {
		DeviceDetector.getDefault().stop();
		// This is the CP2101 list plus PropertyLockValue at index 7, which
		// resetSiliconLabsDefaultValues relies on.
		final Property [] ids = new Property [] {
				new PropertyVID(this),
				new PropertyPID(this),
				new PropertyPower(this),
				new PropertyPowerMode(this),
				new PropertyReleaseVer(this),
				new PropertyProductDescr(this),
				new PropertySerial(this, maxSerialStrlen),
				new PropertyLockValue(this)
		};
		DeviceDetector.getDefault().start();
		return ids;
	}

	@Override
	public synchronized void setBaudConfig(final Device deviceObj,
			final CP210xBaudConfig writeConfig) throws Exception {
		checkDeviceDetection();

		// Any other count is rejected before the device is opened.
		if (writeConfig.baudConfigs.length != CP210xManufacturing.BAUD_CONFIGS_NUM) {
			// The count must be exactly BAUD_CONFIGS_NUM (32); for example, 31 entries throw here
			// and the device is never opened.
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		
		final Pointer device = openDevice((Device210x) deviceObj);
		final int status = CP210xManufacturing.DLL.CP210x_SetBaudRateConfig(device, writeConfig.getConfigStruct());
		// The handle is closed before the status is checked, so a failed write does not leave the
		// device open.
		close(device);
		
		Device210x.LOG.logDebug(status, "setPinConfig", writeConfig);

		if (status != CP210xManufacturing.CP210x_SUCCESS) {
			throw new Exception("setPinconfig(" + deviceObj + "): " + status);
		}
	}
	
	@Override
	public CP210xBaudConfig getBaudConfig(final Device deviceObj) throws Exception {
		checkDeviceDetection();

		final Pointer device = openDevice((Device210x) deviceObj);
		// BAUD_CONFIG_SIZE is 32 * 12 = 384 bytes, the size the native call requires.
		final byte [] baudConfig = new byte[CP210xManufacturing.BAUD_CONFIG_SIZE];
		final int status = CP210xManufacturing.DLL.CP210x_GetBaudRateConfig(device, baudConfig);
		close(device); // even on error
		// The result is built before the status check so that it can be logged. On a failed read
		// it holds the zero-filled buffer or whatever the library wrote into it.
		final CP210xBaudConfig result = new CP210xBaudConfig(baudConfig);

		Device210x.LOG.logDebug(status, "getBaudConfig", result);

		if (status != CP210xManufacturing.CP210x_SUCCESS) {
			throw new Exception("getBaudConfig(" + deviceObj + "): " + status);
		}
		return result;
	}

	@Override
	protected Property[] createBaudConfigs() {
		DeviceDetector.getDefault().stop();
		final Property[] baudConfigs = new Property[] {
				new CP210xGroupBaudConfigRoot(this)
		};
		DeviceDetector.getDefault().start();

		return baudConfigs;
	}

	@Override
	public String getLockValue(final Device deviceObj) throws Exception {
		checkDeviceDetection();

		final Pointer device = openDevice((Device210x) deviceObj);
		final ByteByReference lockValue = new ByteByReference();
		int status = CP210xManufacturing.DLL.CP210x_GetLockValue(device, lockValue);
		close(device); // even on error

		// On success the byte is formatted with width 2 by toHexString. The empty string only
		// reaches the log, because the method throws just after.
		final String result = status == CP210xManufacturing.CP210x_SUCCESS ? 
			toHexString(lockValue.getValue(), 2) : "";
		Device210x.LOG.logDebug(status, "getLockByte:", result);

		if (status != CP210xManufacturing.CP210x_SUCCESS) {
			throw new Exception("getLockByte(" + deviceObj + "): " + status);
		}
		
		return result;
	}
	
	@Override
	public void setLockValue(final Device deviceObj, String value) throws Exception {
		checkDeviceDetection();

		final Pointer device = openDevice((Device210x) deviceObj);
		// The value argument is only logged; whatever string is passed, the same call with only
		// the handle is made.
		int status = CP210xManufacturing.DLL.CP210x_SetLockValue(device);
		close(device); // even on error

		Device210x.LOG.logDebug(status, "setLockByte:", value);

		if (status != CP210xManufacturing.CP210x_SUCCESS) {
			throw new Exception("setLockByte(" + deviceObj + "): " + status);
		}
	}

	@Override
	public final void resetSiliconLabsDefaultValues() {
		final Property[] idProps = getIds();
		// Indexes 0 to 6 follow the CP2101 defaults apart from the product string, and index 7
		// resets the lock value to "00".
		idProps[0].reset("10C4");
		idProps[1].reset("EA60");
		idProps[2].reset("32");
		idProps[3].reset("00");
		idProps[4].reset("0100");
		idProps[5].reset("CP2102 USB to UART Bridge");
		idProps[6].reset("0001");
		idProps[7].reset("00");

		final Property[] baudConfigProps = getBaudRates();
		// The cast depends on createBaudConfigs putting the CP210xGroupBaudConfigRoot at index 0
		// as the only entry.
		final CP210xGroupBaudConfigRoot cp2102BaudConfigRoot = (CP210xGroupBaudConfigRoot)baudConfigProps[0];
		cp2102BaudConfigRoot.resetSiliconLabsDefaultValues();
	}
	
}
