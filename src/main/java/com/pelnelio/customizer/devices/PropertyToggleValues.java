/*
 * Offers a property with two choices whose stored values are "0" and "1", each labelled with its
 * digit and the caller's text.
 */
package com.pelnelio.customizer.devices;

public class PropertyToggleValues extends Property
{
	public PropertyToggleValues(Device device, String name, String text0, String text1) 
	{
		super(device, null, name, new Item[] 
		                                   {
			                                      new Item("0", String.format("0 - %s", text0)),
			                                      new Item("1", String.format("1 - %s", text1))
		                                   });
	}

	@Override
	protected String readValueFromDevice() throws Exception
	{
		// Nothing is read from the device; the current value is returned unchanged.
		return getValue();
	}
	
}
