/*
 * Groups a CP2110's port configuration, made up of the pin group plus the suspend, RS485 and
 * clock-divider properties, and moves it between those properties and the device. Reading fetches
 * a CP2110PinConfig through Device2110 and copies it into both the defaults and the values of
 * every property. Programming parses the edited hex strings into a new CP2110PinConfig and writes
 * it, unless Application.DRY_RUN is set. It then reads the device back and marks each property
 * whose value differs from what the device now holds. The pin handling relies on the pin group
 * having exactly pinCount children, in a fixed order.
 */
package com.pelnelio.customizer.devices.cp211x;

import com.pelnelio.customizer.Application;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPortConfigRoot;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyClockDivider;
import com.pelnelio.customizer.devices.PropertyRS485PinLevel;
import com.pelnelio.customizer.devices.PropertySuspendMode;
import com.pelnelio.customizer.devices.PropertySuspendValue;
import com.pelnelio.customizer.devices.PropertyToggleValues;
import com.pelnelio.customizer.log.MessageLog;

class CP2110GroupPortConfigRoot extends GroupPortConfigRoot {

	public CP2110GroupPortConfigRoot(final Device device) {
		super(device, "CP2110PortConfigGroup");
		// Each field is assigned inside the array initializer, so the same objects serve as both
		// named fields and ordered children.
		children = new Property[] {
				this.grpPins = new CP2110GroupPins(device),
				this.pUseSuspend = new PropertyToggleValues(device, "Use Suspend Values",
						"no", "use suspend value/mode"),

				this.pSuspendValue = new PropertySuspendValue(device, CP2110SuspendValueCellEditor.getFactory()),

				this.pSuspendMode = new PropertySuspendMode(device, CP2110SuspendModeCellEditor.getFactory()),

				this.p485Level = new PropertyRS485PinLevel(device),

				this.pClockDivider = new PropertyClockDivider(device),
		};
		// pinCount is set before initProperty, and every later pin loop checks the child count
		// against it.
		this.pinCount = CP2110PinConfig.expectedPinCount;
		initProperty();
	}

	@Override
	public void program() {
		// Skips the write when nothing was edited or a property is already flagged as an error.
		if (!isChanged() || isError()) {
			// nothing to do
			return;
		}

		CP2110PinConfig writeConfig = null;

		try {
			writeConfig = createPinConfig();

			// In a dry run the device is not touched, so the config that would have been written
			// becomes the new defaults.
			if (Application.DRY_RUN) {
				updateDefaults(writeConfig);
			} else {
				// After the write the config is read back, so the defaults show what the device
				// actually stored rather than what was sent.
				Device2110.setPinConfig(getDevice(), writeConfig);
				final CP2110PinConfig newDefaults = readPinConfig();
				updateDefaults(newDefaults);
			}

			updateWritten(true);
			// Must run after updateDefaults, because it compares each value against the read-back
			// default.
			updateError();

			logWrite(isError(), null, writeConfig);
		} catch (final Exception exc) {
			logWrite(true, exc, writeConfig);
		}
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		if (children != null) {
			final CP2110PinConfig config = readPinConfig();
			updateDefaults(config);
			updateValues(config);
		}

		// The real values are pushed into the children above, so this group itself reports an
		// empty string.
		return "";
	}

	/**
	 * Converts the edited property strings into a CP2110PinConfig and throws NumberFormatException
	 * on any malformed value.
	 */
	private CP2110PinConfig createPinConfig() {
		final Property[] pPins = grpPins.getChildren();

		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		final byte[] pinConfigs = new byte[pPins.length];
		for (int i = 0; i < pinConfigs.length; ++i) {
			// Parsed as a signed byte in base 16, so "03" gives 3 while anything above "7F", such
			// as "80", throws NumberFormatException.
			pinConfigs[i] = Byte.parseByte(pPins[i].getValue(), 16);
		}

		final int useSuspend = Integer.parseInt(pUseSuspend.getValue(), 16);
		final int suspendValue = Integer.parseInt(pSuspendValue.getValue(), 16);
		final int suspendMode = Integer.parseInt(pSuspendMode.getValue(), 16);

		final byte rs485level = Byte.parseByte(p485Level.getValue(), 16);
		// Short.parseShort in base 16 accepts up to "7FFF".
		final short clkDiv = Short.parseShort(pClockDivider.getValue(), 16);

		return new CP2110PinConfig(
				pinConfigs, useSuspend, suspendValue, suspendMode, rs485level, clkDiv);
	}

	/**
	 * exc is null on the success path, and also on the error path when the write succeeded but the
	 * read-back did not match.
	 */
	private final void logWrite(final boolean error, final Exception exc, final CP2110PinConfig config) {
		if (!error) {
			MessageLog.info(String.format("%s Successul write of %s: %s",
					getDevice().getType(), getName(), config));
		} else {
			final String message = String.format("%s FAILED write of %s: %s",
					getDevice().getType(), getName(), config);
			MessageLog.error(message, exc);
		}
	}

	private CP2110PinConfig readPinConfig() throws Exception {
		return Device2110.getPinConfig(getDevice());
	}

	private void updateDefaults(final CP2110PinConfig config) {

		final Property[] pPins = grpPins.getChildren();

		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}

		for (int i = 0; i < pPins.length; ++i) {
			// %02X writes at least two upper-case hex digits, so 3 becomes "03" and the byte -1
			// becomes "FF".
			final String pinValue = String.format("%02X", config.pinConfigs[i]);
			pPins[i].setDefaultValue(pinValue);
		}
		// Written in decimal but parsed back as hex; the two agree for 0 to 9, so 1 becomes "1".
		pUseSuspend.setDefaultValue(String.valueOf(config.useSuspendValues));
		pSuspendValue.setDefaultValue(String.format("%04X", config.suspendValue));
		pSuspendMode.setDefaultValue(String.format("%04X", config.suspendMode));
		p485Level.setDefaultValue(String.format("%02X", config.rs485level));
		// Width 2 is only a minimum: a clkDiv of 0x0100 gives "100".
		pClockDivider.setDefaultValue(String.format("%02X", config.clkDiv));
	}

	private void updateError() {
		for (Property prop : grpPins.getChildren()) {
			// Compares strings, not numbers, so "3" and "03" count as different and the property
			// is flagged.
			final boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}
		final Property[] props = {
				pUseSuspend, pSuspendValue, pSuspendMode,
				p485Level, pClockDivider,
		};
		for (Property prop : props) {
			final boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}
	}

	/**
	 * Mirrors updateDefaults but sets the current values, so right after a read every property
	 * equals its default.
	 */
	private void updateValues(final CP2110PinConfig config) {

		final Property[] pPins = grpPins.getChildren();

		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}

		for (int i = 0; i < pinCount; ++i) {
			final String pinValue = String.format("%02X", config.pinConfigs[i]);
			pPins[i].setValue(pinValue);
		}
		pUseSuspend.setValue(String.valueOf(config.useSuspendValues));
		pSuspendValue.setValue(String.format("%04X", config.suspendValue));
		pSuspendMode.setValue(String.format("%04X", config.suspendMode));
		p485Level.setValue(String.format("%02X", config.rs485level));
		pClockDivider.setValue(String.format("%02X", config.clkDiv));
	}

	private void updateWritten(final boolean written) {
		for (Property prop : grpPins.getChildren()) {
			prop.setWritten(written);
		}

		pUseSuspend.setWritten(written);
		pSuspendValue.setWritten(written);
		pSuspendMode.setWritten(written);
		p485Level.setWritten(written);
		pClockDivider.setWritten(written);
	}

	/**
	 * Restores the defaults by pin index, with 0 being GPIO.0 / CLK and 10 to 12 being TX, Suspend
	 * and /Suspend, using the same string widths the update methods produce.
	 */
	@Override
	public void resetSiliconLabsDefaultValues() {

		final Property[] pPins = grpPins.getChildren();

		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}

		// factory default pin configuration
		pPins[0].reset("00");
		pPins[1].reset("03");
		pPins[2].reset("03");
		pPins[3].reset("03");
		pPins[4].reset("03");
		pPins[5].reset("03");
		pPins[6].reset("00");
		pPins[7].reset("00");
		pPins[8].reset("02");
		pPins[9].reset("02");
		pPins[10].reset("02");
		pPins[11].reset("02");
		pPins[12].reset("02");

		pUseSuspend.reset("0");
		pSuspendValue.reset("0000");
		pSuspendMode.reset("0000");
		p485Level.reset("01");
		pClockDivider.reset("00");
	}
}
