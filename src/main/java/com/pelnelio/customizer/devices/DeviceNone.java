/*
 * Placeholder device that DeviceDetector adds when a detection pass finds no hardware, so viewers
 * always have one entry to show. It has no properties and hides every configuration section. Its
 * accessors do nothing or return null or empty strings, so program, verify, reset and visit have
 * nothing to iterate over. SaveAction, AutoSaveOnExit and DeviceDetector's save and log paths
 * check for this class and skip it.
 */
package com.pelnelio.customizer.devices;

import com.pelnelio.customizer.devices.cp210x.CP210xBaudConfig;

// ===========================================================================

public final class DeviceNone extends Device {

  // ------------------------------------------------------------------------

  private final String name;

  // ------------------------------------------------------------------------

  public DeviceNone() {
    // Default label used when no device is connected.
    this("No devices");
  }

  public DeviceNone(String name) {
    super();
    // The name must be non-null because getName feeds compareTo, hashCode and toString, which
    // would otherwise throw.
    if (name == null)
      throw new NullPointerException("name");
    this.name = name;
    // Turns every flag off, so isOTP, isShowConfigureIds, isShowConfigureBaudRate and
    // isShowConfigurePins all report false.
    setOTP(false);
    setShowConfigureIds(false);
    setShowConfigureBaudRate(false);
    setShowConfigurePins(false);
  }

  // ------------------------------------------------------------------------

  public String getName() {
    return name;
  }

  public String getSerial() {
    return "";
  }

  public String getType() {
    return "";
  }

  /**
   * These return empty arrays rather than null, so Device's cached getters return empty copies and
   * every loop over them does nothing.
   */
  @Override
  protected Property[] createIds() {
    return new Property[0];
  }

  @Override
  protected Property[] createPortConfigs() {
    return new Property[0];
  }

  @Override
  protected Property[] createBaudConfigs() {
    return new Property[0];
  }

  /**
   * There is no hardware to reset, so this returns without error.
   */
  @Override
  public void resetDevice() throws Exception {
  }

  @Override
  public void setSerial(String serial) {
  }

  @Override
  public void resetSiliconLabsDefaultValues() {
  }

  @Override
  public String getVID(Device device) throws Exception {
    return "";
  }

  @Override
  public void setVID(Device device, String value) throws Exception {
  }

  /**
   * The field accessors return null, except getVID, which returns an empty string like getSerial
   * and getType.
   */
  @Override
  public String getPID(Device device) {
    return null;
  }

  @Override
  public void setPID(Device device, String value) {
  }

  @Override
  public String getSerial(Device device) {
    return null;
  }

  @Override
  public void setSerial(Device device, String value) {
  }

  @Override
  public String getReleaseVersion(Device device) {
    return null;
  }

  @Override
  public void setReleaseVersion(Device device, String value) {
  }

  @Override
  public String getProduct(Device device) {
    return null;
  }

  @Override
  public void setProduct(Device device, String value) {
  }

  @Override
  public String getPowerMode(Device device) {
    return null;
  }

  @Override
  public void setPowerMode(Device device, String value) {
  }

  @Override
  public String getPower(Device device) {
    return null;
  }

  @Override
  public void setPower(Device device, String value) {
  }

  @Override
  public String getManufacturer(Device device) {
    return null;
  }

  @Override
  public void setManufacturer(Device device, String value) {
  }

  @Override
  public String getFlushBuffers(Device device) {
    return null;
  }

  @Override
  public void setFlushBuffers(Device device, String value) {
  }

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
  public String getDeviceMode(Device device) {
    return null;
  }

  @Override
  public void setDeviceMode(Device device, String value) {
  }

  /**
   * A null device string makes every DeviceNone equal to every other one under Device.equals, so
   * two passes in a row that find nothing compare their lists as unchanged and fire no update.
   */
  @Override
  public String getDeviceString() {
    return null;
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
