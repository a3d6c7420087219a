/*
 * Table cell editor that opens CP2105ResetValueDialog from its button, seeds it with the cell's
 * hex string and returns the edited string on OK.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class CP2105ResetValueCellEditor extends DialogCellEditor {

	/**
	 * Each create call builds a new editor and presets the cell value.
	 */
	public static CellEditorFactory getFactory() {
		return new CellEditorFactory() {
			@Override
			public CellEditor create(Composite parent, Object value) {
				CP2105ResetValueCellEditor result = new CP2105ResetValueCellEditor(parent);
				result.setValue(value);
				
				return result;
			}
		};
	}
	
	CP2105ResetValueCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control parent) {
		Object result = null;

		CP2105ResetValueDialog dialog = new CP2105ResetValueDialog(parent.getShell());
		// The cell value must be a String; the dialog rejects more than four hex digits.
		dialog.setValue((String)getValue());
		
		if (dialog.open() == Window.OK) {
			result = dialog.getValue();
		}
		
		// Null on cancel, which DialogCellEditor treats as no change.
		return result;
	}
}
