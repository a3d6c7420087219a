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

/**
 * Represents the port configuration root group for a CP2103/4.
 */
class CP2103_4GroupPortConfigRoot extends GroupPortConfigRoot
{	
	public CP2103_4GroupPortConfigRoot(Device device)
	{
		super(device, "CP2103_4PortConfigGroup");
		
		// Each child is also kept in its own field, which the program, read and reset code use
		// directly.
		children = new Property[] 
			{
				grpPins = new CP2103_4GroupPins(device),
				pUseUartSuspend = new PropertyToggleValues(device, "Dynamic Suspend for UART/Modem", "no", "use suspend value"),
				pUseGPIOSuspend = new PropertyToggleValues(device, "Dynamic Suspend for GPIO", "no", "use suspend value"),
				pSuspendValue = new PropertySuspendValue(device, CP2103_4SuspendValueCellEditor.getFactory()),
				pResetValue = new PropertyResetValue(device, CP2103_4ResetValueCellEditor.getFactory()),
				pLatchControl = new PropertyLatchControl(device, CP2103_4LatchControlCellEditor.getFactory()),
				pEnableWeakPullUp = new PropertyToggleValues(device, "Weak Pull-Up", "disable", "enable"),
				p485Invert = new PropertyToggleValues(device, "RS485 Invert", "active-high", "active-low")
			};
		// Must equal the number of children in CP2103_4GroupPins. Every method that walks the pins
		// throws IllegalStateException otherwise.
		pinCount = CP2103_4PinConfig.expectedPinCount;
		
		initProperty();

	}
		
	/**
	 * Programs the configuration properties and updates the pin and 
	 * other configuration properties.
	 */
	@Override
	public void program()
	{           
		// Nothing is sent unless something changed, and nothing is sent while the group is in
		// error.
		if (!isChanged() || isError())
		{
			return;
		}

		CP2103_4PinConfig writeConfig = null;
		try
		{
			//
			// Create the pin configuration from the current property values
			//

			writeConfig = createPinConfig();

			//
			// Program the pin configuration to the device
			//

			// If not a "Dry Run", then preform the "set" operation
			if (!Application.DRY_RUN)
			{
				Device2103.setPinConfig(getDevice(), writeConfig);
			}

			//
			// Immediately read the configuration back.
			//

			// Final result is based on configuration read back.
			CP2103_4PinConfig newDefaults;

			// If this is a dry run, just assume the programming operation succeeded,
			// don't even try to read it back.
			if (Application.DRY_RUN)
			{
				// A dry run treats the written configuration as if the device had stored it.
				newDefaults = writeConfig;				
			}

			// If this is not a dry run, read the pin configuration just written
			// and use it as the default.
			else
			{
				// Reading back makes the new defaults reflect what the device holds, not what was
				// sent.
				newDefaults = readPinConfig();
			}

			// Use the resulting newDefaults to establish the new defaults.
			updateDefaults(newDefaults);


			//
			// Update status
			//
			
			// If this property was previously changed but not written,
			// mark the property as written.
			updateWritten(true);

			// determine if property has error based on difference between
			// new default value and current value.
			updateError();

			// Logged as a failure when any read-back default differs from its current value.
			logWrite(isError(), null, writeConfig);

		}
		catch (Exception exc)
		{
			// Parse, write or read failures all land here, and the written and error flags are
			// then left untouched. writeConfig is still null if building it failed.
			logWrite(true, exc, writeConfig);
		}

	}

	@Override
	protected String readValueFromDevice() throws Exception
	{
		// The group has no value of its own, hence the empty string. Reading fills both the
		// defaults and the current values of the children.
		if (children != null)
		{
			CP2103_4PinConfig config = readPinConfig();
			updateDefaults(config);
			updateValues(config);
		}
		return "";
	}
	
	private	CP2103_4PinConfig createPinConfig()
	{
		Property[] pPins = grpPins.getChildren();
		if (pPins.length != pinCount)
		{
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		byte[] pinConfigs = new byte[pPins.length];
		for (int i = 0; i < pinConfigs.length; i++)
		{
			// Radix-16 parseByte accepts only 0 to 7F; anything larger throws
			// NumberFormatException.
			pinConfigs[i] = Byte.parseByte(pPins[i].getValue(), 16);
		}

		int useUartSuspend = Integer.parseInt(pUseUartSuspend.getValue(), 16);
		int useGPIOSuspend = Integer.parseInt(pUseGPIOSuspend.getValue(), 16);
		int suspendValue = Integer.parseInt(pSuspendValue.getValue(), 16);
		int resetValue = Integer.parseInt(pResetValue.getValue(), 16);
		int latchControl = Integer.parseInt(pLatchControl.getValue(), 16);
		
		// Each latch bit 0x100, 0x200 and 0x400 is copied into both the reset and suspend values.
		// For example, latch 0300 with reset 00FF gives reset 03FF.
		if ((latchControl & 0x100) != 0)
		{
			resetValue |= 0x0100;
			suspendValue |= 0x0100;
		}
		if ((latchControl & 0x200) != 0)
		{
			resetValue |= 0x0200;
			suspendValue |= 0x0200;
		}
		if ((latchControl & 0x400) != 0)
		{
			resetValue |= 0x0400;
			suspendValue |= 0x0400;
		}
		
		// Stored back so the displayed values carry the merged latch bits. updateError then
		// compares them with the read-back defaults.
		pSuspendValue.setValue(String.format("%04X", suspendValue));
		pResetValue.setValue(String.format("%04X", resetValue));
		
		int enableWeakPullUp = Integer.parseInt(pEnableWeakPullUp.getValue(), 16);
		int rs485Invert = Integer.parseInt(p485Invert.getValue(), 16);
		return new CP2103_4PinConfig(pinConfigs, useUartSuspend, useGPIOSuspend, suspendValue, resetValue, latchControl,
				enableWeakPullUp, rs485Invert);
	}

	private final void logWrite(boolean error, Exception exc, CP2103_4PinConfig config)
	{
		//
		// Log some messages
		//

		if (!error)
		{
			MessageLog.info(String.format("%s Successul write of %s: %s", 
					getDevice().getType(),
					getName(),
					config
					));
		}
		else 
		{
			String message = String.format("%s FAILED write of %s: %s", 
					getDevice().getType(),
					getName(),
					config
					);

			MessageLog.error(message, exc);
		}
	}

	private CP2103_4PinConfig readPinConfig() throws Exception
	{
	    return Device2103.getPinConfig(getDevice());
	}
	
	private void updateDefaults(CP2103_4PinConfig config)
	{
		Property[] pPins = grpPins.getChildren();
		if (pPins.length != pinCount)
		{
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		for (int i = 0; i < pPins.length; i++)
		{
			// %X adds no padding, so 1 becomes "1", the same form the pin reset values use.
			String pinValue = String.format("%X", config.pinConfigs[i]);
			pPins[i].setDefaultValue(pinValue);
		}
		pUseUartSuspend.setDefaultValue(String.valueOf(config.useUartSuspendValues));
		pUseGPIOSuspend.setDefaultValue(String.valueOf(config.useGPIOSuspendValues));
		pSuspendValue.setDefaultValue(String.format("%04X", config.suspendValue));
		pResetValue.setDefaultValue(String.format("%04X", config.resetValue));
		pLatchControl.setDefaultValue(String.format("%04X", config.latchControl));
		pEnableWeakPullUp.setDefaultValue(String.valueOf(config.enableWeakPullUp));
		p485Invert.setDefaultValue(String.valueOf(config.rs485Invert));
	}

	private void updateError()
	{
		for (Property prop : grpPins.getChildren())
		{
			// Error means the device holds something other than the current value. Both sides are
			// formatted alike, so a plain text comparison is enough.
			boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}
		for (Property prop : new Property[]{pUseUartSuspend, pUseGPIOSuspend, pSuspendValue, 
				pResetValue, pLatchControl, pEnableWeakPullUp, p485Invert})
		{
			boolean error = !prop.getDefaultValue().equals(prop.getValue());
			prop.setError(error);
		}
	}
	
	private void updateValues(CP2103_4PinConfig config)
	{
		Property[] pPins = grpPins.getChildren();
		if (pPins.length != pinCount)
		{
			throw new IllegalStateException("Error in number of configurable pins!");
		}
		for (int i = 0; i < pinCount; i++)
		{
			String pinValue = String.format("%X", config.pinConfigs[i]);
			pPins[i].setValue(pinValue);
		}
		pUseUartSuspend.setValue(String.valueOf(config.useUartSuspendValues));
		pUseGPIOSuspend.setValue(String.valueOf(config.useGPIOSuspendValues));
		pSuspendValue.setValue(String.format("%04X", config.suspendValue));
		pResetValue.setValue(String.format("%04X", config.resetValue));
		pLatchControl.setValue(String.format("%04X", config.latchControl));
		pEnableWeakPullUp.setValue(String.valueOf(config.enableWeakPullUp));
		p485Invert.setValue(String.valueOf(config.rs485Invert));
	}

	
	private void updateWritten(boolean written)
	{
		for (Property prop : grpPins.getChildren())
		{
			prop.setWritten(written);
		}
		for (Property prop : new Property[]{pUseUartSuspend, pUseGPIOSuspend, pSuspendValue, 
				pResetValue, pLatchControl, pEnableWeakPullUp, p485Invert})
		{
			prop.setWritten(written);
		}
	}
	
	@Override
	public void resetSiliconLabsDefaultValues() 
	{
        Property[] pPins = grpPins.getChildren();
        if (pPins.length != pinCount)
        {
            throw new IllegalStateException("Error in number of configurable pins!");
        }
		// These indices follow the child order in CP2103_4GroupPins.
		pPins[ 0].reset("0");   // RI
		pPins[ 1].reset("0");   // DCD
		pPins[ 2].reset("1");   // DTR
		pPins[ 3].reset("0");   // DSR
		pPins[ 4].reset("1");   // TXD
		pPins[ 5].reset("1");   // RTS
		pPins[ 6].reset("0");   // CTS
		pPins[ 7].reset("1");   // SUSPEND
		pPins[ 8].reset("1");   // /SUSPEND
		pPins[ 9].reset("0");   // GPIO.0 (TX Toggle)
		pPins[10].reset("0");   // GPIO.1 (RX Toggle)
		pPins[11].reset("0");   // GPIO.2 (RS-485 Pin)
		pPins[12].reset("0");   // GPIO.3
		pUseUartSuspend.reset("0");    // UART/Modem - Dynamic Suspend disabled
		pUseGPIOSuspend.reset("0");    // GPIO       - Dynamic Suspend disabled
		pSuspendValue.reset("3FFF");
		pResetValue.reset("3FFF");
		pLatchControl.reset("0000");   // No latched modes
		pEnableWeakPullUp.reset("1");  // Weak Pull-Up = enabled
		p485Invert.reset("0");         // RS485 invert = active-high
	}
}
