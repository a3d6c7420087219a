package com.pelnelio.customizer.devices.cp211x;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * JNA binding to the native slabhidtouart library. Every function returns one of the HID_UART_*
 * status codes below, and HID_UART_SUCCESS is the only success value. Read results from the
 * ByReference and array parameters only after checking that status.
 */
public interface SLABHIDtoUART extends Library {
	/**
	 * Zero means success and every other code is a failure. Codes are grouped by range: general
	 * ones from 1 to 5, I/O ones from 0x10, programming ones from 0x20 and flush cache ones from
	 * 0x40.
	 */
	public static final int HID_UART_SUCCESS                                     = 0;
	public static final int HID_UART_DEVICE_NOT_FOUND                            = 1;
	public static final int HID_UART_INVALID_HANDLE                              = 2;
	public static final int HID_UART_INVALID_DEVICE_OBJECT                       = 3;
	public static final int HID_UART_INVALID_PARAMETER                           = 4;
	public static final int HID_UART_INVALID_REQUEST_LENGTH                      = 5;
	public static final int HID_UART_READ_ERROR                                  = 0x10;
	public static final int HID_UART_WRITE_ERROR                                 = 0x11;
	public static final int HID_UART_READ_TIMED_OUT                              = 0x12;
	public static final int HID_UART_WRITE_TIMED_OUT                             = 0x13;
	public static final int HID_UART_DEVICE_IO_FAILED                            = 0x14;
	public static final int HID_UART_DEVICE_ACCESS_ERROR                         = 0x15;
	public static final int HID_UART_DEVICE_NOT_SUPPORTED                        = 0x16;
	/**
	 * Sits at the top of the byte range, apart from all the grouped codes.
	 */
	public static final int HID_UART_UNKNOWN_ERROR                               = 0xFF;
	// PROGRAMMING ERROR CODES
	public static final int HID_UART_INVALID_CONFIG_NUMBER                       = 0x20;
	public static final int HID_UART_BOOT_INDEXES_DEPLETED                       = 0x21;
	public static final int HID_UART_REQUESTED_CONFIG_NOT_PRESENT                = 0x22;
	public static final int HID_UART_CONFIG_INVALID                              = 0x23;
	public static final int HID_UART_CONFIG_POINTERS_DEPLETED                    = 0x24;
	public static final int HID_UART_CONFIG_SPACE_DEPLETED                       = 0x25;
	public static final int HID_UART_BOOT_INDEX_UNCHANGED                        = 0x26;
	public static final int HID_UART_CONFIG_UNCHANGED                            = 0x27;
	// FLUSH CACHE ERROR CODES
	public static final int HID_UART_INVALID_NUMBER_OF_CACHED_PARAMS             = 0x40;
	public static final int HID_UART_UNEXPECTED_CACHE_DATA                       = 0x41;

	// Numeric constants
	public static final int SIZE_DEVICE_CAPS                              =  5;
	/**
	 * Byte lengths of the CP2114 buffers. deviceCaps must hold SIZE_DEVICE_CAPS bytes and
	 * ramConfig must hold SIZE_RAM_CONFIG bytes, as the function comments below require.
	 */
	public static final int SIZE_RAM_CONFIG                               =  32;
	public static final int SIZE_CP2114_CONFIG                            =  1024;
	public static final int CONFIG_PROPERTY_I2C_REGISTER_SIZE_MASK        =  0x08;
	/**
	 * Bit 3 of a configuration property byte. (value & MASK) >> POS gives 0 or 1; for example 0x0C
	 * & 0x08 = 0x08, and shifting by 3 gives 1.
	 */
	public static final int CONFIG_PROPERTY_I2C_REGISTER_SIZE_POS         =  3;
	public static final int CUSTOM_DATA_SIZE                              =  6144;                             // Custom OTP data size
	/**
	 * User data starts at 0x6800 and spans CUSTOM_DATA_SIZE bytes, which is 0x1800, so it ends
	 * just before 0x6800 + 0x1800 = 0x8000.
	 */
	public static final int USERDATA_ADDRESS                              =  0x6800;                           // OTP Memory Address (Non-Volatile) for User Data

	// OPTIONS CONSTANTS
	public static final short HID_UART_GET_SERIAL_STR                     =  0x0004;
	// USB CONSTANTS
	public static final byte HID_UART_SET_VID                             =  0x01;
	/**
	 * Each USB setting is a separate bit, so the flags can be ORed into the Mask argument of
	 * HidUart_SetUsbConfig. Setting VID and PID together gives 0x01 | 0x02 = 0x03. Parameters
	 * whose bit is clear are ignored.
	 */
	public static final byte HID_UART_SET_PID                             =  0x02;
	public static final byte HID_UART_SET_POWER                           =  0x04;
	public static final byte HID_UART_SET_POWER_MODE                      =  0x08;
	public static final byte HID_UART_SET_RELEASE_VERSION                 =  0x10;
	public static final byte HID_UART_SET_FLUSH_BUFFERS                   =  0x20;
	public static final int HID_UART_DEVICE_STRLEN                       =  512;//  based on 256 Unicode characters
	/**
	 * Byte lengths. At two bytes per character, as for HID_UART_DEVICE_STRLEN, 62 bytes hold 31
	 * characters and the serial length of 30 holds 15.
	 */
	public static final int HID_UART_MFG_STRLEN                          =  62;
	public static final int HID_UART_PRODUCT_STRLEN                      =  62;
	public static final int HID_UART_SERIAL_STRLEN                       =  30;

	
	/**
	 * The library is loaded once, when this interface is first initialized, and a load failure
	 * there leaves DLL unusable. synchronizedLibrary makes all calls through DLL share one lock,
	 * so calls from different threads run one at a time.
	 */
	public static final SLABHIDtoUART DLL = (SLABHIDtoUART) Native.synchronizedLibrary(
			Native.loadLibrary("slabhidtouart",SLABHIDtoUART.class));

	// Declare dll functions
	public int HidUart_GetNumDevices(IntByReference NumDevices, int iVID, int iPID);
	
	/**
	 * Takes a device index rather than a handle, so it can be called before HidUart_Open. dwFlags
	 * chooses which string is copied into the array, for example HID_UART_GET_SERIAL_STR.
	 */
	public int HidUart_GetString(int iDevNum, int iVID, int iPID, byte[] m_sSerialString, short dwFlags);
	
	/**
	 * On success the handle is stored in dev. Its value is the Pointer that every handle-taking
	 * call expects. Don't use it after HidUart_Close.
	 */
	public int HidUart_Open( PointerByReference dev, int iDevNum, int iVID, int iPID);
	public int HidUart_Close( Pointer dev);
	
	public int HidUart_Reset( Pointer dev);
	
	public int HidUart_GetPartNumber( Pointer dev, IntByReference PartNum, IntByReference Version);
	
	/*! Gets the version information of the library.
	 * \param Major - Pointer to an unsigned integer representing the major version value.
	 * \param Minor - Pointer to an unsigned integer representing the minor version value.
	 * \param Release - Pointer to an unsigned integer representing the release version value
     */
	public int HidUart_GetLibraryVersion(IntByReference Major, IntByReference Minor, IntByReference Release);
	
	/*! Gets the version information of the HID library.
	 * \param Major - Pointer to an unsigned byte representing the major version value.
	 * \param Minor - Pointer to an unsigned byte representing the minor version value.
	 * \param Release - Pointer to an unsigned byte representing the release version value
     */
	public int HidUart_GetHidLibraryVersion(IntByReference Major, IntByReference Minor, IntByReference Release);

	/*! Sets the USB configuration parameters of the device.
	 * Invalid parameters are ignored by the API.
	 * \param VendorID - New Vendor ID for the USB chip.
	 * \param ProductID - New Product ID for the USB chip.
	 * \param Power - Maximum power consumption (in mA/2).
	 * \param PowerMode - Power mode (i.e., self-powered or bus-powered).
	 * \param ReleaseVersion - Release version (device version).
	 * \param Flush - Flush cache/buffers class functions.
	 * \param Mask - Bit mask of what parameter(s) to set. Null Parameters (with respect to Mask) are ignored by the API.
     */
	public int HidUart_SetUsbConfig(Pointer dev, int VendorID, int ProductID, byte Power, byte PowerMode, int ReleaseVersion, byte Flush, byte Mask);
			
	/*! Gets the current USB configuration of the device.
   * \param Success - Value indicating the status of the operation.
   * \param VendorID - Pointer to a 16-bit value representing the current Vendor ID.
   * \param ProductID - Pointer to a 16-bit value representing the current Product ID.
   * \param Power - Pointer to a byte representing the current maximum power consumption (in mA/2).
   * \param PowerMode - Pointer to a byte representing the power mode (i.e., self-powered).
   * \param ReleaseVersion - Pointer to a 16-bit value representing the current release version
   *    in Binary-Coded Decimal (BCD).
   * \param Flush - Pointer to a byte representing the flush buffers setting.
   */
	public int HidUart_GetUsbConfig(Pointer dev, IntByReference VendorID, IntByReference ProductID, ByteByReference Power, ByteByReference PowerMode, IntByReference ReleaseVersion, ByteByReference Flush);
	
	/*! Gets the Manufacturing string.
   * \param Success - Value indicating the status of the operation.
   * \param Name - Pointer to a NULL-terminated unicode string representing the Manufacturing string.
   * \param NameLength - Pointer to a byte representing the Manufacturing string length.
    */
	public int HidUart_GetManufacturingString(Pointer dev, byte[] Name, ByteByReference NameLength);
	
	/*! Sets the Manufacturing string.
   * \param Name - Pointer to a NULL-terminated unicode string representing the Manufacturing string
   * \param NameLength - Byte representing the Manufacturing string length.
    */
	public int HidUart_SetManufacturingString(Pointer dev, byte[] Name, byte NameLength);
			
	/*! Gets the Product string.
   * \param Success - Value indicating the status of the operation.
   * \param Name - Pointer to a NULL-terminated unicode string representing the Product string.
   * \param NameLength - Pointer to a byte representing the Product string length.
    */
	public int HidUart_GetProductString(Pointer dev, byte[] Name, ByteByReference NameLength);
			
	/*! Sets the Product string.
   * \param Name - Pointer to a NULL-terminated unicode string representing the Product string.
   * \param NameLength - Byte representing the Product string length.
    */
	public int HidUart_SetProductString(Pointer dev, byte[] Name, byte NameLength);
			
	/*! Gets the Serial Number string.
   * \param Success - Value indicating the status of the operation.
   * \param Name - Pointer to a NULL-terminated unicode string representing the Serial Number string.
   * \param NameLength - Pointer to a byte representing the Serial Number string length.
    */
	public int HidUart_GetSerialString(Pointer dev,byte [] Name,ByteByReference NameLength);
			
	/*! Sets the Serial Number string.
   * \param Name - Pointer to a NULL-terminated unicode string representing the Serial Number string.
   * \param NameLength - Byte representing the Serial Number string length.
    */
	public int HidUart_SetSerialString(Pointer dev,byte [] Name,byte NameLength);
	
	/*! Gets the current pin configuration of the device.
   * \param dev - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
   * \param Success - Value indicating the status of the operation.
   * \param PinConfig - Pointer to a byte array representing the GPIO pin configuration.
   * \param UseSuspmVal - Pointer to a BOOLEAN value indicating whether to use suspend values and modes..
   * \param SuspendVal - Pointer to a 16-bit value representing the 16 I/O pin latch values when device is suspended.
   * \param SuspendMode - Pointer to a 16-bit value representing the 16 I/O pin modes when device is suspended.
   * \param RS485Level - Pointer to a byte representing the RS485 pin level.
   * \param ClockDivider - Pointer to a 16-bit value representing the clock divider value for the clock output pin.
    */
	public int HidUart_GetPinConfig(Pointer dev, byte[] pinConfig, IntByReference useSuspmVal, IntByReference suspendVal, IntByReference suspendMode, ByteByReference rs485Level, ShortByReference clockDivider );
	
	/**
	 * Here the suspend flag is a boolean, which JNA passes as a native int, while
	 * HidUart_GetPinConfig returns it through an IntByReference. pinConfig should hold one byte per
	 * configurable pin.
	 */
	public int HidUart_SetPinConfig(Pointer dev,byte[] pinConfig, boolean useSuspendValues, int suspendValue, int suspendMode, byte rs485Level, short clockDivider );

	/*! Gets the lock status of the device.
   * \param dev - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
   * \param Lock - Pointer to a 16-bit value representing the device lock status.
    */
	public int HidUart_GetLock(Pointer dev, ShortByReference lockValue);
			
	/*! Sets the lock status of the device.
   * \param dev - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
   * \param Lock - 16-bit value representing the device lock status.
    */
	public int HidUart_SetLock(Pointer dev, short lockValue);
	
	// CP2114 EXCLUSIVE FUNCTIONS
	/*! Writes the GPIO pin configuration to the device RAM.
	 * \param handle - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param pinConfig - The GPIO pin configuration to be written.
	 * \param avoidOutputsHigh - Boolean value indicating whether to avoid outputs during SMBus communication.
	 * \param updatePinDelay - The 16-bit value indicating GPIO pin and other parameter update delay initiated by the avoidOutputsHigh parameter.
	 * \param clockOutDiv - The 16-bit value indicating the clock divider value.
	 */
	public int CP2114_SetPinConfig (Pointer handle, byte[] pinConfig, boolean avoidOutputsHigh, int updatePinDelay, int remotePin, short clockOutDiv);
	/*!
	 * \param handle - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param pinConfig - Buffer for the GPIO pin configuration.
	 * \param avoidOutputsHigh - Boolean value indicating whether to avoid outputs during SMBus communication.
	 * \param updatePinDelay - The 16-bit value indicating GPIO pin and other parameter update delay initiated by the avoidOutputsHigh parameter.
	 * \param remotePin - AvoidOutputsHigh pin for remote requests. If "Don't Use" is set (default), the byte value must be equal to 0xFF.
	 * \param clockOutDiv - The 16-bit value indicating the clock divider value.
	 */
	public int CP2114_GetPinConfig (Pointer handle, byte[] pinConfig, IntByReference avoidOutputsHigh, IntByReference updatePinDelay, IntByReference remotePin, ShortByReference clockOutDiv);
	/*!
	 * \param handle - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param deviceCaps - A fixed length array containing the device capabilities. The size of this array shall be SIZE_DEVICE_CAPS.
	 */
	public int CP2114_GetDeviceCaps (Pointer handle, byte[] deviceCaps);
	/*!
	 * \param handle - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param ramConfig - The RAM configuration buffer. The size of this array shall be SIZE_RAM_CONFIG.
	 */
	public int CP2114_SetRamConfig (Pointer handle, byte[] ramConfig);
	/*!
	 * \param handle - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param ramConfig - Buffer for the RAM configuration. The size of this array shall be SIZE_RAM_CONFIG.
	 */
	public int CP2114_GetRamConfig (Pointer handle, byte[] ramConfig);
	/*!
	 * \param handle - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param dacSetting - Buffer which contains the DAC register settings.
	 * \param dacSettingLength - Length of the DAC setting buffer.
	 */
	public int CP2114_SetDacRegisters (Pointer handle, byte[] dacSetting, byte dacSettingLength);
	/*!
	 * \param handle - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param registerValue - The first register value requested.
	 * \param limit - The maximum register value requested.
	 * \param dacSetting - Buffer for the values queried.
	 */
	public int CP2114_GetDacRegisters (Pointer handle, byte registerValue, byte limit, byte[] dacSettingsBuffer);
	/*!
	 * \param dev - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param HardwareVer - Version buffer for the hardware.
	 * \param FirmwareVer - Version buffer for the firmware.
	 * \param APIVer - Version buffer for the API.
	 */
	public int CP2114_GetVersions (Pointer handle, byte[] hardwareVer, byte[] firmwareVer, byte[] apiVer);
	/*!
	 * \param dev - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param IC_Address - The address of the IC.
	 * \param Reg_Value - Buffer for the register values.
	 */
	public int CP2114_GetOtpConfig (Pointer handle, byte ICAddress, byte[] regValue);
	/*!
	 * \param dev - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param BootIndex - Boot index to generate in hex format.
	 */
	public int CP2114_CreateOtpConfig (Pointer handle, short bootIndex, byte[] otpData);
	/*!
	 * \param dev - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param BootIndex - Configuration Pointer to be set.
	 */
	public int CP2114_SetBootConfig (Pointer handle, byte bootIndex);	
	/*!
	 * \param dev - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param Offset - OTP Memory offset.
	 * \param Data_Buffer - Buffer for the data values.
	 * \param Num_Bytes - Number of bytes to read from the specified OTP offset.
	 */
	public int CP2114_ReadOTP (Pointer handle, int offset, byte[] Data_Buffer, int Num_Bytes);
	/*!
	 * \param dev - Device handle. This value should be retrieved from the GetOpenedDeviceHandle function.
	 * \param Offset - OTP Memory offset.
	 * \param Data_Buffer - Buffer for the data values.
	 * \param Num_Bytes - Number of bytes to write to the specified OTP offset.
	 */
	public int CP2114_WriteOTP (Pointer handle, int offset, byte[] DataBuffer, int bytesToWrite);

}
