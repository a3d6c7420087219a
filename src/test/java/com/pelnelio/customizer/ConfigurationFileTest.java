/*
 * Drives the main window through Save and Load Configuration, the retain preference and Exit. It
 * checks the values that land on devices and in the auto-saved .prefs files of the configuration
 * area. Each test picks its devices with StandIns.connect and sets up the file dialog's answer
 * before the menu call that opens the dialog. restore puts the retain preference and the device
 * set back after each test.
 */
package com.pelnelio.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyGroup;
import com.pelnelio.customizer.preferences.PreferenceConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.junit.After;
import org.junit.Test;

/** Save and Load Configuration, retained settings, auto-save on Exit. */
public class ConfigurationFileTest {

	@After
	public void restore() {
		PreferenceConstants.getStore().setToDefault(PreferenceConstants.PREF_RETAIN_DEVICE_CONFIG);
		StandIns.connect(null, null, null);
	}

	@Test
	public void savedConfigurationLoadsIntoAnotherDeviceOfItsTypeOnly() throws Exception {
		File file = new File(Files.createTempDirectory("save").toFile(), "cp2102.txt");
		StandIns.connect("2102=S1,2102=S2,2105=S3", "", null);
		Ui.run(ui -> {
			ui.select("CP2102 - S1");
			ProgramTest.property(ui.device(), "VID (hex)").setValue("1234");
			ProgramTest.property(ui.device(), "Product Description").setValue("Saved product");
			ui.answerFileDialog(file.getPath());
			ui.menu("&File", "&Save Configuration");

			ui.select("CP2102 - S2");
			ui.answerFileDialog(file.getPath());
			ui.menu("&File", "&Load Configuration");
			// The loaded value counts as a change: the value is 1234 while the default stays the
			// device's own 10C4.
			assertEquals("1234", ProgramTest.property(ui.device(), "VID (hex)").getValue());
			assertEquals("10C4", ProgramTest.property(ui.device(), "VID (hex)").getDefaultValue());
			assertEquals("Saved product", ProgramTest.property(ui.device(), "Product Description").getValue());

			ui.select("CP2105 - S3");
			// Drops earlier log lines, so the first line taken afterwards is the outcome of this
			// load.
			Equinox.takeLog();
			ui.answerFileDialog(file.getPath());
			ui.menu("&File", "&Load Configuration");
			// The failed load leaves the CP2105's VID at its device value.
			assertEquals("10C4", ProgramTest.property(ui.device(), "VID (hex)").getValue());
			List<String> log = Equinox.takeLog();
			assertTrue(log.toString(), log.get(0).startsWith(
					"1 Load FAILED - Device type (CP2102) does not match current device (CP2105)"));
		});
	}

	@Test
	public void cp2108InterfacesKeepTheirOwnValuesThroughSaveAndLoad() throws Exception {
		File file = new File(Files.createTempDirectory("save").toFile(), "cp2108.txt");
		StandIns.connect("2108=S4,2108=S5", "", null);
		Ui.run(ui -> {
			ui.select("CP2108 - S4");
			for (int i = 0; i < 4; i++) {
				// TX is on for interfaces 0 and 2 and RX only for interface 3, so no two
				// interfaces hold the same pair, and values moved to another interface would fail
				// the checks below.
				interfaceProperty(ui.device(), i, "TX LED Auto Mode").setValue(i % 2 == 0 ? "1" : "0");
				interfaceProperty(ui.device(), i, "RX LED Auto Mode").setValue(i == 3 ? "1" : "0");
			}
			ui.answerFileDialog(file.getPath());
			ui.menu("&File", "&Save Configuration");

			ui.select("CP2108 - S5");
			ui.answerFileDialog(file.getPath());
			ui.menu("&File", "&Load Configuration");
			for (int i = 0; i < 4; i++) {
				assertEquals("interface " + i, i % 2 == 0 ? "1" : "0",
						interfaceProperty(ui.device(), i, "TX LED Auto Mode").getValue());
				assertEquals("interface " + i, i == 3 ? "1" : "0",
						interfaceProperty(ui.device(), i, "RX LED Auto Mode").getValue());
			}
		});
	}

	/**
	 * Finds the named member of the group property "Interface n"; an unknown name fails the test
	 * with an AssertionError that carries that name.
	 */
	static Property interfaceProperty(Device device, int number, String name) {
		PropertyGroup group = (PropertyGroup) ProgramTest.property(device, "Interface " + number);
		for (Property property : group.getChildren()) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void retainedSettingsAreSavedOnDisconnectAndLoadedIntoTheNextDeviceOfTheType() throws Exception {
		IPersistentPreferenceStore store = PreferenceConstants.getStore();
		store.setValue(PreferenceConstants.PREF_RETAIN_DEVICE_CONFIG, true);
		File saved = new File(Equinox.configurationArea(), "CP2109.prefs");
		// Deleted first so that the exists check below proves this run wrote the file.
		saved.delete();
		StandIns.connect("2109=R1", "", null);
		Ui.run(ui -> {
			ui.select("CP2109 - R1");
			ProgramTest.property(ui.device(), "PID (hex)").setValue("BEEF");

			// Replacing R1 with R2 makes the program see R1 disconnect, which with retain on must
			// write CP2109.prefs.
			StandIns.detect("2109=R2", "");
			assertTrue(saved.exists());
			ui.flush();
			ui.select("CP2109 - R2");
			Property pid = ProgramTest.property(ui.device(), "PID (hex)");
			assertEquals("BEEF", pid.getValue());
			// EA60 stays the default, so BEEF came from the retained file and not from the device.
			assertEquals("EA60", pid.getDefaultValue());
		});
	}

	@Test
	public void exitAutoSavesTheSelectedDeviceWithRetainOn() throws Exception {
		PreferenceConstants.getStore().setValue(PreferenceConstants.PREF_RETAIN_DEVICE_CONFIG, true);
		File saved = new File(Equinox.configurationArea(), "CP2101.prefs");
		saved.delete();
		StandIns.connect("2101=E1", "", null);
		Ui.run(ui -> {
			ui.select("CP2101 - E1");
			ProgramTest.property(ui.device(), "PID (hex)").setValue("CAFE");
			ui.menu("&File", "E&xit");
		});
		// Read after Ui.run returns, because Exit closes the window and the file is written on the
		// way out; the PID is stored under the key PropertyPID.
		Properties props = new Properties();
		props.load(Files.newBufferedReader(saved.toPath()));
		assertEquals("CP2101", props.getProperty("device"));
		assertEquals("CAFE", props.getProperty("PropertyPID"));
	}
}
