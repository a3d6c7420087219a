/*
 * Lets a table cell edit a reset-value hex string through CP2103_4ResetValueDialog, returning the
 * dialog's string on OK and null otherwise.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class CP2103_4ResetValueCellEditor extends DialogCellEditor {

	/**
	 * Each call returns a new factory, and each editor it builds is seeded with the cell's current
	 * value.
	 */
	public static CellEditorFactory getFactory() {
		return new CellEditorFactory() {
			@Override
			public CellEditor create(Composite parent, Object value) {
				CP2103_4ResetValueCellEditor result	= new CP2103_4ResetValueCellEditor(parent);
				result.setValue(value);
				return result;
			}
		};
	}

	CP2103_4ResetValueCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(final Control parent) {
		Object result	= null;
		CP2103_4ResetValueDialog dialog	= new CP2103_4ResetValueDialog(parent.getShell());
		// The cell value must be a String of at most four hex digits, or setValue throws.
		dialog.setValue((String)getValue());
		if (dialog.open() == Window.OK)
			result	= dialog.getValue();
		return result;
	}
}
