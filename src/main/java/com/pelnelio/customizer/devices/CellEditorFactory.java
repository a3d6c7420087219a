package com.pelnelio.customizer.devices;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

// ===========================================================================

public abstract class CellEditorFactory {

  // ------------------------------------------------------------------------
  
  public abstract CellEditor create(Composite parent, Object value);
}
