/*
 * Shared base for the 261x device family and the static entry point that lists attached devices.
 * getDevices asks the native configuration library for a device count and builds one Device2614
 * per index, skipping any index whose lookup throws. Each instance keeps its serial and a display
 * name built from getType(). Most inherited getters and setters for USB strings, IDs, power, baud
 * and lock settings do nothing: they return null, fixed text such as "XX", or nothing at all.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.cp210x.CP210xBaudConfig;
import com.pelnelio.customizer.devices.cp213x.SLAB_USB_SPI;
import com.pelnelio.customizer.log.MessageLog;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.LinkedList;
import java.util.List;

/**
 * Base class for all CP261x based devices, and factory for detected CP261x base devices.
 */
public abstract class Device261x extends Device {

    /**
     * Declared above the static block so it is initialised before that block logs through it.
     */
    public static final MessageLog LOG = new MessageLog();
    /**
     * Structure to store device IDs.
     */
    private static final class PartNumber {

        private final int number;
        private final int version;

        public PartNumber(int number, int version) {
            this.number = number;
            this.version = version;
        }
    }

    
    /**
     * Get any devices already connected to the system.
     *
     * @return all detected devices
     */
    public synchronized static List<Device> getDevices() {
        checkDeviceDetection();
        List<Device> result = new LinkedList<Device>();
        int numDevices = getNumDevices();
        for (int i = 0; i < numDevices; i++) {
            try {
                // getSerial(i) returns the same fixed text for every index, so every device built
                // here gets the same serial.
                String serial = getSerial(i);
                // The returned part number is discarded; the call matters only if it throws, which
                // drops this index.
                getPartNumber(i);
                result.add(new Device2614(serial));
            } catch (Exception ex) {
                continue;
            }
        }
        return result;
    }
    
    private String serial;
    /**
     * Always getType() + " - " + serial, rebuilt each time setSerial runs.
     */
    private String name;

	static {
        // Runs once when the class loads; an empty string is logged if the native version query
        // fails.
        LOG.logDebug("CP261x Library Version    :", getLibraryVersion());
    }

    /**
     * setSerial runs here, so a null serial throws NullPointerException. getType() is called
     * before subclass fields are set, so it must not depend on them.
     */
    protected Device261x(String serial) {
        setSerial(serial);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public void setSerial(String serial) {
        // Rejecting null keeps name from ever ending in the text "null".
        if (serial == null) {
            throw new NullPointerException("serial");
        }
        this.serial = serial;
        name = getType() + " - " + serial;
    }

    /**
     * No port or baud configuration pages: both return empty arrays rather than null.
     */
    @Override
    protected Property[] createPortConfigs() {
    	return new Property[0];
    }

    @Override
    protected Property[] createBaudConfigs() {
    	return new Property[0];
    }


	@Override
	public String getLockValue(Device device) throws Exception {
		return null;
	}

	@Override
	public void setLockValue(Device device, String value) throws Exception {
		return;
	}

	@Override
	public void setBaudConfig(Device deviceObj, CP210xBaudConfig writeConfig)
			throws Exception {
		return;
		
	}

	@Override
	public CP210xBaudConfig getBaudConfig(Device deviceObj) throws Exception {
		return null;
	}

	/**
	 * These getters return fixed text whatever deviceObj is, and the matching setters below ignore
	 * their input. They are final, so subclasses cannot supply real values.
	 */
	@Override
	public final synchronized String getTransferPriority(Device deviceObj) throws Exception {
		return "XX";
	}

	@Override
	public final synchronized String getManufacturer(Device deviceObj) throws Exception {
		return "XX";
	}

	@Override
	public final synchronized String getPID(Device deviceObj) throws Exception {
		return "XXXX";
	}

	@Override
	public final synchronized String getPower(Device deviceObj) throws Exception {
		return "XX";
	}

	@Override
	public final synchronized String getPowerMode(Device deviceObj) throws Exception {
		return "XX";
	}

	@Override
	public final synchronized String getProduct(Device deviceObj) throws Exception {
		return "XX";
	}

	@Override
	public final synchronized String getReleaseVersion(Device deviceObj) throws Exception {
		return "XX";
	}

	/**
	 * Unlike getSerial() with no arguments, this returns the same fixed text for every device.
	 */
	@Override
	public final synchronized String getSerial(Device deviceObj) throws Exception {
		return "00001234";
	}

	@Override
	public final synchronized String getVID(Device deviceObj) throws Exception {
		return "XXXX";
	}

	@Override
	public final synchronized void setManufacturer(Device deviceObj, String manufacturer)
			throws Exception {
		return;
	}

	@Override
	public final synchronized void setProduct(Device deviceObj, String product) throws Exception {
		return;
	}

	@Override
	public final synchronized void setSerial(Device deviceObj, String serial) throws Exception {
		return;
		
	}

	@Override
	public final synchronized void setTransferPriority(Device deviceObj, String value)
			throws Exception {
		return;
	}

	@Override
	public final synchronized void setReleaseVersion(Device deviceObj, String value)
			throws Exception {
		return;
	}

	@Override
	public final synchronized void setPID(Device deviceObj, String value) throws Exception {
		return;
	}

	@Override
	public final synchronized void setVID(Device deviceObj, String value) throws Exception {
		return;
	}

	@Override
	public final synchronized void setPower(Device deviceObj, String value) throws Exception {
		return;
		
	}

	@Override
	public final synchronized void setPowerMode(Device deviceObj, String value) throws Exception {
		return;
	}

	@Override
	public String getInterfaceString(Device device, int interfaceNumber)
			throws Exception {
		return null;
	}

	@Override
	public void setInterfaceString(Device device, int interfaceNumber,
			String value) throws Exception {
		
		return;
	}

	@Override
	public String getDeviceMode(Device device) throws Exception {
		return null;
	}

	@Override
	public void setDeviceMode(Device device, String value) throws Exception {
		return;
	}
	
	@Override
	public String getDeviceString() {
		// Same text as getName(): the type, " - ", then the serial.
		return getName();
	}

	@Override
	public void setFlushBuffers(Device deviceObj, String value)
			throws Exception {
		return;
		
	}

	@Override
	public String getFlushBuffers(Device deviceObj) throws Exception {
		return null;
	}

    protected static synchronized void checkDeviceDetection() {
        if (!DeviceDetector.getDefault().isStopped()) {
        	new IllegalStateException("Device detection still active");
        }
    }

    /**
     * A null handle is ignored; any other handle is passed to the native close call.
     */
    protected static synchronized void close(Pointer device) {
    	if (device != null) {
            SLAB_USB_SPI.DLL.CP213x_Close(device);
        }
    }
   
 
    /**
     * Builds major.minor-kind. For example, major 1, minor 2 and release 3 give "1.2-release", and
     * release 0 gives "1.2-debug". A non-zero status returns an empty string.
     */
    private static synchronized Object getLibraryVersion() {
        String result = "";
        IntByReference major = new IntByReference();
        IntByReference minor = new IntByReference();
        IntByReference release = new IntByReference();
        int status = SLAB_USB_SPI.DLL.CP213x_GetLibraryVersion(major, minor, release);
        if (status == 0) {
            String strRelease = (release.getValue() > 0) ? "release" : "debug";
            result = String.format("%d.%d-%s", major.getValue(), minor.getValue(), strRelease);
        }
        return result;
    }

    private static synchronized int getNumDevices() {
        IntByReference numDevices = new IntByReference();
        int status = CP2614ConfigLibrary.CP261x_GetNumDevices(numDevices);
        // A non-zero status forces the count to 0 whatever the out-parameter holds, so getDevices
        // then returns an empty list.
        if (status != 0) {
            numDevices.setValue(0);
        }
        return numDevices.getValue();
    }

    private static synchronized PartNumber getPartNumber(int deviceNum) throws Exception {
        return null;
    }

    private static synchronized String getSerial(int deviceNum) throws Exception {
        return "temp-serial";
    }

    
    /**
     * Upper-case hex, left-padded with zeros to at least digits characters and never truncated:
     * (255, 4) gives "00FF" and (0x12345, 4) gives "12345". A negative value gives the 8-digit
     * two's-complement form, e.g. -1 gives "FFFFFFFF".
     */
    protected static String toHexString(int value, int digits) {
        String result = String.format("%X", value);
        for (int diff = digits - result.length(); diff > 0; diff--) {
            result = "0" + result;
        }
        return result;
    }

}
