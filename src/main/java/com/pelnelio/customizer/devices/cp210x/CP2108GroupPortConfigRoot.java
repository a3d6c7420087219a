/*
 * Maps the device's pin and port configuration onto a tree of editable properties: four
 * per-interface groups, one shared pin group and three device-wide toggles. Reading fetches the
 * whole configuration and copies it into both the value and the default of each property.
 * Programming goes the other way: every property value is parsed as hexadecimal into one
 * configuration object, which is sent in a single call. The configuration is then read back, and
 * any property whose value disagrees with the read-back is flagged as an error. A dry run skips
 * the device and uses the built configuration as the new defaults.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.Application;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPortConfigRoot;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyToggleValues;
import com.pelnelio.customizer.log.MessageLog;

/**
 * The grpIfc, grpPins and toggle fields are filled inside the children initializer, so each
 * property is reachable both through children and through its own field; every helper below works
 * through the fields.
 */
class CP2108GroupPortConfigRoot extends GroupPortConfigRoot {
	public CP2108GroupPortConfigRoot(Device device) {
		super(device, "CP2108PortConfigGroup"); //$NON-NLS-1$
		// Each assignment stores the property in its field and also yields it as an array element.
		// Interface indices 0 to 3 here become slots 0 to 3 of the arrays built in
		// createPinConfig.
		children = new Property[] {
			grpIfc[0]					= new CP2108GroupInterface(device, 0),
			grpIfc[1]					= new CP2108GroupInterface(device, 1),
			grpIfc[2]					= new CP2108GroupInterface(device, 2),
			grpIfc[3]					= new CP2108GroupInterface(device, 3),
			grpPins						= new CP2108GroupPins(device),
			pEnableWeakPullUpReset		= new PropertyToggleValues(device, "Device Weak Pull-Up on Reset", "disable", "enable"),	//$NON-NLS-1$  //$NON-NLS-2$
			pEnableWeakPullUpSuspend 	= new PropertyToggleValues(device, "Device Weak Pull-Up on Suspend", "disable", "enable"),	//$NON-NLS-1$
			pUseSuspend					= new PropertyToggleValues(device, "Device Dynamic Suspend", "no", "use suspend value")   //$NON-NLS-1$ //$NON-NLS-2$
		};
		// Runs after children is assigned; moved above the array, it would run before this array
		// exists.
		initProperty();
	}

	@Override
	public void program() {
		// Nothing is sent when no property changed or the group already carries an error flag.
		if (!isChanged() || isError()) return;

		// Declared outside the try so the catch can log it. It stays null if createPinConfig
		// throws, for example a NumberFormatException on a non-hexadecimal value, and the log then
		// prints "null".
		CP2108PinConfig writeConfig = null;

		try {
			writeConfig = createPinConfig();
			// In a dry run the device is never touched, so the configuration just built stands in
			// for what the device holds.
			if (Application.DRY_RUN) {
				// Update defaults with values written.
				updateDefaults(writeConfig);
			} else {
				// Write config
				Device2108.setPinConfig(getDevice(), writeConfig);

				// Read back to update defaults
				CP2108PinConfig newDefaults = readPinConfig();
				// The read-back, not writeConfig, becomes the new defaults, so updateError
				// compares each edited value with what the device actually reports.
				updateDefaults(newDefaults);
			}
			// Every property is marked written even if updateError then flags some of them.
			updateWritten(true);
			updateError();
			// The success or failure branch depends on isError() as it stands after updateError.
			logWrite(isError(), null, writeConfig);

		} catch (Exception exc) {
			// Catches failures from building the configuration, writing it or reading it back;
			// defaults and written flags keep whatever state they reached before the throw.
			logWrite(true, exc, writeConfig);
		}
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		// With no children there are no fields to fill, so no device read is made.
		if (children != null) {
			CP2108PinConfig config = readPinConfig();
			updateDefaults(config);
			updateValues(config);
		}
		// All results go into the child properties; the returned string carries none of them.
		return ""; //$NON-NLS-1$
	}

	/**
	 * Gathers the current value of every property into one configuration object, parsing each
	 * string as hexadecimal.
	 */
	private CP2108PinConfig createPinConfig() {
		int loop;

		// Five slots: slots 0 to 3 take the per-interface values and slot 4 takes the shared pin
		// group's values.
		int resetMode[]              	= new int[5];
		int resetLowPower[]          	= new int[5];
		int resetValue[]             	= new int[5];
		int suspendMode[]            	= new int[5];
		int suspendLowPower[]        	= new int[5];
		int suspendValue[]           	= new int[5];
		// Four slots, one per interface, because these settings have no shared-pin counterpart.
		// The loop below therefore needs grpIfc to hold at most four entries.
		int ipDelay[]                	= new int[4];
		int txLEDAutoMode[]          	= new int[4];
		int rxLEDAutoMode[]          	= new int[4];
		int rs485AutoMode[]          	= new int[4];
		int rs485Invert[]            	= new int[4];
		int useClock[]               	= new int[4];
		int useSuspendValues[]       	= new int[4];
		int extClk[]                 	= new int[4];

		for (loop=0; loop<grpIfc.length; loop++) {
			// Every value is read as hexadecimal, so "15" gives 21 and "FF" gives 255. The
			// one-digit flags "0" and "1" parse to the same numbers as in decimal.
			resetMode[loop]				= Integer.parseInt(grpIfc[loop].pResetMode.getValue(), 16);
			resetLowPower[loop]			= Integer.parseInt(grpIfc[loop].pResetLowPower.getValue(), 16);
			resetValue[loop]			= Integer.parseInt(grpIfc[loop].pResetValue.getValue(), 16);
			suspendMode[loop]			= Integer.parseInt(grpIfc[loop].pSuspendMode.getValue(), 16);
			suspendLowPower[loop]		= Integer.parseInt(grpIfc[loop].pSuspendLowPower.getValue(), 16);
			suspendValue[loop]			= Integer.parseInt(grpIfc[loop].pSuspendValue.getValue(), 16);
			ipDelay[loop]				= Integer.parseInt(grpIfc[loop].pIPDelay.getValue(), 16);
			txLEDAutoMode[loop]			= Integer.parseInt(grpIfc[loop].pTXLEDAutoMode.getValue(), 16);
			rxLEDAutoMode[loop]			= Integer.parseInt(grpIfc[loop].pRXLEDAutoMode.getValue(), 16);
			rs485AutoMode[loop]			= Integer.parseInt(grpIfc[loop].pRS485AutoMode.getValue(), 16);
			rs485Invert[loop]			= Integer.parseInt(grpIfc[loop].pRS485Invert.getValue(), 16);
			useClock[loop]				= Integer.parseInt(grpIfc[loop].pGPIOClockEnable.getValue(), 16);
			useSuspendValues[loop]		= Integer.parseInt(grpIfc[loop].pUseDynamicSuspend.getValue(), 16);
			extClk[loop]				= Integer.parseInt(grpIfc[loop].pClockDivider.getValue(), 16);
		}

		// Shared pin values use four hex digits, so "FFFF" gives 65535.
		resetMode[4]					= Integer.parseInt(grpPins.pResetMode.getValue(), 16);
		resetLowPower[4]				= Integer.parseInt(grpPins.pResetLowPower.getValue(), 16);
		resetValue[4]					= Integer.parseInt(grpPins.pResetValue.getValue(), 16);
		suspendMode[4]					= Integer.parseInt(grpPins.pSuspendMode.getValue(), 16);
		suspendLowPower[4]				= Integer.parseInt(grpPins.pSuspendLowPower.getValue(), 16);
		suspendValue[4]					= Integer.parseInt(grpPins.pSuspendValue.getValue(), 16);

		// Device-wide toggles are single numbers rather than arrays.
		int enableWeakPullUpReset 		= Integer.parseInt(pEnableWeakPullUpReset.getValue(), 16);
		int enableWeakPullUpSuspend 	= Integer.parseInt(pEnableWeakPullUpSuspend.getValue(), 16);
		int enableDynamicSuspend 		= Integer.parseInt(pUseSuspend.getValue(), 16);

		return new CP2108PinConfig(resetMode, resetLowPower, resetValue,
				suspendMode, suspendLowPower, suspendValue, ipDelay, txLEDAutoMode,
				rxLEDAutoMode, rs485AutoMode, rs485Invert, useClock, useSuspendValues,
				enableWeakPullUpReset, enableWeakPullUpSuspend, enableDynamicSuspend, extClk);
	}

	/**
	 * Logs the configuration attempted at info level on success, or at error level with the
	 * exception, which may be null when only a mismatch was found.
	 */
	private final void logWrite(boolean error, Exception exc, CP2108PinConfig config) {
		if (!error) {
			MessageLog.info(String.format("%s Successul write of %s: %s", //$NON-NLS-1$
			getDevice().getType(), getName(), config));
		} else {
			String message = String.format("%s FAILED write of %s: %s", //$NON-NLS-1$
					getDevice().getType(), getName(), config);
			MessageLog.error(message, exc);
		}
	}


	/**
	 * The device is passed in on each call; no configuration is cached here.
	 */
	private CP2108PinConfig readPinConfig() throws Exception {
		return Device2108.getPinConfig(getDevice());
	}

	/**
	 * Turns numbers back into the string forms the properties use. Byte fields use two hex digits,
	 * so 21 becomes "15" and 5 becomes "05". Flags use plain decimal, so 1 becomes "1".
	 */
	private void updateDefaults(CP2108PinConfig config) {
		for (int loop=0; loop<grpIfc.length; loop++) {
			grpIfc[loop].pResetMode.setDefaultValue(			String.format("%02X", config.resetMode[loop]));		//$NON-NLS-1$
			grpIfc[loop].pResetLowPower.setDefaultValue(    	String.format("%02X", config.resetLowPower[loop]));	//$NON-NLS-1$
			grpIfc[loop].pResetValue.setDefaultValue(       	String.format("%02X", config.resetValue[loop]));    //$NON-NLS-1$
			grpIfc[loop].pSuspendMode.setDefaultValue(      	String.format("%02X", config.suspendMode[loop]));   //$NON-NLS-1$
			grpIfc[loop].pSuspendLowPower.setDefaultValue(  	String.format("%02X", config.suspendLowPower[loop])); //$NON-NLS-1$
			grpIfc[loop].pSuspendValue.setDefaultValue(     	String.format("%02X", config.suspendValue[loop]));	//$NON-NLS-1$
			grpIfc[loop].pIPDelay.setDefaultValue(          	String.format("%02X", config.ipDelay[loop])); 		//$NON-NLS-1$
			// Flags are written in decimal. For 0 and 1 this matches the hex text that
			// createPinConfig parses.
			grpIfc[loop].pTXLEDAutoMode.setDefaultValue(    	String.valueOf(config.txLEDAutoMode[loop])); 		//$NON-NLS-1$
			grpIfc[loop].pRXLEDAutoMode.setDefaultValue(    	String.valueOf(config.rxLEDAutoMode[loop])); 		//$NON-NLS-1$
			grpIfc[loop].pRS485AutoMode.setDefaultValue(    	String.valueOf(config.rs485AutoMode[loop])); 		//$NON-NLS-1$
			grpIfc[loop].pRS485Invert.setDefaultValue(      	String.valueOf(config.rs485Invert[loop])); 			//$NON-NLS-1$
			grpIfc[loop].pGPIOClockEnable.setDefaultValue(  	String.valueOf(config.useClock[loop]));				//$NON-NLS-1$
			grpIfc[loop].pUseDynamicSuspend.setDefaultValue(	String.valueOf(config.useSuspendValues[loop])); 	//$NON-NLS-1$
			grpIfc[loop].pClockDivider.setDefaultValue(     	String.format("%02X", config.extClk[loop])); //$NON-NLS-1$
		}

		// Shared pin fields are padded to four hex digits, so 255 becomes "00FF".
		grpPins.pResetMode.setDefaultValue(			String.format("%04X", config.resetMode[4]));		//$NON-NLS-1$
		grpPins.pResetLowPower.setDefaultValue(    	String.format("%04X", config.resetLowPower[4]));	//$NON-NLS-1$
		grpPins.pResetValue.setDefaultValue(       	String.format("%04X", config.resetValue[4]));		//$NON-NLS-1$
		grpPins.pSuspendMode.setDefaultValue(      	String.format("%04X", config.suspendMode[4]));   	//$NON-NLS-1$
		grpPins.pSuspendLowPower.setDefaultValue(  	String.format("%04X", config.suspendLowPower[4])); //$NON-NLS-1$
		grpPins.pSuspendValue.setDefaultValue(     	String.format("%04X", config.suspendValue[4]));		//$NON-NLS-1$


		pEnableWeakPullUpReset.setDefaultValue(		String.valueOf(config.enableWeakPullUpReset)); 		//$NON-NLS-1$
		pEnableWeakPullUpSuspend.setDefaultValue(	String.valueOf(config.enableWeakPullUpSuspend));	//$NON-NLS-1$
		pUseSuspend.setDefaultValue(				String.valueOf(config.enableDynamicSuspend)); 		//$NON-NLS-1$
	}

	/**
	 * Compares each property's value with its default by string equality, so "0F" and "F" count as
	 * different. Called after the defaults were refreshed from the read-back or from the written
	 * configuration.
	 */
	private void updateError() {
		for (int loop=0; loop<grpIfc.length; loop++) {
			for (Property prop : grpIfc[loop].getChildren()) {
				boolean error = !prop.getDefaultValue().equals(prop.getValue());
				prop.setError(error);
			}
		}

		for (Property prop : grpPins.getChildren()) {
			boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}

		// The three toggles sit outside both groups, so a temporary array lets the same check loop
		// over them.
		for (Property prop : new Property[] { 
				pEnableWeakPullUpReset, pEnableWeakPullUpSuspend, pUseSuspend }) {
			boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}

	}


	/**
	 * Uses the same formats as updateDefaults, so right after a read each property's value equals
	 * its default.
	 */
	private void updateValues(CP2108PinConfig config) {
		for (int loop=0; loop<grpIfc.length; loop++) {
			grpIfc[loop].pResetMode.setValue(			String.format("%02X", config.resetMode[loop]));		//$NON-NLS-1$
			grpIfc[loop].pResetLowPower.setValue(    	String.format("%02X", config.resetLowPower[loop]));	//$NON-NLS-1$
			grpIfc[loop].pResetValue.setValue(       	String.format("%02X", config.resetValue[loop]));    //$NON-NLS-1$
			grpIfc[loop].pSuspendMode.setValue(      	String.format("%02X", config.suspendMode[loop]));   //$NON-NLS-1$
			grpIfc[loop].pSuspendLowPower.setValue(  	String.format("%02X", config.suspendLowPower[loop])); //$NON-NLS-1$
			grpIfc[loop].pSuspendValue.setValue(     	String.format("%02X", config.suspendValue[loop]));	//$NON-NLS-1$
			grpIfc[loop].pIPDelay.setValue(          	String.format("%02X", config.ipDelay[loop])); 		//$NON-NLS-1$
			grpIfc[loop].pTXLEDAutoMode.setValue(    	String.valueOf(config.txLEDAutoMode[loop])); 		//$NON-NLS-1$
			grpIfc[loop].pRXLEDAutoMode.setValue(    	String.valueOf(config.rxLEDAutoMode[loop])); 		//$NON-NLS-1$
			grpIfc[loop].pRS485AutoMode.setValue(    	String.valueOf(config.rs485AutoMode[loop])); 		//$NON-NLS-1$
			grpIfc[loop].pRS485Invert.setValue(      	String.valueOf(config.rs485Invert[loop])); 			//$NON-NLS-1$
			grpIfc[loop].pGPIOClockEnable.setValue(  	String.valueOf(config.useClock[loop]));				//$NON-NLS-1$
			grpIfc[loop].pUseDynamicSuspend.setValue(	String.valueOf(config.useSuspendValues[loop])); 	//$NON-NLS-1$
			grpIfc[loop].pClockDivider.setValue(     	String.format("%02X", config.extClk[loop])); //$NON-NLS-1$
		}

		grpPins.pResetMode.setValue(			String.format("%04X", config.resetMode[4]));		//$NON-NLS-1$
		grpPins.pResetLowPower.setValue(    	String.format("%04X", config.resetLowPower[4]));	//$NON-NLS-1$
		grpPins.pResetValue.setValue(       	String.format("%04X", config.resetValue[4]));		//$NON-NLS-1$
		grpPins.pSuspendMode.setValue(      	String.format("%04X", config.suspendMode[4]));   	//$NON-NLS-1$
		grpPins.pSuspendLowPower.setValue(  	String.format("%04X", config.suspendLowPower[4])); //$NON-NLS-1$
		grpPins.pSuspendValue.setValue(     	String.format("%04X", config.suspendValue[4]));		//$NON-NLS-1$

		pEnableWeakPullUpReset.setValue(	String.valueOf(config.enableWeakPullUpReset));
		pEnableWeakPullUpSuspend.setValue(	String.valueOf(config.enableWeakPullUpSuspend));
		pUseSuspend.setValue(				String.valueOf(config.enableDynamicSuspend));
	}

	/**
	 * Sets the written flag on each property one by one, covering the same fields that
	 * createPinConfig reads.
	 */
	private void updateWritten(boolean written) {
		for (int loop=0; loop<grpIfc.length; loop++) {
			grpIfc[loop].pResetMode.setWritten(written);
			grpIfc[loop].pResetLowPower.setWritten(written);
			grpIfc[loop].pResetValue.setWritten(written);
			grpIfc[loop].pSuspendMode.setWritten(written);
			grpIfc[loop].pSuspendLowPower.setWritten(written);
			grpIfc[loop].pSuspendValue.setWritten(written);
			grpIfc[loop].pIPDelay.setWritten(written);
			grpIfc[loop].pTXLEDAutoMode.setWritten(written);
			grpIfc[loop].pRXLEDAutoMode.setWritten(written);
			grpIfc[loop].pRS485AutoMode.setWritten(written);
			grpIfc[loop].pRS485Invert.setWritten(written);
			grpIfc[loop].pGPIOClockEnable.setWritten(written);
			grpIfc[loop].pUseDynamicSuspend.setWritten(written);
			grpIfc[loop].pClockDivider.setWritten(written);
		}

		grpPins.pResetMode.setWritten(written);
		grpPins.pResetLowPower.setWritten(written);
		grpPins.pResetValue.setWritten(written);
		grpPins.pSuspendMode.setWritten(written);
		grpPins.pSuspendLowPower.setWritten(written);
		grpPins.pSuspendValue.setWritten(written);

		pEnableWeakPullUpReset.setWritten(written);
		pEnableWeakPullUpSuspend.setWritten(written);
		pUseSuspend.setWritten(written);
	}

	/**
	 * Resets every property to fixed default strings written in the same formats that
	 * updateDefaults produces, so later comparisons by string equality line up.
	 */
	@Override
	public void resetSiliconLabsDefaultValues() {
		for (int loop=0; loop<grpIfc.length; loop++) {
			grpIfc[loop].pResetMode.reset("15");
			grpIfc[loop].pResetLowPower.reset("00");
			grpIfc[loop].pResetValue.reset("FF");   			// all pin high
			grpIfc[loop].pSuspendMode.reset("15");
			grpIfc[loop].pSuspendLowPower.reset("00");
			grpIfc[loop].pSuspendValue.reset("FF"); 			// all pin high
			grpIfc[loop].pIPDelay.reset("00"); 					// default delay
			grpIfc[loop].pTXLEDAutoMode.reset("0"); 			// disabled
			grpIfc[loop].pRXLEDAutoMode.reset("0"); 			// disabled
			grpIfc[loop].pRS485AutoMode.reset("0"); 			// disabled
			grpIfc[loop].pRS485Invert.reset("0"); 				// disabled
			grpIfc[loop].pGPIOClockEnable.reset("0");			// disabled
			grpIfc[loop].pUseDynamicSuspend.reset("0"); 		// disabled
			grpIfc[loop].pClockDivider.reset("FF");
		}

		// The shared pin group takes four-digit strings to match the %04X form.
		grpPins.pResetMode.reset("0000");
		grpPins.pResetLowPower.reset("0000");
		grpPins.pResetValue.reset("FFFF");
		grpPins.pSuspendMode.reset("0000");
		grpPins.pSuspendLowPower.reset("0000");
		grpPins.pSuspendValue.reset("FFFF");
		// Both weak pull-up toggles default to "1" and dynamic suspend to "0".
		pEnableWeakPullUpReset.reset("1");
		pEnableWeakPullUpSuspend.reset("1");
		pUseSuspend.reset("0");
	}
}
