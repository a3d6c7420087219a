/*
 * A pin output mode with codes 01 (open drain) and 02 (push pull), each shown by looking up its
 * description by number.
 */
package com.pelnelio.customizer.devices;

public class PropertyPin2 extends Property {
	public PropertyPin2(Device device, PropertyGroup parent, String name) {
		super(device, parent, name, new Item[] {
			new Item("01", "01 - Open Drain"),
			new Item("02", "02 - Push Pull")
				});
	}

	@Override
	public void setDefaultValue(String value) {
		if (value == null)
			throw new NullPointerException("value");

		setRawDefaultValue(value.trim());

		if (getItems() == null)
			throw new NullPointerException("items");

		// The code is parsed as a decimal number and used minus one as the array index: "02" gives
		// index 1, "Push Pull". Any code other than 1 or 2 throws.
		setDefaultValueString(getItems()[Integer
			.parseInt(getDefaultValue()) - 1].getDescription());
	}	
	
	@Override
	public void setValue(String value) {
		if (value == null)
			throw new NullPointerException("value");

		String trimmedValue = value.trim();
		
		// Only a value that differs from the current one is stored. A change clears the written
		// and error flags, so it is treated as not yet programmed.
		if(!trimmedValue.equals(getValue())) 
		{
			setRawValue(trimmedValue);

			if (getItems() == null)
				throw new NullPointerException("items");

			setValueString(getItems()[Integer.parseInt(getValue()) - 1]
				.getDescription());

			setWritten(false);
			setError(false);
		}	
	}	
}
