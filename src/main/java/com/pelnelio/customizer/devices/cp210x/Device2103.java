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

/**
 * This class defines a CP210x family CP2103Device.
 * <p>
 */
@SuppressWarnings("unused")
final class Device2103 extends Device210x {

    /**
     * Default constructor.
     *
     * @param serial The device serial.
     * @param deviceString The device string.
     */
    Device2103(final String serial, final String deviceString) {
        // The CP2103 shows all three configuration pages: IDs, baud rate and pins.
        super(serial, deviceString);

        this.setShowConfigureIds(true);
        this.setShowConfigureBaudRate(true);
        this.setShowConfigurePins(true);
    }

    @Override
    public String getType() {
        return "CP2103";
    }

    @Override
    protected synchronized Property[] createIds() {

        // NOTE: The device detector is stopped while the ID properties are created
        //       so that it doesn't trigger during their creation.

        DeviceDetector.getDefault().stop();

        // The order of this array is fixed. resetSiliconLabsDefaultValues writes its defaults by
        // these indices, so reordering or inserting an entry changes which property gets which
        // default.
        final Property[] result = {
                // Element:                     Connection to owner:
                // =================================================
                new PropertyVID(this),                        // 0
                new PropertyPID(this),                        // 1
                new PropertyPower(this),                      // 2
                new PropertyPowerMode(this),                  // 3
                new PropertyReleaseVer(this),                 // 4
                new PropertyProductDescr(this),               // 5
                new PropertySerial(this, maxSerialStrlen),    // 6
                new PropertyLockValue(this),                  // 7
        };

        // Detection resumes only after every ID property has been built.
        DeviceDetector.getDefault().start();

        return result;
    }

    /**
     * Sets the pin configuration of the current device.
     *
     * @param deviceObj - Device object.
     * @param writeConfig - Pin configuration structure.
     *
     * @throws Exception on error
     */
    public static synchronized void setPinConfig(final Device deviceObj, final CP2103_4PinConfig writeConfig) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        // Check to make sure we have the correct size...
        //

        if (writeConfig.pinConfigs.length != CP2103_4PinConfig.expectedPinCount) {
            // The config must hold exactly 13 pin entries. Any other count is rejected before the
            // device is opened, so nothing is written.
            throw new IllegalStateException("Error in number of configurable pins!");
        }

        // The handle is opened for this one call and closed right after the native call, before
        // the status is checked.
        final Pointer device = openDevice((Device210x) deviceObj);

        final int status = CP210xManufacturing.DLL.CP210x_SetPortConfig(device, writeConfig.getConfigStruct());

        close(device);

        // This is logged before the status check, so failed writes also show up in the debug log.
        LOG.logDebug(status, "setPinConfig", writeConfig);

        // Any nonzero status from the native library counts as failure, and the code is included
        // in the message.
        if (status != 0) {
            throw new Exception("setPinconfig(" + deviceObj + "): " + status);
        }
    }

    /**
     * Gets the pin configuration of the current device.
     *
     * @param deviceObj - Device object.
     *
     * @return the config
     *
     * @throws Exception on error
     */
    protected static synchronized CP2103_4PinConfig getPinConfig(final Device deviceObj) throws Exception {
        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        final Pointer device = openDevice((Device210x) deviceObj);

        // The native call fills this 7-byte buffer with the raw port configuration, and
        // CP2103_4PinConfig parses it.
        final byte[] portConfig = new byte[CP210xManufacturing.PORT_CONFIG_SIZE];
        final int status = CP210xManufacturing.DLL.CP210x_GetPortConfig(device, portConfig);

        close(device);

        // The result is built before the status check, so the log shows the buffer contents even
        // on failure. It is returned only when the status is 0.
        final CP2103_4PinConfig result = new CP2103_4PinConfig(portConfig);

        LOG.logDebug(status, "getPinConfig", result);

        if (status != 0) {
            throw new Exception("getPinConfig(" + deviceObj + "): " + status);
        }

        return result;
    }

    @Override
    protected synchronized Property[] createPortConfigs() {

        // NOTE: The device detector is stopped while the port config is created
        //       so that it doesn't trigger during its creation.

        DeviceDetector.getDefault().stop();

        // This must stay the single element at index 0, because resetSiliconLabsDefaultValues
        // casts portConfigs[0] to CP2103_4GroupPortConfigRoot.
        final Property[] result = {
                // Element:                             Connection to owner:
                // ============================================================
                new CP2103_4GroupPortConfigRoot(this),        // 0
        };

        DeviceDetector.getDefault().start();

        return result;
    }

    /**
     * Sets the baud rate config of the current device.
     *
     * @param deviceObj - Device object.
     * @param writeConfig - Baud rate config structure.
     *
     * @throws Exception on error
     */
    @Override
    public synchronized void setBaudConfig(final Device deviceObj, final CP210xBaudConfig writeConfig) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        // Check to make sure we have the correct size...
        //

        if (writeConfig.baudConfigs.length != CP210xManufacturing.BAUD_CONFIGS_NUM) {
            // The baud config must hold exactly 32 entries, or nothing is written.
            throw new IllegalStateException("Error in number of configurable pins!");
        }

        final Pointer device = openDevice((Device210x) deviceObj);

        final int status = CP210xManufacturing.DLL.CP210x_SetBaudRateConfig(device, writeConfig.getConfigStruct());

        close(device);

        LOG.logDebug(status, "setPinConfig", writeConfig);

        if (status != 0) {
            throw new Exception("setPinconfig(" + deviceObj + "): " + status);
        }
    }

    /**
     * Gets the baud rate config of the current device.
     *
     * @param deviceObj - Device object.
     *
     * @return the config
     *
     * @throws Exception on error
     */
    @Override
    public CP210xBaudConfig getBaudConfig(final Device deviceObj) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        final Pointer device = openDevice((Device210x) deviceObj);

        // The native call fills this 48 * 8 = 384-byte buffer, and CP210xBaudConfig parses it.
        final byte[] baudConfig = new byte[CP210xManufacturing.BAUD_CONFIG_SIZE];
        final int status = CP210xManufacturing.DLL.CP210x_GetBaudRateConfig(device, baudConfig);

        close(device);

        final CP210xBaudConfig result = new CP210xBaudConfig(baudConfig);

        LOG.logDebug(status, "getBaudConfig", result);

        if (status != 0) {
            throw new Exception("getBaudConfig(" + deviceObj + "): " + status);
        }

        return result;
    }

    @Override
    protected Property[] createBaudConfigs() {

        // NOTE: The device detector is stopped while the baud config is created
        //       so that it doesn't trigger during its creation.

        DeviceDetector.getDefault().stop();

        // This must stay the single element at index 0, because resetSiliconLabsDefaultValues
        // casts baudRates[0] to CP210xGroupBaudConfigRoot.
        final Property[] result = {
            // Element:                          Connection to owner:
            // ===================================================
            new CP210xGroupBaudConfigRoot(this), // 0
        };

        DeviceDetector.getDefault().start();

        return result;
    }

    @Override
    public String getLockValue(final Device deviceObj) throws Exception {
        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        final Pointer device = openDevice((Device210x) deviceObj);

        final ByteByReference lockValue = new ByteByReference();
        final int status = CP210xManufacturing.DLL.CP210x_GetLockValue(device, lockValue);

        close(device);

        // The lock value is shown as two hex digits. On failure the result is empty and an
        // exception follows.
        final String result = (status == 0 ? toHexString(lockValue.getValue(), 2) : "");

        LOG.logDebug(status, "getLockByte:", result);

        if (status != 0) {
            throw new Exception("getLockByte(" + deviceObj + "): " + status);
        }

        return result;
    }

    @Override
    public void setLockValue(final Device deviceObj, final String value) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        final Pointer device = openDevice((Device210x) deviceObj);

        // The native call takes only the handle. The value argument is not sent to the device and
        // appears only in the debug log.
        final int status = CP210xManufacturing.DLL.CP210x_SetLockValue(device);

        close(device);

        LOG.logDebug(status, "setLockByte:", value);

        if (status != 0) {
            throw new Exception("setLockByte(" + deviceObj + "): " + status);
        }
    }

    @Override
    public final void resetSiliconLabsDefaultValues() {

        // Set the following properties to their default values:
        //
        // VID: 10C4
        // PID: EA60
        // power: 32
        // powerMode: 00
        // release: 0100
        // description: CP2103 USB to UART Bridge Controller
        // serial: 0001
        // lock byte: 00
        //

        final Property[] idProps = getIds();

        // These indices follow createIds: 0 VID, 1 PID, 2 power, 3 power mode, 4 release, 5
        // description, 6 serial, 7 lock value.
        idProps[0].reset("10C4");
        idProps[1].reset("EA60");
        idProps[2].reset("32");
        idProps[3].reset("00");
        idProps[4].reset("0100");
        idProps[5].reset("CP2103 USB to UART Bridge Controller");
        idProps[6].reset("0001");
        idProps[7].reset("00");

        final Property[] portConfigProps = getPortConfigs();

        // This cast depends on createPortConfigs placing a CP2103_4GroupPortConfigRoot at index 0.
        final CP2103_4GroupPortConfigRoot cp2103PortConfigRoot = (CP2103_4GroupPortConfigRoot) portConfigProps[0];

        cp2103PortConfigRoot.resetSiliconLabsDefaultValues();

        final Property[] baudConfigProps = getBaudRates();

        // This cast depends on createBaudConfigs placing a CP210xGroupBaudConfigRoot at index 0.
        final CP210xGroupBaudConfigRoot cp2103BaudConfigRoot = (CP210xGroupBaudConfigRoot) baudConfigProps[0];

        cp2103BaudConfigRoot.resetSiliconLabsDefaultValues();
    }
}
