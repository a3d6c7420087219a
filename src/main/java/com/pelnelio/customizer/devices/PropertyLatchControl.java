/*
 * Latch settings edited through an editor factory that the caller supplies. Default and current
 * values are upper-cased with the English locale so hex text compares the same.
 */
package com.pelnelio.customizer.devices;

import java.util.Locale;

public class PropertyLatchControl extends Property {
	public PropertyLatchControl(Device device, CellEditorFactory cellEditorFactory) {
		super(device, null, "Latch Control", null);
		this.cellEditorFactory = cellEditorFactory;
	}	
	
	CellEditorFactory cellEditorFactory;
	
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
		super.setValue(value.toUpperCase(Locale.ENGLISH));
	}
}
