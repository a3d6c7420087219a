/*
 * Moves the CP2114 port configuration between its child properties and a CP2114PinConfig snapshot.
 * Reading fetches the snapshot from the device and copies it into both the defaults and the
 * current values. Writing builds a snapshot from the current values, sends it through Device2114
 * unless in dry run, and reads it back. The readback becomes the new defaults, and any property
 * whose value differs from it is flagged as an error. Each helper that walks the pins first checks
 * that the pin group has pinCount children and throws IllegalStateException otherwise.
 */
package com.pelnelio.customizer.devices.cp211x;

import com.pelnelio.customizer.Application;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPortConfigRoot;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyClockDivider;
import com.pelnelio.customizer.devices.PropertySuspendMode;
import com.pelnelio.customizer.devices.PropertySuspendValue;
import com.pelnelio.customizer.devices.PropertyToggleValues;
import com.pelnelio.customizer.log.MessageLog;

class CP2114GroupPortConfigRoot extends GroupPortConfigRoot
{
	public CP2114GroupPortConfigRoot(Device device) {
		super(device, "CP2114PortConfigGroup");

		// Each assignment both fills children and stores the property in the inherited field the
		// other methods use.
		children = new Property[] {
				grpPins = new CP2114GroupPins(device),

				pUseSuspend = new PropertyToggleValues(device, "Use Suspend Values", "no", "use suspend value/mode"),
				pSuspendValue = new PropertySuspendValue(device, CP2114SuspendValueCellEditor.getFactory()),
				 pSuspendMode = new PropertySuspendMode (device, CP2114SuspendModeCellEditor .getFactory()),

				  pClockDivider = new PropertyClockDivider(device),

		};

		// Fixes the count the helpers check against; CP2114GroupPins supplies fourteen pins,
		// matching it.
		pinCount = CP2114PinConfig.expectedPinCount;

		initProperty();
	}


	@Override
	public void program()
	{
		// Does nothing while nothing has changed or an error is already flagged.
		if ( !isChanged() || isError() ) { return; }

		CP2114PinConfig writeConfig = null;

		try
		{
			writeConfig = createPinConfig();

			// In dry run, the values that would have been written become the defaults, so
			// updateError finds no mismatch.
			if (Application.DRY_RUN)
			{
				updateDefaults(writeConfig);
			}
			else
			{
				Device2114.setPinConfig(getDevice(), writeConfig);

				// Reading back after the write makes the device's actual contents the new
				// defaults, so a value it did not keep shows up as an error.
				CP2114PinConfig newDefaults = readPinConfig();
				updateDefaults(newDefaults);
			}

			updateWritten(true);
			updateError();

			logWrite(isError(), null, writeConfig);
		}
		catch (Exception exc)
		{
			// If createPinConfig itself throws, writeConfig is still null and the log shows null
			// as the config.
			logWrite(true, exc, writeConfig);
		}
	}



	@Override
	protected String readValueFromDevice() throws Exception
	{
		if (children != null)
		{
			CP2114PinConfig config = readPinConfig();
			updateDefaults(config);
			updateValues(config);
		}

		// The root has no value of its own; only its children are updated.
		return "";
	}


	private CP2114PinConfig createPinConfig()
	{
		Property[] pPins = grpPins.getChildren();

		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}

		byte[] pinConfigs = new byte[pPins.length];

		for (int i = 0; i < pinConfigs.length; i++) {
			// Each pin value is hex parsed as a signed byte, so 00 to 7F is accepted and a value
			// such as 80 throws NumberFormatException.
			pinConfigs[i] = Byte.parseByte(pPins[i].getValue(), 16);
		}

		final int   useSuspend = Integer.parseInt(pUseSuspend.getValue(), 16);
		final int suspendValue = Integer.parseInt(pSuspendValue.getValue(), 16);
		final int  suspendMode = Integer.parseInt(pSuspendMode.getValue(), 16);
		// Short.parseShort with radix 16 likewise accepts at most 7FFF.
		final short    clkDiv  =   Short.parseShort(pClockDivider.getValue(), 16);

		return new CP2114PinConfig(pinConfigs, useSuspend, suspendValue, suspendMode, clkDiv);
	}


	private final void logWrite(boolean error, Exception exc, CP2114PinConfig config)
	{
		if (!error) {
			MessageLog.info(String.format("%s Successul write of %s: %s", getDevice().getType(), getName(), config));
		} else {
			String message = String.format("%s FAILED write of %s: %s", getDevice().getType(), getName(), config);
			MessageLog.error(message, exc);
		}
	}


	private CP2114PinConfig readPinConfig() throws Exception
	{
		return Device2114.getPinConfig(getDevice());
	}


	private void updateDefaults(CP2114PinConfig config)
	{
		Property[] pPins = grpPins.getChildren();

		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}

		for (int i = 0; i < pPins.length; i++)
		{
			String pinValue = String.format("%02X", config.pinConfigs[i]);
			pPins[i].setDefaultValue(pinValue);
		}

		// The use-suspend flag is turned into text in decimal while the others are hex; for 0 and
		// 1 both give the same string.
		pUseSuspend.setDefaultValue("" + config.useSuspendValues);
		pSuspendValue.setDefaultValue(String.format("%04X", config.suspendValue));
		pSuspendMode.setDefaultValue(String.format("%04X", config.suspendMode));
		pClockDivider.setDefaultValue(String.format("%02X", config.clkDiv));
	}


	private void updateError()
	{
		for (Property prop : grpPins.getChildren())
		{
			// Values are compared as strings, so one that differs from the readback only in letter
			// case or leading zeros counts as an error.
			final boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}

		Property[] props = { pUseSuspend, pSuspendValue, pSuspendMode, pClockDivider };
		for (Property prop : props)
		{
			final boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}
	}


	private void updateValues(CP2114PinConfig config)
	{
		Property[] pPins = grpPins.getChildren();

		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}

		for (int i = 0; i < pPins.length; i++)
		{
			String pinValue = String.format("%02X", config.pinConfigs[i]);
			pPins[i].setValue(pinValue);
		}

		pUseSuspend.setValue("" + config.useSuspendValues);
		pSuspendValue.setValue(String.format("%04X", config.suspendValue));
		pSuspendMode.setValue(String.format("%04X", config.suspendMode));
		pClockDivider.setValue(String.format("%02X", config.clkDiv));
	}


	private void updateWritten(boolean written)
	{
		for (Property prop : grpPins.getChildren()) {
			prop.setWritten(written);
		}

		pUseSuspend.setWritten(written);
		pSuspendValue.setWritten(written);
		pSuspendMode.setWritten(written);
		pClockDivider.setWritten(written);
	}

	@Override
	public void resetSiliconLabsDefaultValues()
	{
		Property[] pPins = grpPins.getChildren();

		if (pPins.length != pinCount) {
			throw new IllegalStateException("Error in number of configurable pins!");
		}

		// Pins are reset by position: indexes 0-4 are GPIO.0 to GPIO.4, 5-11 are GPIO.5 to
		// GPIO.11, and 12 and 13 are the two suspend pins.
		pPins[ 0].reset("03");
		pPins[ 1].reset("03");
		pPins[ 2].reset("03");
		pPins[ 3].reset("03");
		pPins[ 4].reset("03");

		pPins[ 5].reset("04");
		pPins[ 6].reset("04");
		pPins[ 7].reset("04");
		pPins[ 8].reset("04");
		pPins[ 9].reset("03");
		pPins[10].reset("04");
		pPins[11].reset("03");
		pPins[12].reset("02");
		pPins[13].reset("02");

		pUseSuspend.reset("0");
		pSuspendValue.reset("0000");
		pSuspendMode.reset("0000");

		pClockDivider.reset("00");
	}
}
