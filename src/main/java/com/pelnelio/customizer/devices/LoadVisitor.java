/*
 * Restores saved property values from a Java properties file. load reads the file and rejects it
 * unless its version entry equals SAVE_VERSION and its device entry equals the device's type. It
 * then walks the device with a LoadVisitor. IOVisitor builds each property's key from its group
 * path, and accept applies the stored value when there is one.
 */
package com.pelnelio.customizer.devices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public final class LoadVisitor extends IOVisitor {

	public static final void load(File file, Device device) throws Exception {
		Properties props = loadProperties(file);
		// Both checks run before the walk, so a file of the wrong version or device changes no
		// property.
		checkVersion(props);
		checkDevice(props, device);
		LoadVisitor visitor = new LoadVisitor(props);
		device.visit(visitor);
	}

	/**
	 * @param props
	 * @throws IOException
	 */
	private static void checkDevice(Properties props, Device device) throws IOException {
		String deviceType = props.getProperty(KEY_DEVICE);

		if (deviceType == null) {
			throw new IOException("Unknown device");
		} else if (!deviceType.equals(device.getType())) {
			throw new IOException(String.format("Device type (%s) does not match current device (%s)", deviceType, device.getType()));
		}
	}

	/**
	 * @param props
	 * @throws IOException
	 */
	private static void checkVersion(Properties props) throws IOException {
		String version = props.getProperty(KEY_VERSION);
		if (version == null) {
			throw new IOException("Unknown file version");
		} else if (!SAVE_VERSION.equals(version)) {
			throw new IOException(String.format("Unsupported file version (%s)", version));
		}
	}

	private static Properties loadProperties(File file) throws FileNotFoundException, IOException {
		Properties props = new Properties();
		// Closing in finally releases the file even when parsing throws.
		FileReader reader = new FileReader(file);
		try {
			props.load(reader);
		} finally {
			reader.close();
		}
		return props;
	}

	private final Properties props;

	LoadVisitor(Properties props) {
		if (props == null) {
			throw new NullPointerException("props");
		}
		this.props = props;
	}

	@Override
	protected void accept(Property property, String key) {
		// A key missing from the file leaves that property as it is.
		String value = this.props.getProperty(key);
		// setValue trims the text and, for properties with items, parses it as an item index. A
		// stored value that is not a valid index throws, and the exception propagates out of load.
		if ((value != null) && !value.equals(property.getValue())) {
			property.setValue(value);
		}
	}
}
