/*
 * Provides a JFace cell editor for the suspend-value property, created through a factory that
 * seeds it with the cell's current value. Pressing the cell's button opens a
 * CP2110SuspendValueDialog preloaded with that value. The edited string is returned on OK, and
 * null on cancel.
 */
package com.pelnelio.customizer.devices.cp211x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class CP2110SuspendValueCellEditor extends DialogCellEditor {

	public static CellEditorFactory getFactory() {
		return new CellEditorFactory() {

			@Override
			public CellEditor create(final Composite parent, final Object value) {
				final CP2110SuspendValueCellEditor result = new CP2110SuspendValueCellEditor(parent);
				result.setValue(value);
				return result;
			}
		};
	}

	CP2110SuspendValueCellEditor(final Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(final Control parent) {
		Object result = null;

		final CP2110SuspendValueDialog dialog = new CP2110SuspendValueDialog(parent.getShell());
		// The cell value must be a String, or the cast throws ClassCastException.
		dialog.setValue((String) getValue());
		if (dialog.open() == TitleAreaDialog.OK) {
			result = dialog.getValue();
		}

		// A null result leaves the cell unchanged, because DialogCellEditor ignores null.
		return result;
	}

}
