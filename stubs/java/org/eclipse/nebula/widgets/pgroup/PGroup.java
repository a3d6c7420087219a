/*
 * Stand-in for the collapsible group widget that the application's window is built of (the real
 * widget library is not served by Maven Central). A titled composite: its children sit below the
 * title, and with a toggle renderer a click on the title collapses or expands it.
 */
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PGroup extends Composite {
	private static final int MARGIN = 4;

	private String text = "";
	private FormRectangleGroupStrategy strategy;
	private TwisteToggleRenderer toggleRenderer;
	private boolean expanded = true;

	/**
	 * With no strategy or toggle renderer set, this stub draws no title bar, border or twistie and
	 * clicks never collapse it; the library's widget starts with a default strategy and renderer.
	 */
	public PGroup(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> {
			if (strategy != null) {
				strategy.paint(this, e.gc, text, getTitleHeight());
			}
			if (toggleRenderer != null) {
				toggleRenderer.paint(e.gc, getSize().x - getTitleHeight(), 0, getTitleHeight(), expanded);
			}
		});
		addListener(SWT.MouseUp, e -> {
			if (toggleRenderer != null && e.y < getTitleHeight()) {
				setExpanded(!expanded);
			}
		});
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setStrategy(FormRectangleGroupStrategy strategy) {
		this.strategy = strategy;
		redraw();
	}

	public void setToggleRenderer(TwisteToggleRenderer toggleRenderer) {
		this.toggleRenderer = toggleRenderer;
		if (toggleRenderer == null) {
			setExpanded(true);
		}
		redraw();
	}

	public boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		for (Control child : getChildren()) {
			child.setVisible(expanded);
		}
		getParent().layout(true);
		redraw();
	}

	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		int top = getTitleHeight();
		return new Rectangle(area.x + MARGIN, area.y + top, Math.max(0, area.width - 2 * MARGIN),
				Math.max(0, area.height - top - MARGIN));
	}

	@Override
	public Rectangle computeTrim(int x, int y, int width, int height) {
		int top = getTitleHeight();
		return new Rectangle(x - MARGIN, y - top, width + 2 * MARGIN, height + top + MARGIN);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		if (!expanded) {
			size.y = getTitleHeight();
		}
		return size;
	}

	private int getTitleHeight() {
		return getFont().getFontData()[0].getHeight() * 2 + MARGIN;
	}
}
