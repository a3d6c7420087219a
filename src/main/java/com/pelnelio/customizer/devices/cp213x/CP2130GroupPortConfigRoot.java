/*
 * Connects the CP2130 pin group and the suspend, wake-mask, wake-match and clock-divider
 * properties to the device's pin configuration. readValueFromDevice gets a CP2130PinConfig through
 * Device2130 and copies it into both the default and the current value of every property as hex
 * text. program parses the current text into a CP2130PinConfig and writes it. It then reads the
 * configuration back and makes that the new defaults, so any property the device did not take as
 * given differs from its default and is flagged as an error. In dry-run mode the device is not
 * touched and defaults come from the config that would have been written.
 */
package com.pelnelio.customizer.devices.cp213x;

import com.pelnelio.customizer.Application;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPortConfigRoot;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyClockDivider;
import com.pelnelio.customizer.devices.PropertySuspendMode;
import com.pelnelio.customizer.devices.PropertySuspendValue;
import com.pelnelio.customizer.devices.PropertyToggleValues;
import com.pelnelio.customizer.devices.PropertyWakeMask;
import com.pelnelio.customizer.devices.PropertyWakeMatch;
import com.pelnelio.customizer.log.MessageLog;

@SuppressWarnings({"nls", "unused"})
class CP2130GroupPortConfigRoot extends GroupPortConfigRoot {

	public CP2130GroupPortConfigRoot(Device device) {
		super(device, "CP2130PortConfigGroup");
		children = new Property[]{
				grpPins = new CP2130GroupPins(device),
				pUseSuspend = new PropertyToggleValues(device,
						"Use Suspend Values", "no", "use suspend value/mode"),
				pSuspendValue = new PropertySuspendValue(device,
						CP2130SuspendValueCellEditor.getFactory()),
				pSuspendMode = new PropertySuspendMode(device,
						CP2130SuspendModeCellEditor.getFactory()),
				pWakeMask   = new PropertyWakeMask(device,
						CP2130WakeMaskCellEditor.getFactory()),
				pWakeMatch = new PropertyWakeMatch(device,
						CP2130WakeMatchCellEditor.getFactory()),
				pClockDivider = new PropertyClockDivider(device),
		};
		// Must equal the number of children in CP2130GroupPins. The methods that index the pins
		// throw IllegalStateException on a mismatch.
		pinCount = CP2130PinConfig.expectedPinCount;
		// initProperty runs last, once children and pinCount hold their final values.
		initProperty();
	}

	@Override
	public void program() {
		// Nothing unchanged or already in error is written, so no device I/O happens in that case.
		if (!isChanged() || isError())
			return;
		// Declared outside the try so the catch can log it. It stays null when createPinConfig
		// throws, for example on a value that is not hex.
		CP2130PinConfig writeConfig = null;
		try {
			writeConfig = createPinConfig();
			if (Application.DRY_RUN) {
				updateDefaults(writeConfig);
			} else {
				Device2130.setPinConfig(getDevice(), writeConfig);
				// Reading back after the write makes the defaults reflect what the device holds
				// rather than what was sent.
				CP2130PinConfig newDefaults = readPinConfig();
				updateDefaults(newDefaults);
			}
			updateWritten(true);
			// updateWritten marks every property as written. updateError then compares each value
			// with the read-back default, so a field the device changed leaves isError true and
			// logWrite reports a failure.
			updateError();
			logWrite(isError(), null, writeConfig);
		} catch (Exception exc) {
			// Parse errors, pin-count mismatches and device failures all end here as a failed
			// write. If the exception came before updateWritten, the written and error flags keep
			// their previous state.
			logWrite(true, exc, writeConfig);
		}

	}

	@Override
	protected String readValueFromDevice() throws Exception {
		if (children != null) {
			CP2130PinConfig config = readPinConfig();
			updateDefaults(config);
			updateValues(config);
		}
		// return dummy value
		return "";
	}

	// Runs the reverse of updateValues. Each property's text is parsed as hex, for example pin
	// "04" gives 4 and clock divider "0A" gives 10. Byte.parseByte with radix 16 accepts only
	// values up to 7F.
	private CP2130PinConfig createPinConfig() {
		Property[] pPins = grpPins.getChildren();
		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		int[] pinConfigs = new int[pPins.length];
		for (int i = 0; i < pinConfigs.length; i++) {
			pinConfigs[i] = Byte.parseByte(pPins[i].getValue(), 16);
		}
		// The toggle text is "0" or "1", which reads the same in hex and decimal.
		int useSuspend = Integer.parseInt(pUseSuspend.getValue(), 16);
		int suspendValue = Integer.parseInt(pSuspendValue.getValue(), 16);
		int suspendMode = Integer.parseInt(pSuspendMode.getValue(), 16);
		int wakeMask = Integer.parseInt(pWakeMask.getValue(), 16);
		int wakeMatch = Integer.parseInt(pWakeMatch.getValue(), 16);
		short clkDiv = Short.parseShort(pClockDivider.getValue(), 16);
		return new CP2130PinConfig(pinConfigs, useSuspend, suspendValue, suspendMode, wakeMask, wakeMatch, clkDiv);
	}

	// exc is null when the failure was found by the read-back comparison rather than thrown.
	private final void logWrite(boolean error,
			Exception exc,
			CP2130PinConfig config) {
		if (!error) {
			MessageLog.info(String.format("%s Successul write of %s: %s", getDevice().getType(), getName(), config));
		} else {
			String message = String.format("%s FAILED write of %s: %s", getDevice().getType(), getName(), config);
			MessageLog.error(message, exc);
		}
	}

	private CP2130PinConfig readPinConfig() throws Exception {
		return Device2130.getPinConfig(getDevice());
	}

	// Formats: two hex digits for pins and the clock divider, four for each 16-bit field, and
	// decimal for the 0/1 suspend flag. Zero padding matters because updateError compares text:
	// 0x0A05 must become "0A05", not "A05".
	private void updateDefaults(CP2130PinConfig config) {
		Property[] pPins = grpPins.getChildren();
		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		for (int i = 0; i < pPins.length; i++) {
			String pinValue = String.format("%02X", config.pinConfigs[i]);
			pPins[i].setDefaultValue(pinValue);
		}
		pUseSuspend.setDefaultValue(String.valueOf(config.useSuspendValues));
		pSuspendValue.setDefaultValue(String.format("%04X", config.suspendValue));
		pSuspendMode.setDefaultValue(String.format("%04X", config.suspendMode));
		pWakeMask.setDefaultValue(String.format("%04X", config.wakeMask));
		pWakeMatch.setDefaultValue(String.format("%04X", config.wakeMatch));
		pClockDivider.setDefaultValue(String.format("%02X", config.clkDiv));
	}

	// Marks a property as an error when its current text differs from its default. The comparison
	// is exact and case-sensitive, so it relies on both sides using the same hex formatting.
	private void updateError() {
		for (Property prop : grpPins.getChildren()) {
			boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}
		Property[] props = new Property[]{
				pUseSuspend,
				pSuspendValue,
				pSuspendMode,
				pWakeMask,
				pWakeMatch,
				pClockDivider,
		};
		for (Property prop : props) {
			boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}
	}

	// Uses the same formatting as updateDefaults, so right after a read each value equals its
	// default.
	private void updateValues(CP2130PinConfig config) {
		Property[] pPins = grpPins.getChildren();
		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		for (int i = 0; i < pinCount; i++) {
			String pinValue = String.format("%02X", config.pinConfigs[i]);
			pPins[i].setValue(pinValue);
		}
		pUseSuspend.setValue(String.valueOf(config.useSuspendValues));
		pSuspendValue.setValue(String.format("%04X", config.suspendValue));
		pSuspendMode.setValue(String.format("%04X", config.suspendMode));
		pWakeMask.setValue(String.format("%04X", config.wakeMask));
		pWakeMatch.setValue(String.format("%04X", config.wakeMatch));
		pClockDivider.setValue(String.format("%02X", config.clkDiv));
	}

	private void updateWritten(boolean written) {
		for (Property prop : grpPins.getChildren()) {
			prop.setWritten(written);
		}
		pUseSuspend.setWritten(written);
		pSuspendValue.setWritten(written);
		pSuspendMode.setWritten(written);
		pWakeMask.setWritten(written);
		pWakeMatch.setWritten(written);
		pClockDivider.setWritten(written);
	}

	// Restores the factory values by pin index, in the order CP2130GroupPins creates them. After
	// that, suspend use is off and the suspend, wake and clock-divider fields are all zero.
	@Override
	public void resetSiliconLabsDefaultValues() {
		Property[] pPins = grpPins.getChildren();
		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		pPins[0].reset("03");
		pPins[1].reset("03");
		pPins[2].reset("03");
		pPins[3].reset("04");
		pPins[4].reset("04");
		pPins[5].reset("04");
		pPins[6].reset("00");
		pPins[7].reset("02");
		pPins[8].reset("04");
		pPins[9].reset("04");
		pPins[10].reset("04");
		pUseSuspend.reset("0");
		pSuspendValue.reset(("0000"));
		pSuspendMode.reset(("0000"));
		pWakeMask.reset(("0000"));
		pWakeMatch.reset(("0000"));
		pClockDivider.reset(("00"));
	}
}
