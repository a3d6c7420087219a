/*
 * A table cell editor for the suspend value that opens CP2130SuspendValueDialog preloaded with the
 * cell's current string. The cell value must be a String or the cast fails. On OK it returns the
 * dialog's value. On cancel it returns null, which DialogCellEditor treats as no change.
 */
package com.pelnelio.customizer.devices.cp213x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class CP2130SuspendValueCellEditor extends DialogCellEditor {

	public static CellEditorFactory getFactory() {
		return new CellEditorFactory() {
			@Override public CellEditor create(Composite parent, Object value) {
				CP2130SuspendValueCellEditor result = new CP2130SuspendValueCellEditor(parent);
				result.setValue(value);
				return result;
			}
		};
	}

	CP2130SuspendValueCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control parent) {
		Object result = null;
		CP2130SuspendValueDialog dialog = new CP2130SuspendValueDialog(parent.getShell());
		dialog.setValue((String) getValue());
		if (dialog.open() == WizardDialog.OK) {
			result = dialog.getValue();
		}
		return result;
	}
}
