/*
 * A free-text property with a name and editor factory given by the caller. Both the default and
 * the current value are forced to upper case.
 */
package com.pelnelio.customizer.devices;

import java.util.Locale;

public class PropertyGenericEdit extends Property {
	
	CellEditorFactory cellEditorFactory;
	
	public PropertyGenericEdit(Device device, String name, CellEditorFactory cellEditorFactory) {
		super(device, null, name, null);
		this.cellEditorFactory = cellEditorFactory;
	}	

	@Override
	public CellEditorFactory getCellEditorFactory() {
		return cellEditorFactory;
	}	
	
	@Override
	public void setDefaultValue(String value) {
		super.setDefaultValue(value.toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void setValue(String value) {
		// Upper-casing uses the English locale, so the result does not depend on the system
		// language.
		super.setValue(value.toUpperCase(Locale.ENGLISH));
	}
}
