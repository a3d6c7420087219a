/*
 * Lets a property cell edit the CP2105 latch control value through a dialog. The factory creates
 * an editor holding the cell's current value; the editor's button opens CP2105LatchControlDialog
 * preset to that value and hands back the dialog's value only when it is closed with OK.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class CP2105LatchControlCellEditor extends DialogCellEditor
{
	/**
	 * Each call returns a new anonymous factory; every editor it creates starts with the value
	 * passed to create.
	 */
	public static CellEditorFactory getFactory()
	{
		return new CellEditorFactory()
		{
			@Override
			public CellEditor create(Composite parent, Object value)
			{
				CP2105LatchControlCellEditor result = new CP2105LatchControlCellEditor(parent);
				result.setValue(value);
				return result;
			}
		};
	}

	CP2105LatchControlCellEditor(Composite parent)
	{
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control parent)
	{
		Object result = null;
		CP2105LatchControlDialog dialog = new CP2105LatchControlDialog(parent.getShell());
		// The cell value must be a String, otherwise this cast throws ClassCastException.
		dialog.setValue((String) getValue());
		if (dialog.open() == StatusDialog.OK)
		{
			result = dialog.getValue();
		}
		// Null on cancel, which JFace DialogCellEditor treats as no change to the cell.
		return result;
	}
}
