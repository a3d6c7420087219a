/*
 * Describes a CP2110 HID-to-UART bridge: which configuration sections to show, its ID properties
 * and port-configuration root, and the native calls that read and write its pin configuration and
 * lock value. Each native access follows one pattern: check device detection, open a handle, make
 * one SLABHIDtoUART call, close the handle, log the status, and throw an Exception carrying the
 * status if it is non-zero. resetSiliconLabsDefaultValues depends on the exact order of the array
 * built in createIds.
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
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

final class Device2110 extends Device211x {

	Device2110(String serial) {
		super(serial);
		setOTP(true);
		// Enables the ID and pin configuration sections and hides the baud-rate section.
		setShowConfigureIds(true);
		setShowConfigureBaudRate(false);
		setShowConfigurePins(true);
	}

	@Override public String getType() {
		return "CP2110";
	}
	
	@Override
	protected synchronized Property[] createIds() {
		// Device detection is paused while the properties are built and restarted afterwards.
		DeviceDetector.getDefault().stop();
		// Array positions are fixed, because resetSiliconLabsDefaultValues addresses these entries
		// by index 0 to 9.
		Property[] result = {
			new PropertyVID(this), 
			new PropertyPID(this), 
			new PropertyPower(this), 
			new PropertyPowerModeWithVReg(this), 
			new PropertyReleaseVer(this), 
			new PropertyFlushBuffers(this, 1), 
			new PropertyManufacturer(this), 
			new PropertyProductDescr(this), 
			new PropertySerial(this, SLABHIDtoUART.HID_UART_SERIAL_STRLEN), 
			new PropertyLockValue(this)};
		DeviceDetector.getDefault().start();
		return result;
	}
	/**
	 * Being static synchronized, all pin-config reads and writes, across devices, are serialized
	 * on the class.
	 */
	public synchronized static void setPinConfig(Device deviceObj, CP2110PinConfig writeConfig) throws Exception	{
		checkDeviceDetection();
		// The native call expects exactly expectedPinCount pin bytes, so any other length is
		// rejected before a handle is opened.
		if(writeConfig.pinConfigs.length != CP2110PinConfig.expectedPinCount)
			throw new IllegalStateException("Error in number of configurable pins!");
		
		Pointer device = openDevice((Device211x)deviceObj);
		
		int status = SLABHIDtoUART.DLL.HidUart_SetPinConfig(
				device, 
				writeConfig.pinConfigs, 
				writeConfig.useSuspendValues(), 
				writeConfig.suspendValue, 
				writeConfig.suspendMode, 
				writeConfig.rs485level, 
				writeConfig.clkDiv);
		
		// The handle is closed before the status is inspected, so a failing call still releases
		// it.
		close(device);
		LOG.logDebug(status,"setPinConfig",writeConfig);
		if(status != 0)
			throw new Exception("setPinconfig("+deviceObj+"): "+status);
	}
	protected synchronized static CP2110PinConfig getPinConfig(Device deviceObj) throws Exception	{
		checkDeviceDetection();
		Pointer device = openDevice((Device211x)deviceObj);
		byte[] pinConfig= new byte[CP2110PinConfig.expectedPinCount];
		// By-reference holders receive the native out-parameters, while the pin array is filled in
		// place.
		IntByReference useSuspendValues = new IntByReference();
		IntByReference suspendValue = new IntByReference();
		IntByReference suspendMode = new IntByReference();
		ByteByReference rs485level = new ByteByReference();
		ShortByReference clkDiv = new ShortByReference();
		
		int status = SLABHIDtoUART.DLL.HidUart_GetPinConfig(
				device,
				pinConfig,
				useSuspendValues,
				suspendValue,
				suspendMode,
				rs485level,
				clkDiv);

		close(device);
	
		// The result is built and logged even when the call failed, so the debug log shows what
		// came back before the exception.
		CP2110PinConfig result = new CP2110PinConfig(
				pinConfig, 
				useSuspendValues.getValue(), 
				suspendValue.getValue(), 
				suspendMode.getValue(), 
				rs485level.getValue(), 
				clkDiv.getValue()); 
		LOG.logDebug(status,"getPinConfig",result);
		if(status != 0)
			throw new Exception("getPinConfig("+deviceObj+"): "+status);
		return result;
	}

	@Override
	protected synchronized Property[] createPortConfigs() {
		DeviceDetector.getDefault().stop();
		Property[] result = {
				new CP2110GroupPortConfigRoot(this)
		};
		DeviceDetector.getDefault().start();
		return result;
	}

	@Override
	public String getLockValue(Device deviceObj) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice((Device211x)deviceObj);
		ShortByReference lockValue = new ShortByReference();
		
		int status = SLABHIDtoUART.DLL.HidUart_GetLock(device, lockValue);

		close(device);
	
		// The native value is inverted into a flag string: a lock value of 0 yields "01", anything
		// else "00".
		String result = "00";
		if(lockValue.getValue()==0)
			result = "01";
		
		LOG.logDebug(status,"getLockValue:",result);
		if(status != 0)
			throw new Exception("getLockValue("+deviceObj+"): "+status);
		return result;
	}

	@Override
	public void setLockValue(Device deviceObj, String value) throws Exception {
		checkDeviceDetection();
		Pointer device = openDevice((Device211x)deviceObj);
		
		// The device is always sent 0; the value argument is only written to the log.
		short lockValue = 0;
		int status = SLABHIDtoUART.DLL.HidUart_SetLock(device, lockValue);
	
		close(device);
		
		LOG.logDebug(status,"setLockValue:",value);
		if(status != 0)
			throw new Exception("setLockValue("+deviceObj+"): "+status);
	}

	@Override
	public final void resetSiliconLabsDefaultValues() {
		// Relies on the createIds order; index 8, the serial number, is not reset.
		Property[] idProps = getIds();
		idProps[0].reset("10C4");//PropertyVID
		idProps[1].reset("EA80");//PropertyPID
		idProps[2].reset("32");//PropertyPower
		idProps[3].reset("00");//PropertyPowerModeWithVReg
		idProps[4].reset("0100");//PropertyReleaseVer
		idProps[5].reset("05");//PropertyFlushBuffers
		idProps[6].reset("Silicon Laboratories");//PropertyManufacturer
		idProps[7].reset("CP2110 HID USB-to-UART Bridge");//PropertyProductDescr
		idProps[9].reset("00");//LockValue
		
		Property[] portConfigProps = getPortConfigs();
		CP2110GroupPortConfigRoot cp2110PortConfigRoot = (CP2110GroupPortConfigRoot) portConfigProps[0];
		// Port and pin defaults are delegated to the root property created in createPortConfigs.
		cp2110PortConfigRoot.resetSiliconLabsDefaultValues();
	}

}
