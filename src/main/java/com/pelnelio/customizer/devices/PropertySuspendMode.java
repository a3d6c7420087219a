package com.pelnelio.customizer.devices;

import java.util.Locale;

/**
 * Represents the property whose value is the suspend 
 * mode programming file type.
 */
public class PropertySuspendMode extends Property
{
	CellEditorFactory cellEditorFactory;
	
	public PropertySuspendMode(Device device, CellEditorFactory cellEditorFactory)
	{
		super(device, null, "Suspend Mode", null);
		
		this.cellEditorFactory = cellEditorFactory;
	}

	@Override
	public CellEditorFactory getCellEditorFactory()
	{
		return cellEditorFactory;
	}
	
	@Override
	public void setDefaultValue(String defaultValue)
	{
		// Defaults are upper-cased like set values, so the hex texts compare equal when checked
		// against each other. Locale.ENGLISH keeps the mapping independent of the default locale.
		super.setDefaultValue(defaultValue.toUpperCase(Locale.ENGLISH));
	}

	/* Converts lowercase to uppercase.
	 * @see com.pelnelio.customizer.devices.Property#setValue(java.lang.String)
	 */
	@Override
	public void setValue(String value)
	{
		super.setValue(value.toUpperCase(Locale.ENGLISH));
	}
}
