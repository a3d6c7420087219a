/*
 * Builds the CP2105 port configuration property tree and moves it to and from the device as a
 * CP2105PinConfig. The constructor creates the child properties, sets pinCount and reads the
 * device, storing the same configuration both as each property's default and as its current value.
 * program assembles a CP2105PinConfig from the current values and writes it through Device2105. It
 * then reads the configuration back as the new defaults, or in dry-run mode adopts the written
 * config without device I/O. Finally it marks every property written and flags those whose value
 * differs from its new default. Every pin operation first checks that the pin group holds exactly
 * pinCount children.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.Application;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPortConfigRoot;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyLatchControl;
import com.pelnelio.customizer.devices.PropertyResetValue;
import com.pelnelio.customizer.devices.PropertySuspendValue;
import com.pelnelio.customizer.devices.PropertyToggleValues;
import com.pelnelio.customizer.log.MessageLog;

class CP2105GroupPortConfigRoot extends GroupPortConfigRoot
{
    public CP2105GroupPortConfigRoot(Device device)
	{
		super(device, "CP2105PortConfigGroup");
		initProperty();

        // The p* fields and grpPins assigned here are used by every method below, so this array
        // must be built before any of them runs.
        children = new Property[] {
        		grpPins = new CP2105GroupPins(device)
        		, pUseSciSuspend = new PropertyToggleValues(device, "Dynamic Suspend for SCI", "no", "use suspend value")
        		, pUseEciSuspend = new PropertyToggleValues(device, "Dynamic Suspend for ECI", "no", "use suspend value")
        		, pSuspendValue = new PropertySuspendValue(device, CP2105SuspendValueCellEditor.getFactory())
        		, pResetValue = new PropertyResetValue(device, CP2105ResetValueCellEditor.getFactory())
        		, pLatchControl = new PropertyLatchControl(device, CP2105LatchControlCellEditor.getFactory())
        		, pEnableWeakPullUp = new PropertyToggleValues(device, "Weak Pull-Up", "disable", "enable")
        		, p485Invert = new PropertyToggleValues(device, "RS485 Invert", "disable", "enable")
        		, pECIAutoMode = new PropertyToggleValues(device, "ECI GPIO1 Auto Mode Type", "RXLED", "RS485")
        		, pInvertSCISuspend = new PropertyToggleValues(device, "Invert SCI Suspend", "disable", "enable")
        		, pInvertECISuspend = new PropertyToggleValues(device, "Invert ECI Suspend", "disable", "enable")
        };
        pinCount = CP2105PinConfig.expectedPinCount;
        // A read failure is only logged, so construction still succeeds and the properties keep
        // their initial values.
        try
        {
            readValueFromDevice();
        }
        catch (Exception exc)
        {
            logReadFailed(device, exc);
        }
	}
    
	@Override
	public void program()
	{
		// Nothing is written while any property is in error, or when no value differs from its
		// default.
		if (!isChanged() || isError())
			return;

		CP2105PinConfig writeConfig = null;
		try
		{
			writeConfig = createPinConfig();
			if (Application.DRY_RUN)
			{
				updateDefaults(writeConfig);
			}
			else
			{
				Device2105.setPinConfig(getDevice(), writeConfig);
				// read back the written configuration as the new defaults
				CP2105PinConfig newDefaults = readPinConfig();
				updateDefaults(newDefaults);
			}
			updateWritten(true);
			updateError();
			// The success or failure message depends on whether updateError found any mismatch,
			// even though no exception occurred.
			logWrite(isError(), null, writeConfig);
		}
		catch (Exception exc)
		{
			// Also catches parse errors from createPinConfig; writeConfig is still null then and
			// is logged as such.
			logWrite(true, exc, writeConfig);
		}
	}
	
    @Override
    protected String readValueFromDevice() throws Exception
    {
    	// skip when the children are not initialized yet
    	if (children != null)
        {
	    	CP2105PinConfig config = readPinConfig();
	        updateDefaults(config);
	        updateValues(config);
        }
        // The empty return is unused by this class; the configuration travels through the
        // properties instead.
        return "";
    }

    /**
     * Every value is parsed as hex, and pins go through Byte.parseByte, so a pin value above 7F
     * throws NumberFormatException. The constructor takes suspend, reset and latch values before
     * the two use-suspend flags, unlike the property order.
     */
    private CP2105PinConfig createPinConfig()
    {
    	Property[] pPins = grpPins.getChildren();
    	
        if (pPins.length != pinCount)
            throw new IllegalStateException("Error in number of configurable pins!");

        byte[] pinConfigs = new byte[pPins.length];
        for (int i=0; i<pinConfigs.length; i++)
        {
        	pinConfigs[i] = Byte.parseByte(pPins[i].getValue(),16);
        }

        int useSCISuspend = Integer.parseInt(pUseSciSuspend.getValue(),16);
        int useECISuspend = Integer.parseInt(pUseEciSuspend.getValue(),16);
        int suspendValue = Integer.parseInt(pSuspendValue.getValue(),16);
        int resetValue = Integer.parseInt(pResetValue.getValue(),16);
        int latchControl = Integer.parseInt(pLatchControl.getValue(),16);
        int enableWeakPullUp = Integer.parseInt(pEnableWeakPullUp.getValue(),16);
        int rs485Invert = Integer.parseInt(p485Invert.getValue(),16);
        int eciAutoMode = Integer.parseInt(pECIAutoMode.getValue(),16);
        int invertSCISuspend = Integer.parseInt(pInvertSCISuspend.getValue(),16);
        int invertECISuspend = Integer.parseInt(pInvertECISuspend.getValue(),16);
    	
        return new CP2105PinConfig(pinConfigs,
        		suspendValue,
        		resetValue,
        		latchControl,
        		useSCISuspend,
        		useECISuspend,
        		enableWeakPullUp,
        		rs485Invert,
        		eciAutoMode,
        		invertSCISuspend,
        		invertECISuspend);
    }

    /**
     * The message includes the config's string form, or null when it could not be built.
     */
    private final void logWrite(boolean error, Exception exc, CP2105PinConfig writeConfig)
    {
		if (!error)
			MessageLog.info(String.format("%s Successul write of %s: %s", 
				getDevice().getType(), getName(), writeConfig));
		else
		{
			String message = String.format("%s FAILED write of %s: %s", 
					getDevice().getType(), getName(), writeConfig);
			MessageLog.error(message, exc);
		}
    }

	private CP2105PinConfig readPinConfig()
		throws Exception
	{
		return Device2105.getPinConfig(getDevice());
	}

    /**
     * Pins are formatted without padding (byte 1 becomes "1") and the three words as four hex
     * digits (0xFEFE becomes "FEFE"). The flags use decimal String.valueOf, which agrees with the
     * hex parsing in createPinConfig for single-digit values such as 0 and 1.
     */
    private void updateDefaults(CP2105PinConfig config)
    {
    	Property[] pPins = grpPins.getChildren();
    	
        if (pPins.length != pinCount)
            throw new IllegalStateException("Error in number of configurable pins!");

        for (int i=0; i<pPins.length; i++)
        {
        	String pinValue = String.format("%X", config.pinConfigs[i]);
        	pPins[i].setDefaultValue(pinValue);
        }

        pUseSciSuspend.setDefaultValue(String.valueOf(config.useSCISuspendValues));
        pUseEciSuspend.setDefaultValue(String.valueOf(config.useECISuspendValues));
        pSuspendValue.setDefaultValue(String.format("%04X", config.suspendValue));
        pResetValue.setDefaultValue(String.format("%04X", config.resetValue));
        pLatchControl.setDefaultValue(String.format("%04X", config.latchControl));
        pEnableWeakPullUp.setDefaultValue(String.valueOf(config.enableWeakPullUp));
        p485Invert.setDefaultValue(String.valueOf(config.rs485Invert));
        pECIAutoMode.setDefaultValue(String.valueOf(config.eciAutoMode));
        pInvertSCISuspend.setDefaultValue(String.valueOf(config.invertSCISuspend));
        pInvertECISuspend.setDefaultValue(String.valueOf(config.invertECISuspend));
    }

	/**
	 * A property is flagged exactly when its default, which program has just refreshed, differs
	 * from its value as a string, so case or padding differences also count.
	 */
	private void updateError()
	{
		for (Property prop : grpPins.getChildren())
		{
			boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}
		
		Property[] props = {
		pUseSciSuspend,
		pUseEciSuspend,
		pSuspendValue,
		pResetValue,
		pLatchControl,
		pEnableWeakPullUp,
		p485Invert,
		pECIAutoMode,
		pInvertSCISuspend,
		pInvertECISuspend
		};

		for (Property prop : props)
		{
			boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}
	}

	/**
	 * Mirrors updateDefaults but sets the current values, so right after a read no property
	 * differs from its default.
	 */
	private void updateValues(CP2105PinConfig config)
	{
    	Property[] pPins = grpPins.getChildren();
    	
        if (pPins.length != pinCount)
            throw new IllegalStateException("Error in number of configurable pins!");

        for (int i=0; i<pinCount; i++)
        {
        	String pinValue = String.format("%X", config.pinConfigs[i]);
        	pPins[i].setValue(pinValue);
        }

        pUseSciSuspend.setValue(String.valueOf(config.useSCISuspendValues));
        pUseEciSuspend.setValue(String.valueOf(config.useECISuspendValues));
        pSuspendValue.setValue(String.format("%04X", config.suspendValue));
        pResetValue.setValue(String.format("%04X", config.resetValue));
        pLatchControl.setValue(String.format("%04X", config.latchControl));
        pEnableWeakPullUp.setValue(String.valueOf(config.enableWeakPullUp));
        p485Invert.setValue(String.valueOf(config.rs485Invert));
        pECIAutoMode.setValue(String.valueOf(config.eciAutoMode));
        pInvertSCISuspend.setValue(String.valueOf(config.invertSCISuspend));
        pInvertECISuspend.setValue(String.valueOf(config.invertECISuspend));
	}

	/**
	 * Applies the same flag to every pin and every other property of this group.
	 */
	private void updateWritten(boolean written)
	{
		for (Property prop : grpPins.getChildren())
		{
			prop.setWritten(written);
		}
		pUseSciSuspend.setWritten(written);
		pUseEciSuspend.setWritten(written);
		pSuspendValue.setWritten(written);
		pResetValue.setWritten(written);
		pLatchControl.setWritten(written);
		pEnableWeakPullUp.setWritten(written);
		p485Invert.setWritten(written);
		pECIAutoMode.setWritten(written);
		pInvertSCISuspend.setWritten(written);
		pInvertECISuspend.setWritten(written);
	}

	/**
	 * Pin values are assigned by array position, so these indices depend on the order fixed in
	 * CP2105GroupPins.
	 */
	@Override
	public void resetSiliconLabsDefaultValues()
	{
    	Property[] pPins = grpPins.getChildren();
    	
        if (pPins.length != pinCount)
            throw new IllegalStateException("Error in number of configurable pins!");

        pPins[0].reset("1");
        pPins[1].reset("0");
        pPins[2].reset("0");
        pPins[3].reset("0");
        pPins[4].reset("1");
        pPins[5].reset("1");
        pPins[6].reset("0");
        pPins[7].reset("1");
        pPins[8].reset("0");
        pPins[9].reset("0");
        pPins[10].reset("0");
        pPins[11].reset("1");
        pPins[12].reset("1");
        pPins[13].reset("0");

        pUseSciSuspend.reset("0");
        pUseEciSuspend.reset("0");
        pSuspendValue.reset("FEFE");
        pResetValue.reset("FEFE");
        pLatchControl.reset("0000");
        pEnableWeakPullUp.reset("1");
        p485Invert.reset("0");
        pECIAutoMode.reset("0");
        pInvertSCISuspend.reset("1");
        pInvertECISuspend.reset("1");
	}
}
