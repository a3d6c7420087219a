/*
 * A table cell editor for the suspend mode that opens CP2130SuspendModeDialog preloaded with the
 * cell's current string. On OK it returns the dialog's value. On cancel it returns null, which
 * DialogCellEditor treats as no change. getFactory creates and seeds this editor for
 * PropertySuspendMode.
 */
package com.pelnelio.customizer.devices.cp213x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class CP2130SuspendModeCellEditor extends DialogCellEditor {

	public static CellEditorFactory getFactory() {
		return new CellEditorFactory() {
			@Override public CellEditor create(Composite parent, Object value) {
				CP2130SuspendModeCellEditor result = new CP2130SuspendModeCellEditor(parent);
				result.setValue(value);
				return result;
			}
		};
	}

	CP2130SuspendModeCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control parent) {
		Object result = null;
		CP2130SuspendModeDialog dialog = new CP2130SuspendModeDialog(parent.getShell());
		dialog.setValue((String) getValue());
		if (dialog.open() == WizardDialog.OK) {
			result = dialog.getValue();
		}
		return result;
	}
}
