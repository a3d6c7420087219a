/*
 * A table cell editor whose button opens a GenericValueDialog of check boxes. The factory captures
 * the title, description, button definitions and hex width. The override below forwards these
 * stored fields to the four-argument overload. That overload builds the dialog from the current
 * cell value and returns the dialog's hex string on OK, or null on cancel so the cell stays
 * unchanged.
 */
package com.pelnelio.customizer.devices;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class GenericCellEditor extends DialogCellEditor {

	public static CellEditorFactory getFactory(final String title, final String description, final GenericValueDialogButton[] buttons,
			final int valueSize) {
		return new CellEditorFactory() {
			@Override
			public CellEditor create(Composite parent, Object value) {
				GenericCellEditor result = new GenericCellEditor(parent, title, description, buttons, valueSize);
				result.setValue(value);
				return result;
			}
		};
	}

	String title;
	String description;
	GenericValueDialogButton[] buttons;
	int valueSize;

	GenericCellEditor(Composite parent, String title, String description, GenericValueDialogButton[] buttons, int valueSize) {
		super(parent);
		this.title = title;
		this.description = description;
		this.buttons = buttons;
		this.valueSize = valueSize;
	}

	protected Object openDialogBox(Control parent, String title, String description, GenericValueDialogButton[] buttons) {
		Object result = null;
		// The cell value must be a String of hex digits no longer than valueSize. Otherwise the
		// dialog's setValue throws NumberFormatException, and no dialog is shown.
		GenericValueDialog dialog = new GenericValueDialog(parent.getShell(), title, description, (String) getValue(), valueSize, buttons);
		dialog.setValue((String) getValue(), valueSize);
		if (dialog.open() == IDialogConstants.OK_ID) {
			result = dialog.getValue();
		}
		return result;
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		// The parameters shadow the fields of the same names, so the overload uses exactly what
		// the factory captured.
		return openDialogBox(cellEditorWindow, this.title, this.description, this.buttons);
	}
}
