package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyFlushBuffers;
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
import com.sun.jna.ptr.IntByReference;

/**
 * This class defines a CP210x family CP2104Device.
 * <p>
 */
@SuppressWarnings("unused")
final class Device2104 extends Device210x {

    /**
     * Default constructor.
     *
     * @param serial The device serial.
     * @param deviceString The device string.
     */
    Device2104(final String serial, final String deviceString) {
        super(serial, deviceString);

        // Unlike the CP2103, the baud rate page is hidden here, and this class overrides no baud
        // config methods.
        this.setOTP(true);
        this.setShowConfigureIds(true);
        this.setShowConfigureBaudRate(false);
        this.setShowConfigurePins(true);
    }

    @Override
    public String getType() {
        return "CP2104";
    }

    @Override
    protected synchronized Property[] createIds() {

        // NOTE: The device detector is stopped while the ID properties are created
        //       so that it doesn't trigger during their creation.

        DeviceDetector.getDefault().stop();

        // Flush buffers sits at index 5, which moves the description to 6, the serial to 7 and the
        // lock value to 8. resetSiliconLabsDefaultValues depends on this order.
        final Property[] result = {
                // Element:                        Connection to owner:
                // =================================================
                new PropertyVID(this),                        // 0
                new PropertyPID(this),                        // 1
                new PropertyPower(this),                      // 2
                new PropertyPowerMode(this),                  // 3
                new PropertyReleaseVer(this),                 // 4
                new PropertyFlushBuffers(this, 1),            // 5
                new PropertyProductDescr(this),               // 6
                new PropertySerial(this, maxSerialStrlen),    // 7
                new PropertyLockValue(this),                  // 8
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
            // Exactly 13 pin entries are required, the same as the CP2103, since both use
            // CP2103_4PinConfig.
            throw new IllegalStateException("Error in number of configurable pins!");
        }

        final Pointer device = openDevice((Device210x) deviceObj);

        // This is the same single-port call the CP2103 uses.
        final int status = CP210xManufacturing.DLL.CP210x_SetPortConfig(device, writeConfig.getConfigStruct());

        close(device);

        LOG.logDebug(status, "setPinConfig", writeConfig);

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

        // The native call fills this 7-byte buffer, which CP2103_4PinConfig then parses.
        final byte[] portConfig = new byte[CP210xManufacturing.PORT_CONFIG_SIZE];
        final int status = CP210xManufacturing.DLL.CP210x_GetPortConfig(device, portConfig);

        close(device);

        // The result is built before the status check, so the log shows the buffer even on
        // failure. It is returned only when the status is 0.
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
        DeviceDetector.getDefault().stop();

        // This must stay at index 0, because resetSiliconLabsDefaultValues casts it to
        // CP2103_4GroupPortConfigRoot.
        final Property[] result = {
                // Element:                             Connection to owner:
                // ============================================================
                new CP2103_4GroupPortConfigRoot(this),        // 0
        };

        DeviceDetector.getDefault().start();

        return result;
    }

    @Override
    public String getFlushBuffers(final Device deviceObj) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        final Pointer device = openDevice((Device210x) deviceObj);

        final IntByReference flushBuffers = new IntByReference();
        final int status = CP210xManufacturing.DLL.CP210x_GetFlushBufferConfig(device, flushBuffers);

        close(device);

        // The setting is shown as four hex digits, the same form as the "0005" reset default.
        final String result = (status == 0 ? toHexString(flushBuffers.getValue(), 4) : "");

        LOG.logDebug(status, "getFlushBuffers:", result);

        if (status != 0) {
            throw new Exception("getFlushBuffers(" + deviceObj + "): " + status);
        }

        return result;
    }

    @Override
    public void setFlushBuffers(final Device deviceObj, final String value) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        // The value is parsed as hexadecimal, so "0005" gives 5. An empty or non-hex string throws
        // NumberFormatException before the device is opened.
        final long flushBuffers = Long.parseLong(value, 16);

        final Pointer device = openDevice((Device210x) deviceObj);
        final int status = CP210xManufacturing.DLL.CP210x_SetFlushBufferConfig(device, flushBuffers);

        close(device);

        LOG.logDebug(status, "setFlushBuffers:", value);

        if (status != 0) {
            throw new Exception("setFlushBuffers(" + deviceObj + "): " + status);
        }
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

        // Only the handle is passed. The value argument is never sent and is used only for
        // logging.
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
        // flush buffers: 0005
        // description: CP2104 USB to UART Bridge Controller
        // lock byte: 00
        //

        final Property[] idProps = getIds();

        // These indices follow createIds. Index 7 (serial) is skipped, so the device keeps its
        // current serial.
        idProps[0].reset("10C4");
        idProps[1].reset("EA60");
        idProps[2].reset("32");
        idProps[3].reset("00");
        idProps[4].reset("0100");
        idProps[5].reset("0005");
        idProps[6].reset("CP2104 USB to UART Bridge Controller");
        idProps[8].reset("00");

        final Property[] portConfigProps = getPortConfigs();

        // This cast depends on createPortConfigs placing a CP2103_4GroupPortConfigRoot at index 0.
        final CP2103_4GroupPortConfigRoot cp2104PortConfigRoot = (CP2103_4GroupPortConfigRoot) portConfigProps[0];

        cp2104PortConfigRoot.resetSiliconLabsDefaultValues();
    }
}
