package com.pelnelio.customizer.devices;

import com.pelnelio.customizer.FileUtils;
import com.pelnelio.customizer.devices.cp210x.Device210x;
import com.pelnelio.customizer.devices.cp211x.Device211x;
import com.pelnelio.customizer.devices.cp213x.Device213x;
import com.pelnelio.customizer.log.MessageLog;
import com.pelnelio.customizer.preferences.PreferenceConstants;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

// ===========================================================================

/**
 * This class serves as singleton and is responsible for detecting supported
 * devices and notifying registered listeners when available devices change.
 */
public final class DeviceDetector {

  // ------------------------------------------------------------------------
  // Constants
  // ------------------------------------------------------------------------

  private static final int DELAY_MS = 1000;

  /**
   * Created eagerly when the class loads. getDefault never returns null.
   */
  private static final DeviceDetector INSTANCE = new DeviceDetector();

  // ------------------------------------------------------------------------
  // Singleton
  // ------------------------------------------------------------------------

  // ------------------------------------------------------------------------

  /**
   * Return an instance of this class.
   * 
   * @return An instance of this class. Never null.
   */
  public static DeviceDetector getDefault() {
    return INSTANCE;
  }

  // ------------------------------------------------------------------------
  // Members
  // ------------------------------------------------------------------------

  private final Set<IDeviceListener> listeners = new HashSet<IDeviceListener>();
  private List<Device> devices = new LinkedList<Device>();

  private Device selectedDevice = null;
  /**
   * Set while a device resets. detect keeps the current list until the selected device reappears.
   */
  boolean waitForDeviceReset = false;

  private Thread thread;
  /**
   * Also set and read inside synchronized methods. start leaves it true after its pass.
   */
  private volatile boolean pause;

  // ------------------------------------------------------------------------
  // Non-Static
  // ------------------------------------------------------------------------

  // ------------------------------------------------------------------------

  /**
   * Constructor
   */
  private DeviceDetector() {
  }

  // ------------------------------------------------------------------------
  // Public: Getter & Setter
  // ------------------------------------------------------------------------

  /**
   * Register the given listener.
   * 
   * @param listener
   *          Is allowed to be null.
   */
  public synchronized void addListener(IDeviceListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  // ------------------------------------------------------------------------

  public synchronized Device[] getDevices() {
    return devices.toArray(new Device[devices.size()]);
  }

  // -------------------------------------------------------------------------

  /**
   * Indicate whether or not the detection process is paused.
   * 
   * @return true if detection is paused, false otherwise.
   */
  public synchronized boolean isStopped() {
    return pause;
  }

  // ------------------------------------------------------------------------

  public synchronized void removeListener(IDeviceListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  // -------------------------------------------------------------------------

  /**
   * Persist this device's current settings (using an auto-generated filename.)
   */
  public synchronized void saveSettings(Device device) {
    // Auto-save needs the retain preference. Null and DeviceNone never reach getFile.
    if (isRetain() && device != null && !(device instanceof DeviceNone)) {
      try {
        final File file = getFile(device);
        // A missing file is created. An existing file that cannot be written is skipped without
        // logging.
        if (!file.exists() || file.canWrite()) {
          MessageLog.debug("Auto-save to:", file);
          SaveVisitor.save(file, device);
        }
      } catch (Exception exc) {
        MessageLog.error("Could not save settings for "
            + device.getType(), exc);
      }
    }
  }

  // ------------------------------------------------------------------------

  public synchronized void start() {
    // One synchronous detection pass per call. pause ends up true, so isStopped reports true and
    // any other detect call returns early until the next start.
    // Devices that a pass builds, saves or loads call start again; that nested call returns at
    // once instead of detecting the same change over and over.
    if (thread != null) {
      return;
    }
    MessageLog.debug("DeviceDetector: DETECT");
    pause = false;
    thread = Thread.currentThread();
    try {
      detect();
    } finally {
      thread = null;
    }
    pause = true;
  }

  // ------------------------------------------------------------------------

  public synchronized void stop() {
  }

  // ------------------------------------------------------------------------
  // Private: Helper Methods
  // ------------------------------------------------------------------------

  // -------------------------------------------------------------------------

  /**
   * Execute the detection process in the current thread.
   */
  private synchronized void detect() {
    if (pause) {
      return;
    }

    List<Device> result = new LinkedList<Device>();

    // CP213x devices are only detected when not running on Mac OS X or a
    // Unix-like system.
    String osName = System.getProperty("os.name");
    // The os.name checks exclude Mac OS X and names containing "nix" or "nux". The "aix" test only
    // matches past the first character.
    if (!osName.equals("Mac OS X") && osName.indexOf("nix") < 0
        && osName.indexOf("nux") < 0 && osName.indexOf("aix") <= 0) {
      try {
        result.addAll(Device213x.getDevices());
      } catch (Exception exc) {
        // Assume no 213x devices are available; do not log an error.
      }
    }

    // CP210x devices are not detected on Mac OS X.
    if (!osName.equals("Mac OS X")) {
      // Unlike the 213x lookup, exceptions here propagate to the caller of start.
      result.addAll(Device210x.getDevices());
    }

    result.addAll(Device211x.getDevices());

    // Ensure that at least one (1) device is returned.
    if (result.isEmpty()) {
      result.add(new DeviceNone());
    }

    // Sorting by name makes the list comparison below independent of enumeration order.
    Collections.sort(result);

    if (waitForDeviceReset) {
      // contains uses Device.equals, so the selected device is matched by device string.
      if (!result.contains(selectedDevice)) {
        return; // don't update while waiting for reset
      }
      waitForDeviceReset = false; // we discovered our reset device
    }

    // Listeners fire only when the sorted list differs element by element from the previous one.
    if (!result.equals(devices)) {
      // Must run before devices is replaced, because updateLog diffs the old list against the new
      // one.
      updateLog(result);
      devices = result;
      fireDevicesChanged();
    }
  }

  // -------------------------------------------------------------------------

  private synchronized void fireDevicesChanged() {
    for (IDeviceListener listener : listeners) {
      try {
        listener.devicesChanged();
      } catch (Exception e) {
        // A failing listener must not keep the others from being notified.
        MessageLog.error("Exception in IDeviceListener", e);
      }
    }
  }

  // -------------------------------------------------------------------------

  private synchronized File getFile(Device device) throws Exception {
    File dir = FileUtils.getConfigLocation();
    // One file per device type. For example, type "CPTEST" maps to CPTEST.prefs.
    return new File(dir, device.getType() + ".prefs");
  }

  // -------------------------------------------------------------------------

  private synchronized boolean isRetain() {
    return PreferenceConstants.getStore().getBoolean(
        PreferenceConstants.PREF_RETAIN_DEVICE_CONFIG);
  }

  // -------------------------------------------------------------------------

  private synchronized void loadSettings(Device device) {
    if (isRetain()) {
      try {
        final File file = getFile(device);
        if (file.canRead()) {
          MessageLog.debug("Auto-load from:", file);
          LoadVisitor.load(file, device);
        }
      } catch (final Exception exc) {
        MessageLog.error("Could not load settings for "
            + device.getType(), exc);
      }
    }
  }

  // -------------------------------------------------------------------------

  private synchronized void updateLog(List<Device> result) {
    MessageLog log = new MessageLog();

    // Log all disconnected devices.
    for (Device device : devices) {
      if (!(device instanceof DeviceNone)) {
        if (!result.contains(device)) {
          log.logInfo("Device disconnected: " + device.getName());
          // A departing device's settings are saved before it leaves the list.
          saveSettings(device);
        }
      }
    }

    // Log all connected devices.
    for (Device device : result) {
      if (!(device instanceof DeviceNone)) {
        if (!devices.contains(device)) {
          log.logInfo("Device connected: " + device.getName());
          // Stored settings for this type are applied when a device appears.
          loadSettings(device);
        }
      }
    }

    log.dispose();
  }

  // --------------------------------------------------------------------------------------
  // Public: Getter & Setter
  // --------------------------------------------------------------------------------------

  public synchronized void setSelectedDevice(Device device) {
    selectedDevice = device;
  }

  public synchronized void startWaitForReset() {
    waitForDeviceReset = true;
  }

  public synchronized boolean isWaitingForReset() {
    return waitForDeviceReset;
  }

  public synchronized void cancelWaitForReset() {
    waitForDeviceReset = false;
  }

}
