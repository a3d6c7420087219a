package com.pelnelio.customizer.devices.cp211x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A cell editor that opens a dialog to edit the suspend mode.
 * <p>
 * This class may be instantiated; it is not intended to be subclassed.
 * </p>
 *
 */
final class CP2114SuspendModeCellEditor extends DialogCellEditor
{
	/**
	 * Each call builds a new editor seeded with the cell's current value.
	 */
	public static CellEditorFactory getFactory()
	{
		return new CellEditorFactory()
		{
			@Override
			public CellEditor create(Composite parent, Object value)
			{
				CP2114SuspendModeCellEditor result = new CP2114SuspendModeCellEditor(parent);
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
	CP2114SuspendModeCellEditor(Composite parent) {
		super(parent);
	}


	/**
	 * Returns null on cancel, and DialogCellEditor treats null as no change.
	 */
	protected Object openDialogBox(Control parent)
	{
		Object result = null;

		CP2114SuspendModeDialog dialog = new CP2114SuspendModeDialog(parent.getShell());
		// The cell value must be a String of at most four hex digits. Any other type throws
		// ClassCastException, and the dialog rejects longer strings.
		dialog.setValue((String) this.getValue());

		if (dialog.open() == Window.OK) {
			result = dialog.getValue();
		}

		return result;
	}
}
