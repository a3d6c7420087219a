/*
 * Maps the native cp210xmanufacturing library into Java through JNA: each abstract method binds by
 * name to the native function of the same name and returns an int status code that callers compare
 * with CP210x_SUCCESS. The constants give buffer sizes, string length limits, chip codes and bit
 * masks that callers combine with | to fill the byte buffers and integer arguments passed to those
 * methods. A handle comes out of CP210x_Open through a PointerByReference, is passed as the first
 * argument to each per-device get and set call, and is released with CP210x_Close; every call goes
 * through the one shared DLL instance.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * DLL is a static field of the interface, so the library is loaded once, when the interface is
 * first initialized. The synchronizedLibrary wrapper makes every call hold one shared lock, so
 * calls from different threads run one at a time. If loading fails, the error surfaces at that
 * first use and DLL cannot be used afterwards.
 */
public interface CP210xManufacturing extends Library
{
	/**
	 * Synchronized handle to the native cp210xmanufacturing library.
	 */
	public static CP210xManufacturing DLL = (CP210xManufacturing) Native.synchronizedLibrary(
			Native.loadLibrary("cp210xmanufacturing",
					CP210xManufacturing.class));

	/**
	 * The values are 0, 1 and 2, so they work as separate choices rather than bits: 0 has no bit
	 * to combine, and 1 | 2 = 3 matches none of them.
	 */
	public static final int CP210x_RETURN_SERIAL_NUMBER		= 0x00;
	public static final int CP210x_RETURN_DESCRIPTION		= 0x01;
	public static final int CP210x_RETURN_FULL_PATH			= 0x02;
	       
	/**
	 * Each code repeats the chip's last digit, e.g. CP2108 is 0x08; no code is defined for 6 or 7.
	 */
	public static final int CP210x_CP2101_VERSION			= 0x01;
	public static final int CP210x_CP2102_VERSION			= 0x02;
	public static final int CP210x_CP2103_VERSION			= 0x03;
	public static final int CP210x_CP2104_VERSION			= 0x04;
	public static final int CP210x_CP2105_VERSION			= 0x05;
	public static final int CP210x_CP2108_VERSION			= 0x08;
	public static final int CP210x_CP2109_VERSION			= 0x09;
	       
	/**
	 * Callers in this package treat any value other than CP210x_SUCCESS (0) as a failure and put
	 * the raw number in the exception text.
	 */
	public static final int CP210x_SUCCESS					= 0x00;
	/**
	 * DEVICE_NOT_FOUND is 0xFF = 255, well apart from the small codes 1 to 9, and no code here
	 * uses 7.
	 */
	public static final int CP210x_DEVICE_NOT_FOUND			= 0xFF;
	public static final int CP210x_INVALID_HANDLE			= 0x01;
	public static final int CP210x_INVALID_PARAMETER		= 0x02;
	public static final int CP210x_DEVICE_IO_FAILED			= 0x03;
	public static final int CP210x_FUNCTION_NOT_SUPPORTED	= 0x04;
	public static final int CP210x_GLOBAL_DATA_ERROR		= 0x05;
	public static final int CP210x_FILE_ERROR				= 0x06;
	public static final int CP210x_COMMAND_FAILED			= 0x08;
	public static final int CP210x_INVALID_ACCESS_TYPE		= 0x09;
	       
	/**
	 * The values in decimal are 256 for device strings, 126 for product strings and 63 for serial
	 * strings.
	 */
	public static final int CP210x_MAX_DEVICE_STRLEN		= 0x100;
	/**
	 * 0x7E = 126 fits in the signed byte MsgLength parameter of the string setters, whose largest
	 * positive value is 127.
	 */
	public static final int CP210x_MAX_PRODUCT_STRLEN		= 0x7E;
	public static final int CP210x_MAX_SERIAL_STRLEN		= 0x3F;
	/**
	 * 0xFA = 250 is above 127, so as the byte argument to CP210x_SetMaxPower it is written as
	 * (byte) 0xFA, which reads as -6 in Java but carries the same bit pattern.
	 */
	public static final int CP210x_MAX_MAXPOWER				= 0xFA;
	
    //////////////////////////////////////////////////////////////////////////////////
    // The section below defines additional constants for development boards
    //   featuring the CP2105.
    //////////////////////////////////////////////////////////////////////////////////
    public static final int CP2105_MAX_PRODUCT_STRLEN		= 0x2f;
    /**
     * The CP2105 limits in decimal are 47 for product, 32 for interface, 16 for serial and 45 for
     * manufacturer strings.
     */
    public static final int CP2105_MAX_INTERFACE_STRLEN		= 0x20;
    public static final int CP2105_MAX_SERIAL_STRLEN		= 0x10;
    public static final int CP210x_MAX_MANUFACTURER_STRLEN	= 0x2d;  			

    //////////////////////////////////////////////////////////////////////////////////
    // The section below defines additional constants for development boards
    //   featuring the CP2108.
    ////////////////////////////////////////////////////////////////////////////////// 
    public static final int CP2108_MAX_PRODUCT_STRLEN      = 0x7E;
    /**
     * Interface strings are limited to 0x2B = 43, while product and serial match the generic
     * limits of 126 and 63.
     */
    public static final int CP2108_MAX_INTERFACE_STRLEN    = 0x2B;
    public static final int CP2108_MAX_SERIAL_STRLEN       = 0x3F;

	
	/**
	 * Each flag is one bit, so the flags combine with |, e.g. FC_OPEN_TX | FC_CLOSE_RX = 0x01 |
	 * 0x08 = 0x09.
	 */
	public static final int FC_OPEN_TX  					= 0x01;
	public static final int FC_OPEN_RX  					= 0x02;
	public static final int FC_CLOSE_TX 					= 0x04;
	public static final int FC_CLOSE_RX 					= 0x08;
	/**
	 * The _SCI names reuse the low-nibble values of the plain names, and the _ECI names shift them
	 * four bits left (0x01 becomes 0x10), so one byte holds the flags for both interfaces.
	 */
	public static final int FC_OPEN_TX_SCI					= 0x01;
	public static final int FC_OPEN_RX_SCI					= 0x02;
	public static final int FC_CLOSE_TX_SCI					= 0x04;
	public static final int FC_CLOSE_RX_SCI					= 0x08;
	public static final int FC_OPEN_TX_ECI					= 0x10;
	public static final int FC_OPEN_RX_ECI					= 0x20;
	public static final int FC_CLOSE_TX_ECI					= 0x40; 
	public static final int FC_CLOSE_RX_ECI					= 0x80;
	/**
	 * Interface n uses the four bits starting at bit 4*n, e.g. FC_OPEN_TX_IFC2 = 0x01 << 8 = 0x100
	 * and FC_CLOSE_RX_IFC3 = 0x08 << 12 = 0x8000. IFC0 and IFC1 equal the SCI and ECI values.
	 */
	public static final int FC_OPEN_TX_IFC0					= 0x01;			
	public static final int FC_OPEN_RX_IFC0					= 0x02;			
	public static final int FC_CLOSE_TX_IFC0				= 0x04;			
	public static final int FC_CLOSE_RX_IFC0				= 0x08;			
	public static final int FC_OPEN_TX_IFC1					= 0x10;		
	public static final int FC_OPEN_RX_IFC1					= 0x20;		
	public static final int FC_CLOSE_TX_IFC1				= 0x40;		
	public static final int FC_CLOSE_RX_IFC1				= 0x80;		
	public static final int FC_OPEN_TX_IFC2					= 0x100;		
	public static final int FC_OPEN_RX_IFC2					= 0x200;		
	public static final int FC_CLOSE_TX_IFC2				= 0x400;		
	public static final int FC_CLOSE_RX_IFC2				= 0x800;		
	public static final int FC_OPEN_TX_IFC3					= 0x1000;		
	public static final int FC_OPEN_RX_IFC3					= 0x2000;		
	public static final int FC_CLOSE_TX_IFC3				= 0x4000;		
	public static final int FC_CLOSE_RX_IFC3				= 0x8000;
	
	/**
	 * 32 entries of 12 bytes give 32 * 12 = 384, the buffer length named in the baud rate method
	 * comments.
	 */
	public static final int BAUD_CONFIGS_NUM				= 0x20;
	public static final int BAUD_CONFIG_ENTRY_SIZE			= 0x0C;
	public static final int BAUD_CONFIG_SIZE				= (BAUD_CONFIGS_NUM * 
																BAUD_CONFIG_ENTRY_SIZE);
	/**
	 * 0x2DC6C00 is 48,000,000 in decimal, and the timeout value below, 0x07A120, is 500,000.
	 */
	public static final int CP210x_SYSCLK					= 0x2DC6C00;
	public static final int CP210x_TIMEOUT_CLOCK			= 0x07A120;
	/**
	 * Seven bytes is the minimum buffer length for CP210x_GetPortConfig and CP210x_SetPortConfig.
	 */
	public static final int PORT_CONFIG_SIZE				= 0x7;			
	/**
	 * These pin masks are single bits in a 16-bit word. 0x0001 to 0x0800 cover eight signals and
	 * GPIO 0 to 3, 0x1000 and 0x2000 are unused, and the suspend pins take the top two bits.
	 */
	public static final int PORT_RI_ON           			= 0x0001;
	public static final int PORT_DCD_ON          			= 0x0002;
	public static final int PORT_DTR_ON          			= 0x0004;
	public static final int PORT_DSR_ON          			= 0x0008;
	public static final int PORT_TXD_ON          			= 0x0010;
	public static final int PORT_RXD_ON          			= 0x0020;
	public static final int PORT_RTS_ON          			= 0x0040;
	public static final int PORT_CTS_ON          			= 0x0080;
	public static final int PORT_GPIO_0_ON       			= 0x0100;
	public static final int PORT_GPIO_1_ON       			= 0x0200;
	public static final int PORT_GPIO_2_ON       			= 0x0400;
	public static final int PORT_GPIO_3_ON       			= 0x0800;
	public static final int PORT_SUSPEND_ON      			= 0x4000;
	public static final int PORT_SUSPEND_BAR_ON  			= 0x8000;    
					                                   
	/**
	 * Each flag is one bit in the low byte, so several combine with |, e.g. TX LED plus RX LED
	 * gives 0x0003.
	 */
	public static final int EF_GPIO_0_TXLED      			= 0x0001;
	public static final int EF_GPIO_1_RXLED      			= 0x0002;
	public static final int EF_GPIO_2_RS485      			= 0x0004;
	public static final int EF_RS485_INVERT      			= 0x0008;
	public static final int EF_WEAKPULLUP        			= 0x0010;
	public static final int EF_RESERVED_1        			= 0x0020;
	public static final int EF_SERIAL_DYNAMIC_SUSPEND  		= 0x0040;
	public static final int EF_GPIO_DYNAMIC_SUSPEND    		= 0x0080;            
	          
	
	/////////////////////////////////////////////////////////////////////////////////
	// The section below defines additional constants for the
	//   dual port configuration.
	/////////////////////////////////////////////////////////////////////////////////
	public static final int DUAL_PORT_CONFIG_SIZE    		= 0x9;
	   
	//  Pin Masks
	public static final int PORT_RI_SCI_ON           		= 0x0001;
	/**
	 * The SCI signal pins take the low byte and the ECI signal pins below take the high byte of
	 * one word, so both sets can be combined with | without overlap.
	 */
	public static final int PORT_DCD_SCI_ON          		= 0x0002;
	public static final int PORT_DTR_SCI_ON          		= 0x0004;
	public static final int PORT_DSR_SCI_ON          		= 0x0008;
	public static final int PORT_TXD_SCI_ON          		= 0x0010;
	public static final int PORT_RXD_SCI_ON          		= 0x0020;
	public static final int PORT_RTS_SCI_ON          		= 0x0040;
	public static final int PORT_CTS_SCI_ON          		= 0x0080;
	/**
	 * The GPIO and suspend SCI masks reuse 0x0001 to 0x0008, the same values as RI, DCD, DTR and
	 * DSR. ORing them into the same word as the signal masks would make, for example, GPIO_0
	 * indistinguishable from DCD (both 0x0002).
	 */
	public static final int PORT_GPIO_0_SCI_ON       		= 0x0002;
	public static final int PORT_GPIO_1_SCI_ON       		= 0x0004;
	public static final int PORT_GPIO_2_SCI_ON       		= 0x0008;
	public static final int PORT_SUSPEND_SCI_ON      		= 0x0001;
	   
	public static final int PORT_RI_ECI_ON           		= 0x0100;
	public static final int PORT_DCD_ECI_ON          		= 0x0200;
	public static final int PORT_DTR_ECI_ON          		= 0x0400;
	public static final int PORT_DSR_ECI_ON          		= 0x0800;
	public static final int PORT_TXD_ECI_ON          		= 0x1000;
	public static final int PORT_RXD_ECI_ON          		= 0x2000;
	public static final int PORT_RTS_ECI_ON          		= 0x4000;
	public static final int PORT_CTS_ECI_ON          		= 0x8000;
	/**
	 * The same overlap holds on the ECI side: GPIO_0_ECI equals DTR_ECI (0x0400) and SUSPEND_ECI
	 * equals RI_ECI (0x0100).
	 */
	public static final int PORT_GPIO_0_ECI_ON       		= 0x0400;
	public static final int PORT_GPIO_1_ECI_ON       		= 0x0800;
	public static final int PORT_SUSPEND_ECI_ON      		= 0x0100;
	   
	//  Enhanced Function Masks
	public static final int EF_GPIO_0_TXLED_ECI      		= 0x0001;
	/**
	 * The ECI and SCI enhanced masks share bit values. RS485 exists only for ECI, and 0x0008 and
	 * 0x0020 are not defined in either set.
	 */
	public static final int EF_GPIO_1_RXLED_ECI      		= 0x0002;
	public static final int EF_GPIO_1_RS485_ECI      		= 0x0004;
	public static final int EF_INVERT_SUSPEND_ECI  			= 0x0010;
	public static final int EF_DYNAMIC_SUSPEND_ECI   		= 0x0040;
	                                                  
	public static final int EF_GPIO_0_TXLED_SCI      		= 0x0001;
	public static final int EF_GPIO_1_RXLED_SCI      		= 0x0002;
	public static final int EF_INVERT_SUSPEND_SCI    		= 0x0010;
	public static final int EF_DYNAMIC_SUSPEND_SCI   		= 0x0040;

    ///////////////////////////////////////////////////////////////////////////////////
    // The section below defines additional constants for the
    //   quad port configuration.
    ///////////////////////////////////////////////////////////////////////////////
    public static final int QUAD_PORT_CONFIG_SIZE			= 0x49;
   
    /**
     * Interface 0 takes the low byte and interface 1 the high byte of a 16-bit word, each in the
     * order TX, RX, RTS, CTS, DTR, DSR, DCD, RI.
     */
    public static final int PORT_TX0						= 0x0001;
    public static final int PORT_RX0						= 0x0002;
    public static final int PORT_RTS0						= 0x0004;
    public static final int PORT_CTS0						= 0x0008;
    public static final int PORT_DTR0						= 0x0010;
    public static final int PORT_DSR0						= 0x0020;
    public static final int PORT_DCD0						= 0x0040;
    public static final int PORT_RI0						= 0x0080;

    public static final int PORT_TX1						= 0x0100;
    public static final int PORT_RX1						= 0x0200;
    public static final int PORT_RTS1						= 0x0400;
    public static final int PORT_CTS1						= 0x0800;
    public static final int PORT_DTR1						= 0x1000;
    public static final int PORT_DSR1						= 0x2000;
    public static final int PORT_DCD1						= 0x4000;
    public static final int PORT_RI1						= 0x8000;
                                                                  	   
    /**
     * There is one bit per GPIO, 0 through 15, filling all 16 bits, so combining every GPIO gives
     * 0xFFFF.
     */
    public static final int PORT_GPIO_0						= 0x0001;
    public static final int PORT_GPIO_1						= 0x0002;
    public static final int PORT_GPIO_2						= 0x0004;
    public static final int PORT_GPIO_3						= 0x0008;
    public static final int PORT_GPIO_4						= 0x0010;
    public static final int PORT_GPIO_5						= 0x0020;
    public static final int PORT_GPIO_6						= 0x0040;
    public static final int PORT_GPIO_7						= 0x0080;
    public static final int PORT_GPIO_8						= 0x0100;
    public static final int PORT_GPIO_9						= 0x0200;
    public static final int PORT_GPIO_10					= 0x0400;
    public static final int PORT_GPIO_11					= 0x0800;
    public static final int PORT_GPIO_12					= 0x1000;
    public static final int PORT_GPIO_13					= 0x2000;
    public static final int PORT_GPIO_14					= 0x4000;
    public static final int PORT_GPIO_15					= 0x8000;

    /**
     * The remaining masks repeat values among themselves (PORT_SUSPEND, PORT_TX2 and PORT_RTS3 are
     * all 0x0001), so each run that restarts at 0x0001 cannot share one word with another run.
     */
    public static final int PORT_SUSPEND					= 0x0001;
    public static final int PORT_SUSPEND_BAR				= 0x0002;
    public static final int PORT_DTR2						= 0x0004;
    public static final int PORT_DSR2						= 0x0008;
    /**
     * The interface 2 signals run from 0x0001 to 0x0020, and DTR3 to RI3 continue the same run
     * from 0x0040 to 0x0200.
     */
    public static final int PORT_TX2						= 0x0001;
    public static final int PORT_RX2						= 0x0002;
    public static final int PORT_RTS2						= 0x0004;
    public static final int PORT_CTS2						= 0x0008;
    public static final int PORT_DCD2						= 0x0010;
    public static final int PORT_RI2						= 0x0020;
    public static final int PORT_DTR3						= 0x0040;
    public static final int PORT_DSR3						= 0x0080;
    public static final int PORT_DCD3						= 0x0100;
    public static final int PORT_RI3						= 0x0200;
    public static final int PORT_RTS3						= 0x0001;
    public static final int PORT_CTS3						= 0x0002;
    public static final int PORT_TX3						= 0x0004;
    public static final int PORT_RX3						= 0x0008;
                                                                                                                  
    /**
     * The per-interface enhanced function bits skip 0x0020.
     */
    public static final int EF_IFC_GPIO_TXLED				= 0x0001;
    public static final int EF_IFC_GPIO_RXLED				= 0x0002;
    public static final int EF_IFC_GPIO_RS485				= 0x0004;
    public static final int EF_IFC_GPIO_RS485_LOGIC			= 0x0008;
    public static final int EF_IFC_GPIO_CLOCK				= 0x0010;
    public static final int EF_IFC_DYNAMIC_SUSPEND			= 0x0040;
                                                                    
    /**
     * The device-wide bits 0x0010 and 0x0040 equal EF_IFC_GPIO_CLOCK and EF_IFC_DYNAMIC_SUSPEND,
     * so device-wide and per-interface values have to be kept in separate fields.
     */
    public static final int EF_DEVICE_WEAKPULLUP_RESET		= 0x0010;
    public static final int EF_DEVICE_WEAKPULLUP_SUSPEND 	= 0x0020;
    public static final int EF_DEVICE_DYNAMIC_SUSPEND		= 0x0040;

	/**
	 * The count is written into NumDevices; the return value carries only the status.
	 */
	public int CP210x_GetNumDevices(IntByReference NumDevices);
	/**
	 * DeviceString is a buffer allocated by the caller. CP210x_MAX_DEVICE_STRLEN (256) is the
	 * largest string length declared above.
	 */
	public int CP210x_GetProductString(int DeviceNumber, byte[] DeviceString, int flags);
	/**
	 * On success the handle is written into Handle. Pass Handle.getValue() to the other calls and
	 * release it with CP210x_Close, also after a failed call, as Device2102 does.
	 */
	public int CP210x_Open(int DeviceNumber,  PointerByReference Handle);
	public int CP210x_Close(Pointer Handle);
	public int CP210x_GetPartNumber(Pointer Handle,  IntByReference PartNumber);
	public int CP210x_SetVid(Pointer Handle, int VID);
	public int CP210x_SetPid(Pointer Handle, int PID);
	/**
	 * MsgLength is a signed Java byte, so a length above 127 cannot be passed as a positive value.
	 */
	public int CP210x_SetManufacturerString(Pointer Handle, 
			byte[] ManufacturerString, byte MsgLength, 	boolean IsUnicode);
	public int CP210x_SetProductString(Pointer Handle, byte[] ManufacturerString, 
			byte MsgLength,boolean IsUnicode); 
	public int CP210x_SetInterfaceString(Pointer Handle, byte InterfaceNum,
			byte[] InterfaceString, byte MsgLength, boolean IsUnicode);
	public int CP210x_SetSerialNumber(Pointer Handle, byte[] SerialNumber, 
			byte MsgLength, boolean IsUnicode);
	public int CP210x_SetSelfPower(Pointer Handle, boolean SelfPower );
	public int CP210x_SetMaxPower(Pointer Handle, byte MaxPower);
	public int CP210x_SetFlushBufferConfig(Pointer Handle, long FlushConfig); 
	public int CP210x_SetDeviceMode(Pointer Handle, byte DeviceMode, byte Param);
	public int CP210x_SetDeviceVersion(Pointer Handle, int Version);
	public int CP210x_SetBaudRateConfig(Pointer Handle, byte[] BaudRateBuffer);  // baud rate buffer must be 384 bytes in size
	public int CP210x_SetPortConfig(Pointer Handle, byte[] PortConfig); // port config must be >= 7 bytes in size 
	public int CP210x_SetDualPortConfig(Pointer Handle, byte[] DualPortConfig); // port config must be >= 9 bytes in size 
	/**
	 * 73 is QUAD_PORT_CONFIG_SIZE (0x49), just as 9 and 7 are DUAL_PORT_CONFIG_SIZE and
	 * PORT_CONFIG_SIZE.
	 */
	public int CP210x_SetQuadPortConfig(Pointer Handle, byte[] QuadPortConfig); // port config must be >= 73 bytes in size 
	/**
	 * Only the handle is passed; no lock value goes in from Java.
	 */
	public int CP210x_SetLockValue(Pointer Handle);
	public int CP210x_GetDeviceVid(Pointer Handle, IntByReference VID);
	public int CP210x_GetDevicePid(Pointer Handle, IntByReference PID);
	/**
	 * MsgLength is a by-reference byte, so the native side can write a length back. Size the byte
	 * array for the matching limit above.
	 */
	public int CP210x_GetDeviceManufacturerString(Pointer Handle, 
			byte[] ManufacturerString, ByteByReference MsgLength, boolean IsUnicode );
	public int CP210x_GetDeviceProductString (Pointer Handle, 
			byte[] ProductString, ByteByReference MsgLength, boolean IsUnicode );
	public int CP210x_GetDeviceInterfaceString(Pointer Handle,  byte InterfaceNum,
			byte[] InterfaceString, ByteByReference MsgLength, boolean IsUnicode);
	public int CP210x_GetDeviceSerialNumber(Pointer Handle, byte[] SerialNumber,
			ByteByReference MsgLength, boolean IsUnicode);
	/**
	 * SelfPower comes back as a byte, while CP210x_SetSelfPower takes a boolean.
	 */
	public int CP210x_GetSelfPower(Pointer Handle, ByteByReference SelfPower);
	public int CP210x_GetMaxPower(Pointer Handle, ByteByReference MaxPower);
	public int CP210x_GetFlushBufferConfig(Pointer Handle, IntByReference FlushConfig); 
	public int CP210x_GetDeviceMode(Pointer Handle, ByteByReference Mode, 
			ByteByReference Param);
	public int CP210x_GetDeviceVersion(Pointer Handle, IntByReference Version);
	public int CP210x_GetBaudRateConfig(Pointer Handle, byte[] BaudRateBuffer); // baud rate buffer must be 384 bytes in size 
	public int CP210x_GetPortConfig(Pointer Handle, byte[] PortConfig); // port config must be >= 7 bytes in size
	public int CP210x_GetDualPortConfig(Pointer Handle, byte[] DualPortConfig); // port config must be >= 9 bytes in size
	public int CP210x_GetQuadPortConfig(Pointer Handle, byte[] QuadPortConfig); // port config must be >= 73 bytes in size
	public int CP210x_GetLockValue(Pointer Handle, ByteByReference LockValue);
	public int CP210x_Reset(Pointer Handle);

	/**
	 * Creates a hex file for the CP210x device opened with CP210x_Open.
	 * 	- param Device 		Handle obtained by CP210x_Open
	 * 	- param Filename 	filespec for created hex file
	 * 	- return 			CP210x status code
	 */
	public int CP210x_CreateHexFile(Pointer Device, byte[] Filename);
	
}
