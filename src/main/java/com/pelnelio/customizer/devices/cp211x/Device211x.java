/*
 * Talks to CP2110 and CP2114 USB HID-to-UART bridges through the native SLABHIDtoUART library
 * loaded with JNA, reading and writing their USB descriptor strings and USB configuration fields.
 * The static getDevices lists attached parts by index and builds one subclass object per part it
 * recognises. Each instance operation then finds its device again by serial number with
 * openDevice, makes one native call, closes the handle, logs the status to the shared LOG and
 * throws with the numeric status when the call did not succeed. Every public operation first calls
 * checkDeviceDetection, and resetDevice afterwards hands control to DeviceDetector to wait for the
 * part to return.
 */
package com.pelnelio.customizer.devices.cp211x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.cp210x.CP210xBaudConfig;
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
 * This class handles the interface to the SLABHIDToUART.dll
 */
public abstract class Device211x extends Device {

	/**
	 * Called at the start of every public device operation here, before any native handle is
	 * opened.
	 */
	protected static synchronized void checkDeviceDetection() {
		if ( !DeviceDetector.getDefault().isStopped()) { new IllegalStateException("Device detection still active"); }
	}

	/**
	 * A null handle is ignored, so callers can pass the result of a failed lookup without checking
	 * it first.
	 */
	protected static synchronized void close(final Pointer device) {
		if (device != null) {
			SLABHIDtoUART.DLL.HidUart_Close(device);
		}
	}

	/**
	 * Fills three out-parameters and formats them as major.minor plus a build tag; a release value
	 * above zero gives "release", zero or below gives "debug", so 1, 4, 1 becomes "1.4-release".
	 * On a failed status the empty string is returned instead.
	 */
	private static synchronized Object getHidLibraryVersion() {
		String result = "";
		final IntByReference major = new IntByReference();
		final IntByReference minor = new IntByReference();
		final IntByReference release = new IntByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetHidLibraryVersion(major, minor, release);
		if (status == SLAB_USB_HID_STATUS_SUCCESS) {
			final String strRelease = (release.getValue() > 0) ? "release" : "debug";
			result = String.format("%d.%d-%s", major.getValue(), minor.getValue(), strRelease);
		}
		return result;
	}

	/**
	 * Same formatting as getHidLibraryVersion, but for the UART library's own version numbers.
	 */
	private static synchronized Object getLibraryVersion() {
		String result = "";
		final IntByReference major = new IntByReference();
		final IntByReference minor = new IntByReference();
		final IntByReference release = new IntByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetLibraryVersion(major, minor, release);
		if (status == SLAB_USB_HID_STATUS_SUCCESS) {
			final String strRelease = (release.getValue() > 0) ? "release" : "debug";
			result = String.format("%d.%d-%s", major.getValue(), minor.getValue(), strRelease);
		}
		return result;
	}

	/**
	 * Vendor and product ids of 0 are passed unchanged to the native count call. Any failure
	 * status is turned into a count of 0, so the loops in getDevices and openDevice then do
	 * nothing rather than index devices that cannot be counted.
	 */
	private static synchronized int getNumDevices() {
		final IntByReference numDevices = new IntByReference();
		final int vid = 0;
		final int pid = 0;
		final int status = SLABHIDtoUART.DLL.HidUart_GetNumDevices(numDevices, vid, pid);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) {
			numDevices.setValue(0);
		}
		return numDevices.getValue();
	}

	/**
	 * Opens the device by index just long enough to read its part code and version. The handle is
	 * closed before the status is checked, so a failed read still releases it; if open itself
	 * throws, there is nothing to close.
	 */
	private static synchronized PartNumber getPartNumber(final int deviceNum) throws Exception {
		final Pointer device = open(deviceNum);
		final IntByReference partNumber = new IntByReference();
		final IntByReference version = new IntByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetPartNumber(device, partNumber, version);
		close(device);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getPartNumber(" + deviceNum
			+ "): " + status); }
		return new PartNumber(partNumber.getValue(), version.getValue());
	}

	/**
	 * Reads the serial string by device index without opening a handle, which is what lets
	 * openDevice match serials before it commits to an index. The buffer is sized by
	 * HID_UART_DEVICE_STRLEN and decoded up to its first zero byte.
	 */
	private static synchronized String getSerial(final int deviceNum) throws Exception {
		final byte[] deviceString = new byte[SLABHIDtoUART.HID_UART_DEVICE_STRLEN];
		final int vid = 0;
		final int pid = 0;
		// 4 selects the serial string
		final int status = SLABHIDtoUART.DLL.HidUart_GetString(deviceNum, vid, pid, deviceString, SLABHIDtoUART.HID_UART_GET_SERIAL_STR);
		final String result = (status == SLAB_USB_HID_STATUS_SUCCESS) ? Native.toString(deviceString) : "";
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getSerial(" + deviceNum
			+ "): " + status); }
		return result;
	}

	/**
	 * Returns a raw native handle that the caller owns and must pass to close; a failed status
	 * throws with the index and code instead.
	 */
	private static synchronized Pointer open(final int deviceNum) throws Exception {
		final PointerByReference devicePtr = new PointerByReference();
		final int vid = 0;
		final int pid = 0;
		final int status = SLABHIDtoUART.DLL.HidUart_Open(devicePtr, deviceNum, vid, pid);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("open(" + deviceNum
			+ "): " + status); }
		return devicePtr.getValue();
	}

	/**
	 * Finds the index whose serial equals this device's stored serial and opens the first such
	 * index; the loop stops as soon as a handle is obtained. Errors on any single index are
	 * swallowed so one unreadable device does not hide the rest. If nothing matches, it throws, so
	 * callers never receive null.
	 */
	protected static synchronized Pointer openDevice(final Device211x device) throws Exception {
		Pointer result = null;
		final int numDevices = getNumDevices();
		for (int i = 0; (i < numDevices) && (result == null); i++) {
			try {
				final String serial = getSerial(i);
				if (device.getSerial().equals(serial)) {
					result = open(i);
				}
			} catch (final Exception ex) {
				// ignore
			}
		}
		if (result == null) { throw new Exception("Device not found: " + device); }
		return result;
	}

	/**
	 * Formats in upper-case hex and left-pads with zeros up to digits, never truncating: 0x1A with
	 * 4 digits gives "001A", while 0x12345 with 4 digits stays "12345". Callers mask byte values
	 * with 0xFF first because a negative int would print as eight hex digits.
	 */
	protected static String toHexString(final int value, final int digits) {
		String result = String.format("%X", value);
		for (int diff = digits - result.length(); diff > 0; --diff) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Walks every counted index, reading serial then part number; 0x0A yields a Device2110, 0x0E
	 * yields a Device2114 whose versions are read and stored before it is added. Other part codes
	 * and any index that throws are skipped silently, so the list may be shorter than the device
	 * count.
	 */
	public static synchronized List<Device> getDevices() {
		checkDeviceDetection();
		final List<Device> result = new LinkedList<Device>();
		final int numDevices = getNumDevices();
		for (int i = 0; i < numDevices; i++) {
			try {
				final String serial = getSerial(i);
				final PartNumber part = getPartNumber(i);
				if (part.number == HID_UART_CP2110_PARTNUM) {
					result.add(new Device2110(serial));
				} else if (part.number == HID_UART_USB_CP2114_PARTNUM) {
					final Device2114 dev2114 = new Device2114(serial);
					final Device2114.DeviceVersions vers = Device2114.getVersions(dev2114);
					dev2114.setVersions(vers);
					result.add(dev2114);
				}
			} catch (final Exception ex) {
				// ignore
			}
		}
		return result;
	}

	/**
	 * Halved in the string setters: 255 / 2 is 127 by integer division, so an encoded string must
	 * be at most 126 bytes to be sent.
	 */
	protected static final int SLAB_MAX_STRING_LEN = 255;

	/**
	 * Part code compared in getDevices to create a Device2110.
	 */
	protected static final int HID_UART_CP2110_PARTNUM = 0x0A;

	/**
	 * Part code compared in getDevices to create a Device2114, which also has its versions read.
	 */
	protected static final int HID_UART_USB_CP2114_PARTNUM = 0x0E;

	/**
	 * One log shared by every instance and by the static initializer below.
	 */
	public static final MessageLog LOG = new MessageLog();

	/**
	 * Every native call here is checked against this value; any other code becomes part of an
	 * exception message.
	 */
	protected static final int SLAB_USB_HID_STATUS_SUCCESS = 0x00;

	static {
		// Runs once when the class is loaded, so the native library is called before any device is
		// listed; a failed version query logs an empty string.
		LOG.logDebug("CP211x Library Version    :", getLibraryVersion());
		LOG.logDebug("CP211x HID Library Version:", getHidLibraryVersion());
	}

	/**
	 * Key used by openDevice to find this device again among the attached parts; never null
	 * because setSerial rejects null.
	 */
	private String serial;

	/**
	 * Rebuilt by every setSerial call, so a value set through setName lasts only until the serial
	 * next changes.
	 */
	private String name;

	/**
	 * Goes through setSerial so the null check and the derived name apply from construction
	 * onward.
	 */
	protected Device211x(final String serial) {
		setSerial(serial);
	}

	/**
	 * No port settings are offered for these parts, so an empty array is returned.
	 */
	@Override
	protected Property[] createPortConfigs() {
		return new Property[] {};
	}

	/**
	 * No baud settings are offered here either; getBaudConfig and setBaudConfig do nothing.
	 */
	@Override
	protected Property[] createBaudConfigs() {
		return new Property[] {};
	}

	/**
	 * Reads the whole USB configuration and keeps only the flush-buffers byte, masked to 0..255
	 * and shown as four hex digits, so a raw value of 0x03 becomes "0003". The handle is closed
	 * before the status check so it is released on failure too.
	 */
	@Override
	public final synchronized String getFlushBuffers(final Device deviceObj) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final IntByReference vid = new IntByReference();
		final IntByReference pid = new IntByReference();
		final ByteByReference power = new ByteByReference();
		final ByteByReference powerMode = new ByteByReference();
		final IntByReference releaseVersion = new IntByReference();
		final ByteByReference flushBuffers = new ByteByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
			flushBuffers);
		close(device);
		final String result = (status == SLAB_USB_HID_STATUS_SUCCESS) ? toHexString(flushBuffers.getValue() & 0xFF, 4) : "";
		LOG.logDebug(status, "getFlushBuffers:", result);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getFlushBuffers(" + deviceObj
			+ "): " + status); }
		return result;
	}

	/**
	 * Reads the manufacturer descriptor into a fixed buffer of HID_UART_MFG_STRLEN bytes and
	 * decodes it up to the first zero byte; the returned length is not used.
	 */
	@Override
	public final synchronized String getManufacturer(final Device deviceObj) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final byte[] manufacturingString = new byte[SLABHIDtoUART.HID_UART_MFG_STRLEN];
		final ByteByReference strlen = new ByteByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetManufacturingString(device, manufacturingString, strlen);
		close(device);
		final String result = (status == SLAB_USB_HID_STATUS_SUCCESS) ? Native.toString(manufacturingString) : "";
		LOG.logDebug(status, "getManufacturer:", result);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getManufacturer(" + deviceObj
			+ "): " + status); }
		return result;
	}

	/**
	 * Same USB configuration read as getFlushBuffers, but returns the product id as four hex
	 * digits, for example 0x00EA becomes "00EA".
	 */
	@Override
	public final synchronized String getPID(final Device deviceObj) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final IntByReference vid = new IntByReference();
		final IntByReference pid = new IntByReference();
		final ByteByReference power = new ByteByReference();
		final ByteByReference powerMode = new ByteByReference();
		final IntByReference releaseVersion = new IntByReference();
		final ByteByReference flushBuffers = new ByteByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
			flushBuffers);
		close(device);
		final String result = (status == SLAB_USB_HID_STATUS_SUCCESS) ? toHexString(pid.getValue(), 4) : "";
		LOG.logDebug(status, "getPID:", result);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getPID(" + deviceObj
			+ "): " + status); }
		return result;
	}

	/**
	 * Returns the power byte masked to 0..255 as two hex digits, so a byte holding 0xFA, which is
	 * -6 as a Java byte, prints as "FA".
	 */
	@Override
	public final synchronized String getPower(final Device deviceObj) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final IntByReference vid = new IntByReference();
		final IntByReference pid = new IntByReference();
		final ByteByReference power = new ByteByReference();
		final ByteByReference powerMode = new ByteByReference();
		final IntByReference releaseVersion = new IntByReference();
		final ByteByReference flushBuffers = new ByteByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
			flushBuffers);
		close(device);
		final String result = (status == SLAB_USB_HID_STATUS_SUCCESS) ? toHexString(power.getValue() & 0xFF, 2) : "";
		LOG.logDebug(status, "getPower:", result);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getPower(" + deviceObj
			+ "): " + status); }
		return result;
	}

	/**
	 * Same as getPower but for the power-mode byte, also two hex digits.
	 */
	@Override
	public final synchronized String getPowerMode(final Device deviceObj) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final IntByReference vid = new IntByReference();
		final IntByReference pid = new IntByReference();
		final ByteByReference power = new ByteByReference();
		final ByteByReference powerMode = new ByteByReference();
		final IntByReference releaseVersion = new IntByReference();
		final ByteByReference flushBuffers = new ByteByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
			flushBuffers);
		close(device);
		final String result = (status == SLAB_USB_HID_STATUS_SUCCESS) ? toHexString(powerMode.getValue() & 0xFF, 2) : "";
		LOG.logDebug(status, "getPowerMode:", result);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getPowerMode(" + deviceObj
			+ "): " + status); }
		return result;
	}

	/**
	 * Same pattern as getManufacturer, using the product descriptor and its buffer size.
	 */
	@Override
	public final synchronized String getProduct(final Device deviceObj) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final byte[] productString = new byte[SLABHIDtoUART.HID_UART_PRODUCT_STRLEN];
		final ByteByReference strlen = new ByteByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetProductString(device, productString, strlen);
		close(device);
		final String result = (status == SLAB_USB_HID_STATUS_SUCCESS) ? Native.toString(productString) : "";
		LOG.logDebug(status, "getProduct:", result);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getProduct(" + deviceObj
			+ "): " + status); }
		return result;
	}

	/**
	 * Returns the release version as at least four hex digits; the log text and exception use the
	 * label getRelease.
	 */
	@Override
	public final synchronized String getReleaseVersion(final Device deviceObj) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final IntByReference vid = new IntByReference();
		final IntByReference pid = new IntByReference();
		final ByteByReference power = new ByteByReference();
		final ByteByReference powerMode = new ByteByReference();
		final IntByReference releaseVersion = new IntByReference();
		final ByteByReference flushBuffers = new ByteByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
			flushBuffers);
		close(device);
		String result = "";
		if (status == SLAB_USB_HID_STATUS_SUCCESS) {
			result = toHexString(releaseVersion.getValue(), 4);
		}
		LOG.logDebug(status, "getRelease:", result);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getRelease(" + deviceObj
			+ "): " + status); }
		return result;
	}

	/**
	 * Reads the serial descriptor from the opened device itself rather than returning the stored
	 * serial field, so it shows what the hardware reports.
	 */
	@Override
	public final synchronized String getSerial(final Device deviceObj) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final byte[] serialString = new byte[SLABHIDtoUART.HID_UART_SERIAL_STRLEN];
		final ByteByReference strlen = new ByteByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetSerialString(device, serialString, strlen);
		close(device);
		final String result = (status == SLAB_USB_HID_STATUS_SUCCESS) ? Native.toString(serialString) : "";
		LOG.logDebug(status, "getSerial:", result);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getSerial(" + deviceObj
			+ "): " + status); }
		return result;
	}

	/**
	 * Returns the vendor id as four hex digits from the same USB configuration read as getPID.
	 */
	@Override
	public final synchronized String getVID(final Device deviceObj) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final IntByReference vid = new IntByReference();
		final IntByReference pid = new IntByReference();
		final ByteByReference power = new ByteByReference();
		final ByteByReference powerMode = new ByteByReference();
		final IntByReference releaseVersion = new IntByReference();
		final ByteByReference flushBuffers = new ByteByReference();
		final int status = SLABHIDtoUART.DLL.HidUart_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
			flushBuffers);
		close(device);
		final String result = (status == SLAB_USB_HID_STATUS_SUCCESS) ? toHexString(vid.getValue(), 4) : "";
		LOG.logDebug(status, "getVID:", result);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("getVID(" + deviceObj
			+ "): " + status); }
		return result;
	}

	/**
	 * Encodes the string with JNA and sends it only if it is under 127 bytes; a longer string
	 * skips the native call, leaves the status at HID_UART_INVALID_REQUEST_LENGTH and so throws
	 * after the handle is closed. The byte length is cast to a byte, which the size check keeps
	 * positive.
	 */
	@Override
	public final synchronized void setManufacturer(final Device deviceObj, final String manufacturer) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final byte[] manuStr = Native.toByteArray(manufacturer);
		int status = SLABHIDtoUART.HID_UART_INVALID_REQUEST_LENGTH;
		if (manuStr.length < (SLAB_MAX_STRING_LEN / 2)) {
			final byte strlen = (byte) manuStr.length;
			status = SLABHIDtoUART.DLL.HidUart_SetManufacturingString(device, manuStr, strlen);
		}
		close(device);
		LOG.logDebug(status, "setManufacturer:", Arrays.toString(manuStr));
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("setManufacturer(" + deviceObj
			+ "): " + status); }
	}

	/**
	 * Same length rule and close-before-throw order as setManufacturer, applied to the product
	 * string.
	 */
	@Override
	public final synchronized void setProduct(final Device deviceObj, final String product) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final byte[] prodStr = Native.toByteArray(product);
		int status = SLABHIDtoUART.HID_UART_INVALID_REQUEST_LENGTH;
		if (prodStr.length < (SLAB_MAX_STRING_LEN / 2)) {
			final byte strlen = (byte) prodStr.length;
			status = SLABHIDtoUART.DLL.HidUart_SetProductString(device, prodStr, strlen);
		}
		close(device);
		LOG.logDebug(status, "setProduct:", Arrays.toString(prodStr));
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("setProduct(" + deviceObj
			+ "): " + status); }
	}

	/**
	 * Writes the serial descriptor on the device; the stored serial field is not updated here, so
	 * a later openDevice still looks for the old value.
	 */
	@Override
	public final synchronized void setSerial(final Device deviceObj, final String serial) throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice((Device211x) deviceObj);
		final byte[] serialStr = Native.toByteArray(serial);
		int status = SLABHIDtoUART.HID_UART_INVALID_REQUEST_LENGTH;
		if (serialStr.length < (SLAB_MAX_STRING_LEN / 2)) {
			final byte strlen = (byte) serialStr.length;
			status = SLABHIDtoUART.DLL.HidUart_SetSerialString(device, serialStr, strlen);
		}
		close(device);
		LOG.logDebug(status, "setSerial:", Arrays.toString(serialStr));
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("setSerial(" + deviceObj
			+ "): " + status); }
	}

	/**
	 * Parses the hex text before opening the device, so a malformed value throws
	 * NumberFormatException without leaving a handle open. The parsed int is cast to a byte,
	 * keeping only its low eight bits: "1FF" is sent as 0xFF. Only the flush-buffers argument
	 * carries data; the mask constant passed last names the field to set, and the zero values fill
	 * the other parameters.
	 */
	@Override
	public final synchronized void setFlushBuffers(final Device deviceObj, final String value) throws Exception {
		checkDeviceDetection();
		final int vid = 0;
		final int pid = 0;
		final byte power = 0;
		final byte powerMode = 0;
		final int releaseVersion = 0;
		final byte flushBuffers = (byte) Integer.parseInt(value, 16);
		final Pointer device = openDevice((Device211x) deviceObj);
		final int status = SLABHIDtoUART.DLL.HidUart_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion, flushBuffers,
			SLABHIDtoUART.HID_UART_SET_FLUSH_BUFFERS);
		close(device);
		LOG.logDebug(status, "setFlushBuffers:", value);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("setFlushBuffers(" + deviceObj
			+ "): " + status); }
	}

	/**
	 * Same pattern as setFlushBuffers, but the whole parsed int goes into the release-version
	 * argument with its own mask.
	 */
	@Override
	public final synchronized void setReleaseVersion(final Device deviceObj, final String value) throws Exception {
		checkDeviceDetection();
		final int vid = 0;
		final int pid = 0;
		final byte power = 0;
		final byte powerMode = 0;
		final int releaseVersion = Integer.parseInt(value, 16);
		final byte flushBuffers = 0;
		final Pointer device = openDevice((Device211x) deviceObj);
		final int status = SLABHIDtoUART.DLL.HidUart_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion, flushBuffers,
			SLABHIDtoUART.HID_UART_SET_RELEASE_VERSION);
		close(device);
		LOG.logDebug(status, "setReleaseVersion:", value);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("setReleaseVersion(" + deviceObj
			+ "): " + status); }
	}

	/**
	 * Parses the product id from hex and sends it with the PID mask; the other fields are zero
	 * fillers.
	 */
	@Override
	public final synchronized void setPID(final Device deviceObj, final String value) throws Exception {
		checkDeviceDetection();
		final int vid = 0;
		final int pid = Integer.parseInt(value, 16);
		final byte power = 0;
		final byte powerMode = 0;
		final int releaseVersion = 0;
		final byte flushBuffers = 0;
		final Pointer device = openDevice((Device211x) deviceObj);
		final int status = SLABHIDtoUART.DLL.HidUart_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion, flushBuffers,
			SLABHIDtoUART.HID_UART_SET_PID);
		close(device);
		LOG.logDebug(status, "setPID:", value);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("setPID(" + deviceObj
			+ "): " + status); }
	}

	/**
	 * Parses the vendor id from hex and sends it with the VID mask; the other fields are zero
	 * fillers.
	 */
	@Override
	public final synchronized void setVID(final Device deviceObj, final String value) throws Exception {
		checkDeviceDetection();
		final int vid = Integer.parseInt(value, 16);
		final int pid = 0;
		final byte power = 0;
		final byte powerMode = 0;
		final int releaseVersion = 0;
		final byte flushBuffers = 0;
		final Pointer device = openDevice((Device211x) deviceObj);
		final int status = SLABHIDtoUART.DLL.HidUart_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion, flushBuffers,
			SLABHIDtoUART.HID_UART_SET_VID);
		close(device);
		LOG.logDebug(status, "setVID:", value);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("setVID(" + deviceObj
			+ "): " + status); }
	}

	/**
	 * The hex value is cast to a byte, so only its low eight bits reach the power field.
	 */
	@Override
	public final synchronized void setPower(final Device deviceObj, final String value) throws Exception {
		checkDeviceDetection();
		final int vid = 0;
		final int pid = 0;
		final byte power = (byte) Integer.parseInt(value, 16);
		final byte powerMode = 0;
		final int releaseVersion = 0;
		final byte flushBuffers = 0;
		final Pointer device = openDevice((Device211x) deviceObj);
		final int status = SLABHIDtoUART.DLL.HidUart_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion, flushBuffers,
			SLABHIDtoUART.HID_UART_SET_POWER);
		close(device);
		LOG.logDebug(status, "setPower:", value);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("setPower(" + deviceObj
			+ "): " + status); }
	}

	/**
	 * Same as setPower but for the power-mode byte and its mask.
	 */
	@Override
	public final synchronized void setPowerMode(final Device deviceObj, final String value) throws Exception {
		checkDeviceDetection();
		final int vid = 0;
		final int pid = 0;
		final byte power = 0;
		final byte powerMode = (byte) Integer.parseInt(value, 16);
		final int releaseVersion = 0;
		final byte flushBuffers = 0;
		final Pointer device = openDevice((Device211x) deviceObj);
		final int status = SLABHIDtoUART.DLL.HidUart_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion, flushBuffers,
			SLABHIDtoUART.HID_UART_SET_POWER_MODE);
		close(device);
		LOG.logDebug(status, "setPowerMode:", value);
		if (status != SLAB_USB_HID_STATUS_SUCCESS) { throw new Exception("setPowerMode(" + deviceObj
			+ "): " + status); }
	}

	/**
	 * A reset that reports HID_UART_DEVICE_IO_FAILED is treated like success; any other
	 * non-success status throws. The method then asks DeviceDetector to wait for the part and
	 * polls every 100 ms for at most 20000 ms, which is 200 rounds, calling start on the detector
	 * each round. If the detector is still waiting after that, the wait is cancelled before the
	 * exception is thrown so the detector is not left in that state.
	 */
	@Override
	public void resetDevice() throws Exception {
		checkDeviceDetection();
		final Pointer device = openDevice(this);
		final int status = SLABHIDtoUART.DLL.HidUart_Reset(device);
		close(device);
		final String result = ((status != SLAB_USB_HID_STATUS_SUCCESS) && (status != SLABHIDtoUART.HID_UART_DEVICE_IO_FAILED)) ? "Failed" : "Success";
		LOG.logDebug(status, "resetDevice:", result);
		if ((status != SLAB_USB_HID_STATUS_SUCCESS) && (status != SLABHIDtoUART.HID_UART_DEVICE_IO_FAILED)) { throw new Exception("resetDevice(" + this
			+ "): " + status); }
		DeviceDetector.getDefault().startWaitForReset();
		int timeoutMilliseconds = 20000;
		while (DeviceDetector.getDefault().isWaitingForReset() && (timeoutMilliseconds > 0)) {
			Thread.sleep(100);
			timeoutMilliseconds -= 100;
			DeviceDetector.getDefault().start();
		}
		if (DeviceDetector.getDefault().isWaitingForReset()) {
			DeviceDetector.getDefault().cancelWaitForReset();
			throw new Exception("resetDevice(" + this + "): - Device never came back from reset");
		}
	}

	/**
	 * Holds the part code and version read by getPartNumber; getDevices branches on the code.
	 */
	private static final class PartNumber {

		private final int number;

		private final int version;

		public PartNumber(final int number, final int version) {
			this.number = number;
			this.version = version;
		}
	}

	/**
	 * Interface strings are not handled for these parts, so null is returned.
	 */
	@Override
	public String getInterfaceString(final Device device, final int interfaceNumber) throws Exception {
		return null;
	}

	/**
	 * Writes are ignored because interface strings are not handled for these parts.
	 */
	@Override
	public void setInterfaceString(final Device device, final int interfaceNumber, final String value) throws Exception {
		// noop
	}

	/**
	 * Device mode is not handled here, so null is returned and setDeviceMode does nothing.
	 */
	@Override
	public String getDeviceMode(final Device device) throws Exception {
		return null;
	}

	@Override
	public void setDeviceMode(final Device device, final String value) throws Exception {
		// noop
	}

	/**
	 * Transfer priority is not handled here, so null is returned and setTransferPriority does
	 * nothing.
	 */
	@Override
	public String getTransferPriority(final Device device) throws Exception {
		return null;
	}

	@Override
	public void setTransferPriority(final Device device, final String value) throws Exception {
		// noop
	}

	/**
	 * Uses the same text as getName, by default the type followed by the serial.
	 */
	@Override
	public String getDeviceString() {
		return getName();
	}

	@Override
	public void setBaudConfig(final Device deviceObj, final CP210xBaudConfig writeConfig) throws Exception {
		// noop
	}

	@Override
	public CP210xBaudConfig getBaudConfig(final Device deviceObj) throws Exception {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(final String newName) {
		this.name = newName;
	}

	@Override
	public String getSerial() {
		return serial;
	}

	/**
	 * Rejects null up front because openDevice compares against this value. Each call also
	 * rebuilds the display name from getType() and the serial, for example a type "CP2110" with
	 * serial "0001" gives "CP2110 - 0001".
	 */
	@Override
	public void setSerial(final String serial) {
		if (serial == null) { throw new NullPointerException("serial"); }
		this.serial = serial;
		this.name = getType() + " - " + serial;
	}

}
