/*
 * Runs CP2130 configuration through the main window, with os.name set to Windows for each test and
 * the real value put back afterwards. One test reads the device, changes a VID, a pin and the
 * transfer priority, and programs. It then reads a fresh device list to confirm the written
 * values. The other test checks that Restore Silicon Labs Defaults fills each row with its own
 * factory value.
 */
package com.pelnelio.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.cp213x.Device213x;

import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * CP2130 configuration. The program lists CP213x devices only off Linux, Unix and Mac, so these tests
 * run it as on Windows, with the USB-to-SPI stand-in.
 */
public class Cp2130Test {
	private String osName;

	@Before
	public void asOnWindows() throws Exception {
		// Native libraries are found the Linux way once loaded; only the program's own check
		// then sees Windows.
		StandIns.detect(null, null);
		Display.getDefault();
		// Kept so that restore can give later tests the real OS name again.
		osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
	}

	@After
	public void restore() {
		System.setProperty("os.name", osName);
		StandIns.connect(null, null, null);
	}

	@Test
	public void idsAndPinsAreReadThenChangedValuesProgrammedResetAndVerified() throws Exception {
		StandIns.connect("", "", "CP2130=C1");
		Ui.run(ui -> {
			ui.select("CP2130 - C1");
			Device device = ui.device();
			// Right after reading, no property may be in error or differ from its device value.
			for (Property property : DeviceDetectionTest.all(device)) {
				assertFalse(property.getName(), property.isError() || property.isChanged());
			}
			assertEquals("Silicon Laboratories", ProgramTest.property(device, "Manufacturer").getValue());
			Property vid = ProgramTest.property(device, "VID (hex)");
			vid.setValue("2345");
			Property pin = ProgramTest.property(device, "GPIO.0 / /CS0");
			// nextItem returns the value it switched to, which the read-back below must match.
			String pinValue = ProgramTest.nextItem(pin);
			Property priority = ProgramTest.property(device, "Transfer Priority");
			String priorityValue = ProgramTest.nextItem(priority);

			ProgramTest.program(ui);

			// A new device list reads what was actually programmed, rather than the values held by
			// the shown device.
			Device read = Device213x.getDevices().get(0);
			assertEquals("2345", read.getVID(read));
			assertEquals(pinValue, ProgramTest.property(read, "GPIO.0 / /CS0").getValue());
			assertEquals(priorityValue, read.getTransferPriority(read));
			// After programming, the shown device's values match the device again, so none may be
			// marked changed.
			for (Property property : DeviceDetectionTest.all(device)) {
				assertFalse(property.getName(), property.isError() || property.isChanged());
			}
		});
	}

	@Test
	public void restoreSiliconLabsDefaultsPutsEachFactoryValueInItsOwnRow() throws Exception {
		StandIns.connect("", "", "CP2130=C2");
		Ui.run(ui -> {
			ui.select("CP2130 - C2");
			Device device = ui.device();
			ProgramTest.property(device, "Manufacturer").setValue("Changed");
			ProgramTest.property(device, "Product Description").setValue("Changed");
			ProgramTest.nextItem(ProgramTest.property(device, "Transfer Priority"));
			ProgramTest.nextItem(ProgramTest.property(device, "GPIO.0 / /CS0"));
			ui.menu("&Settings", "Restore Silicon Labs Defaults");
			assertEquals("Silicon Laboratories", ProgramTest.property(device, "Manufacturer").getValue());
			assertEquals("CP2130 HID USB-to-SPI Bridge", ProgramTest.property(device, "Product Description").getValue());
			// The serial keeps the device's own value C2 rather than a factory one.
			assertEquals("C2", ProgramTest.property(device, "Serial").getValue());
			assertEquals("01", ProgramTest.property(device, "Transfer Priority").getValue());
			assertEquals("00", ProgramTest.property(device, "Lock Device").getValue());
			for (Property property : DeviceDetectionTest.all(device)) {
				assertFalse(property.getName(), property.isChanged());
			}
		});
	}
}
