/*
 * A dialog-backed table cell editor for flush-buffer settings. The factory captures an interface
 * count and builds an editor already holding the cell's value. When the cell's button is pressed,
 * the editor opens a FlushBuffersDialog with that count and value, and it hands back the edited
 * string only when OK closes the dialog.
 */
package com.pelnelio.customizer.devices;

import com.pelnelio.customizer.dialogs.FlushBuffersDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class FlushBuffersCellEditor extends DialogCellEditor {

	public static CellEditorFactory getFactory(final int numFlushInterfaces) {
		return new CellEditorFactory() {
			@Override
			public CellEditor create(Composite parent, Object value) {
				FlushBuffersCellEditor result = new FlushBuffersCellEditor(parent, numFlushInterfaces);
				result.setValue(value);
				return result;
			}
		};
	}

	int numFlushInterfaces;

	FlushBuffersCellEditor(Composite parent, int numFlushInterfaces) {
		super(parent);
		this.numFlushInterfaces = numFlushInterfaces;
	}

	@Override
	protected Object openDialogBox(Control parent) {
		// A null result on cancel tells DialogCellEditor that nothing changed, so the cell keeps
		// its previous value.
		Object result = null;
		FlushBuffersDialog dialog = new FlushBuffersDialog(parent.getShell(), numFlushInterfaces);
		// The cell value must be a String or this cast throws ClassCastException.
		dialog.setValue((String) getValue());
		if (dialog.open() == IDialogConstants.OK_ID) {
			result = dialog.getValue();
		}
		return result;
	}

}
