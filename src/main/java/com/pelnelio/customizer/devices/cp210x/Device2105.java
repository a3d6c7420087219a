package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyDeviceMode;
import com.pelnelio.customizer.devices.PropertyFlushBuffers;
import com.pelnelio.customizer.devices.PropertyInterfaceString;
import com.pelnelio.customizer.devices.PropertyLockValue;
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

/**
 * This class defines a CP210x family CP2105Device.
 * <p>
 */
@SuppressWarnings("unused")
final class Device2105 extends Device210x {

    /**
     * Default constructor.
     *
     * @param serial The device serial.
     * @param deviceString The device string.
     */
    Device2105(final String serial, final String deviceString) {
        super(serial, deviceString);

        // CP2105 string limits replace the inherited ones. createIds passes maxSerialStrlen to
        // PropertySerial, and the interface string methods size and limit their buffers by
        // maxInterfaceStrlen.
        maxProductStrlen = CP210xManufacturing.CP2105_MAX_PRODUCT_STRLEN;
        maxSerialStrlen = CP210xManufacturing.CP2105_MAX_SERIAL_STRLEN;
        maxInterfaceStrlen = CP210xManufacturing.CP2105_MAX_INTERFACE_STRLEN;

        // Like the CP2104, the CP2105 is marked OTP and hides the baud rate page.
        this.setOTP(true);
        this.setShowConfigureIds(true);
        this.setShowConfigureBaudRate(false);
        this.setShowConfigurePins(true);
    }

    @Override
    public String getType() {
        return "CP2105";
    }

    @Override
    protected synchronized Property[] createIds() {

        // NOTE: The device detector is stopped while the ID properties are created
        //       so that it doesn't trigger during their creation.

        DeviceDetector.getDefault().stop();

        // Two interface strings (0 and 1) and a device mode entry extend the list. This puts the
        // serial at 9 and the lock value at 11, and resetSiliconLabsDefaultValues relies on these
        // indices.
        final Property[] result = {
                // Element:                              Connection to owner:
                // =================================================
                new PropertyVID(this),                              // 0
                new PropertyPID(this),                              // 1
                new PropertyPower(this),                            // 2
                new PropertyPowerMode(this),                        // 3
                new PropertyReleaseVer(this),                       // 4
                new PropertyFlushBuffers(this, 2),                  // 5
                new PropertyProductDescr(this),                     // 6
                new PropertyInterfaceString(this, 0),         // 7
                new PropertyInterfaceString(this, 1),         // 8
                new PropertySerial(this, maxSerialStrlen),          // 9
                new PropertyDeviceMode(this, "SCI/ECI Mode"),       // 10
                new PropertyLockValue(this),                        // 11
        };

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
    public static synchronized void setPinConfig(final Device deviceObj, final CP2105PinConfig writeConfig) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        // Check to make sure we have the correct size...
        //

        if (writeConfig.pinConfigs.length != CP2105PinConfig.expectedPinCount) {
            // CP2105PinConfig must hold exactly 14 pin entries, one more than the CP2103/CP2104
            // config.
            throw new IllegalStateException("Error in number of configurable pins!");
        }

        final Pointer device = openDevice((Device210x) deviceObj);

        // This is the dual-port call, unlike the single-port SetPortConfig used by the CP2103 and
        // CP2104.
        final int status = CP210xManufacturing.DLL.CP210x_SetDualPortConfig(device, writeConfig.getConfigStruct());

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
    protected static synchronized CP2105PinConfig getPinConfig(final Device deviceObj) throws Exception {
        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        final Pointer device = openDevice((Device210x) deviceObj);

        // The native call fills this 9-byte buffer, which CP2105PinConfig parses.
        final byte[] portConfig = new byte[CP210xManufacturing.DUAL_PORT_CONFIG_SIZE];
        final int status = CP210xManufacturing.DLL.CP210x_GetDualPortConfig(device, portConfig);

        close(device);

        final CP2105PinConfig result = new CP2105PinConfig(portConfig);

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

        final Property[] result = {
                // Element:                             Connection to owner:
                // ============================================================
                new CP2105GroupPortConfigRoot(this),     // 0
        };

        DeviceDetector.getDefault().start();

        return result;
    }

    @Override
    public String getInterfaceString(final Device deviceObj, final int interfaceNumber) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        final Pointer device = openDevice((Device210x) deviceObj);

        // The buffer is maxInterfaceStrlen bytes, which is 32 for this device. The native call
        // writes the text here and its length into strlen.
        final byte[] interfaceString = new byte[maxInterfaceStrlen];
        ByteByReference strlen = new ByteByReference();

        // The interface number is narrowed to a byte. createIds only uses 0 and 1.
        final int status = CP210xManufacturing.DLL.CP210x_GetDeviceInterfaceString(device, (byte) interfaceNumber, interfaceString, strlen, true);

        close(device);

        // This ends the text at the reported length, so Native.toString does not pick up leftover
        // bytes. A text that fills the whole buffer already ends there.
        if (strlen.getValue() < interfaceString.length) {
            interfaceString[strlen.getValue()] = 0;
        }

        final String result = (status == 0 ? Native.toString(interfaceString) : "");

        LOG.logDebug(status, "getProduct:", result);

        if (status != 0) {
            throw new Exception("getProduct(" + deviceObj + "): " + status);
        }

        return result;
    }

    @Override
    public void setInterfaceString(final Device deviceObj, final int interfaceNumber, final String interfaceString) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        final Pointer device = openDevice((Device210x) deviceObj);

        // Native.toByteArray appends a terminating zero, so the array is one byte longer than the
        // encoded text. For example, "Enhanced Com Port" gives 18 bytes.
        final byte[] ifcStr = Native.toByteArray(interfaceString);

        // Status reported when the string is too long to be written.
        int status = CP210xManufacturing.CP210x_INVALID_PARAMETER;

        // Only arrays shorter than maxInterfaceStrlen are written, which means at most 30 text
        // bytes plus the terminator when the limit is 32. Longer strings never reach the device.
        if (ifcStr.length < maxInterfaceStrlen) {
            // The length passed includes the terminating zero.
            byte strlen = (byte) ifcStr.length;
            status = CP210xManufacturing.DLL.CP210x_SetInterfaceString(device, (byte) interfaceNumber, ifcStr, strlen, true);
        }

        close(device);

        // The raw bytes are logged, terminator included, rather than the string.
        LOG.logDebug(status, "setProduct:", Arrays.toString(ifcStr));

        if (status != 0) {
            throw new Exception("setProduct(" + deviceObj + "): " + status);
        }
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
    public String getDeviceMode(final Device deviceObj) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        final Pointer device = openDevice((Device210x) deviceObj);

        final ByteByReference deviceModeECI = new ByteByReference();
        final ByteByReference deviceModeSCI = new ByteByReference();

        byte deviceMode = 0;
        // The two flags are folded into one value. A nonzero ECI flag sets bit 0 and a nonzero SCI
        // flag sets bit 1, so both set gives 3, the reset default.
        int status = CP210xManufacturing.DLL.CP210x_GetDeviceMode(device, deviceModeECI, deviceModeSCI);

        close(device);

        if (deviceModeECI.getValue() != 0) {
            deviceMode |= 0x01;
        }

        if (deviceModeSCI.getValue() != 0) {
            deviceMode |= 0x02;
        }

        // The value is masked to two bits and shown as one hex digit, "0" to "3".
        final String result = (status == 0 ? toHexString(deviceMode & 3, 1) : "");

        LOG.logDebug(status, "getDeviceMode:", result);

        if (status != 0) {
            throw new Exception("getDeviceMode(" + deviceObj + "): " + status);
        }

        return result;
    }

    @Override
    public void setDeviceMode(final Device deviceObj, final String value) throws Exception {

        // Check to see if the device detection loop has stopped
        // properly during the previous operation...
        //

        checkDeviceDetection();

        // The value is parsed as a hex byte: "1" means ECI only, "2" means SCI only and "3" means
        // both. Values above 7F throw NumberFormatException before the device is opened.
        final byte actualValue = Byte.parseByte(value, 16);

        final Pointer device = openDevice((Device210x) deviceObj);

        final ByteByReference deviceModeECI = new ByteByReference();
        final ByteByReference deviceModeSCI = new ByteByReference();

        int status = CP210xManufacturing.DLL.CP210x_GetDeviceMode(device, deviceModeECI, deviceModeSCI);

        byte actualECIValue = (byte) (actualValue & 1);
        byte actualSCIValue = (byte) (actualValue & 2);

        // Masking with 2 yields 2, not 1, so each flag is normalised to 0 or 1 before it is sent.
        if (actualECIValue > 0) {
            actualECIValue = 1;
        }

        if (actualSCIValue > 0) {
            actualSCIValue = 1;
        }

        deviceModeECI.setValue(actualECIValue);
        deviceModeSCI.setValue(actualSCIValue);

        status = CP210xManufacturing.DLL.CP210x_SetDeviceMode(device, deviceModeECI.getValue(), deviceModeSCI.getValue());

        close(device);

        LOG.logDebug(status, "setDeviceMode:", value);

        if (status != 0) {
            throw new Exception("setDeviceMode(" + deviceObj + "): " + status);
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
        // PID: EA70
        // power: 32
        // powerMode: 00
        // release: 0100
        // flush buffers: 0033
        // description: CP2105 Dual USB to UART Bridge Controller
        // Enhanced Com Port Name: Enhanced Com Port
        // Standard Com Port Name: Standard Com Port
        // SCI/ECI Mode: 3
        // lock byte: 00
        //

        final Property[] idProps = getIds();

        // These indices follow createIds. Index 9 (serial) is skipped, so the device keeps its
        // current serial.
        idProps[0].reset("10C4");
        idProps[1].reset("EA70");
        idProps[2].reset("32");
        idProps[3].reset("00");
        idProps[4].reset("0100");
        idProps[5].reset("0033");
        idProps[6].reset("CP2105 Dual USB to UART Bridge Controller");
        idProps[7].reset("Enhanced Com Port");
        idProps[8].reset("Standard Com Port");
        // "3" sets both the ECI (bit 0) and SCI (bit 1) flags, matching the layout in
        // getDeviceMode.
        idProps[10].reset("3");
        idProps[11].reset("00");

        final Property[] portConfigProps = getPortConfigs();

        // This cast depends on createPortConfigs placing a CP2105GroupPortConfigRoot at index 0.
        final CP2105GroupPortConfigRoot cp2105PortConfigRoot = (CP2105GroupPortConfigRoot) portConfigProps[0];

        cp2105PortConfigRoot.resetSiliconLabsDefaultValues();
    }
}
