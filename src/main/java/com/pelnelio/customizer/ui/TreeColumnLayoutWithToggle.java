package com.pelnelio.customizer.ui;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * A TreeColumnLayoutWithToggle is a TreeColumnLayout that can "hide" columns. To hide a column, use the
 * {@link #setVisible(TreeColumn, boolean)} method.
 */
public final class TreeColumnLayoutWithToggle extends TreeColumnLayout
{
  private final static String STORED_DATA = "stored_layout_data";

  /**
   * Toggles the visibility/invisibility of the specified column.
   *
   * @param col     the TreeColumn to show/hide
   * @param visible flag indicating whether the column is "visible"
   */
  public void setVisible(final TreeColumn col, final boolean visible)
  {
    if(visible)
    {
      Object layoutData = col.getData(STORED_DATA);

      // Nothing is restored if the column was never hidden.
      if(layoutData != null)
      {
        col.setData(STORED_DATA, null);
        col.setData(LAYOUT_DATA, layoutData);
      }
    }
    else if(col.getData(STORED_DATA) == null)
    {
      col.setData(STORED_DATA, col.getData(LAYOUT_DATA));

      col.setData(LAYOUT_DATA, new ColumnPixelData(0, false));
    }

    // The column's parent is the tree; the layout belongs to the tree's parent composite.
    col.getParent().getParent().layout(true);
  }
}
