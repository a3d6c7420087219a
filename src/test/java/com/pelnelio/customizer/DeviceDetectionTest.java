/*
 * Checks the device list against the devices StandIns reports, and the connect and disconnect
 * lines that Refresh logs at level 3. It also checks each device's configuration sections and the
 * accordion that shows them. The all helper flattens a device's properties, group members
 * included, and is shared with the other tests.
 */
package com.pelnelio.customizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyGroup;
import com.pelnelio.customizer.ui.Accordeon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

/** Detecting devices, Refresh, and showing a device's configuration. */
public class DeviceDetectionTest {
	/**
	 * Names expected when StandIns.connect gets three nulls; the HID parts also show their
	 * version.
	 */
	private static final String[] ALL = { "CP2101 - 0001", "CP2102 - 0002", "CP2103 - 0003", "CP2104 - 0004",
			"CP2105 - 0005", "CP2108 - 0006", "CP2109 - 0007", "CP2110 - HID0001", "CP2114 - HID0002 (ver=0x07)",
			"CP2114 - HID0003 (ver=0x08)" };

	@Test
	public void listsEveryDeviceAndRefreshLogsConnectsAndDisconnects() throws Exception {
		StandIns.connect(null, null, null);
		Ui.run(ui -> {
			assertArrayEquals(ALL, ui.deviceList());
			Equinox.takeLog();

			// Entries without a name come back with the same serials as in ALL, and the empty
			// second list drops the CP2110 and both CP2114 devices.
			StandIns.connect("2101,2102,2103,2104,2105,2108,2109,2102=EXTRA", "", null);
			Ui.press(ui.shell, "&Refresh");
			ui.flush();
			assertArrayEquals(new String[] { "CP2101 - 0001", "CP2102 - 0002", "CP2102 - EXTRA", "CP2103 - 0003",
					"CP2104 - 0004", "CP2105 - 0005", "CP2108 - 0006", "CP2109 - 0007" }, ui.deviceList());
			List<String> log = Equinox.takeLog();
			assertTrue(log.toString(), log.contains("3 Device connected: CP2102 - EXTRA"));
			assertTrue(log.toString(), log.contains("3 Device disconnected: CP2110 - HID0001"));

			StandIns.connect("", "", null);
			Ui.press(ui.shell, "&Refresh");
			ui.flush();
			// With nothing connected, the list shows the single entry No devices.
			assertArrayEquals(new String[] { "No devices" }, ui.deviceList());
			assertTrue(Equinox.takeLog().contains("3 Device disconnected: CP2102 - EXTRA"));
		});
		// Put back by hand, as this class has no @After.
		StandIns.connect(null, null, null);
	}

	@Test
	public void selectingEachDeviceShowsItsConfigurationReadFromTheDevice() throws Exception {
		StandIns.connect(null, null, null);
		Ui.run(ui -> {
			Equinox.takeLog();
			for (String name : ALL) {
				ui.select(name);
				Device device = ui.device();
				assertEquals(name, device.getName());
				// The first viewer must be a table with one row per id property; a tree gives -1
				// and fails the check.
				assertEquals(name, device.getIds().length, ui.viewer(0).getControl() instanceof org.eclipse.swt.widgets.Table
						? ((org.eclipse.swt.widgets.Table) ui.viewer(0).getControl()).getItemCount() : -1);
				// Section 1 shows only for devices with baud rates, and section 2 only for devices
				// with port configurations.
				assertEquals(name, device.getBaudRates().length > 0, visibleSection(ui, 1));
				assertEquals(name, device.getPortConfigs().length > 0, visibleSection(ui, 2));
				assertEquals(name, "10C4", device.getIds()[0].getValue());
				for (Property property : all(device)) {
					assertFalse(name + " " + property.getName(), property.isError() || property.isChanged());
				}
			}
			List<String> errors = new ArrayList<>();
			for (String line : Equinox.takeLog()) {
				// Level 1 lines are the errors, and reading any of the devices must log none.
				if (line.startsWith("1 ")) {
					errors.add(line);
				}
			}
			assertEquals(List.of(), errors);
		});
	}

	@Test
	public void accordionOpensOneSectionAtATime() throws Exception {
		StandIns.connect(null, null, null);
		Ui.run(ui -> {
			ui.select("CP2103 - 0003");
			// The children alternate header and body, so index 4 is the third header.
			Control[] sections = ui.find(Accordeon.class).get(0).getChildren();
			sections[4].notifyListeners(SWT.MouseDown, new Event());
			// open reports each body's exclude flag, so true means closed: clicking the third
			// header leaves only it open, and clicking the first header then opens the first and
			// closes the third.
			assertEquals(List.of(true, true, false), open(sections));
			sections[0].notifyListeners(SWT.MouseDown, new Event());
			assertEquals(List.of(false, true, true), open(sections));
		});
	}

	private static List<Boolean> open(Control[] sections) {
		List<Boolean> result = new ArrayList<>();
		// Odd indexes hold the bodies.
		for (int i = 1; i < sections.length; i += 2) {
			result.add(((GridData) sections[i].getLayoutData()).exclude);
		}
		return result;
	}

	private static boolean visibleSection(Ui ui, int index) {
		// Index index*2 is the header of section index.
		return ui.find(Accordeon.class).get(0).getChildren()[index * 2].getVisible();
	}

	/** Every property of the device, group members included. */
	static List<Property> all(Device device) {
		List<Property> result = new ArrayList<>();
		List<Property> todo = new ArrayList<>(Arrays.asList(device.getIds()));
		todo.addAll(Arrays.asList(device.getBaudRates()));
		todo.addAll(Arrays.asList(device.getPortConfigs()));
		// Works breadth-first: each property is taken from the front and a group's children go to
		// the back, so the top-level ids, baud rates and port configs come first, then the group
		// members.
		while (!todo.isEmpty()) {
			Property property = todo.remove(0);
			result.add(property);
			if (property instanceof PropertyGroup) {
				todo.addAll(Arrays.asList(((PropertyGroup) property).getChildren()));
			}
		}
		return result;
	}
}
