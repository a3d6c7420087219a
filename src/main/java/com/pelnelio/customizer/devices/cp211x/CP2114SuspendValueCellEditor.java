package com.pelnelio.customizer.devices.cp211x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A cell editor that opens a dialog to edit the suspend value.
 * <p>
 * This class may be instantiated; it is not intended to be subclassed.
 * </p>
 *
 */
final class CP2114SuspendValueCellEditor extends DialogCellEditor
{
	/**
	 * Creates one editor per cell, starting from the cell's current value.
	 */
	public static CellEditorFactory getFactory()
	{
		return new CellEditorFactory()
		{
			@Override
			public CellEditor create(Composite parent, Object value) {
				CP2114SuspendValueCellEditor result = new CP2114SuspendValueCellEditor(parent);
				result.setValue(value);
				return result;
			}
		};
	}

	/**
	 * Creates a new cell editor parented under the given control.
	 *
	 * @param parent
	 *            the parent control
	 *
	 */
	CP2114SuspendValueCellEditor(Composite parent) {
		super(parent);
	}


	/**
	 * A cancelled dialog yields null, so the cell keeps its old value.
	 */
	@Override
	protected Object openDialogBox(Control parent)
	{
		Object result = null;

		CP2114SuspendValueDialog dialog = new CP2114SuspendValueDialog(parent.getShell());
		// Expects a hex String of at most four digits. Any other type throws ClassCastException.
		dialog.setValue((String) this.getValue());

		if (dialog.open() == Window.OK) {
			result = dialog.getValue();
		}

		return result;
	}
}
