/*
 * Models one CP2114 device on top of the shared HID-to-UART base by wrapping native calls from
 * SLABHIDtoUART.DLL. Most device operations follow the same sequence: check detection, open a
 * handle, make one native call, close the handle, log the status, then throw on a non-zero status
 * or return it to the caller. Property lists are built while the shared DeviceDetector is stopped,
 * and it is restarted afterwards. Versions are read by the static getVersions and stored on the
 * instance through setVersions. The default-reset method addresses id properties by index, so it
 * depends on the order in createIds.
 */
package com.pelnelio.customizer.devices.cp211x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyFlushBuffers;
import com.pelnelio.customizer.devices.PropertyLockValue;
import com.pelnelio.customizer.devices.PropertyManufacturer;
import com.pelnelio.customizer.devices.PropertyPID;
import com.pelnelio.customizer.devices.PropertyPower;
import com.pelnelio.customizer.devices.PropertyPowerModeWithVReg;
import com.pelnelio.customizer.devices.PropertyProductDescr;
import com.pelnelio.customizer.devices.PropertyReleaseVer;
import com.pelnelio.customizer.devices.PropertySerial;
import com.pelnelio.customizer.devices.PropertyVID;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

public final class Device2114 extends Device211x {

	/**
	 * Zero means no version has been recorded yet; setVersions tests for it to decide whether to
	 * add the version suffix to the name.
	 */
	protected int firmwareVersion;
	protected int apiVersion;

	/**
	 * OTP is on, and the id and pin pages are shown. The baud page is hidden, which matches
	 * createBaudConfigs returning no properties.
	 */
	Device2114(String serial) {
		super(serial);
		setOTP(true);
		setShowConfigureIds(true);
		setShowConfigureBaudRate(false);
		setShowConfigurePins(true);
	}
	/**
	 * Holds the raw version bytes returned by getVersions, to be passed on to setVersions.
	 */
	public static class DeviceVersions {

		byte apiVersion;
		byte firmwareVersion;
	}
	@Override
	public String getType() {
		return "CP2114";
	}
	public int getFwVersion() {
		return firmwareVersion;
	}
	/**
	 * Only on the first call, while firmwareVersion is still 0, it appends a suffix to the name.
	 * For example, a firmware byte of 0x85 shows as " (ver=0x85)" because %X prints a negative
	 * byte unsigned. The int field, though, receives the sign-extended value -123. Later calls
	 * update only the fields.
	 */
	public void setVersions(DeviceVersions vers) {
		if (firmwareVersion == 0) {
			setName(getName() + " (ver=" + String.format("0x%02X", vers.firmwareVersion) + ")");
		}
		firmwareVersion = vers.firmwareVersion;
		apiVersion = vers.apiVersion;
	}
	@Override
	synchronized protected Property[] createIds() {
		DeviceDetector.getDefault().stop();
		// Index order is relied on by resetSiliconLabsDefaultValues: 0 VID, 1 PID, 2 power, 3
		// power mode, 4 release, 5 flush, 6 manufacturer, 7 product, 8 serial, 9 lock.
		Property[] result = new Property[]{
			new PropertyVID(this),
			new PropertyPID(this),
			new PropertyPower(this),
			new PropertyPowerModeWithVReg(this),
			new PropertyReleaseVer(this),
			new PropertyFlushBuffers(this, 1),
			new PropertyManufacturer(this),
			new PropertyProductDescr(this),
			new PropertySerial(this, SLABHIDtoUART.HID_UART_SERIAL_STRLEN),
			new PropertyLockValue(this)
		};

		DeviceDetector.getDefault().start();
		return result;
	}
	/**
	 * The pin count is checked before any handle is opened, so a wrong-length array throws
	 * IllegalStateException without touching the device. The handle is closed before the status is
	 * examined, so it is released even when the native call fails.
	 */
	static synchronized public void setPinConfig(Device deviceObj, CP2114PinConfig writeConfig) throws Exception {
		checkDeviceDetection();
		if (writeConfig.pinConfigs.length != CP2114PinConfig.expectedPinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");	
		}
		Pointer device = openDevice((Device211x) deviceObj);
		int status = SLABHIDtoUART.DLL.CP2114_SetPinConfig(device, writeConfig.pinConfigs, writeConfig.useSuspendValues(), writeConfig.suspendValue, writeConfig.suspendMode, writeConfig.clkDiv);
		close(device);
		LOG.logDebug(status, "setPinConfig", writeConfig);
		if (status != 0) {
			throw new Exception("setPinconfig(" + deviceObj + "): " + status);
		}
	}
	/**
	 * The native call fills the five output holders. The result object is built and logged before
	 * the status check, so the debug log shows whatever came back even when an exception follows.
	 */
	static synchronized public CP2114PinConfig getPinConfig(Device deviceObj) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice((Device211x) deviceObj);
		byte[] pinConfig = new byte[CP2114PinConfig.expectedPinCount];
		IntByReference useSuspendValues = new IntByReference();
		IntByReference suspendValue = new IntByReference();
		IntByReference suspendMode = new IntByReference();
		ShortByReference clkDiv = new ShortByReference();
		int status = SLABHIDtoUART.DLL.CP2114_GetPinConfig(device, pinConfig, useSuspendValues, suspendValue, suspendMode, clkDiv);
		close(device);
		CP2114PinConfig result = new CP2114PinConfig(pinConfig, useSuspendValues.getValue(), suspendValue.getValue(), suspendMode.getValue(), clkDiv.getValue());
		LOG.logDebug(status, "getPinConfig", result);
		if (status != 0) {
			throw new Exception("getPinConfig(" + deviceObj + "): " + status);
		}
		return result;
	}
	/**
	 * Only the API and firmware bytes are kept; the configuration version is read into cfgVersion
	 * and then dropped. Unlike the neighbouring calls, this one writes no debug log.
	 */
	synchronized static public DeviceVersions getVersions(Device deviceObj) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice((Device211x) deviceObj);
		byte[] apiVersion = new byte[1];
		byte[] fwVersion = new byte[1];
		byte[] cfgVersion = new byte[1];
		int status = SLABHIDtoUART.DLL.CP2114_GetVersions(device, apiVersion, fwVersion, cfgVersion);
		close(device);
		if (status != 0) {
			throw new Exception("getVersions(" + deviceObj + "): " + status);
		}

		DeviceVersions vers = new DeviceVersions();
		vers.apiVersion = apiVersion[0];
		vers.firmwareVersion = fwVersion[0];

		return vers;
	}
	@Override
	synchronized protected Property[] createPortConfigs() {

		DeviceDetector.getDefault().stop();
		Property[] result = new Property[]{
			new CP2114GroupPortConfigRoot(this)
		};

		DeviceDetector.getDefault().start();
		return result;
	}
	@Override
	protected Property[] createBaudConfigs() {

		return new Property[0];
	}
	/**
	 * The caller supplies the buffer and the native call fills it in place. The call throws on a
	 * non-zero status.
	 */
	synchronized public final void getDeviceCaps(byte[] pCP2114CapsStruct)	throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = SLABHIDtoUART.DLL.CP2114_GetDeviceCaps(device, pCP2114CapsStruct);
		close(device);
		LOG.logDebug(status, "CP2114_GetDeviceCaps", pCP2114CapsStruct);
		if (status != 0) {
			throw new Exception("getDeviceCaps(" + this + "): " + status);
		}

	}
	/**
	 * Returns the native status instead of throwing, so the caller has to check it.
	 */
	synchronized public final int setRamConfig(byte[] pCP2114RamConfigStruct) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = SLABHIDtoUART.DLL.CP2114_SetRamConfig(device, pCP2114RamConfigStruct);
		close(device);
		LOG.logDebug(status, "CP2114_SetRamConfig", pCP2114RamConfigStruct);
		
		return status;
	}
	/**
	 * The caller's buffer receives the RAM configuration; a non-zero status raises an exception
	 * after the handle is closed.
	 */
	synchronized public final void getRamConfig(byte[] pCP2114RamConfigStruct) throws Exception 	{
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = SLABHIDtoUART.DLL.CP2114_GetRamConfig(device, pCP2114RamConfigStruct);
		close(device);
		LOG.logDebug(status, "CP2114_GetRamConfig", pCP2114RamConfigStruct);
		if (status != 0) {
			throw new Exception("getRamConfig(" + this + "): " + status);
		}
	}

	/**
	 * The buffer length is passed separately as a byte rather than taken from the array.
	 */
	synchronized public final void setDacRegisters(byte[] pDacConfigBuffer, byte dacConfigBufferLength) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice(this);
		
		int status = SLABHIDtoUART.DLL.CP2114_SetDacRegisters(device, pDacConfigBuffer, dacConfigBufferLength);
		close(device);
		LOG.logDebug(status, "CP2114_SetDacRegisters", pDacConfigBuffer);
		if (status != 0) {
			throw new Exception("setDacRegisters(" + this + "): " + status);
		}
	}
	/**
	 * Reads dacRegistersToRead registers starting at dacStartAddress into the caller's buffer.
	 */
	synchronized public final void getDacRegisters(byte dacStartAddress, byte dacRegistersToRead, byte[] pDacConfigBuffer) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = SLABHIDtoUART.DLL.CP2114_GetDacRegisters(device, dacStartAddress, dacRegistersToRead, pDacConfigBuffer);
		close(device);
		LOG.logDebug(status, "CP2114_GetDacRegisters", pDacConfigBuffer);
		if (status != 0) {
			throw new Exception("getDacRegisters(" + this + "): " + status);
		}

	}
	/**
	 * Returns the native status without throwing, so a failed read leaves the caller's buffer in
	 * whatever state the native call left it.
	 */
	synchronized public final int getOtpConfig(byte cp2114ConfigNumber, byte[] pCP2114ConfigStruct) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = SLABHIDtoUART.DLL.CP2114_GetOtpConfig(device, cp2114ConfigNumber, pCP2114ConfigStruct);
		close(device);
		LOG.logDebug(status, "CP2114_GetOtpConfig", cp2114ConfigNumber, pCP2114ConfigStruct);
		return status;
	}
	/**
	 * The length is passed as a separate short, independent of pConfigBuffer.length.
	 */
	synchronized public final void createOtpConfig(short configBufferLength, byte[] pConfigBuffer) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = SLABHIDtoUART.DLL.CP2114_CreateOtpConfig(device, configBufferLength, pConfigBuffer);
		close(device);
		LOG.logDebug(status, "CP2114_CreateOtpConfig", pConfigBuffer);
		if (status != 0) {
			throw new Exception("createOtpConfig(" + this + "): " + status);
		}
	}
	/**
	 * Returns the status to the caller rather than throwing. Only the call name is logged, not the
	 * configuration number.
	 */
	synchronized public final int setBootConfig(byte cp2114ConfigNumber) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = SLABHIDtoUART.DLL.CP2114_SetBootConfig(device, cp2114ConfigNumber);
		close(device);
		LOG.logDebug(status, "CP2114_SetBootConfig");
		return status;
	}
	/**
	 * Fills pReadBuffer with readLength bytes from the given OTP address, and throws on a non-zero
	 * status.
	 */
	synchronized public final void readOtp(int cp2114Address, byte[] pReadBuffer, int readLength) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = SLABHIDtoUART.DLL.CP2114_ReadOTP(device, cp2114Address, pReadBuffer, readLength);
		close(device);
		LOG.logDebug(status, "CP2114_ReadOTP", cp2114Address, pReadBuffer);
		if (status != 0) {
			throw new Exception("readOtp(" + this + "): " + status);
		}
	}
	/**
	 * Writes writeLength bytes from pWriteBuffer to the given OTP address, and throws on a
	 * non-zero status.
	 */
	synchronized public final void writeOtp(int cp2114Address, byte[] pWriteBuffer, int writeLength) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = SLABHIDtoUART.DLL.CP2114_WriteOTP(device, cp2114Address, pWriteBuffer, writeLength);
		close(device);
		LOG.logDebug(status, "CP2114_WriteOTP", cp2114Address, pWriteBuffer);
		if (status != 0) {
			throw new Exception("writeOtp(" + this + "): " + status);
		}


	}
	@Override
	public String getLockValue(Device deviceObj) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice((Device211x) deviceObj);
		ShortByReference lockValue = new ShortByReference();
		int status = SLABHIDtoUART.DLL.HidUart_GetLock(device, lockValue);
		close(device);
		
		String result = "00";
		if (lockValue.getValue() == 0) {
			result = "01";
		}
		LOG.logDebug(status, "getLockValue:", result);
		if (status != 0) {
			throw new Exception("getLockValue(" + deviceObj + "): " + status);
		}
		return result;
	}
	@Override
	public void setLockValue(Device deviceObj, String value) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice((Device211x) deviceObj);

		short lockValue = 0;	
		int status = SLABHIDtoUART.DLL.HidUart_SetLock(device, lockValue);
		close(device);
		LOG.logDebug(status, "setLockValue:", value);
		if (status != 0) {
			throw new Exception("setLockValue(" + deviceObj + "): " + status);
		}
	}
	@Override
	public final void resetSiliconLabsDefaultValues() {
		Property[] idProps = getIds();
		idProps[0].reset("10C4");
		idProps[1].reset("EAB0");
		idProps[2].reset("32");
		idProps[3].reset("00");
		idProps[4].reset("0100");
		idProps[5].reset("05");
		idProps[6].reset("Silicon Laboratories");
		idProps[7].reset("CP2114 USB-Audio Bridge");
		idProps[9].reset("00");

		Property[] portConfigProps = getPortConfigs();
		CP2114GroupPortConfigRoot cp2114PortConfigRoot = (CP2114GroupPortConfigRoot)portConfigProps[0];
		cp2114PortConfigRoot.resetSiliconLabsDefaultValues();

	}
	
}
