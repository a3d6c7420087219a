/*
 * Describes a four-interface bridge device and reads or writes its configuration through the
 * JNA-bound library CP210xManufacturing.DLL. Every device accessor runs the same sequence:
 * checkDeviceDetection, openDevice, one library call, close, a debug log of the status, then an
 * Exception carrying the status when it is nonzero (0 means success). createIds and
 * createPortConfigs build this device's property objects while the DeviceDetector is stopped.
 * resetSiliconLabsDefaultValues later reaches those properties by their position in the arrays
 * built there.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyFlushBuffers;
import com.pelnelio.customizer.devices.PropertyInterfaceString;
import com.pelnelio.customizer.devices.PropertyLockValue;
import com.pelnelio.customizer.devices.PropertyManufacturer;
import com.pelnelio.customizer.devices.PropertyPID;
import com.pelnelio.customizer.devices.PropertyPower;
import com.pelnelio.customizer.devices.PropertyPowerMode;
import com.pelnelio.customizer.devices.PropertyProductDescr;
import com.pelnelio.customizer.devices.PropertyReleaseVer;
import com.pelnelio.customizer.devices.PropertySerial;
import com.pelnelio.customizer.devices.PropertyVID;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;

final class Device2108 extends Device210x {
    /**
     * Assigning the three string limits after super(...) replaces whatever the superclass set, so
     * the string getters and setters below size their buffers and check lengths with the CP2108
     * constants. Configuration of IDs and pins is offered here; baud rate is not.
     */
    Device2108(String serial, String deviceString) {
        super(serial, deviceString);
        this.maxProductStrlen   = CP210xManufacturing.CP2108_MAX_PRODUCT_STRLEN;
        this.maxSerialStrlen    = CP210xManufacturing.CP2108_MAX_SERIAL_STRLEN;
        this.maxInterfaceStrlen = CP210xManufacturing.CP2108_MAX_INTERFACE_STRLEN;
        
        setShowConfigureIds(true);
        setShowConfigureBaudRate(false);
        setShowConfigurePins(true);
    }

    @Override
    public String getType() {
        return "CP2108";
    }
    
    /**
     * The array order is a contract, because resetSiliconLabsDefaultValues addresses each property
     * by index, from 0 (VID) to 13 (lock value). Inserting or moving an entry shifts every later
     * index. The four interface-string properties carry the numbers 0 to 3.
     */
    @Override
    protected synchronized Property[] createIds() {
        DeviceDetector.getDefault().stop();                                     // pause detection while properties are created
        Property[] result = new Property[]{
            new PropertyVID(this),
            new PropertyPID(this),
            new PropertyPower(this),
            new PropertyPowerMode(this),
            new PropertyReleaseVer(this),
            new PropertyFlushBuffers(this, 4),
            new PropertyManufacturer(this),
            new PropertyProductDescr(this),
            new PropertyInterfaceString(this, 0),
            new PropertyInterfaceString(this, 1),
            new PropertyInterfaceString(this, 2),
            new PropertyInterfaceString(this, 3),
            new PropertySerial(this, maxSerialStrlen),
            new PropertyLockValue(this)
        };
        DeviceDetector.getDefault().start();
        return result;
    }
    
    /* 
     * -------------------------------------------------------------------------
     * Special methods for CP2108
     * -------------------------------------------------------------------------
     * 
     */
    public static synchronized void setPinConfig(Device deviceObj, CP2108PinConfig writeConfig) throws Exception {
        // Being static, this method locks the Device2108 class rather than an instance, so it does
        // not exclude the synchronized instance methods. deviceObj must be a Device210x, or the
        // cast throws ClassCastException.
        checkDeviceDetection();
        Pointer device = openDevice((Device210x) deviceObj);
        // The whole quad-port configuration is written in one call from the struct that
        // writeConfig produces. The status is checked only after close, so the handle is released
        // before any exception.
        int status = CP210xManufacturing.DLL.CP210x_SetQuadPortConfig(device, writeConfig.getConfigStruct());
        close(device);

        LOG.logDebug(status, "setPinConfig", writeConfig);
        if (status != 0) throw new Exception("setPinconfig("+deviceObj+"): "+status);
    }
    
    protected static synchronized CP2108PinConfig getPinConfig(Device deviceObj) throws Exception {
        checkDeviceDetection();
        Pointer device       = openDevice((Device210x) deviceObj);
        byte[]  portConfig   = new byte[CP210xManufacturing.QUAD_PORT_CONFIG_SIZE];
        int     status       = CP210xManufacturing.DLL.CP210x_GetQuadPortConfig(device, portConfig);
        close(device);
        
        // The buffer of QUAD_PORT_CONFIG_SIZE bytes is wrapped in CP2108PinConfig even when the
        // call failed. This lets the result be logged before the exception is thrown.
        CP2108PinConfig result = new CP2108PinConfig(portConfig);
        LOG.logDebug(status, "getPinConfig", result);
        if (status != 0) throw new Exception("getPinConfig("+deviceObj+"): "+status);
        return result;
    }

    @Override 
    protected synchronized Property[] createPortConfigs() {
        // Only one property is built: a group root. This class's reset method casts it back from
        // portConfigProps[0].
        DeviceDetector.getDefault().stop();
        Property[] result = new Property[]{
            new CP2108GroupPortConfigRoot(this)
        };
        DeviceDetector.getDefault().start();
        return result;
    }

    @Override
    public synchronized String getManufacturer(Device deviceObj) throws Exception {
        checkDeviceDetection();
        Pointer      device             = openDevice((Device210x) deviceObj);        
        // The buffer holds maxManufacturerStrlen bytes. Native.toString stops at the first zero
        // byte, so the length reported through strlen is not read.
        byte[]       manufacturingString = new byte[maxManufacturerStrlen];
        ByteByReference  strlen = new ByteByReference();
        int          status             = CP210xManufacturing.DLL.CP210x_GetDeviceManufacturerString(
            device,
            manufacturingString,
            strlen,
            true
        );
        close(device);

        // On failure the empty string is only logged; the caller gets the exception below instead.
        String result = ((status == 0) ?                                        // status == 0 -> success
                        Native.toString(manufacturingString) :
                        "");
        LOG.logDebug(status, "getManufacturer:", result);
        if (status != 0) throw new Exception("getManufacturer("+deviceObj+"): "+status);
        return result;
    }

    @Override
    public synchronized void setManufacturer(Device deviceObj, String manufacturer) throws Exception {
        checkDeviceDetection();
        Pointer     device   = openDevice((Device210x) deviceObj);
        // Native.toByteArray appends a terminating zero byte, so the length passed includes it:
        // "abc" gives 4 bytes, and 4 is sent as the length.
        byte[]      manuStr  = Native.toByteArray(manufacturer);
        // Starting from CP210x_INVALID_PARAMETER means a string that is not shorter than the limit
        // skips the library call. It still throws below, after the device was opened and closed.
        int         status   = CP210xManufacturing.CP210x_INVALID_PARAMETER;
        
        if (manuStr.length < maxManufacturerStrlen) {
            status = CP210xManufacturing.DLL.CP210x_SetManufacturerString(
                device,
                manuStr,
                (byte)manuStr.length,
                true
                    );
        }
        close(device);
        
        LOG.logDebug(status, "setManufacturer:", Arrays.toString(manuStr));
        if (status != 0) throw new Exception("setManufacturer("+deviceObj+"): "+status);
    }
    
    /**
     * 
     * @param deviceObj
     * @param interfaceNumber
     * @return the stored interface string.
     * @throws Exception if the device reports an error.
     */
    @Override
    public String getInterfaceString(Device deviceObj, int interfaceNumber) throws Exception {
        checkDeviceDetection();
        Pointer         device          = openDevice((Device210x) deviceObj);
        
        // This follows the same read pattern as getManufacturer, sized by maxInterfaceStrlen.
        // interfaceNumber is narrowed to a byte, so only its low eight bits reach the library.
        byte[]          interfaceString = new byte[maxInterfaceStrlen];
        ByteByReference strlen          = new ByteByReference();       
        final int       status          = CP210xManufacturing.DLL.CP210x_GetDeviceInterfaceString(
            device,
            (byte)interfaceNumber,
            interfaceString,
            strlen,
            true
        );
        close(device);
        
        String result = (status == 0) ?
                Native.toString(interfaceString) : "";
        LOG.logDebug(status, "getProduct:", result);
        if (status != 0) throw new Exception("getProduct("+deviceObj+"): "+status);
        return result;
    }

    @Override
    public void setInterfaceString(Device deviceObj, int interfaceNumber, String interfaceString) throws Exception {
        checkDeviceDetection();
        Pointer device    = openDevice((Device210x) deviceObj);      
        byte[]  ifcStr    = Native.toByteArray(interfaceString);
        int     status    = CP210xManufacturing.CP210x_INVALID_PARAMETER;
        
        // As in setManufacturer, the length counts the appended zero byte and must stay below
        // maxInterfaceStrlen. Otherwise the preset invalid-parameter status is thrown without
        // calling the library.
        if (ifcStr.length < maxInterfaceStrlen) {
            byte strlen = (byte)ifcStr.length;
            status = CP210xManufacturing.DLL.CP210x_SetInterfaceString(
                device,
                (byte)interfaceNumber,
                ifcStr,
                strlen,
                true
            );
        }
        close(device);
        
        LOG.logDebug(status, "setProduct:", Arrays.toString(ifcStr));
        if (status != 0) throw new Exception("setProduct("+deviceObj+"): "+status);
    }

    @Override
    public final synchronized String getFlushBuffers(Device deviceObj) throws Exception {
        checkDeviceDetection();
        Pointer        device        = openDevice((Device210x) deviceObj);        
        IntByReference flushBuffers  = new IntByReference();
        int            status        = CP210xManufacturing.DLL.CP210x_GetFlushBufferConfig(
            device,
            flushBuffers
        );
        close(device);
        
        // The flush-buffer setting comes back as an int and is formatted by toHexString with 4 as
        // its second argument. setFlushBuffers parses such a string back as hex.
        String result = ((status == 0) ?
                toHexString(flushBuffers.getValue(), 4) :
                "");
        LOG.logDebug(status, "getFlushBuffers:", result);
        if (status != 0) throw new Exception("getFlushBuffers("+deviceObj+"): "+status);
        return result;
    }

    @Override
    public synchronized void setFlushBuffers(Device deviceObj, String value) throws Exception {
        checkDeviceDetection();
        // The string is read as hex: "3333" becomes 13107. Empty or non-hex input throws
        // NumberFormatException here, before the device is opened.
        long    flushBuffers  = Long.parseLong(value, 16);
        Pointer device        = openDevice((Device210x) deviceObj);        
        int     status        = CP210xManufacturing.DLL.CP210x_SetFlushBufferConfig(
            device,
            flushBuffers
        );
        close(device);

        LOG.logDebug(status, "setFlushBuffers:", value);
        if (status != 0) throw new Exception("setFlushBuffers("+deviceObj+"): "+status);
    }

    @Override
    public String getLockValue(Device deviceObj) throws Exception {
        checkDeviceDetection();
        Pointer        device    = openDevice((Device210x) deviceObj);        
        ByteByReference  lockValue = new ByteByReference();
        int            status    = CP210xManufacturing.DLL.CP210x_GetLockValue(
            device,
            lockValue
        );
        close(device);

        // The lock byte is formatted by toHexString with 2 as its second argument. A failed read
        // leaves an empty string that is only logged.
        String result = ((status == 0) ?
                toHexString(lockValue.getValue(), 2) :
                "");
        LOG.logDebug(status, "getLockByte:", result);
        if (status != 0) throw new Exception("getLockByte("+deviceObj+"): "+status);
        return result;
    }

    @Override
    public void setLockValue(Device deviceObj, String value) throws Exception {
        checkDeviceDetection();
        Pointer device  = openDevice((Device210x) deviceObj);
        // Only the handle is passed, so the value argument never reaches the device and appears
        // only in the debug log.
        int     status  = CP210xManufacturing.DLL.CP210x_SetLockValue(device);
        close(device);
        
        LOG.logDebug(status, "setLockByte:", value);
        if (status != 0) throw new Exception("setLockByte("+deviceObj+"): "+status);
    }

    @Override
    public final void resetSiliconLabsDefaultValues() {
        // Each index matches the order built in createIds. Index 12, the serial number, is
        // skipped, so this reset leaves the serial unchanged.
        Property[] idProps = getIds();
        idProps[0].reset("10C4");                                               // VID
        idProps[1].reset("EA71");                                               // PID
        idProps[2].reset("32");                                                 // Max power
        idProps[3].reset("00");                                                 // Power mode
        idProps[4].reset("0140");                                               // Release version
        idProps[5].reset("3333");                                               // Flush buffers
        idProps[6].reset("Silicon Labs");
        idProps[7].reset("CP2108 Quad USB to UART Bridge Controller");
        idProps[8].reset("CP2108 Interface 0");
        idProps[9].reset("CP2108 Interface 1");
        idProps[10].reset("CP2108 Interface 2");
        idProps[11].reset("CP2108 Interface 3");
        idProps[13].reset("00");                                                // Lock value
        
        // Port configuration defaults are delegated to the single group root created in
        // createPortConfigs. The cast fails if that array's first entry is anything else.
        Property[] portConfigProps = getPortConfigs();
        CP2108GroupPortConfigRoot cp2108PortConfigRoot = 
                (CP2108GroupPortConfigRoot)portConfigProps[0];
        cp2108PortConfigRoot.resetSiliconLabsDefaultValues();
    }
}
