/*
 * Edits the latch control value from a table cell in a pop-up dialog. The factory creates one
 * editor per call and loads the cell's value into it. Clicking opens the dialog with that value,
 * and only OK hands back a new value.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.CellEditorFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Represents the cell editor that pops up latch control 
 * configuration dialog.
 */
final class CP2103_4LatchControlCellEditor extends DialogCellEditor
{
	public static CellEditorFactory getFactory()
	{
		return new CellEditorFactory() 
		{
			@Override
			public CellEditor create(Composite parent, Object value)
			{
				CP2103_4LatchControlCellEditor result = new CP2103_4LatchControlCellEditor(parent);
				result.setValue(value);
				return result;
			}
		};
	}
	
	CP2103_4LatchControlCellEditor(Composite parent)
	{
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow)
	{
		Object result = null;
		
        CP2103_4LatchControlDialog dialog = new CP2103_4LatchControlDialog(cellEditorWindow.getShell());
        
        // The cast requires the cell value to be a String.
        dialog.setValue((String) getValue());
        
        // On cancel, null is returned, which DialogCellEditor treats as no change, so the cell
        // keeps its old value.
        if (dialog.open() == Dialog.OK)
        {
        	result = dialog.getValue();
        }
       
        return result;
	}
}
