/*
 * Describes a single-interface bridge device that exposes identity properties and a baud-rate
 * configuration group. It reads and writes them through CP210xManufacturing.DLL with the same
 * sequence as Device2108: check detection, open, call, close, log, and throw on a nonzero status.
 * createIds and createBaudConfigs build the properties while the DeviceDetector is stopped.
 * resetSiliconLabsDefaultValues later addresses them by position.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyLockValue;
import com.pelnelio.customizer.devices.PropertyPID;
import com.pelnelio.customizer.devices.PropertyPower;
import com.pelnelio.customizer.devices.PropertyPowerMode;
import com.pelnelio.customizer.devices.PropertyProductDescr;
import com.pelnelio.customizer.devices.PropertyReleaseVer;
import com.pelnelio.customizer.devices.PropertySerial;
import com.pelnelio.customizer.devices.PropertyVID;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;

final class Device2109 extends Device210x {

    /**
     * No string limits are overridden here, so the superclass values apply, including the
     * maxSerialStrlen used in createIds. IDs and baud rates are configurable; pins are not.
     */
    Device2109(String serial, String deviceString) {
        super(serial, deviceString);
        setShowConfigureIds(true);
        setShowConfigureBaudRate(true);
        setShowConfigurePins(false);
    }

    @Override
    public String getType() {
        return "CP2109";
    }
    
    /**
     * The eight properties are indexed 0 to 7 by resetSiliconLabsDefaultValues, so changing their
     * order means changing those indexes too.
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
            new PropertyProductDescr(this),
            new PropertySerial(this, this.maxSerialStrlen),
            new PropertyLockValue(this)
        };
        
        DeviceDetector.getDefault().start();
        return result;
    }

    @Override
    protected Property[] createBaudConfigs() {
        // One group root is built. resetSiliconLabsDefaultValues reaches it as baudConfigProps[0]
        // through getBaudRates.
        DeviceDetector.getDefault().stop();
        Property[] result = new Property[]{
            new CP210xGroupBaudConfigRoot(this)
        };
        DeviceDetector.getDefault().start(); 
        return result;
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

        // A failed read yields an empty string that is only logged before the exception is thrown.
        String result = ((status == 0) ?
                toHexString(lockValue.getValue(), 2) :
                "");
        LOG.logDebug(status, "getLockByte:", result);
        if (status != 0) {
            throw new Exception("getLockByte("+deviceObj+"): "+status);
        }
        return result;
    }

    @Override
    public void setLockValue(Device deviceObj, String value) throws Exception {
        checkDeviceDetection();
        Pointer device  = openDevice((Device210x) deviceObj);
        // Only the handle is passed; the value argument is used for the debug log alone.
        int     status  = CP210xManufacturing.DLL.CP210x_SetLockValue(device);
        close(device);
        
        LOG.logDebug(status, "setLockByte:", value);
        if (status != 0) {
            throw new Exception("setLockByte("+deviceObj+"): "+status);
        }
    }

    @Override
    public synchronized void setBaudConfig(Device deviceObj, CP210xBaudConfig writeConfig) throws Exception {
        checkDeviceDetection();
        // The entry count is checked against BAUD_CONFIGS_NUM before the device is opened. A
        // wrongly sized config therefore throws IllegalStateException without touching the device.
        if (writeConfig.baudConfigs.length != CP210xManufacturing.BAUD_CONFIGS_NUM) {
            throw new IllegalStateException("Error in number of configurable pins!");
        }
        Pointer device = openDevice((Device210x) deviceObj);
        int status = CP210xManufacturing.DLL.CP210x_SetBaudRateConfig(device, writeConfig.getConfigStruct());
        close(device);
        
        LOG.logDebug(status, "setPinConfig", writeConfig);
        if (status != 0) throw new Exception("setPinconfig("+deviceObj+"): "+status);
    }

    @Override
    public CP210xBaudConfig getBaudConfig(Device deviceObj) throws Exception {
        checkDeviceDetection();
        Pointer device      = openDevice((Device210x) deviceObj);
        byte[]  baudConfig  = new byte[CP210xManufacturing.BAUD_CONFIG_SIZE];
        int status = CP210xManufacturing.DLL.CP210x_GetBaudRateConfig(device, baudConfig);
        close(device);
        
        // The raw buffer of BAUD_CONFIG_SIZE bytes is parsed into CP210xBaudConfig even after a
        // failed call, so the debug log can show it. The exception follows.
        CP210xBaudConfig result = new CP210xBaudConfig(baudConfig);
        LOG.logDebug(status, "getBaudConfig", result);
        if (status != 0) throw new Exception("getBaudConfig("+deviceObj+"): "+status);
        return result;
    }

    @Override
    public final void resetSiliconLabsDefaultValues() {
        // Every identity property is reset here, including the serial number at index 6, following
        // the index order from createIds.
        Property[] idProps = getIds();
        idProps[0].reset("10C4");                                               // VID
        idProps[1].reset("EA60");                                               // PID
        idProps[2].reset("32");                                                 // Max power
        idProps[3].reset("00");                                                 // Power mode
        idProps[4].reset("0100");                                               // Release version
        
        idProps[5].reset("CP2109 USB to UART Bridge");
        idProps[6].reset("0001");                                               // Serial number
        idProps[7].reset("00");                                                 // Lock value
        
        // Baud defaults are delegated to the root group built in createBaudConfigs. The cast fails
        // if the first entry is anything else.
        Property[] baudConfigProps = getBaudRates();
        CP210xGroupBaudConfigRoot cp2109BaudConfigRoot = 
                (CP210xGroupBaudConfigRoot)baudConfigProps[0];
        cp2109BaudConfigRoot.resetSiliconLabsDefaultValues();
    }
}
