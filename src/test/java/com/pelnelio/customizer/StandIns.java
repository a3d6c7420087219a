package com.pelnelio.customizer;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Chooses the devices that the native stand-ins present, through their environment variables,
 * which they read again on every enumeration.
 */
public final class StandIns {
	private interface C extends Library {
		int setenv(String name, String value, int overwrite);

		int unsetenv(String name);

		String getenv(String name);
	}

	private static final String[] NAMES = { "CP210X_STUB_DEVICES", "HIDUART_STUB_DEVICES", "USBSPI_STUB_DEVICES" };

	private static final C LIBC = Native.load("c", C.class);

	/** Sets the CP210x, HID-to-UART and USB-to-SPI device lists; null gives the default set. */
	public static void connect(String cp210x, String hidUart, String usbSpi) {
		set("CP210X_STUB_DEVICES", cp210x);
		set("HIDUART_STUB_DEVICES", hidUart);
		set("USBSPI_STUB_DEVICES", usbSpi);
	}

	/**
	 * Disconnects every device for one detection pass, so that a new main window, whose device
	 * list is filled when detection sees a change, is handed the devices connected now.
	 */
	public static void replug() {
		String[] current = new String[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			current[i] = LIBC.getenv(NAMES[i]);
		}
		connect("", "", "");
		DeviceDetector.getDefault().start();
		connect(current[0], current[1], current[2]);
	}

	/** Connects the given devices and runs one detection pass, as Refresh does. */
	public static Device[] detect(String cp210x, String hidUart) throws Exception {
		Equinox.start();
		connect(cp210x, hidUart, null);
		DeviceDetector.getDefault().start();
		return DeviceDetector.getDefault().getDevices();
	}

	/** The detected device with the given name. */
	public static Device device(String name) {
		for (Device device : DeviceDetector.getDefault().getDevices()) {
			if (device.getName().equals(name)) {
				return device;
			}
		}
		throw new AssertionError("no device " + name);
	}

	private static void set(String name, String value) {
		if (value == null) {
			LIBC.unsetenv(name);
		} else {
			LIBC.setenv(name, value, 1);
		}
	}

	private StandIns() {
	}
}
