/*
 * Stand-in for the group widget's drawing strategy (see PGroup): draws the title on a filled bar
 * and a rectangle around the group.
 */
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class FormRectangleGroupStrategy {
	void paint(PGroup group, GC gc, String text, int titleHeight) {
		Point size = group.getSize();
		gc.setBackground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRectangle(0, 0, size.x, titleHeight);
		gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
		gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		int textHeight = gc.textExtent(text).y;
		gc.drawText(text, 6, (titleHeight - textHeight) / 2, true);
	}
}
