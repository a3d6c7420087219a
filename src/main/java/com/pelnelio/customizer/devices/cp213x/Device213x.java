package com.pelnelio.customizer.devices.cp213x;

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
 * Device for the Silicon Laboratories CP213x USB-to-SPI bridge.
 */
public abstract class Device213x extends Device {

	/**
	 * a part number and it's maintenance version carrier.
	 */
	private static final class PartNumber {
		/** the part number. */
		private final int number;
		/** the maintenance version. */
		private final int version;

		/**
		 * Instantiates with the provided values.
		 *
		 * @param number
		 * @param version
		 */
		public PartNumber(int number, int version) {
			this.number = number;
			this.version = version;
		}
	}

	// public members

	/** The log. */
	public static final MessageLog LOG = new MessageLog();

	// private members

	/** The device serial number. */
	private String serial;

	/** The device name. */
	private String name;

	// log the library version
	static {
		// Runs once when the class is loaded, so the native library is first called at that point.
		LOG.logDebug("CP213x Library Version    :", getLibraryVersion()); //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Build the list of all CP213x objects.
	 *
	 * @return the device list if present. Otherwise a blank list.
	 */
	public static synchronized List<Device> getDevices() {
		checkDeviceDetection();

		List<Device> result = new LinkedList<Device>();
		int numDevices = getNumDevices();
		for (int i = 0; i < numDevices; i++) {
			try {
				String serial = getSerial(i);
				PartNumber part = getPartNumber(i);
				// 0x1E is 30, the part number that getPartNumber reports.
				if (part.number == 0x1E) {
					result.add(new Device2130(serial));
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return result;
	}

	// protected methods

	/**
	 * @see com.pelnelio.customizer.devices.Device#createPortConfigs()
	 */
	@Override
	protected Property[] createPortConfigs() {
		// this is not a serial port
		return new Property[] {};
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#createBaudConfigs()
	 */
	@Override
	protected Property[] createBaudConfigs() {
		// this doesn't have baud rate management
		return new Property[] {};
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getTransferPriority(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public final synchronized String getTransferPriority(Device deviceObj) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		// The argument is cast, so passing a device that is not a Device213x throws
		// ClassCastException before anything is opened.
		IntByReference vid = new IntByReference();
		IntByReference pid = new IntByReference();
		ByteByReference power = new ByteByReference();
		ByteByReference powerMode = new ByteByReference();
		IntByReference releaseVersion = new IntByReference();
		ByteByReference transferPriority = new ByteByReference();
		// Every USB field getter reads the whole configuration and keeps only one field from it.
		int status = SLAB_USB_SPI.DLL.CP213x_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority);
		// The handle is closed before the status is checked, so a failed read still releases it.
		// The same order is used in every getter and setter.
		close(device);
		String result = (status == 0) ? toHexString(transferPriority.getValue() & 0xFF, 2) : ""; //$NON-NLS-1$
		LOG.logDebug(status, "getTransferPriority:", result); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("getTransferPriority(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getManufacturer(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public final synchronized String getManufacturer(Device deviceObj) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		byte[] manufacturingString = new byte[SLAB_USB_SPI.MFG_STRLEN];
		ByteByReference strlen = new ByteByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetManufacturingString(device, manufacturingString, strlen);
		close(device);
		// Native.toString stops at the first zero byte, or at the end of the buffer if there is
		// none.
		String result = (status == 0) ? Native.toString(manufacturingString) : ""; //$NON-NLS-1$
		LOG.logDebug(status, "getManufacturer:", result); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("getManufacturer(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getPID(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public final synchronized String getPID(Device deviceObj) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		IntByReference vid = new IntByReference();
		IntByReference pid = new IntByReference();
		ByteByReference power = new ByteByReference();
		ByteByReference powerMode = new ByteByReference();
		IntByReference releaseVersion = new IntByReference();
		ByteByReference transferPriority = new ByteByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority);
		close(device);
		String result = (status == 0) ? toHexString(pid.getValue(), 4) : ""; //$NON-NLS-1$
		LOG.logDebug(status, "getPID:", result); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("getPID(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getPower(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public final synchronized String getPower(Device deviceObj) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		IntByReference vid = new IntByReference();
		IntByReference pid = new IntByReference();
		ByteByReference power = new ByteByReference();
		ByteByReference powerMode = new ByteByReference();
		IntByReference releaseVersion = new IntByReference();
		ByteByReference transferPriority = new ByteByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority);
		close(device);
		String result = (status == 0) ? toHexString(power.getValue() & 0xFF, 2) : ""; //$NON-NLS-1$
		LOG.logDebug(status, "getPower:", result); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("getPower(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getPowerMode(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public final synchronized String getPowerMode(Device deviceObj) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		IntByReference vid = new IntByReference();
		IntByReference pid = new IntByReference();
		ByteByReference power = new ByteByReference();
		ByteByReference powerMode = new ByteByReference();
		IntByReference releaseVersion = new IntByReference();
		ByteByReference transferPriority = new ByteByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority);
		close(device);
		String result = (status == 0) ? toHexString(powerMode.getValue() & 0xFF, 2) : ""; //$NON-NLS-1$
		LOG.logDebug(status, "getPowerMode:", result); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("getPowerMode(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getProduct(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public final synchronized String getProduct(Device deviceObj) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		byte[] productString = new byte[SLAB_USB_SPI.PRODUCT_STRLEN];
		ByteByReference strlen = new ByteByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetProductString(device, productString, strlen);
		close(device);
		String result = (status == 0) ? Native.toString(productString) : ""; //$NON-NLS-1$
		LOG.logDebug(status, "getProduct:", result); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("getProduct(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getReleaseVersion(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public final synchronized String getReleaseVersion(Device deviceObj) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		IntByReference vid = new IntByReference();
		IntByReference pid = new IntByReference();
		ByteByReference power = new ByteByReference();
		ByteByReference powerMode = new ByteByReference();
		IntByReference releaseVersion = new IntByReference();
		ByteByReference transferPriority = new ByteByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority);
		close(device);
		String result = ""; //$NON-NLS-1$
		if (status == 0) {
			result = toHexString(releaseVersion.getValue(), 4);
		}
		LOG.logDebug(status, "getRelease:", result); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("getRelease(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getSerial(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public final synchronized String getSerial(Device deviceObj) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		byte[] serialString = new byte[SLAB_USB_SPI.SERIAL_STRLEN];
		ByteByReference strlen = new ByteByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetSerialString(device, serialString, strlen);
		close(device);
		String result = (status == 0) ? Native.toString(serialString) : ""; //$NON-NLS-1$
		LOG.logDebug(status, "getSerial:", result); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("getSerial(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getVID(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public final synchronized String getVID(Device deviceObj) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		IntByReference vid = new IntByReference();
		IntByReference pid = new IntByReference();
		ByteByReference power = new ByteByReference();
		ByteByReference powerMode = new ByteByReference();
		IntByReference releaseVersion = new IntByReference();
		ByteByReference transferPriority = new ByteByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority);
		close(device);
		String result = (status == 0) ? toHexString(vid.getValue(), 4) : ""; //$NON-NLS-1$
		LOG.logDebug(status, "getVID:", result); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("getVID(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setManufacturer(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public final synchronized void setManufacturer(Device deviceObj, String manufacturer) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		byte[] manuStr = Native.toByteArray(manufacturer);
		// Stays 81 when the encoded string has 127 or more bytes. In that case the library call is
		// skipped and the exception below carries 81 as its status.
		int status = SLAB_USB_SPI.USB_SPI_ERRCODE_INVALID_TRANSFER_SIZE;
		if (manuStr.length < 127) {
			// Lengths below 127 fit a signed byte without turning negative.
			byte strlen = (byte) manuStr.length;
			status = SLAB_USB_SPI.DLL.CP213x_SetManufacturingString(device, manuStr, strlen);
		}
		close(device);
		LOG.logDebug(status, "setManufacturer:", Arrays.toString(manuStr)); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("setManufacturer(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setProduct(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public final synchronized void setProduct(Device deviceObj, String product) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		byte[] prodStr = Native.toByteArray(product);
		// Stays 81 when the encoded string has 127 or more bytes. In that case the library call is
		// skipped and the exception below carries 81 as its status.
		int status = SLAB_USB_SPI.USB_SPI_ERRCODE_INVALID_TRANSFER_SIZE;
		if (prodStr.length < 127) {
			byte strlen = (byte) prodStr.length;
			status = SLAB_USB_SPI.DLL.CP213x_SetProductString(device, prodStr, strlen);
		}
		close(device);
		LOG.logDebug(status, "setProduct:", Arrays.toString(prodStr)); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("setProduct(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setSerial(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public final synchronized void setSerial(Device deviceObj, String serial) throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice((Device213x) deviceObj);
		byte[] serialStr = Native.toByteArray(serial);
		// Stays 81 when the encoded string has 127 or more bytes. In that case the library call is
		// skipped and the exception below carries 81 as its status.
		int status = SLAB_USB_SPI.USB_SPI_ERRCODE_INVALID_TRANSFER_SIZE;
		if (serialStr.length < 127) {
			byte strlen = (byte) serialStr.length;
			status = SLAB_USB_SPI.DLL.CP213x_SetSerialString(device, serialStr, strlen);
		}
		close(device);
		LOG.logDebug(status, "setSerial:", Arrays.toString(serialStr)); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("setSerial(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setTransferPriority(com.pelnelio.customizer.devices.Device,
	 *      java.lang.String)
	 */
	@Override
	public final synchronized void setTransferPriority(Device deviceObj, String value) throws Exception {
		checkDeviceDetection();

		int vid = 0, pid = 0;
		byte power = 0, powerMode = 0;
		int releaseVersion = 0;
		byte transferPriority = (byte) Integer.parseInt(value, 0x10);
		Pointer device = openDevice((Device213x) deviceObj);
		// Each setter passes a different single-bit value in the last argument: 1 VID, 2 PID, 4
		// power, 8 power mode, 16 release version, and -128 here. As a byte, -128 is bit 0x80,
		// which a signed byte can only hold as a negative value. The fields this setter does not
		// set are passed as zero.
		int status = SLAB_USB_SPI.DLL.CP213x_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority, SLAB_USB_SPI.CP213x_SET_TRANSFER_PRIORITY);
		close(device);
		LOG.logDebug(status, "setTransferPriority:", value); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("setTransferPriority(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setReleaseVersion(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public final synchronized void setReleaseVersion(Device deviceObj, String value) throws Exception {
		checkDeviceDetection();

		int vid = 0, pid = 0;
		byte power = 0, powerMode = 0;
		// The value is parsed as hex, so "0100" becomes 256. A string that is not hex throws before
		// the device is opened.
		int releaseVersion = Integer.parseInt(value, 0x10);
		byte transferPriority = 0;
		Pointer device = openDevice((Device213x) deviceObj);
		// The bit value 16 goes with the release version; the other fields are passed as zero.
		int status = SLAB_USB_SPI.DLL.CP213x_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority, SLAB_USB_SPI.CP213x_SET_RELEASE_VERSION);
		close(device);
		LOG.logDebug(status, "setReleaseVersion:", value); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("setReleaseVersion(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setPID(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public final synchronized void setPID(Device deviceObj, String value) throws Exception {
		checkDeviceDetection();

		int vid = 0, pid = Integer.parseInt(value, 0x10);
		byte power = 0, powerMode = 0;
		int releaseVersion = 0;
		byte transferPriority = 0;
		Pointer device = openDevice((Device213x) deviceObj);
		// The bit value 2 goes with the PID; the other fields are passed as zero.
		int status = SLAB_USB_SPI.DLL.CP213x_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority, SLAB_USB_SPI.CP213x_SET_PID);
		close(device);
		LOG.logDebug(status, "setPID:", value); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("setPID(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setVID(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public final synchronized void setVID(Device deviceObj, String value) throws Exception {
		checkDeviceDetection();

		int vid = Integer.parseInt(value, 0x10), pid = 0;
		byte power = 0, powerMode = 0;
		int releaseVersion = 0;
		byte transferPriority = 0;
		Pointer device = openDevice((Device213x) deviceObj);
		// The bit value 1 goes with the VID; the other fields are passed as zero.
		int status = SLAB_USB_SPI.DLL.CP213x_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority, SLAB_USB_SPI.CP213x_SET_VID);
		close(device);
		LOG.logDebug(status, "setVID:", value); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("setVID(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setPower(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public final synchronized void setPower(Device deviceObj, String value) throws Exception {
		checkDeviceDetection();

		int vid = 0, pid = 0;
		byte power = (byte) Integer.parseInt(value, 0x10), powerMode = 0;
		int releaseVersion = 0;
		byte transferPriority = 0;
		Pointer device = openDevice((Device213x) deviceObj);
		// The bit value 4 goes with power; the other fields are passed as zero.
		int status = SLAB_USB_SPI.DLL.CP213x_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority, SLAB_USB_SPI.CP213x_SET_POWER);
		close(device);
		LOG.logDebug(status, "setPower:", value); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("setPower(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setPowerMode(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public final synchronized void setPowerMode(Device deviceObj, String value) throws Exception {
		checkDeviceDetection();

		int vid = 0, pid = 0;
		byte power = 0, powerMode = (byte) Integer.parseInt(value, 0x10);
		int releaseVersion = 0;
		byte transferPriority = 0;
		Pointer device = openDevice((Device213x) deviceObj);
		// The bit value 8 goes with power mode; the other fields are passed as zero.
		int status = SLAB_USB_SPI.DLL.CP213x_SetUsbConfig(device, vid, pid, power, powerMode, releaseVersion,
				transferPriority, SLAB_USB_SPI.CP213x_SET_POWER_MODE);
		close(device);
		LOG.logDebug(status, "setPowerMode:", value); //$NON-NLS-1$
		if (status != 0) {
			throw new Exception("setPowerMode(" + deviceObj + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Checks whether device detection is stopped.
	 *
	 */
	protected static synchronized void checkDeviceDetection() {
		if (!DeviceDetector.getDefault().isStopped()) {
			new IllegalStateException("Device detection still active");
		}
	}

	/**
	 * Close the open CP213x device.
	 *
	 * @param device the device object
	 */
	protected static synchronized void close(Pointer device) {
		if (device != null) {
			SLAB_USB_SPI.DLL.CP213x_Close(device);
		}
	}

	// private methods

	/**
	 * @return the library version information.
	 */
	private static synchronized Object getLibraryVersion() {
		String result = ""; //$NON-NLS-1$
		IntByReference major = new IntByReference();
		IntByReference minor = new IntByReference();
		IntByReference release = new IntByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetLibraryVersion(major, minor, release);
		if (status == 0) {
			// A release value above zero is labelled "release", and zero or less "debug". For
			// example, 2, 5, 1 gives "2.5-release".
			String strRelease = (release.getValue() > 0) ? "release" //$NON-NLS-1$
					: "debug"; //$NON-NLS-1$
			result = String.format("%d.%d-%s", major.getValue(), minor.getValue(), strRelease); //$NON-NLS-1$
		}
		// Empty when the version query fails.
		return result;
	}

	/**
	 * @return the number of CP213x device found.
	 */
	private static synchronized int getNumDevices() {
		IntByReference numDevices = new IntByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_GetNumDevices(numDevices);
		if (status != 0) {
			// A failed count reads as zero devices, so callers get an empty scan instead of an
			// exception.
			numDevices.setValue(0);
		}
		return numDevices.getValue();
	}

	/**
	 * Returns the part number and version for the specified device.
	 * <p>
	 * Every device is reported with part number 30 and version 0.
	 * </p>
	 *
	 * @param deviceNum the device index
	 * @return the part number
	 * @throws Exception if the status is not successful
	 */
	private static synchronized PartNumber getPartNumber(int deviceNum) throws Exception {
		IntByReference partNumber = new IntByReference();
		IntByReference version = new IntByReference();
		int status = 0;
		partNumber.setValue(30);
		if (status != 0) {
			throw new Exception("getPartNumber(" + deviceNum + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return new PartNumber(partNumber.getValue(), version.getValue());
	}

	/**
	 * Get the serial number for the specified device number
	 *
	 * This function will read the serial number of the device with the given index,
	 * which will be a value ranging from 0 to the number of devices minus one.
	 * @see #getNumDevices()
	 * @param deviceNum the index of the device to query
	 * @return the serial number
	 * @throws Exception the exception
	 */
	private static synchronized String getSerial(int deviceNum) throws Exception {
		byte[] deviceString = new byte[SLAB_USB_SPI.SERIAL_STRLEN];
		ByteByReference deviceStringLength = new ByteByReference();
		Pointer device = open(deviceNum);
		// Stays -1 when open returns no handle, which makes the method throw below.
		int status = -1;
		String result = ""; //$NON-NLS-1$
		if (device != null) {
			status = SLAB_USB_SPI.DLL.CP213x_GetSerialString(device, deviceString, deviceStringLength);
			// The length the library reports can be shorter than the buffer, so every byte from
			// that length up to index 29 is zeroed and Native.toString stops at the reported
			// length. For example, a length of 8 clears indices 8 to 29, and a length of 30 or
			// more clears nothing.
			for (int i = deviceStringLength.getValue(); i < SLAB_USB_SPI.SERIAL_STRLEN; i++) {
				deviceString[i] = 0;
			}
			result = (status == 0) ? Native.toString(deviceString) : ""; //$NON-NLS-1$
			close(device);
		}
		if (status != 0) {
			throw new Exception("getSerial(" + deviceNum + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}

	/**
	 * Open a CP213x base on the device number
	 *
	 * @param deviceNum the device number
	 * @return the device object
	 * @throws Exception the exception
	 */
	private static synchronized Pointer open(int deviceNum) throws Exception {
		PointerByReference devicePtr = new PointerByReference();
		int status = SLAB_USB_SPI.DLL.CP213x_OpenByIndex(deviceNum, devicePtr);
		if (status != 0) {
			throw new Exception("open(" + deviceNum + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return devicePtr.getValue();
	}

	/**
	 * Open the CP213x device.
	 *
	 * @param object the object
	 * @return the device object
	 * @throws Exception the exception
	 */
	protected static synchronized Pointer openDevice(Device213x object) throws Exception {
		Pointer result = null;
		int numDevices = getNumDevices();
		// The loop stops at the first index whose serial matches. If two devices share a serial,
		// the lower index is opened.
		for (int i = 0; i < numDevices && result == null; i++) {
			try {
				// Reading the serial opens and closes device i, so a matching device is opened a
				// second time by open(i).
				String serial = getSerial(i);
				if (object.getSerial().equals(serial)) {
					result = open(i);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		// Also reached when no devices are counted, because getNumDevices returns 0 on failure.
		if (result == null) {
			throw new Exception("Device not found: " + object); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#resetDevice()
	 */
	@Override
	public void resetDevice() throws Exception {
		checkDeviceDetection();

		Pointer device = openDevice(this);
		int status = SLAB_USB_SPI.DLL.CP213x_Reset(device);
		close(device);
		// Status 48 counts as success here, the same as 0.
		String result = ((status == 0) || (status == SLAB_USB_SPI.USB_SPI_ERRCODE_HWIF_DEVICE_ERROR)) ? "Success" //$NON-NLS-1$
				: "Failed"; //$NON-NLS-1$
		LOG.logDebug(status, "resetDevice:", result); //$NON-NLS-1$
		// Any other nonzero status throws before the wait for the device to return.
		if ((status != 0) && (status != SLAB_USB_SPI.USB_SPI_ERRCODE_HWIF_DEVICE_ERROR)) {
			throw new Exception("resetDevice(" + this + "): " + status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		DeviceDetector.getDefault().startWaitForReset();
		// The wait polls every 100 ms for at most 20000 ms, which is up to 200 polls. Detection is
		// restarted on each pass so the device can be found again after the reset.
		int timeoutMilliseconds = 20000;
		while (DeviceDetector.getDefault().isWaitingForReset() && (timeoutMilliseconds > 0)) {
			Thread.sleep(100);
			timeoutMilliseconds -= 100;
			DeviceDetector.getDefault().start();
		}
		// Cancelling the wait keeps the detector from staying in its reset-wait state once the
		// timeout has run out.
		if (DeviceDetector.getDefault().isWaitingForReset()) {
			DeviceDetector.getDefault().cancelWaitForReset();
			throw new Exception("resetDevice(" + this + "): - Device never came back from reset"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getInterfaceString(com.pelnelio.customizer.devices.Device, int)
	 */
	@Override
	public String getInterfaceString(Device device, int interfaceNumber) throws Exception {
		// this function is not supported
		return null;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setInterfaceString(com.pelnelio.customizer.devices.Device, int,
	 *      java.lang.String)
	 */
	@Override
	public void setInterfaceString(Device device, int interfaceNumber, String value) throws Exception {
		// this function is not supported
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getDeviceMode(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public String getDeviceMode(Device device) throws Exception {
		// this function is not supported
		return null;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setDeviceMode(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public void setDeviceMode(Device device, String value) throws Exception {
		// this function is not supported
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getDeviceString()
	 */
	@Override
	public String getDeviceString() {
		return getName();
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setBaudConfig(com.pelnelio.customizer.devices.Device,
	 *      com.pelnelio.customizer.devices.cp210x.CP210xBaudConfig)
	 */
	@Override
	public void setBaudConfig(Device deviceObj, CP210xBaudConfig writeConfig) throws Exception {
		// this function is not supported
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getBaudConfig(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public CP210xBaudConfig getBaudConfig(Device deviceObj) throws Exception {
		// this function is not supported
		return null;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setFlushBuffers(com.pelnelio.customizer.devices.Device, java.lang.String)
	 */
	@Override
	public void setFlushBuffers(Device deviceObj, String value) throws Exception {
		// this function is not supported
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getFlushBuffers(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public String getFlushBuffers(Device deviceObj) throws Exception {
		// this function is not supported
		return null;
	}

	/**
	 * Convert the integer value into its hex string and 0 pad the result to the provided number of digits.
	 *
	 * @param value the value to convert.
	 * @param digits the number of expected digits (excluding the 0x tag).
	 * @return the padded hex value.
	 */
	protected static String toHexString(int value, int digits) {
		// Padding only adds zeros and never cuts digits. For example, 0x1E with 4 digits gives
		// "001E", and 0x12345 with 4 digits stays "12345".
		String result = String.format("%X", value); //$NON-NLS-1$
		for (int diff = digits - result.length(); diff > 0; --diff) {
			result = "0" + result; //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Construct a new Device object using the provided serial number.
	 *
	 * @param serial the device serial number.
	 */
	protected Device213x(String serial) {
		// Going through setSerial makes sure the name is set as soon as the device is constructed.
		setSerial(serial);
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#getSerial()
	 */
	@Override
	public String getSerial() {
		return serial;
	}

	/**
	 * @see com.pelnelio.customizer.devices.Device#setSerial(String)
	 */
	@Override
	public void setSerial(String serial) {
		// A null serial is rejected so that getSerial and the serial match in openDevice always
		// have a value.
		if (serial == null) {
			throw new NullPointerException("serial"); //$NON-NLS-1$
		}
		this.serial = serial;
		// The name is rebuilt on every serial change, as the type, " - ", and then the serial.
		name = getType() + " - " + serial;  //$NON-NLS-1$
	}
}
