/*
 * Lists the attached CP210x devices through the CP210xManufacturing native library, and reads or
 * writes their VID, PID, power, release version, product and serial settings. getDevices walks the
 * device indices. For each one it reads the serial, the full path string and the part number, and
 * builds the matching Device subclass. Each per-device getter and setter follows one sequence:
 * find and open the device again by its path string, make one library call, close the handle, log
 * the status, and throw if the status is nonzero. Numeric values go in and out as hex text, and
 * the static helpers share the class lock.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.log.MessageLog;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a CP210x device.
 */
public abstract class Device210x extends Device
{
	/**
	 * Holds the part number read from a device; getPartNumber, the only place it is built here,
	 * always sets version to 0.
	 */
	private static final class PartNumber
	{
		private final int		number;
		private final int		version;

		public PartNumber(int number, int version)
		{
			this.number = number;
			this.version = version;
		}
	}

	/**
	 * Shared debug log for this class; each call passes the library status (where there is one),
	 * then a label and the value.
	 */
	public static final MessageLog	LOG	= new MessageLog();

	private String					serial;
	private String					deviceString;
	private String					name;

	/**
	 * Runs once when the class is loaded, so the version line is logged before any device call;
	 * getLibraryVersion returns the fixed text "N/A".
	 */
	static
	{
		LOG.logDebug("CP210x Library Version    :", getLibraryVersion());
	}

	/**
	 * Builds a fresh list on each call by rescanning every device index. For each index it reads
	 * the serial and full path through the index-based calls, then briefly opens the device to
	 * read its part number. The part number alone picks the subclass. A number matching none of
	 * the seven constants adds nothing, and an exception at one index skips only that index. With
	 * zero devices, or a failed count, the list is empty.
	 */
	public static synchronized List<Device> getDevices()
	{
		checkDeviceDetection();
		List<Device> result = new LinkedList<Device>();
		// getNumDevices returns 0 when the count fails, so the loop then does not run.
		int numDevices = getNumDevices();
		for (int i = 0; i < numDevices; i++)
		{
			try
			{
				String serial = getSerial(i);
				String deviceString = getDeviceString(i);
				PartNumber part = getPartNumber(i);
				if (part.number == CP210xManufacturing.CP210x_CP2101_VERSION)
					result.add(new Device2101(serial, deviceString));
				else if (part.number == CP210xManufacturing.CP210x_CP2102_VERSION)
					result.add(new Device2102(serial, deviceString));
				else if (part.number == CP210xManufacturing.CP210x_CP2103_VERSION)
					result.add(new Device2103(serial, deviceString));
				else if (part.number == CP210xManufacturing.CP210x_CP2104_VERSION)
					result.add(new Device2104(serial, deviceString));
				else if (part.number == CP210xManufacturing.CP210x_CP2105_VERSION)
					result.add(new Device2105(serial, deviceString));
				else if (part.number == CP210xManufacturing.CP210x_CP2108_VERSION)
					result.add(new Device2108(serial, deviceString));
				else if (part.number == CP210xManufacturing.CP210x_CP2109_VERSION)
					result.add(new Device2109(serial, deviceString));
			}
			catch (Exception exception)
			{
				// ignore any errors and go to the next device
			}
		}
		return result;
	}

	/**
	 * An empty array rather than null, so callers can iterate over the result without a check.
	 */
	@Override
	protected Property[] createPortConfigs()
	{
		return new Property[0];
	}

	@Override
	protected Property[] createBaudConfigs()
	{
		return new Property[0];
	}

	/**
	 * Every getter below works the same way. The device is found by its path string, opened,
	 * queried once and closed before the status is examined, so a failed call still releases the
	 * handle. The value is formatted only on success, e.g. a PID of 0x0A becomes "000A". A nonzero
	 * status is logged and then thrown with the status code in the message.
	 */
	@Override
	public final synchronized String getPID(Device deviceObj) throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice((Device210x)deviceObj);
		IntByReference pid = new IntByReference();
		int status = CP210xManufacturing.DLL.CP210x_GetDevicePid(device, pid);
		close(device);
		String result = (status == 0 ? toHexString(pid.getValue(), 4) : "");
		LOG.logDebug(status, "getPID:", result);
		if (status != 0)
			throw new Exception("getPID(" + deviceObj + "): " + status);
		return result;
	}

	@Override
	public final synchronized String getPower(Device deviceObj) throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice((Device210x)deviceObj);
		ByteByReference power = new ByteByReference();
		int status = CP210xManufacturing.DLL.CP210x_GetMaxPower(device, power);
		close(device);
		// The byte is masked to 0..255 before formatting, so a stored 0xFA gives "FA" and not the
		// sign-extended "FFFFFFFA".
		String result = (status == 0 ? toHexString(power.getValue() & 0xFF, 2) : "");
		LOG.logDebug(status, "getPower:", result);
		if (status != 0)
			throw new Exception("getPower(" + deviceObj + "): " + status);
		return result;
	}

	@Override
	public final synchronized String getPowerMode(Device deviceObj) throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice((Device210x)deviceObj);
		ByteByReference powerMode = new ByteByReference();
		int status = CP210xManufacturing.DLL.CP210x_GetSelfPower(device, powerMode);
		close(device);
		String result = (status == 0 ? toHexString(powerMode.getValue(), 2) : "");
		LOG.logDebug(status, "getPowerMode:", result);
		if (status != 0)
			throw new Exception("getPowerMode(" + deviceObj + "): " + status);
		return result;
	}

	@Override
	public final synchronized String getProduct(Device deviceObj) throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice((Device210x)deviceObj);
		// The buffer size comes from maxProductStrlen, set in the constructor; Native.toString
		// reads the buffer up to its first zero byte.
		byte[] productString = new byte[maxProductStrlen];
		ByteByReference strlen = new ByteByReference();
		// The length written into strlen is not read afterwards; the text is taken from the buffer
		// itself.
		int status = CP210xManufacturing.DLL.CP210x_GetDeviceProductString(device, productString, strlen,
					true);
		close(device);
		String result = (status == 0 ? Native.toString(productString) : "");
		LOG.logDebug(status, "getProduct:", result);
		if (status != 0)
			throw new Exception("getProduct(" + deviceObj + "): " + status);
		return result;
	}

	@Override
	public final synchronized String getReleaseVersion(Device deviceObj) throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice((Device210x)deviceObj);
		IntByReference releaseVersion = new IntByReference();
		// Formatted as four hex digits on success, e.g. 0x0100 gives "0100".
		int status = CP210xManufacturing.DLL.CP210x_GetDeviceVersion(device, releaseVersion);
		close(device);
		String result = "";
		if (status == 0)
			result = toHexString(releaseVersion.getValue(), 4);
		LOG.logDebug(status, "getRelease:", result);
		if (status != 0)
			throw new Exception("getRelease(" + deviceObj + "): " + status);
		return (result);
	}

	@Override
	public final synchronized String getSerial(Device deviceObj) throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice((Device210x)deviceObj);
		byte[] serialString = new byte[maxSerialStrlen];
		ByteByReference strlen = new ByteByReference();
		int status = CP210xManufacturing.DLL.CP210x_GetDeviceSerialNumber(device, serialString, strlen,
					true);
		close(device);
		String result = (status == 0 ? Native.toString(serialString) : "");
		LOG.logDebug(status, "getSerial:", result);
		if (status != 0)
			throw new Exception("getSerial(" + deviceObj + "): " + status);
		return (result);
	}

	@Override
	public final synchronized String getVID(Device deviceObj) throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice((Device210x)deviceObj);
		IntByReference vid = new IntByReference();
		int status = CP210xManufacturing.DLL.CP210x_GetDeviceVid(device, vid);
		close(device);
		String result = (status == 0 ? toHexString(vid.getValue(), 4) : "");
		LOG.logDebug(status, "getVID:", result);
		if (status != 0)
			throw new Exception("getVID(" + deviceObj + "): " + status);
		return result;
	}

	@Override
	public final synchronized void setProduct(Device deviceObj, String product) throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice((Device210x)deviceObj);
		byte[] prodStr = Native.toByteArray(product);
		// The status starts as INVALID_PARAMETER, so an array of 127 bytes or more skips the
		// library call. The device is still closed, and the method throws with that status.
		int status = CP210xManufacturing.CP210x_INVALID_PARAMETER;
		if (prodStr.length < 127)
		{
			// The cast to byte is lossless here because the length was already checked to be below
			// 127.
			byte strlen = (byte)prodStr.length;
			status = CP210xManufacturing.DLL.CP210x_SetProductString(device, prodStr, strlen, true);
		}
		close(device);
		LOG.logDebug(status, "setProduct:", Arrays.toString(prodStr));
		if (status != 0)
			throw new Exception("setProduct(" + deviceObj + "): " + status);
	}

	@Override
	public final synchronized void setSerial(Device deviceObj, String serial) throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice((Device210x)deviceObj);
		// Same length rule as setProduct: an array of 127 bytes or more keeps INVALID_PARAMETER
		// and throws after the handle is closed.
		byte[] serialStr = Native.toByteArray(serial);
		int status = CP210xManufacturing.CP210x_INVALID_PARAMETER;
		if (serialStr.length < 127)
		{
			byte strlen = (byte)serialStr.length;
			status = CP210xManufacturing.DLL.CP210x_SetSerialNumber(device, serialStr, strlen, true);
		}
		close(device);
		LOG.logDebug(status, "setSerial:", Arrays.toString(serialStr));
		if (status != 0)
			throw new Exception("setSerial(" + deviceObj + "): " + status);
		return;
	}

	@Override
	public final synchronized void setReleaseVersion(Device deviceObj, String value) throws Exception
	{
		checkDeviceDetection();
		// The value is hex text, for example "1A2B" gives 6699. Text that is not hex throws
		// NumberFormatException before the device is opened.
		int releaseVersion = Integer.parseInt(value, 16);
		Pointer device = openDevice((Device210x)deviceObj);
		int status = CP210xManufacturing.DLL.CP210x_SetDeviceVersion(device, releaseVersion);
		close(device);
		LOG.logDebug(status, "setReleaseVersion:", value);
		if (status != 0)
			throw new Exception("setReleaseVersion(" + deviceObj + "): " + status);
		return;
	}

	@Override
	public final synchronized void setPID(Device deviceObj, String value) throws Exception
	{
		checkDeviceDetection();
		// Parsed before openDevice, so text that is not hex throws NumberFormatException with no
		// device opened; e.g. "04D2" gives 1234.
		int pid = Integer.parseInt(value, 16);
		Pointer device = openDevice((Device210x)deviceObj);
		int status = CP210xManufacturing.DLL.CP210x_SetPid(device, pid);
		close(device);
		LOG.logDebug(status, "setPID:", value);
		if (status != 0)
			throw new Exception("setPID(" + deviceObj + "): " + status);
		return;
	}

	@Override
	public final synchronized void setVID(Device deviceObj, String value) throws Exception
	{
		checkDeviceDetection();
		// Same hex parsing as setPID, done before the device is opened; e.g. "FFFF" gives 65535.
		int vid = Integer.parseInt(value, 16);
		Pointer device = openDevice((Device210x)deviceObj);
		int status = CP210xManufacturing.DLL.CP210x_SetVid(device, vid);
		close(device);
		LOG.logDebug(status, "setVID:", value);
		if (status != 0)
			throw new Exception("setVID(" + deviceObj + "): " + status);
		return;
	}

	@Override
	public final synchronized void setPower(Device deviceObj, String value) throws Exception
	{
		checkDeviceDetection();
		// The hex value is taken as an unsigned byte, so "FA" gives 0xFA.
		byte power = (byte) Integer.parseInt(value, 16);
		Pointer device = openDevice((Device210x)deviceObj);
		int status = CP210xManufacturing.DLL.CP210x_SetMaxPower(device, power);
		close(device);
		LOG.logDebug(status, "setPower:", value);
		if (status != 0)
			throw new Exception("setPower(" + deviceObj + "): " + status);
		return;
	}

	@Override
	public final synchronized void setPowerMode(Device deviceObj, String value) throws Exception
	{
		checkDeviceDetection();
		// Any nonzero hex value counts as true, e.g. "1" or "7F"; "0" counts as false.
		boolean powerMode = (Byte.parseByte(value, 16) != 0);
		Pointer device = openDevice((Device210x)deviceObj);
		int status = CP210xManufacturing.DLL.CP210x_SetSelfPower(device, powerMode);
		close(device);
		LOG.logDebug(status, "setPowerMode:", value);
		if (status != 0)
			throw new Exception("setPowerMode(" + deviceObj + "): " + status);
		return;
	}

	protected static synchronized void checkDeviceDetection()
	{
		if (!DeviceDetector.getDefault().isStopped())
			new IllegalStateException("Device detection still active");
	}

	/**
	 * Called after each library call in this class, including failed ones, so each handle that was
	 * opened is released.
	 */
	protected static synchronized void close(Pointer device)
	{
		// only close a device that was opened
		if (device != null)
			CP210xManufacturing.DLL.CP210x_Close(device);
	}

	private static synchronized Object getLibraryVersion()
	{
		return "N/A";
	}

	/**
	 * A nonzero status is mapped to a count of 0, so callers see an empty range instead of an
	 * error.
	 */
	private static synchronized int getNumDevices()
	{
		IntByReference numDevices = new IntByReference();
		int status = CP210xManufacturing.DLL.CP210x_GetNumDevices(numDevices);
		if (status != 0)
			numDevices.setValue(0);
		return numDevices.getValue();
	}

	/**
	 * Opens the device by index, reads the part number, and closes it before checking the status,
	 * so the handle is released on failure too.
	 */
	private static synchronized PartNumber getPartNumber(int deviceNum) throws Exception
	{
		Pointer device = open(deviceNum);
		IntByReference partNumber = new IntByReference();
		int status = CP210xManufacturing.DLL.CP210x_GetPartNumber(device, partNumber);
		close(device);
		if (status != 0)
			throw new Exception("getPartNumber(" + deviceNum + "): " + status);
		return (new PartNumber(partNumber.getValue(), 0));
	}

	/**
	 * Reads the serial by index without opening the device. The buffer uses the library's maximum
	 * serial length constant because no instance exists yet.
	 */
	private static synchronized String getSerial(int deviceNum) throws Exception
	{
		byte[] deviceString = new byte[CP210xManufacturing.CP210x_MAX_SERIAL_STRLEN];
		int status = CP210xManufacturing.DLL.CP210x_GetProductString(deviceNum, deviceString, CP210xManufacturing.CP210x_RETURN_SERIAL_NUMBER);
		String result = (status == 0 ? Native.toString(deviceString) : "");
		if (status != 0)
			throw new Exception("getSerial(" + deviceNum + "): " + status);
		return result;
	}

	/**
	 * Returns the full path string for an index; openDevice compares this text to find a device
	 * again.
	 */
	private static synchronized String getDeviceString(int deviceNum) throws Exception
	{
		byte[] deviceString = new byte[maxDeviceStrlen];
		int status = CP210xManufacturing.DLL.CP210x_GetProductString(deviceNum, deviceString, CP210xManufacturing.CP210x_RETURN_FULL_PATH);
		String result = (status == 0 ? Native.toString(deviceString) : "");
		if (status != 0)
			throw new Exception("getDeviceString(" + deviceNum + "): " + status);
		return result;
	}

	/**
	 * Throws on a nonzero status, so any pointer returned here comes from a successful open.
	 */
	private static synchronized Pointer open(int deviceNum) throws Exception
	{
		PointerByReference devicePtr = new PointerByReference();
		int status = CP210xManufacturing.DLL.CP210x_Open(deviceNum, devicePtr);
		if (status != 0)
			throw new Exception("open(" + deviceNum + "): " + status);
		return devicePtr.getValue();
	}

	/**
	 * Locates the device on every call by comparing its stored path string with the path reported
	 * at each index in turn. The loop stops at the first match, and errors at an index are
	 * ignored. With three devices and a match at index 1, index 2 is never read. If nothing
	 * matches, the caller gets "Device not found" and no handle is open.
	 */
	protected static synchronized Pointer openDevice(Device210x device) throws Exception
	{
		Pointer result = null;
		int numDevices = getNumDevices();
		for (int i = 0; i < numDevices && result == null; i++)
		{
			try
			{
				String deviceString = getDeviceString(i);
				if (device.getDeviceString().equals(deviceString))
					result = open(i);
			}
			catch (Exception exception)
			{
				// ignore any errors and go to the next device
			}
		}
		if (result == null)
			throw new Exception("Device not found: " + device);
		return result;
	}

	/**
	 * Resets this device, then waits for the device detector to report it back.
	 */
	@Override
	public void resetDevice() throws Exception
	{
		checkDeviceDetection();
		Pointer device = openDevice(this);
		int status = CP210xManufacturing.DLL.CP210x_Reset(device);
		close(device);
		// CP210x_DEVICE_IO_FAILED is treated the same as 0. Both count as success here and in the
		// check below.
		String result = ((status == 0) ? "Success" : (status == CP210xManufacturing.CP210x_DEVICE_IO_FAILED ? "Success" : "Failed"));
		LOG.logDebug(status, "resetDevice:", result);
		if ((status != 0) && (status != CP210xManufacturing.CP210x_DEVICE_IO_FAILED))
			throw new Exception("resetDevice(" + this + "): " + status);
		// wait for the device to appear in the device detector
		DeviceDetector.getDefault().startWaitForReset();
		// limit this to 20 seconds
		int timeoutMilliseconds = 20000;
		// Polls every 100 ms, so at most 200 rounds within the 20 second limit. start() is called
		// on each round, and the loop ends early once isWaitingForReset turns false.
		while (DeviceDetector.getDefault().isWaitingForReset() && (timeoutMilliseconds > 0))
		{
			Thread.sleep(100);
			DeviceDetector.getDefault().start();
			timeoutMilliseconds -= 100;
		}
		// Still waiting after the loop means a timeout. The wait is cancelled before throwing, so
		// the detector is not left in the waiting state.
		if (DeviceDetector.getDefault().isWaitingForReset())
		{
			// got a timeout
			DeviceDetector.getDefault().cancelWaitForReset();
			throw new Exception("resetDevice(" + this + ")" + ": - Device never came back from reset");
		}
	}

	/**
	 * Returns null at this level. The method is not final, so a subclass can replace it; the same
	 * holds for the other empty getters and setters that follow.
	 */
	@Override
	public String getManufacturer(Device device) throws Exception
	{
		return null;
	}

	@Override
	public void setManufacturer(Device device, String value) throws Exception
	{
	}

	@Override
	public String getInterfaceString(Device device, int interfaceNumber) throws Exception
	{
		return null;
	}

	@Override
	public void setInterfaceString(Device device, int interfaceNumber, String value) throws Exception
	{
	}

	@Override
	public String getFlushBuffers(Device device) throws Exception
	{
		return null;
	}

	@Override
	public void setFlushBuffers(Device device, String value) throws Exception
	{
	}

	@Override
	public String getDeviceMode(Device device) throws Exception
	{
		return null;
	}

	@Override
	public void setDeviceMode(Device device, String value) throws Exception
	{
	}

	@Override
	public void setBaudConfig(Device deviceObj, CP210xBaudConfig writeConfig) throws Exception
	{
	}

	@Override
	public CP210xBaudConfig getBaudConfig(Device deviceObj) throws Exception
	{
		return null;
	}

	@Override
	public String getLockValue(Device device) throws Exception
	{
		return null;
	}

	@Override
	public void setLockValue(Device device, String value) throws Exception
	{
	}

	@Override
	public String getTransferPriority(Device device) throws Exception
	{
		return null;
	}

	@Override
	public void setTransferPriority(Device device, String value) throws Exception
	{
	}

	/**
	 * Pads with leading zeros to at least the given number of digits but never truncates.
	 * toHexString(0x1A, 4) gives "001A", while 0x12345 with 4 digits stays "12345". A negative int
	 * prints as eight hex digits, which is why getPower masks its byte first.
	 */
	protected static String toHexString(int value, int digits)
	{
		String result = String.format("%X", value);
		int diff = digits - result.length();
		while (diff > 0)
		{
			result = "0" + result;
			diff--;
		}
		return result;
	}

	/**
	 * setSerial also builds the name from getType(), so a null serial makes construction throw
	 * NullPointerException. The maximum string lengths come from library constants, and the
	 * interface string length is set to 0.
	 */
	protected Device210x(String serial, String deviceString)
	{
		setSerial(serial);
		setDeviceString(deviceString);
		maxDeviceStrlen = CP210xManufacturing.CP210x_MAX_DEVICE_STRLEN;
		maxManufacturerStrlen = CP210xManufacturing.CP210x_MAX_MANUFACTURER_STRLEN;
		maxProductStrlen = CP210xManufacturing.CP210x_MAX_PRODUCT_STRLEN;
		maxSerialStrlen = CP210xManufacturing.CP210x_MAX_SERIAL_STRLEN;
		maxInterfaceStrlen = 0x0;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getSerial()
	{
		return serial;
	}

	/**
	 * Rejects null and keeps name in step with the serial: serial "123" gives the type from
	 * getType(), then " - 123".
	 */
	@Override
	public void setSerial(String serial)
	{
		if (serial == null)
			throw new NullPointerException("serial");
		this.serial = serial;
		this.name = getType() + " - " + serial;
	}

	@Override
	public String getDeviceString()
	{
		return deviceString;
	}

	/**
	 * Rejects null. openDevice matches on this path string, so it must equal the text the library
	 * reports for the device.
	 */
	public void setDeviceString(String deviceString)
	{
		if (deviceString == null)
			throw new NullPointerException("deviceString");
		this.deviceString = deviceString;
	}
}
