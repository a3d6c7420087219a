/*
 * Stand-in for the group widget's toggle renderer (see PGroup): draws the twistie that shows
 * whether the group is expanded.
 */
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

public class TwisteToggleRenderer {
	void paint(GC gc, int x, int y, int size, boolean expanded) {
		int s = size / 4;
		int cx = x + size / 2;
		int cy = y + size / 2;
		int[] points = expanded ? new int[] { cx - s, cy - s / 2, cx + s, cy - s / 2, cx, cy + s / 2 }
				: new int[] { cx - s / 2, cy - s, cx + s / 2, cy, cx - s / 2, cy + s };
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		gc.fillPolygon(points);
	}
}
