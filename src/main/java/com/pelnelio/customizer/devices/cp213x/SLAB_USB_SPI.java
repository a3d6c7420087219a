/*
 * Declares, through JNA, the Java side of the slab_usb_spi native library: status codes, protocol
 * and bit-field constants, and one method per exported CP213x_ function, all reached through the
 * shared DLL instance. A caller counts devices, opens one by index or by path, reads the handle
 * out of the PointerByReference, and passes that Pointer to the configuration, GPIO and transfer
 * calls and finally to CP213x_Close. Every declared function returns an int status to check
 * against the USB_SPI_ERRCODE_ values. Results come back through by-reference objects and
 * caller-allocated arrays. The remaining constants are the values, masks and sizes those arguments
 * are built from or decoded with.
 */
package com.pelnelio.customizer.devices.cp213x;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * This interface contains JNA declarations/functions and constants
 * for the slab_usb_spi native library.
 * Functions are synchronized in order for multithread use.
 */

public interface SLAB_USB_SPI extends Library
{

	//Error codes 
	public static final int USB_SPI_ERRCODE_SYSTEM_ERROR 				=	0xFFFFFFFE;
    /**
     * Zero is success, and every function here returns one of these as its int result, separate
     * from any output argument.
     */
    public static final int USB_SPI_ERRCODE_SUCCESS					    = 0;
    public static final int USB_SPI_ERRCODE_ALLOC_FAILURE				= 1;
    public static final int USB_SPI_ERRCODE_INVALID_ENUM_VALUE		    = 2;
    public static final int USB_SPI_ERRCODE_NULL_POINTER				= 3;
    /**
     * As a Java int this literal is -1, and the system error above is -2. Both are negative, while
     * every other code lies between 1 and 0x80, so test for failure with !=
     * USB_SPI_ERRCODE_SUCCESS rather than with > 0.
     */
    public static final int USB_SPI_ERRCODE_UNKNOWN_ERROR				= 0xffffffff;
    public static final int USB_SPI_ERRCODE_INVALID_PARAMETER			= 0x00000010;
    public static final int USB_SPI_ERRCODE_INVALID_DEVICE_OBJECT		= 0x00000011;
    public static final int USB_SPI_ERRCODE_DEVICE_NOT_FOUND			= 0x00000020;
    public static final int USB_SPI_ERRCODE_USB_DEVICE_NOT_OPENED		= 0x00000021;
    public static final int USB_SPI_ERRCODE_INVALID_HANDLE			 	= 0x00000022;
    public static final int USB_SPI_ERRCODE_HWIF_DEVICE_ERROR			= 0x00000030;
    public static final int USB_SPI_ERRCODE_HWIF_TRANSFER_TIMEOUT		= 0x00000031;
    public static final int USB_SPI_ERRCODE_CONTROL_TRANSFER_ERROR		= 0x00000050;
    public static final int USB_SPI_ERRCODE_INVALID_TRANSFER_SIZE		= 0x00000051;
    public static final int USB_SPI_ERRCODE_PIPE_INIT_FAIL			= 0x00000060;
    public static final int USB_SPI_ERRCODE_PIPE_QUERY_FAIL			= 0x00000061;
    public static final int USB_SPI_ERRCODE_PIPE_WRITE_FAIL			= 0x00000062;
    public static final int USB_SPI_ERRCODE_PIPE_READ_FAIL			= 0x00000063;
    public static final int USB_SPI_ERRCODE_PIPE_ABORT_FAIL			= 0x00000064;
    public static final int USB_SPI_ERRCODE_PIPE_FLUSH_FAIL			= 0x00000065;
    public static final int USB_SPI_ERRCODE_PIPE_INVALID_ID			= 0x00000066;
    public static final int USB_SPI_ERRCODE_READ_THREAD_CREATE_FAILURE= 0x00000070;
    public static final int USB_SPI_ERRCODE_READ_THREAD_NOT_RUNNING	= 0x00000071;
    public static final int USB_SPI_ERRCODE_READ_THREAD_START_FAILURE = 0x00000072;
    public static final int USB_SPI_ERRCODE_DEVICE_RETURNED_TOO_MUCH_DATA 	= 0x00000080;
    
    public static final int MAX_PATH								= 260;
    public static final int BULK_PACKETSIZE 						= 64;
    
	public static final int CMD_SIZE 								= 8;	
	public static final int CMD_TIMEOUT_MS 							= 1000;
	
	// General Constants 
	public static final int STRING_DESCRIPTOR_SIZE  				= 256;
	/**
	 * Byte counts for the pin and USB configuration blocks. Get calls that take a bare byte[]
	 * receive no length, so the caller allocates the array beforehand with room for the whole
	 * block the native side writes.
	 */
	public static final int SIZE_PIN_CONFIG 						= 20;
	public static final int SIZE_USB_CONFIG 						= 324;
	
	public static final  int WRITEREAD_MAX_BLOCKSIZE 				= 256;// in bytes 
	
	// Chip Select Mode
	public static final int CSMODE_IDLE				            	= 0;
	public static final int CSMODE_ACTIVE				            = 1;
	public static final int CSMODE_ACTIVE_OTHERS_IDLE				= 2;

	// GPIO mode
	public static final int GPIO_MODE_INPUT						    = 0x00;// High Impedance Digital Input (open-drain output driver turned off)
	public static final int GPIO_MODE_OUTPUT_OD					    = 0x01;// Open-Drain Digital Output
	public static final int GPIO_MODE_OUTPUT_PP					    = 0x02;// Push-Pull Digital Output
	public static final int GPIO_MODE_CHIPSELECT					= 0x03;// Chip Select Output (open-drain when deselected, push-pull when selected)

	/**
	 * From here on, the values 0x04 to 0x07 are shared by several names; 0x04 alone has eight. A
	 * mode read back as a number can't be mapped to one name by value alone, and a switch that
	 * uses two equal constants as case labels won't compile.
	 */
	public static final int GPIO_MODE__RTR_ACTLOW					= 0x04;// Request to Send Output (open-drain when off, low when on)
	public static final int GPIO_MODE__RTR_ACTHIGH					= 0x05;// Request to Send Output (open-drain when off, high when on)

	public static final int GPIO_MODE__EVTCNTR_RISING				= 0x04;// Event Counter Input (rising edge triggered)
	public static final int GPIO_MODE__EVTCNTR_FALLING				= 0x05;// Event Counter Input (falling edge triggered)
	public static final int GPIO_MODE__EVTCNTR_NEGPULSE			    = 0x06;// Event Counter Input (negative polarity pulse triggered)
	public static final int GPIO_MODE__EVTCNTR_POSPULSE			    = 0x07;// Event Counter Input (positive polarity pulse triggered)

	public static final int GPIO_MODE__CLK_OUT					    = 0x04;// Clock Output

	public static final int GPIO_MODE__SPI_PMMACK					= 0x04;// Master's acknowledge of a slave-initiated async transfer request
	public static final int GPIO_MODE__SPI_SMMACK					= 0x05;// Slave's acknowledge of a master-initiated async transfer request

	public static final int GPIO_MODE__SPI_PMMREQ					= 0x04;// Master's request to override current async transfer
	public static final int GPIO_MODE__SPI_SMMREQ					= 0x05;// Slave's request to override current async transfer

	public static final int GPIO_MODE__SPI_ACTIVITY				    = 0x04;// SPI Activity Status Output

	public static final int GPIO_MODE__SUSPEND						= 0x04;// Suspend Status (open-drain output driver always enabled, high when device suspended, low if not suspended)
	public static final int GPIO_MODE__SUSPENDBAR					= 0x04;// Not Suspend Status (open-drain output driver always enabled, high when device not suspended, low if suspended)


	// String lengths
	public static final int SHORT_STRING_LEN 						= 60;
	public static final int LONG_STRING_LEN_1 						= 61;
	public static final int LONG_STRING_LEN_2 						= 63;
	
    // Constants used in the various commands (set or get)
	public static final int CMD_TRANSFER_DATA 						=   0x00;
	/**
	 * Only SUBCMD_MSB_RELEASE_BUS occupies the top bit 0x80, which none of the other subcommand
	 * values use.
	 */
	public static final int SUBCMD_READ 							=	0x00;
	public static final int SUBCMD_WRITE 							=	0x01;
	public static final int SUBCMD_WRITEREAD 						=	0x02;
	public static final int SUBCMD_RTREAD 							=	0x04;// successfully returns when RTR actually did de-assert
	public static final int SUBCMD_MSB_RELEASE_BUS 				    =	0x80;
												    
	// SPI control for command 0x30/0x31
	public static final int SPICTL_CPHA_SHIFT 						=   5;	                          
	public static final int SPICTL_CPHA_MASK 						=	0x20;
	public static final int SPICTL_CPHA_LEADING_EDGE 				=	0;
	public static final int SPICTL_CPHA_TRAILING_EDGE 				=	1;

	public static final int SPICTL_CPOL_SHIFT 						=	4;
	public static final int SPICTL_CPOL_MASK 						=	0x10;
	public static final int SPICTL_CPOL_ACTIVE_HIGH 				=	0;
	public static final int SPICTL_CPOL_ACTIVE_LOW 				    =	1;

	public static final int SPICTL_CSMODE_SHIFT 					=	3;
	public static final int SPICTL_CSMODE_MASK 					    =	0x08;
	public static final int SPICTL_CSMODE_OPENDRAIN 				=	0; // open-drain outputs, when chip is idle
	public static final int SPICTL_CSMODE_PUSHPULL 				    =   1; // push-pull, CS is idle-high, CS=1 means chip is idle

	public static final int SPICTL_CLKRATE_SHIFT 					=	0;
	public static final int SPICTL_CLKRATE_MASK 					=	0x07;
	/**
	 * Each step of the rate code halves the clock, so the rate is 12 MHz >> code. Code 3 gives 1.5
	 * MHz and code 7 gives 93.75 kHz, and the three-bit field holds no more than these eight.
	 */
	public static final int SPICTL_CLKRATE_12M 					    =	0x00;
	public static final int SPICTL_CLKRATE_6M 						=	0x01;
	public static final int SPICTL_CLKRATE_3M 						= 	0x02;
	public static final int SPICTL_CLKRATE_1M5 					    =	0x03;
	public static final int SPICTL_CLKRATE_750K 					=	0x04;
	public static final int SPICTL_CLKRATE_375K 					=	0x05;
	public static final int SPICTL_CLKRATE_187K5 					=	0x06;
	public static final int SPICTL_CLKRATE_93K75 					=	0x07;

	
	// Subcommand codes 
	public static final int RESET_DEVICE = 	0x10; 
	public static final int GET_RO_VERSION = 0x11;  
	public static final int GET_SELF_TEST = 0x12;
	public static final int SET_SELF_TEST = 0x13;

	public static final int GET_GPIO_VALUES = 0x20;   
	public static final int SET_GPIO_VALUES = 0x21; 
	public static final int GET_GPIO_MODE_AND_LEVEL = 0x22;
	public static final int SET_GPIO_MODE_AND_LEVEL = 0x23;
	public static final int GET_GPIO_CS =	0x24; // Chip Select configuration 
	public static final int SET_GPIO_CS =	0x25;

	public static final int GET_SPI_CONTROL_WORD = 	0x30;
	public static final int SET_SPI_CONTROL_WORD = 	0x31;
	public static final int GET_SPI_DELAY = 		0x32;
	public static final int SET_SPI_DELAY = 		0x33;

	public static final int GET_FULL_THRESHOLD = 	0x34;
	public static final int SET_FULL_THRESHOLD = 	0x35;
	public static final int GET_RTR_STOP = 			0x36;
	public static final int SET_RTR_STOP = 			0x37;
	public static final int GET_MULTI_MASTER_STATE= 0x38;
	public static final int SET_MULTIMASTER_CONTROL= 0x41;
	public static final int GET_MULTIMASTER_CONFIG=  0x42;
	public static final int SET_MULTIMASTER_CONFIG=  0x43;
	public static final int GET_EVENT_COUNTER = 0x44;
	public static final int SET_EVENT_COUNTER = 0x45;
	public static final int GET_CLOCK_DIVIDER = 0x46;
	public static final int SET_CLOCK_DIVIDER = 0x47;

	public static final int SET_PARAMS_FOR_NEXT_GET =0x50;

	public static final int GET_USB_CONFIG =		0x60;
	public static final int SET_USB_CONFIG =		0x61;
	public static final int GET_MANU1	=			0x62;
	public static final int SET_MANU1	=			0x63;
	public static final int GET_MANU2	=			0x64;
	public static final int SET_MANU2	=			0x65;
	public static final int GET_PROD1	=			0x66;
	public static final int SET_PROD1	=			0x67;
	public static final int GET_PROD2	=			0x68;
	public static final int SET_PROD2	=			0x69;
	public static final int GET_SERIAL	=			0x6a;
	public static final int SET_SERIAL	=			0x6b;
	public static final int GET_PIN_CONFIG =		0x6c;
	public static final int SET_PIN_CONFIG =		0x6d;
	public static final int GET_LOCK_BYTE = 		0x6e;
	public static final int SET_LOCK_BYTE = 		0x6f;
	public static final int GET_EPROM_ALLCONFIG=    0x70;
    public static final int SET_EPROM_ALLCONFIG=    0x71;

    
	// Command codes
	public static final int CMD_SET_RESET_DEVICE =	0x40; 
	public static final int CMD_GET_GPIO_VALUE = 0x44; 
	public static final int CMD_SET_GPIO_VALUE = 0x45;	
	public static final int CMD_GET_VERSION_INFO =  0x46;
	
	public static final int CMD_GETSET_GPIO_MODE =  0x47;	
	public static final int GPIO_MODE_SET = 0x00;
	public static final int GPIO_MODE_GET = 0x01;
	
	public static final int CMD_GETSET_USB_FIFO =   0x48;
	public static final int DOUBLE_FIFO_IN = 0x01;
	public static final int DOUBLE_FIFO_OUT = 0x00;
	
	public static final int CMD_GETSET_SELF_TEST =  0x49;
	public static final int SELF_TEST_SET = 0x00;
	public static final int SELF_TEST_GET = 0x01;
	
	// USB configuration commands
	public static final int CMD_GETSET_USB_CONFIG = 0x60;
	public static final int CMD_GETSET_MANU1 =0x61;
	public static final int CMD_GETSET_MANU2 =0x62;
	public static final int CMD_GETSET_PROD1 =0x63;
	public static final int CMD_GETSET_PROD2 =0x64;
	public static final int CMD_GETSET_SERIAL = 0x65;
	public static final int CMD_GETSET_PIN_CONFIG = 0x66;
	public static final int CMD_GETSET_LOCKBYTE =  0x67;
	public static final int LOCKBYTE_SET = 0x00;
	public static final int LOCKBYTE_GET = 0x01;
	
	/**
	 * The EPROM all-config block uses two separate codes, 0x68 and 0x69, instead of one GETSET
	 * code with a direction value.
	 */
	public static final int CMD_GET_EPROM_ALLCONFIG = 0x68;
	public static final int CMD_SET_EPROM_ALLCONFIG = 0x69;
	
	// SPI feature commands
	public static final int CMD_GETSET_SPI_CTLWORD = 0x70;
	public static final int SPI_CTLWORD_SET = 0x00;
	public static final int SPI_CTLWORD_GET = 0x01;
	
	public static final int CMD_GETSET_SPI_DELAYS = 0x71;
	public static final int SPI_DELAYS_SET = 0x00;
	public static final int SPI_DELAYS_GET = 0x01;
	
	public static final int CMD_GETSET_GPIO_CS = 0x72;
	public static final int GPIO_CS_SET = 0x00;
	public static final int GPIO_CS_GET = 0x01;
	
	public static final int CMD_GETSET_EVT_CNTR = 0x73;
	public static final int EVT_CNTR_SET = 0x00;
	public static final int EVT_CNTR_GET = 0x01;
	
	public static final int CMD_GETSET_RTR_STOP = 0x74;
	public static final int RTR_STOP_SET = 0x00;
	public static final int RTR_STOP_GET = 0x01;
	
	public static final int CMD_SET_PARAMS_FOR_NEXT_GET = 0x75;
	public static final int CMD_GET_MULTI_MASTER_STATE = 0x76;
	public static final int CMD_SET_MULTI_MASTER_CTL = 0x77;
	public static final int CMD_SET_MULTI_MASTER_CFG = 0x78;
	
	public static final int CMD_GETSET_CLK_DIVIDER = 0x79;
	public static final int CLK_DIVIDER_SET = 0x00;
	public static final int CLK_DIVIDER_GET = 0x01;
	
	public static final int CMD_GETSET_FIFO_FULL_THRESHOLD = 0x7A;
	public static final int FIFO_FULL_THRESHOLD_SET = 0x00;
	public static final int FIFO_FULL_THRESHOLD_GET = 0x01;
	
	// LOCK BYTE values [CP213x_GetLock / CP213x_SetLock]
	public static final int CP213x_LOCK_PRODUCT_STR_1 = 0x0001; 
	public static final int CP213x_LOCK_PRODUCT_STR_2 = 0x0002;
	public static final int CP213x_LOCK_SERIAL_STR =  0x0004;
	public static final int CP213x_LOCK_PIN_CONFIG = 0x0008;
	public static final int CP213x_LOCK_VID = 0x0100;
	public static final int CP213x_LOCK_PID = 0x0200;
	public static final int CP213x_LOCK_POWER = 0x0400;
	public static final int CP213x_LOCK_POWER_MODE = 0x0800;
	public static final int CP213x_LOCK_RELEASE_VERSION = 0x1000;
	public static final int CP213x_LOCK_MFG_STR_1 = 0x2000;
	public static final int CP213x_LOCK_MFG_STR_2 = 0x4000;
	public static final int CP213x_LOCK_TRANSFER_PRIORITY =  0x8000;
	// USB DevID Parameters (optional custom USB vid and pid and power params) set by user 
	public static final byte CP213x_SET_VID = 0x01;
	public static final byte CP213x_SET_PID = 0x02;
	public static final byte CP213x_SET_POWER = 0x04;
	public static final byte CP213x_SET_POWER_MODE = 0x08;
	public static final byte CP213x_SET_RELEASE_VERSION = 0x10;
	/**
	 * 0x80 is 128, which is above the byte maximum of 127, so the cast stores -128. Because |
	 * widens bytes to int with sign extension, CP213x_SET_TRANSFER_PRIORITY | CP213x_SET_VID gives
	 * int 0xFFFFFF81. Cast the result back to (byte) to get 0x81 before passing it on.
	 */
	public static final byte CP213x_SET_TRANSFER_PRIORITY = (byte) 0x80;
	
	/**
	 * Each length fits the signed byte strLen parameter of the Set*String calls, whose range ends
	 * at 127.
	 */
	public static final int MFG_STRLEN = 62;
	public static final int PRODUCT_STRLEN = 62;
	public static final int SERIAL_STRLEN = 30;
	
	// GPIO bit index in struct returned by [CP213x_GetGpioValues / CP213x_SetGpioValues()]
	public static final int CP213x_INDEX_GPIO_0 = 0;
	public static final int CP213x_INDEX_GPIO_1 = 1;
	public static final int CP213x_INDEX_GPIO_2 = 2;
	public static final int CP213x_INDEX_GPIO_3 = 3;
	public static final int CP213x_INDEX_GPIO_4 = 4;
	public static final int CP213x_INDEX_GPIO_5 = 5;
	public static final int CP213x_INDEX_GPIO_6 = 6;
	public static final int CP213x_INDEX_GPIO_7 = 7;
	public static final int CP213x_INDEX_GPIO_8 = 8;
	public static final int CP213x_INDEX_GPIO_9 = 9;
	public static final int CP213x_INDEX_GPIO_10 = 10;
	
	// Pin bit mask or pin status
	public static final int CP213x_MASK_SCK = 0x0001;
	public static final int CP213x_MASK_MISO = 0x0002;
	public static final int CP213x_MASK_MOSI = 0x0004;
	public static final int CP213x_MASK_GPIO_0 = 0x0008;
	public static final int CP213x_MASK_GPIO_1 = 0x0010;
	public static final int CP213x_MASK_GPIO_2 = 0x0020;
	public static final int CP213x_MASK_GPIO_3 = 0x0040;
	public static final int CP213x_MASK_GPIO_4 = 0x0080;
	public static final int CP213x_MASK_GPIO_5 = 0x0100;
	public static final int CP213x_MASK_GPIO_6 = 0x0400;
	public static final int CP213x_MASK_GPIO_7 = 0x0800;
	public static final int CP213x_MASK_GPIO_8 = 0x1000;
	public static final int CP213x_MASK_GPIO_9 = 0x2000;
	public static final int CP213x_MASK_GPIO_10 = 0x4000;
	
	// I/O port PIN index 
	public static final int IO_PORT_0_3_INDEX = 0x00; 
	public static final int IO_PORT_0_6_INDEX = 0x01;
	public static final int IO_PORT_0_7_INDEX = 0x02;
	public static final int IO_PORT_1_0_INDEX = 0x03;
	public static final int IO_PORT_1_1_INDEX = 0x04;
	public static final int IO_PORT_1_2_INDEX = 0x05;
	public static final int IO_PORT_1_3_INDEX = 0x06;
	public static final int IO_PORT_1_4_INDEX = 0x07;
	
	public static final int SPIBridge_RSTB = (1 << 0); 
	// variable length bytes to contain serial number string
	public static final int MAX_SIZE_SN = 0xFF;
	
    // ENUMS - Enumeration for the constants used in the library exposed APIs. 
	enum SET_STATUS 
	{
		/**
		 * An enum nested in an interface is implicitly public and static. Its ordinals are
		 * SET_SUCCESS 0, SET_FAIL 1 and SET_VERIFY_FAIL 2, so reordering the constants changes any
		 * mapping based on ordinals.
		 */
		SET_SUCCESS,
		SET_FAIL,
		SET_VERIFY_FAIL
 	};
 	
 	
 /**
  * An interface field is implicitly public static final, so the library loads once when the
  * interface is first initialized, and a missing slab_usb_spi surfaces at that point as an
  * UnsatisfiedLinkError. Native.synchronizedLibrary makes every call through DLL lock the same
  * library object. Calls from different threads therefore run one at a time, and a call that waits
  * on the device holds back every other thread's call, including CP213x_ReadAbort, until it
  * returns.
  */
 final  SLAB_USB_SPI DLL = (SLAB_USB_SPI) Native.synchronizedLibrary(Native.loadLibrary("slab_usb_spi", SLAB_USB_SPI.class));
 
	// Function declarations 
 	
 	/**************************************
 	 *  General APIs applicable to Library*
 	 **************************************/

	int CP213x_GetLibraryVersion (IntByReference major, IntByReference minor,IntByReference build);
	
	/**
	 * The count arrives only in numDevices.getValue(); the int result is the status.
	 */
	int CP213x_GetNumDevices (IntByReference numDevices);
	
	int CP213x_GetDevicePath(int index, StringBuilder devicePathBuffer);
	
	/**
	 * On success, deviceHandle.getValue() holds the handle. That Pointer is what every later call
	 * takes as deviceHandle, up to and including CP213x_Close.
	 */
	int CP213x_OpenByIndex (int index, PointerByReference deviceHandle);
	
	// Handle Refers to pointer.
	int CP213x_OpenByDevicePath (byte[] devicePathBuffer, /*(OUT)*/ PointerByReference deviceHandle);
	
	/**
	 * This call works by enumeration index with no handle, unlike CP213x_GetOpenedVidPid, which
	 * needs an opened device.
	 */
	int CP213x_GetVidPid (int index, IntByReference vid,IntByReference pid);
	
	int CP213x_GetOpenedDevicePath (Pointer deviceHandle, StringBuilder getOpenedDevicePath);
	
	int CP213x_GetOpenedVidPid (Pointer deviceHandle, IntByReference vid,IntByReference pid);

	int CP213x_Close (Pointer deviceHandle);

	int CP213x_IsOpened (Pointer deviceHandle);
	
	/**
	 * JNA copies a byte[] into native memory for the call and copies it back afterwards. Data the
	 * native side writes therefore appears in the array once the call returns, but nothing checks
	 * that the array is long enough.
	 */
	int CP213x_GetDeviceDescriptor (Pointer deviceHandle, byte[] buffer);
	
	int CP213x_GetStringDescriptor (Pointer deviceHandle, byte index, byte[] buffer);
	
	int CP213x_AbortInputPipe (Pointer deviceHandle);
	
	int CP213x_FlushInputPipe (Pointer deviceHandle);

	int CP213x_AbortOutputPipe (Pointer deviceHandle);
	
	int CP213x_FlushOutputPipe (Pointer deviceHandle);
	
	int CP213x_Reset(Pointer deviceHandle);


	/****************************************
	 *  Library APIs applicable to HID class*
	 ****************************************/
	int CP213x_GetFirmwareVersion(Pointer deviceHandle, byte[] productionFirmwareVersion);
	
	int CP213x_GetSpiControlWord(Pointer deviceHandle, byte[] spicw);
	
	int CP213x_SetSpiControlWord(Pointer deviceHandle, byte[] spicw);
	
	int CP213x_GetSpiDelay(Pointer deviceHandle, byte[] delays);
	
	int CP213x_SetSpiDelay(Pointer deviceHandle, byte[] delays);
	
	int CP213x_GetChipSelect(Pointer deviceHandle, byte[] csp);

	int CP213x_SetChipSelect(Pointer deviceHandle, byte[] csp);
	
	int CP213x_GetGpioModeAndLevel(Pointer deviceHandle,byte[] valueEightBytes);
	
	int CP213x_SetGpioModeAndLevel(Pointer deviceHandle, byte portno, byte mask, byte value);
	
	int CP213x_GetGpioValues(Pointer deviceHandle, byte[] gpioValue);
	
	int CP213x_SetGpioValues(Pointer deviceHandle, byte[] value);
	
	/**
	 * The lock word comes back as a signed short. With CP213x_LOCK_TRANSFER_PRIORITY (0x8000) set
	 * it reads negative, so test bits with & and widen it with & 0xFFFF.
	 */
	int CP213x_GetLock(Pointer deviceHandle, ShortByReference lockExisting);

	/**
	 * lockData is a short, so a word that includes 0x8000 needs a (short) cast, which yields
	 * -32768 with the same bit pattern.
	 */
	int CP213x_SetLock(Pointer deviceHandle, short lockData);
	
	/**
	 * Each output sits in its by-reference object after the call. The ByteByReference values are
	 * signed, so a stored 0xFA reads as -6, and & 0xFF restores 250.
	 */
	int CP213x_GetUsbConfig(Pointer deviceHandle,IntByReference vid,IntByReference pid,ByteByReference power,ByteByReference powerMode,IntByReference releaseVer,ByteByReference transferPriority); 

	int CP213x_SetUsbConfig(Pointer deviceHandle,int vid,int pid, byte power,byte powerMode,int releaseVer,byte transferPriority,byte lockMask); 
	
	/**
	 * bytesRead is a signed byte, so any count above 127 reads negative; mask it with & 0xFF
	 * before using it as a length.
	 */
	int CP213x_GetManufacturingString(Pointer deviceHandle, byte[] mfgExisting,ByteByReference bytesRead);

	/**
	 * strLen is passed separately from the array, and nothing on the Java side ties it to
	 * mfgNew.length.
	 */
	int CP213x_SetManufacturingString(Pointer deviceHandle,byte[] mfgNew,byte strLen);

	int CP213x_GetProductString(Pointer deviceHandle, byte[] prodExisting,ByteByReference bytesRead);
	
	int CP213x_SetProductString(Pointer deviceHandle, byte[] prodNew,byte strLen);
	
	int CP213x_GetSerialString(Pointer deviceHandle, byte[] serialNoExisting, ByteByReference bytesRead);
	
	int CP213x_SetSerialString(Pointer deviceHandle, byte[] serialNoNew, byte strLen);

	int CP213x_GetPinConfig(Pointer deviceHandle, byte[] pinCfgBuffer);

	int CP213x_SetPinConfig(Pointer deviceHandle, byte[] pinCfgNew);
	
	/**
	 * Counts come back in bytesWritten or bytesRead, and the int result is only the status.
	 * Lengths are passed apart from the arrays, and Java checks neither writeLength nor readLength
	 * against buffer.length, so keep them within the array.
	 */
	int CP213x_TransferWrite(Pointer deviceHandle, byte[] buffer,int writeLength,int csMode, int endCsMode,  IntByReference bytesWritten);
	
	int CP213x_TransferReadSync(Pointer deviceHandle, byte[] buffer, int readLength, int csMode, int endCsMode, IntByReference bytesRead);
	
	/**
	 * writeLength and readLength are separate counts over the two arrays, and each array must be
	 * large enough for its own count.
	 */
	int CP213x_TransferWriteRead(Pointer deviceHandle, byte[] buffer, byte[] writeRead, int writeLength, int readLength, int csMode, IntByReference bytesRead);

	int CP213x_ReadPoll(Pointer deviceHandle, byte[] buffer, int readLength, IntByReference bytesRead);

	int CP213x_ReadAbort(Pointer deviceHandle);

	int CP213x_TransferReadRtrSync(Pointer deviceHandle, byte[] buffer, int readLength, int channel, int rtrPollPeriod, int csMode, IntByReference bytesRead);

	int CP213x_GetEventCounter(Pointer deviceHandle, byte[] eventCounter);
	
	int CP213x_SetEventCounter(Pointer deviceHandle, byte[] eventCounter);
	
	int CP213x_GetRtrStop(Pointer deviceHandle, byte[] rtrStop);
	
	int CP213x_SetRtrStop(Pointer deviceHandle, byte[] rtrStop);
	
	int CP213x_GetMultiMaster_State(Pointer deviceHandle, byte[] buffer);

	int CP213x_SetMultiMaster_Ctl(Pointer deviceHandle, byte[] mstrCtlBuf);
	
	int CP213x_SetMultiMaster_Cfg(Pointer deviceHandle, byte[] mstrCfgBuf);
	
	int CP213x_SetClockDivider(Pointer deviceHandle, byte divider);

	/**
	 * The divider comes back as a signed byte; apply & 0xFF to read it as 0 to 255.
	 */
	int CP213x_GetClockDivider(Pointer deviceHandle, ByteByReference currentValue);

	int CP213x_SetFifoFullThreshold(Pointer deviceHandle, byte threshold);

	/**
	 * Signed like the other ByteByReference results; use & 0xFF to widen it.
	 */
	int CP213x_GetFifoFullThreshold(Pointer deviceHandle, ByteByReference eightBits);
	
	/**
	 * As with the transfers, dataLen isn't checked against data.length, so it must not exceed the
	 * array, and addressInProm is passed unchanged to the native side.
	 */
	int CP213x_ReadProm(Pointer deviceHandle, int addressInProm, byte[] data, int dataLen);

    int CP213x_WriteProm(Pointer deviceHandle, int addressInProm, byte[] data, int dataLen);
}
