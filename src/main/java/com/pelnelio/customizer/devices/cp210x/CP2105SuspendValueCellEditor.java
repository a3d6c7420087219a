package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Cell editor class for suspend value properties of CP2105. */
final class CP2105SuspendValueCellEditor extends DialogCellEditor {
	/**
	 * @return Object used to create cell editor associated with properties
	 */
	public static CellEditorFactory getFactory() {
		return new CellEditorFactory() {
			@Override
			public CellEditor create(Composite parent, Object value) {
				CP2105SuspendValueCellEditor result = new CP2105SuspendValueCellEditor(parent);
				result.setValue(value);
				return result;
			}
		};
	}

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Parent composite this property is a part of
	 */
	CP2105SuspendValueCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control parent) {
		// A null result means the dialog was cancelled; DialogCellEditor keeps the old cell value
		// when openDialogBox returns null.
		Object result = null;
		CP2105SuspendValueDialog dialog = new CP2105SuspendValueDialog(parent.getShell());
		// The cell value must be a hex string of at most four digits; longer or non-hex text
		// throws NumberFormatException here.
		dialog.setValue((String) getValue());
		if (dialog.open() == Window.OK) {
			result = dialog.getValue();
		}
		return result;
	}
}
