/*
 * Declares a JNA binding to the native "slabhidtosmbus" library, with the constants its functions
 * take and return and one Java method per native function. The shared DLL instance is built once
 * when the interface is first used. HidSmbus_Open returns a device handle through a
 * PointerByReference, and that Pointer is then passed to the per-device calls. Out-values come
 * back through IntByReference, ShortByReference or caller-allocated byte arrays, while each call's
 * int result is the status.
 */
package com.pelnelio.customizer.devices.cp2112;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

public interface SLABHIDtoSMBus extends Library {

	/**
	 * Status values returned by the functions: zero is the success result, and the others identify
	 * a failure.
	 */
	int HID_SMBUS_SUCCESS = 0x00;
	int HID_SMBUS_DEVICE_NOT_FOUND = 0x01;
	int HID_SMBUS_INVALID_HANDLE = 0x02;
	int HID_SMBUS_INVALID_DEVICE_OBJECT = 0x03;
	int HID_SMBUS_INVALID_PARAMETER = 0x04;
	int HID_SMBUS_INVALID_REQUEST_LENGTH = 0x05;

	int HID_SMBUS_READ_ERROR = 0x10;
	int HID_SMBUS_WRITE_ERROR = 0x11;
	int HID_SMBUS_READ_TIMED_OUT = 0x12;
	int HID_SMBUS_WRITE_TIMED_OUT = 0x13;
	int HID_SMBUS_DEVICE_IO_FAILED = 0x14;
	int HID_SMBUS_DEVICE_ACCESS_ERROR = 0x15;
	int HID_SMBUS_DEVICE_NOT_SUPPORTED = 0x16;

	int HID_SMBUS_UNKNOWN_ERROR = 0xFF;

	/**
	 * Coarse transfer states; the S1 groups below refine them, and the BUSY and ERROR groups reuse
	 * the same numbers 0x00 to 0x03, so an S1 value only makes sense alongside its S0 state.
	 */
	int HID_SMBUS_S0_IDLE = 0x00;
	int HID_SMBUS_S0_BUSY = 0x01;
	int HID_SMBUS_S0_COMPLETE = 0x02;
	int HID_SMBUS_S0_ERROR = 0x03;

	int HID_SMBUS_S1_BUSY_ADDRESS_ACKED = 0x00;
	int HID_SMBUS_S1_BUSY_ADDRESS_NACKED = 0x01;
	int HID_SMBUS_S1_BUSY_READING = 0x02;
	int HID_SMBUS_S1_BUSY_WRITING = 0x03;

	int HID_SMBUS_S1_ERROR_TIMEOUT_NACK = 0x00;
	int HID_SMBUS_S1_ERROR_TIMEOUT_BUS_NOT_FREE = 0x01;
	int HID_SMBUS_S1_ERROR_ARB_LOST = 0x02;
	int HID_SMBUS_S1_ERROR_READ_INCOMPLETE = 0x03;
	int HID_SMBUS_S1_ERROR_WRITE_INCOMPLETE = 0x04;

	int HID_SMBUS_S1_ERROR_SUCCESS_AFTER_RETRY = 0x05;

	/**
	 * Selectors passed as the option argument of the string queries, choosing which device string
	 * is written into the byte buffer.
	 */
	int HID_SMBUS_GET_VID_STR = 0x01;
	int HID_SMBUS_GET_PID_STR = 0x02;
	int HID_SMBUS_GET_PATH_STR = 0x03;
	int HID_SMBUS_GET_SERIAL_STR = 0x04;
	int HID_SMBUS_GET_MANUFACTURER_STR = 0x05;
	int HID_SMBUS_GET_PRODUCT_STR = 0x06;

	/**
	 * Length of 260 for device-string buffers; HidSmbus_GetOpenedString and
	 * HidSmbus_GetIndexedString take no buffer length, so the array the caller passes must already
	 * be large enough.
	 */
	int HID_SMBUS_DEVICE_STRLEN = 260;

	/**
	 * Limits for configuration and transfer arguments; values outside these ranges are not checked
	 * on the Java side.
	 */
	int HID_SMBUS_MIN_BIT_RATE = 1;
	int HID_SMBUS_MIN_TIMEOUT = 0;
	int HID_SMBUS_MAX_TIMEOUT = 1000;
	int HID_SMBUS_MAX_RETRIES = 1000;
	int HID_SMBUS_MIN_ADDRESS = 0x02;
	int HID_SMBUS_MAX_ADDRESS = 0xFE;

	/**
	 * A single read request may ask for up to 0x200 (512) bytes, but one read response carries at
	 * most 61, so a large read needs several HidSmbus_GetReadResponse calls.
	 */
	int HID_SMBUS_MIN_READ_REQUEST_SIZE = 1;
	int HID_SMBUS_MAX_READ_REQUEST_SIZE = 0x200;
	int HID_SMBUS_MIN_TARGET_ADDRESS_SIZE = 1;
	int HID_SMBUS_MAX_TARGET_ADDRESS_SIZE = 16;
	int HID_SMBUS_MAX_READ_RESPONSE_SIZE = 61;
	int HID_SMBUS_MIN_WRITE_REQUEST_SIZE = 1;
	int HID_SMBUS_MAX_WRITE_REQUEST_SIZE = 61;

	int HID_SMBUS_DIRECTION_INPUT = 0;
	int HID_SMBUS_DIRECTION_OUTPUT = 1;
	int HID_SMBUS_MODE_OPEN_DRAIN = 0;
	int HID_SMBUS_MODE_PUSH_PULL = 1;

	/**
	 * Bit masks for the special-function pins, one bit each, so they can be OR-ed together.
	 */
	int HID_SMBUS_MASK_FUNCTION_GPIO_7_CLK = 0x1;
	int HID_SMBUS_MASK_FUNCTION_GPIO_0_TXT = 0x2;
	int HID_SMBUS_MASK_FUNCTION_GPIO_1_RXT = 0x4;

	int HID_SMBUS_GPIO_FUNCTION = 0;
	int HID_SMBUS_SPECIAL_FUNCTION = 1;

	/**
	 * One bit per GPIO pin, 0 to 7, used in latch values and masks; for example, GPIO_0 | GPIO_7
	 * gives 0x81.
	 */
	int HID_SMBUS_MASK_GPIO_0 = 0x1;
	int HID_SMBUS_MASK_GPIO_1 = 0x2;
	int HID_SMBUS_MASK_GPIO_2 = 0x4;
	int HID_SMBUS_MASK_GPIO_3 = 0x8;
	int HID_SMBUS_MASK_GPIO_4 = 0x10;
	int HID_SMBUS_MASK_GPIO_5 = 0x20;
	int HID_SMBUS_MASK_GPIO_6 = 0x40;
	int HID_SMBUS_MASK_GPIO_7 = 0x80;

	int HID_SMBUS_PART_CP2112 = 0x0C;

	/**
	 * Single-bit flags for the lock word passed to HidSmbus_SetLock, one per programmable field.
	 */
	int HID_SMBUS_LOCK_VID = 0x0001;
	int HID_SMBUS_LOCK_PID = 0x0002;
	int HID_SMBUS_LOCK_POWER = 0x0004;
	int HID_SMBUS_LOCK_POWER_MODE = 0x0008;
	int HID_SMBUS_LOCK_RELEASE_VERSION = 0x0010;
	int HID_SMBUS_LOCK_MFG_STR = 0x0020;
	int HID_SMBUS_LOCK_PRODUCT_STR = 0x0040;
	int HID_SMBUS_LOCK_SERIAL_STR = 0x0080;

	/**
	 * Per-field lock states: unlocked is 1 and locked is 0.
	 */
	int HID_SMBUS_LOCK_UNLOCKED = 0x01;
	int HID_SMBUS_LOCK_LOCKED = 0x00;

	int HID_SMBUS_BUS_POWER_MAX = 0xFA;
	int HID_SMBUS_BUS_POWER = 0x00;
	int HID_SMBUS_SELF_POWER_VREG_DIS = 0x01;
	int HID_SMBUS_SELF_POWER_VREG_EN = 0x02;

	/**
	 * Mask bits for the mask argument of HidSmbus_SetUsbConfig.
	 */
	int HID_SMBUS_SET_VID = 0x01;
	int HID_SMBUS_SET_PID = 0x02;
	int HID_SMBUS_SET_POWER = 0x04;
	int HID_SMBUS_SET_POWER_MODE = 0x08;
	int HID_SMBUS_SET_RELEASE_VERSION = 0x10;

	int HID_SMBUS_SET_IGNORE = 0x00;
	int HID_SMBUS_SET_PROGRAM = 0x01;

	int HID_SMBUS_CP2112_MFG_STRLEN = 30;
	int HID_SMBUS_CP2112_PRODUCT_STRLEN = 30;
	int HID_SMBUS_CP2112_SERIAL_STRLEN = 30;

	/**
	 * Native.synchronizedLibrary wraps the loaded library so that calls through DLL are serialized
	 * on a single lock, so threads never call into the native code at the same time through this
	 * instance.
	 */
	SLABHIDtoSMBus DLL = (SLABHIDtoSMBus) Native.synchronizedLibrary(
			Native.loadLibrary("slabhidtosmbus", SLABHIDtoSMBus.class));

	int HidSmbus_GetNumDevices(IntByReference numDevices, int vid, int pid);

	int HidSmbus_GetString(int vid, int pid, int option, byte[] deviceString, int deviceStringLength);

	int HidSmbus_GetOpenedString(Pointer device, byte[] deviceString, int option);

	int HidSmbus_GetIndexedString(int vid, int pid, int deviceIndex, int option, byte[] deviceString);

	int HidSmbus_GetOpenedIndexedString(Pointer device, int deviceIndex, byte[] deviceString);

	int HidSmbus_GetAttributes(int vid, int pid, int deviceIndex, IntByReference deviceVid, IntByReference devicePid,
			IntByReference deviceReleaseNumber);

	int HidSmbus_GetOpenedAttributes(Pointer device, IntByReference vid, IntByReference pid,
			IntByReference releaseNumber);

	/**
	 * Fills device with the native handle for the device at deviceIndex; the handle from
	 * device.getValue() is the Pointer expected by every per-device method until HidSmbus_Close.
	 */
	int HidSmbus_Open(PointerByReference device, int deviceIndex, int vid, int pid);

	int HidSmbus_Close(Pointer device);

	int HidSmbus_IsOpened(Pointer device, IntByReference opened);

	int HidSmbus_ReadRequest(Pointer device, int slaveAddress, int numBytesToRead);

	int HidSmbus_AddressReadRequest(Pointer device, int slaveAddress, int numBytesToRead, int targetAddressSize,
			byte[] targetAddress);

	int HidSmbus_ForceReadResponse(Pointer device, int numBytesToRead);

	/**
	 * JNA copies the native buffer contents back into the byte array after the call; numBytesRead
	 * tells how many of bufferSize bytes are valid.
	 */
	int HidSmbus_GetReadResponse(Pointer device, IntByReference status, byte[] buffer, int bufferSize,
			IntByReference numBytesRead);

	int HidSmbus_WriteRequest(Pointer device, int slaveAddress, byte[] buffer, int numBytesToWrite);

	int HidSmbus_TransferStatusRequest(Pointer device);

	int HidSmbus_GetTransferStatusResponse(Pointer device, IntByReference status, IntByReference detailedStatus,
			IntByReference numRetries, IntByReference bytesRead);

	int HidSmbus_CancelTransfer(Pointer device);

	int HidSmbus_CancelIo(Pointer device);

	int HidSmbus_SetTimeouts(Pointer device, int respTimeout);

	int HidSmbus_GetTimeouts(Pointer device, IntByReference respTimeout);

	/**
	 * The address is passed as a short, whereas HidSmbus_GetSmbusConfig returns it through an
	 * IntByReference.
	 */
	int HidSmbus_SetSmbusConfig(Pointer device, int bitRate, short address, int autoSendReadRsp, int writeTimeout,
			int readTimeout, int scl_width, int retries);

	int HidSmbus_GetSmbusConfig(Pointer device, IntByReference bitRate, IntByReference address,
			IntByReference autoSendReadRsp, IntByReference writeTimeout, IntByReference readTimeout,
			IntByReference scl_width, IntByReference retries);

	int HidSmbus_Reset(Pointer device);

	int HidSmbus_SetGpioConfig(Pointer device, int direction, int mode, int special, int clkDiv);

	int HidSmbus_GetGpioConfig(Pointer device, IntByReference direction, IntByReference mode,
			IntByReference special, IntByReference clkDiv);

	int HidSmbus_ReadLatch(Pointer device, IntByReference latchVal);

	/**
	 * latchMask selects which GPIO bits of latchVal are applied.
	 */
	int HidSmbus_WriteLatch(Pointer device, int latchVal, int latchMask);

	int HidSmbus_GetPartNumber(Pointer device, IntByReference partNumber, IntByReference deviceVersion);

	int HidSmbus_GetLibraryVersion(IntByReference major, IntByReference minor, IntByReference release);

	int HidSmbus_GetHidLibraryVersion(IntByReference major, IntByReference minor, IntByReference release);

	/**
	 * The lock word is a 16-bit short built from the HID_SMBUS_LOCK_* flags.
	 */
	int HidSmbus_SetLock(Pointer device, short lock);

	int HidSmbus_GetLock(Pointer device, ShortByReference locked);

	int HidSmbus_SetUsbConfig(Pointer device, int vid, int pid, int powerMode, int maxPower, int releaseVersion,
			int mask);

	int HidSmbus_GetUsbConfig(Pointer device, IntByReference vid, IntByReference pid,
			IntByReference powerMode, IntByReference maxPower, IntByReference releaseVersion);

	/**
	 * strlen gives how many bytes of buffer are programmed; the getters report the length through
	 * an IntByReference.
	 */
	int HidSmbus_SetManufacturingString(Pointer device, byte[] buffer, int strlen);

	int HidSmbus_GetManufacturingString(Pointer device, byte[] buffer, IntByReference strlen);

	int HidSmbus_SetProductString(Pointer device, byte[] buffer, int strlen);

	int HidSmbus_GetProductString(Pointer device, byte[] buffer, IntByReference strlen);

	int HidSmbus_SetSerialString(Pointer device, byte[] buffer, int strlen);

	int HidSmbus_GetSerialString(Pointer device, byte[] buffer, IntByReference strlen);

}
