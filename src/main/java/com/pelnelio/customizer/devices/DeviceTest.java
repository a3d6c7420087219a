/*
 * Fixed in-memory device with canned values that needs no hardware. Its only id property is a
 * serial whose device read returns 1337, and every setter discards its value. Its identity strings
 * are constants, so every instance has the same name, type and device string, and all instances
 * are equal under Device.equals.
 */
package com.pelnelio.customizer.devices;

import com.pelnelio.customizer.devices.cp210x.CP210xBaudConfig;

// ===========================================================================

public class DeviceTest extends Device {

  // -------------------------------------------------------------------------

  public DeviceTest() {
    setOTP(false);
    // Only the ids section is shown; the baud rate and pin flags keep their default of false.
    setShowConfigureIds(true);
  }

  // ------------------------------------------------------------------------

  public String getName() {
    return "DeviceTest";
  }

  public String getSerial() {
    return "0001";
  }

  public String getType() {
    // Also names the auto-save file, which DeviceDetector.getFile builds as CPTEST.prefs in the
    // configuration directory.
    return "CPTEST";
  }

  @Override
  protected Property[] createIds() {
    // There is one serial property, so program finds a serial and has no lock value to write after
    // it; its length limit comes from maxSerialStrlen.
    return new Property[] { new PropertySerial(this, maxSerialStrlen) {
      @Override
      protected String readValueFromDevice() throws Exception {
        // Overrides the device read so that the property reports this fixed value.
        return "1337";
      }
    } };
  }

  @Override
  protected Property[] createPortConfigs() {
    return new Property[0];
  }

  @Override
  public void resetDevice() throws Exception {
  }

  @Override
  public void setSerial(String serial) {
  }

  @Override
  public void resetSiliconLabsDefaultValues() {
  }

  /**
   * The field getters return fixed strings and ignore the device argument; the matching setters
   * discard their values, so nothing written through them is ever read back.
   */
  @Override
  public String getVID(Device device) throws Exception {
    return "FFFF";
  }

  @Override
  public void setVID(Device device, String value) throws Exception {
  }

  @Override
  public String getPID(Device device) {
    return "FFFF";
  }

  @Override
  public void setPID(Device device, String value) {
  }

  @Override
  public String getSerial(Device device) {
    return "0001";
  }

  @Override
  public void setSerial(Device device, String value) {
  }

  @Override
  public String getReleaseVersion(Device device) {
    return "0100";
  }

  @Override
  public void setReleaseVersion(Device device, String value) {
  }

  @Override
  public String getProduct(Device device) {
    return "CPTEST";
  }

  @Override
  public void setProduct(Device device, String value) {
  }

  @Override
  public String getPowerMode(Device device) {
    return "00";
  }

  @Override
  public void setPowerMode(Device device, String value) {
  }

  @Override
  public String getPower(Device device) {
    return "32";
  }

  @Override
  public void setPower(Device device, String value) {
  }

  @Override
  public String getManufacturer(Device device) {
    return "Silicon Labs Test Man";
  }

  @Override
  public void setManufacturer(Device device, String value) {
  }

  @Override
  public String getFlushBuffers(Device device) {
    return "0000";
  }

  @Override
  public void setFlushBuffers(Device device, String value) {
  }

  /**
   * Interface strings, device mode, baud config, lock value and transfer priority all return null
   * here.
   */
  @Override
  public String getInterfaceString(Device device, int interfaceNumber)
      throws Exception {
    return null;
  }

  @Override
  public void setInterfaceString(Device device, int interfaceNumber,
      String value) throws Exception {
  }

  @Override
  protected Property[] createBaudConfigs() {
    return null;
  }

  @Override
  public String getDeviceMode(Device device) throws Exception {
    return null;
  }

  @Override
  public void setDeviceMode(Device device, String value) throws Exception {
  }

  @Override
  public String getDeviceString() {
    // Because equality compares this string, DeviceDetector would treat any two DeviceTest
    // instances as the same connected device.
    return "DEVSTR";
  }

  @Override
  public void setBaudConfig(Device deviceObj, CP210xBaudConfig writeConfig)
      throws Exception {
  }

  @Override
  public CP210xBaudConfig getBaudConfig(Device deviceObj) throws Exception {
    return null;
  }

  @Override
  public String getLockValue(Device device) throws Exception {
    return null;
  }

  @Override
  public void setLockValue(Device device, String value) throws Exception {
  }

  @Override
  public String getTransferPriority(Device device) throws Exception {
    return null;
  }

  @Override
  public void setTransferPriority(Device device, String value) throws Exception {
  }
}
