/*
 * Base for every supported device model: subclasses supply identity strings, per-field accessors
 * and three lists of Property objects (ids, port configs, baud configs), and this class drives
 * those lists as a whole. The lists are built lazily on first access and cached, so program,
 * verify, reset and visit all work on the same Property instances. program writes properties in a
 * fixed order that ends with the serial and the lock value, calling DeviceDetector stop before and
 * start after. verify reads the values back and adopts the programmed serial as the new default
 * when it matches. Ordering and hashing use the name, while equality uses the class plus the
 * device string.
 */
package com.pelnelio.customizer.devices;

import com.pelnelio.customizer.devices.cp210x.CP210xBaudConfig;
import com.pelnelio.customizer.log.MessageLog;

// ===========================================================================

public abstract class Device implements Comparable<Device> {

  // -------------------------------------------------------------------------
  // Members
  // -------------------------------------------------------------------------

  private boolean isOTP = false;
  /**
   * Set only through the protected setters below, which subclass constructors call; DeviceNone
   * turns all three off and DeviceTest turns ids on.
   */
  private boolean showConfigureIds;
  private boolean showConfigureBaudRate;
  private boolean showConfigurePins;

  /**
   * Caches filled by the matching getter from createIds, createPortConfigs or createBaudConfigs;
   * each stays null until its first access.
   */
  private Property[] ids;
  private Property[] portConfigs;
  private Property[] baudConfigs;

  /**
   * Value of the serial property captured by the last completed program call; verify compares the
   * device's serial against it.
   */
  private String programmedSerialNumber;

  /**
   * String length limits: the static one is shared by all instances, and the others can be changed
   * per subclass and passed to properties, as DeviceTest passes maxSerialStrlen to its
   * PropertySerial.
   */
  protected static int maxDeviceStrlen = 256;
  protected int maxManufacturerStrlen = 45;
  protected int maxProductStrlen = 126;
  protected int maxSerialStrlen = 63;
  protected int maxInterfaceStrlen = 0;

  // ------------------------------------------------------------------------

  /**
   * Constructor
   */
  public Device() {
  }

  // ------------------------------------------------------------------------
  // Public: Interface Methods
  // ------------------------------------------------------------------------

  public final int compareTo(Device device) {
    // DeviceDetector sorts the detected list with this ordering, and two devices with the same
    // name compare as 0 whatever their device strings.
    return this.getName().compareTo(device.getName());
  }

  // -------------------------------------------------------------------------

  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // The classes must match exactly, so instances of different subclasses are never equal, even
    // when their device strings match.
    if (getClass() != obj.getClass())
      return false;
    Device other = (Device) obj;
    // Null device strings count as equal, so any two DeviceNone instances are equal.
    if (this.getDeviceString() == null) {
      if (other.getDeviceString() != null)
        return false;
    } else if (!this.getDeviceString().equals(other.getDeviceString()))
      return false;
    return true;
  }

  // -------------------------------------------------------------------------

  /**
   * The returned array is never null but could be empty (see
   * DeviceNone#createIds()).
   */
  public final Property[] getIds() {
    // Built once and cached. The copy protects the cache array from callers, but its Property
    // elements are shared, so changes made to them are seen by program, verify and visit.
    if (ids == null) {
      ids = createIds();
    }
    Property[] result = new Property[ids.length];
    System.arraycopy(ids, 0, result, 0, result.length);
    return result;
  }

  // -------------------------------------------------------------------------

  /**
   * The returned array is never null but could be empty (see
   * DeviceNone#createPortConfigs()).
   */
  public final Property[] getPortConfigs() {
    if (portConfigs == null) {
      portConfigs = createPortConfigs();
    }
    Property[] result = new Property[portConfigs.length];
    System.arraycopy(portConfigs, 0, result, 0, result.length);
    return result;
  }

  // -------------------------------------------------------------------------

  /**
   * The returned array is never null but could be empty (see
   * DeviceNone#createBaudConfigs()).
   */
  public Property[] getBaudRates() {
    // Unlike the other two getters, this one is not final, so a subclass may replace how baud
    // properties are obtained.
    if (baudConfigs == null) {
      baudConfigs = createBaudConfigs();
    }
    Property[] result = new Property[baudConfigs.length];
    System.arraycopy(baudConfigs, 0, result, 0, result.length);
    return result;
  }

  // -------------------------------------------------------------------------
  
  public abstract String getName();

  /**
   * Device.equals compares this string, so it is the identity DeviceDetector uses to tell whether
   * a device is still connected between detection passes.
   */
  public abstract String getDeviceString();
  
  public abstract String getSerial();
  
  public abstract void setSerial(String serial);

  /**
   * These per-field accessors take a device argument and may throw any exception; DeviceNone and
   * DeviceTest ignore the argument.
   */
  public abstract String getVID(Device device) throws Exception;

  public abstract void setVID(Device device, String value) throws Exception;

  public abstract String getPID(Device device) throws Exception;

  public abstract void setPID(Device device, String value) throws Exception;

  public abstract String getSerial(Device device) throws Exception;

  public abstract void setSerial(Device device, String value) throws Exception;

  public abstract String getReleaseVersion(Device device) throws Exception;

  public abstract void setReleaseVersion(Device device, String value)
      throws Exception;

  public abstract String getProduct(Device device) throws Exception;

  public abstract void setProduct(Device device, String value) throws Exception;

  public abstract String getPowerMode(Device device) throws Exception;
  
  public abstract void setPowerMode(Device device, String value) throws Exception;

  public abstract String getPower(Device device) throws Exception;

  public abstract void setPower(Device device, String value) throws Exception;

  public abstract void setBaudConfig(Device deviceObj, CP210xBaudConfig writeConfig) throws Exception;

  public abstract CP210xBaudConfig getBaudConfig(Device deviceObj) throws Exception;

  public abstract String getManufacturer(Device device) throws Exception;

  public abstract void setManufacturer(Device device, String value) throws Exception;

  public abstract String getInterfaceString(Device device, int interfaceNumber) throws Exception;

  public abstract void setInterfaceString(Device device, int interfaceNumber, String value) throws Exception;

  public abstract String getFlushBuffers(Device device) throws Exception;
  
  public abstract void setFlushBuffers(Device device, String value) throws Exception;

  public abstract String getDeviceMode(Device device) throws Exception;

  public abstract void setDeviceMode(Device device, String value) throws Exception;

  public abstract String getTransferPriority(Device device) throws Exception;

  public abstract void setTransferPriority(Device device, String value) throws Exception;
  
  public abstract String getLockValue(Device device) throws Exception;

  public abstract void setLockValue(Device device, String value) throws Exception;

  public abstract String getType();

  // -------------------------------------------------------------------------

  @Override
  public final int hashCode() {
    return getName().hashCode();
  }

  // -------------------------------------------------------------------------

  public final boolean isOTP() {
    return isOTP;
  }

  public final boolean isShowConfigureBaudRate() {
    return showConfigureBaudRate;
  }

  public final boolean isShowConfigureIds() {
    return showConfigureIds;
  }

  public final boolean isShowConfigurePins() {
    return showConfigurePins;
  }

  // -------------------------------------------------------------------------

  /**
   * Program this device.
   */
  public void program() {
    // The finally block calls DeviceDetector.start whether or not programming fails. start runs a
    // detection pass that can fire devicesChanged and auto-save or auto-load settings for devices
    // that were removed or added.
    DeviceDetector.getDefault().stop();
    try {
      MessageLog log = new MessageLog();
      log.logInfo("Device programming started...");

      Property pSerial = null;
      Property pLockValue = null;

      // Program all ids except serial number and lock value.
      for (Property pId : getIds()) {
        // The serial and the lock value are held back for the end; if several ids are serial, only
        // the last one found is kept.
        if (pId.isSerial()) {
          pSerial = pId;
        } else if (pId.isLockValue()) {
          pLockValue = pId;
        } else {
          pId.program();
        }
      }

      // Program all ports.
      for (Property port : getPortConfigs()) {
        port.program();
      }

      // Program all baud rates.
      for (Property baudConfig : getBaudRates()) {
        baudConfig.program();
      }

      // Program the serial number after all other properties, followed only
      // by the lock value.
      if (pSerial == null)
        throw new NullPointerException("pSerial");
      // Reached only when a serial property exists. The serial is written after all ids, ports and
      // baud rates, and the lock value, if any, comes after it.
      pSerial.program();
      // Kept so that a later verify can tell whether the device reports the serial just written.
      programmedSerialNumber = pSerial.getValue();
      if (pLockValue != null) {
        pLockValue.program();
      }

      log.logInfo("Device programming completed.");
      log.dispose();
    } finally {
      DeviceDetector.getDefault().start();
    }
  }

  // ------------------------------------------------------------------------

  /**
   * Verify whether this device's properties are at their expected values.
   */
  public void verify() {
    // Unlike program, this does not call DeviceDetector.stop, but it still calls start in its
    // finally block, so every verify ends with a detection pass.
    try {
      MessageLog log = new MessageLog();
      log.logInfo("Device verification started...");

      // Only properties whose needsVerification is true are checked; the serial is set aside
      // whether or not it needs verification.
      Property pSerial = null;
      // Verify all ids except serial number.
      for (Property pId : getIds()) {
        if (pId.isSerial()) {
          pSerial = pId;
        } else if (pId.needsVerification()) {
          pId.verify();
        }
      }
      // Verify all baud rates.
      for (Property bauds : getBaudRates()) {
        if (bauds.needsVerification()) {
          bauds.verify();
        }
      }

      // Verify all ports.
      for (Property port : getPortConfigs()) {
        if (port.needsVerification()) {
          port.verify();
        }
      }

      // Handle the serial number last: accept the programmed value as the new
      // default if it matches.
      if (pSerial != null && pSerial.needsVerification()) {
        // If program wrote 0042 and the device reports 0042, then 0042 becomes the property's
        // default.
        if (programmedSerialNumber.equals(pSerial.getValue())) {
          pSerial.setDefaultValue(programmedSerialNumber);
        }
      }

      log.logInfo("Device verification completed.");
      log.dispose();
    } finally {
      DeviceDetector.getDefault().start();
    }
  }

  // -------------------------------------------------------------------------

  /**
   * Resets the device.
   * 
   * @throws Exception
   */
  public abstract void resetDevice() throws Exception;

  // -------------------------------------------------------------------------

  /**
   * Resets all id, baud rate and port properties of this device.
   */
  public final void resetValues() {
    // Resets each cached property in the order ids, baud rates, ports, building the lists first if
    // needed.
    for (Property prop : getIds()) {
      prop.reset();
    }
    for (Property prop : getBaudRates()) {
      prop.reset();
    }
    for (Property prop : getPortConfigs()) {
      prop.reset();
    }
  }

  // -------------------------------------------------------------------------

  /**
   * Reset device to Silicon Labs default values.
   */
  public abstract void resetSiliconLabsDefaultValues();

  // -------------------------------------------------------------------------

  public final void setOTP(boolean isOTP) {
    this.isOTP = isOTP;
  }

  // -------------------------------------------------------------------------

  @Override
  public final String toString() {
    return getName();
  }

  // -------------------------------------------------------------------------

  public final void visit(IDeviceVisitor visitor) {
    // A visitor sees enter, then each id, baud rate and port property in that order, then leave;
    // each property decides how it visits itself.
    visitor.enter(this);
    for (Property prop : getIds()) {
      prop.visit(visitor);
    }
    for (Property prop : getBaudRates()) {
      prop.visit(visitor);
    }
    for (Property prop : getPortConfigs()) {
      prop.visit(visitor);
    }
    visitor.leave(this);
  }

  // ------------------------------------------------------------------------
  // Protected: Interface Methods
  // ------------------------------------------------------------------------

  // -------------------------------------------------------------------------

  protected abstract Property[] createIds();

  /**
   * Factories behind the lazy getters, called on first access; an empty array is a valid result,
   * as DeviceNone shows.
   */
  protected abstract Property[] createPortConfigs();

  protected abstract Property[] createBaudConfigs();

  // ------------------------------------------------------------------------
  // Protected: Getter & Setter
  // ------------------------------------------------------------------------

  protected final void setShowConfigureBaudRate(boolean showConfigureBaudRate) {
    this.showConfigureBaudRate = showConfigureBaudRate;
  }

  // -------------------------------------------------------------------------

  protected final void setShowConfigureIds(boolean showConfigureIds) {
    this.showConfigureIds = showConfigureIds;
  }

  // -------------------------------------------------------------------------

  protected final void setShowConfigurePins(boolean showConfigurePins) {
    this.showConfigurePins = showConfigurePins;
  }
}
