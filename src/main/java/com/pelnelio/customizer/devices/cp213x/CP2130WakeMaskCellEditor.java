package com.pelnelio.customizer.devices.cp213x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/*
 * CellEditor for the editing the mask value.
 * This dialog cell editor edits a hexadecimal string value [0-FFFF].
 */
final class CP2130WakeMaskCellEditor extends DialogCellEditor {

	/**
	 * @return Factory for DeviceEditors with CellEditors
	 */
	public static CellEditorFactory getFactory() {

		// Each call returns a new factory. Every editor it creates starts with the given value.
		return new CellEditorFactory() {

			@Override
			public CellEditor create(Composite parent, Object value) {
				CP2130WakeMaskCellEditor result = new CP2130WakeMaskCellEditor(parent);
				result.setValue(value);
				return result;
			}
		};
	}

	CP2130WakeMaskCellEditor(Composite parent) {
		super(parent);
	}

	/**
	 * Open up a dialog to edit the device wake mask
	 */
	@Override
	protected Object openDialogBox(Control parent) {
		// Stays null on Cancel, which leaves the cell value unchanged.
		Object result = null;
		CP2130WakeMaskDialog dialog = new CP2130WakeMaskDialog(parent.getShell());
		// The cell value must be a String of at most four hex digits, or this throws.
		dialog.setValue((String)getValue());

		if (dialog.open() == Window.OK) {
			result = dialog.getValue();
		}
		return result;
	}
}
