package com.pelnelio.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Item;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.cp210x.Device210x;
import com.pelnelio.customizer.preferences.PreferenceConstants;

import java.util.List;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.junit.After;
import org.junit.Test;

/** Program Device, dry run, serial auto-increment. */
public class ProgramTest {

	@After
	public void restore() {
		// The store persists across tests, so every preference a test sets is put back to its
		// default here.
		IPersistentPreferenceStore store = PreferenceConstants.getStore();
		store.setToDefault(PreferenceConstants.PREF_RETAIN_DEVICE_CONFIG);
		store.setToDefault(PreferenceConstants.PREF_SERIAL_AUTOINCREMENT);
		store.setToDefault(PreferenceConstants.PREF_SERIAL_PREFIX);
		store.setToDefault(PreferenceConstants.PREF_SERIAL_SEED);
		store.setToDefault(PreferenceConstants.PREF_SERIAL_SEED_LENGTH);
		Application.DRY_RUN = false;
		StandIns.connect(null, null, null);
	}

	/** Presses Program Device, answering Yes to the one-time-programmable warning. */
	static void program(Ui ui) {
		// The Yes answer is registered before the press because the warning dialog runs its own
		// event loop and blocks the press until it closes.
		if (ui.device().isOTP()) {
			ui.answerDialog(shell -> Ui.press(shell, "&Yes"));
		}
		Ui.press(ui.shell, "&Program Device");
		ui.flush();
	}

	static Property property(Device device, String name) {
		// Throws NoSuchElementException when the device has no property with that name.
		return DeviceDetectionTest.all(device).stream().filter(p -> p.getName().equals(name)).findFirst().get();
	}

	/** Sets an item property to the item after its current one. */
	static String nextItem(Property property) {
		Item[] items = property.getItems();
		// The index wraps to the first item, e.g. with 3 items and the current value at index 2,
		// (2 + 1) % 3 gives 0.
		String value = items[(Item.indexOf(items, property.getValue()) + 1) % items.length].getValue();
		property.setValue(value);
		return value;
	}

	@Test
	public void programWritesChangedIdsAndPinsAndLockDeviceLocksIt() throws Exception {
		StandIns.connect("2104=P8", "", null);
		Ui.run(ui -> {
			ui.select("CP2104 - P8");
			Device device = ui.device();
			Property vid = property(device, "VID (hex)");
			vid.setValue("1234");
			Property pin = property(device, "RI");
			String pinValue = nextItem(pin);
			Property weakPullUp = property(device, "Weak Pull-Up");
			String weakPullUpValue = nextItem(weakPullUp);
			// Clears the log so the later takeLog holds only what programming writes.
			Equinox.takeLog();

			program(ui);

			Device read = Device210x.getDevices().get(0);
			assertEquals("1234", read.getVID(read));
			assertEquals(pinValue, property(read, "RI").getValue());
			assertEquals(weakPullUpValue, property(read, "Weak Pull-Up").getValue());
			for (Property changed : List.of(vid, pin, weakPullUp)) {
				assertTrue(changed.getName(), changed.isWritten());
				// After a successful write a row is no longer changed and its default becomes the
				// written value.
				assertFalse(changed.getName(), changed.isError() || changed.isChanged());
				assertEquals(changed.getName(), changed.getValueString(), changed.getDefaultValueString());
			}
			List<String> log = Equinox.takeLog();
			assertTrue(log.toString(), log.contains("3 CP2104 Successul write of VID (hex): 1234"));
			assertTrue(log.toString(), log.contains("3 Device programming completed."));

			Property lock = property(device, "Lock Device");
			// A second program pass, with only the lock row changed.
			lock.setValue("01");
			program(ui);
			assertEquals("01", read.getLockValue(read));
			assertFalse(lock.isError());
		});
	}

	@Test
	public void programSkipsARowThatCouldNotBeRead() throws Exception {
		Device device = StandIns.detect("2102=P11", "")[0];
		// Empties the CP210x and HID lists after detection, so the device is gone and its VID row
		// has an error.
		StandIns.connect("", "", null);
		Property vid = property(device, "VID (hex)");
		assertTrue(vid.isError());
		// Program must skip the row in error rather than write it.
		device.program();
		assertFalse(vid.isWritten());
	}

	@Test
	public void powerFromEightyToFaIsWrittenAndReadBack() throws Exception {
		StandIns.connect("2102=P6", "CP2110=P6", null);
		Ui.run(ui -> {
			for (String name : new String[] { "CP2102 - P6", "CP2110 - P6" }) {
				ui.select(name);
				Device device = ui.device();
				Property power = property(device, "Power (hex)");
				power.setValue("FA");
				program(ui);
				assertEquals(name, "FA", device.getPower(device));
				assertFalse(name, power.isError());
				// The written value also becomes the row's default.
				assertEquals(name, "FA", power.getDefaultValue());
			}
		});
	}

	@Test
	public void dryRunWritesNothingAndTakesTheValuesAsWritten() throws Exception {
		StandIns.connect("2102=P9", "", null);
		Ui.run(ui -> {
			ui.select("CP2102 - P9");
			Device device = ui.device();
			Property vid = property(device, "VID (hex)");
			vid.setValue("1234");
			program(ui);
			assertEquals("10C4", device.getVID(device));
			assertTrue(vid.isWritten());
			assertEquals("1234", vid.getDefaultValueString());
		}, "-dry-run");
	}

	@Test
	public void autoIncrementGivesEachProgrammedDeviceTheNextSerial() throws Exception {
		IPersistentPreferenceStore store = PreferenceConstants.getStore();
		store.setValue(PreferenceConstants.PREF_RETAIN_DEVICE_CONFIG, true);
		store.setValue(PreferenceConstants.PREF_SERIAL_AUTOINCREMENT, true);
		store.setValue(PreferenceConstants.PREF_SERIAL_PREFIX, "SN");
		store.setValue(PreferenceConstants.PREF_SERIAL_SEED, "0041");
		store.setValue(PreferenceConstants.PREF_SERIAL_SEED_LENGTH, 4);
		StandIns.connect("2102=A13,2102=B13", "", null);
		Ui.run(ui -> {
			String expected = "SN0041";
			for (String name : new String[] { "CP2102 - A13", "CP2102 - B13" }) {
				ui.select(name);
				Device device = ui.device();
				Property serial = property(device, "Serial");
				assertEquals(expected, serial.getValue());
				// substring(9) leaves the name's suffix, e.g. "CP2102 - A13" gives "A13", the
				// device's current serial, which is the row's default.
				assertEquals(name.substring(9), serial.getDefaultValueString());
				program(ui);
				assertEquals(expected, device.getSerial(device));
				// Each program pass advances the seed by one, so the second device is offered
				// SN0042.
				expected = "SN0042";
			}
			// Two devices programmed from seed 0041 leave 0043 stored, still padded to four
			// digits.
			assertEquals("0043", store.getString(PreferenceConstants.PREF_SERIAL_SEED));
		});
	}

	@Test
	public void serialLimitsFollowEachDevice() throws Exception {
		StandIns.connect("2102=P4,2105=P4", "CP2110=P4", null);
		Ui.run(ui -> {
			ui.select("CP2110 - P4");
			Device device = ui.device();
			Property serial = property(device, "Serial");
			serial.setValue("0123456789012345678901234567890123456789");
			// Forty characters is over the CP2110's serial limit, so the row is in error before
			// programming.
			assertTrue(serial.isError());
			program(ui);
			assertTrue(serial.isError());
			assertFalse(serial.isWritten());
			// The device keeps its old serial because the row in error is not written.
			assertEquals("P4", device.getSerial(device));

			ui.select("CP2102 - P4");
			device = ui.device();
			serial = property(device, "Serial");
			// Twenty characters is accepted by the CP2102, unlike the forty rejected above.
			serial.setValue("01234567890123456789");
			program(ui);
			assertFalse(serial.isError());
			assertEquals("01234567890123456789", device.getSerial(device));
		});
	}
}
