package com.pelnelio.customizer.devices;

import java.util.Locale;

public class PropertyVID extends Property
{
	public PropertyVID(Device device) 
	{
		super(device, null, "VID (hex)", null);
		
		initProperty();
	}
	
	@Override
	public void setDefaultValue(String defaultValue)
	{
		super.setDefaultValue(defaultValue.toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void setValue(String value)
	{
		try
		{
			// Non-hex text or a value below 0 or above FFFF is ignored and the old value is kept. Accepted
			// input becomes four upper-case digits, for example "4b" becomes "004B".
			Integer v = Integer.parseInt(value, 16);
			if (v < 0 || v > 0xFFFF)
			{
				return;
			}

			super.setValue(String.format("%04X", v));
		}
		catch (NumberFormatException e)
		{
		}
	}

	@Override
	protected String readValueFromDevice() throws Exception
	{
		return getDevice().getVID(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception
	{
		getDevice().setVID(getDevice(), getValue());
	}
}
