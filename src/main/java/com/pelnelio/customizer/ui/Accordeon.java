/*
 * Provides a vertical accordion in which the children alternate between a read-only StyledText
 * header and a bordered Composite section, one pair per title. Header k is child 2k and its
 * section is child 2k+1; every index calculation here depends on that pairing. Pressing a header
 * expands its section and collapses the others by toggling GridData.exclude. HeaderListener paints
 * each header with a gradient, using a bluer tint when its section is expanded, plus a dotted
 * focus rectangle. The two colors are created in the constructor and disposed when the widget is
 * disposed.
 */
package com.pelnelio.customizer.ui;

import com.pelnelio.customizer.UIConstants;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The accordeon widget.
 */
public class Accordeon extends Composite  {

    /**
     * One listener serves one header. Its constructor registers it for every event kind, so those
     * registrations are what keep it alive, without any field holding it.
     */
    private class HeaderListener implements MouseListener, MouseTrackListener, 
                                            FocusListener, SelectionListener,
                                            PaintListener {

        private final StyledText header;
        
        HeaderListener(StyledText header) {
            this.header = header;
            header.addMouseListener(this);
            header.addMouseTrackListener(this);
            header.addFocusListener(this);
            header.addSelectionListener(this);
            header.addPaintListener(this);
            header.setCursor(getCursor(SWT.CURSOR_ARROW));
            // Removing the caret hides the text cursor, so the read-only header behaves like a
            // button.
            header.setCaret(null);
        }
        
        @Override
        public void mouseEnter(MouseEvent e) {
            header.setCursor(getCursor(SWT.CURSOR_HAND));
        }

        @Override
        public void mouseExit(MouseEvent e) {
            header.setCursor(getCursor(SWT.CURSOR_ARROW));
        }

        @Override
        public void mouseHover(MouseEvent e) {
        }

        @Override
        public void mouseDoubleClick(MouseEvent e) {
        }

        @Override
        public void mouseDown(MouseEvent e) {
            // The section expands on mouse press rather than on release.
            expand(header);
        }

        @Override
        public void mouseUp(MouseEvent e) {
        }

        @Override
        public void focusGained(FocusEvent e) {
            // Repainting on focus changes adds or removes the dotted focus rectangle drawn in
            // paintControl.
            header.redraw();
        }

        @Override
        public void focusLost(FocusEvent e) {
            header.redraw();
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Any text selection is cleared at once, so dragging across a header never leaves text
            // highlighted.
            header.setSelection(0, 0);
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
        private Cursor getCursor(int cursor) {
            return header.getDisplay().getSystemCursor(cursor);
        }
        
        @Override
        public void paintControl(PaintEvent e) {
            GC gc = e.gc;
            Display d = e.display;
            
            Point headerSize = header.getSize();
            // White is filled first, then the color is laid over it with alpha 0x78 at the top
            // rising to 0xff at the bottom, so the header fades from a pale top to the full color
            // at its foot.
            gc.setBackground(d.getSystemColor(SWT.COLOR_WHITE));
            gc.fillRectangle(0, 0, headerSize.x, headerSize.y);

            Color bgColor = isExpanded(header) ? expandedColor : backColor;

            Pattern p = new Pattern(d, 0f, 0f, 0f, headerSize.y, bgColor, 0x78, 
                                    bgColor, 0xff);
            gc.setBackgroundPattern(p);
            gc.fillRectangle(0, 0, headerSize.x, headerSize.y);
            gc.setBackgroundPattern(null);
            // The Pattern holds an OS resource, so a new one is created and disposed on every
            // paint.
            p.dispose();

            
            String text = header.getText();
            // The text is drawn at (1,2), matching the left and top margins set in addSection, and
            // transparently, so the gradient shows behind it.
            gc.drawString(text, 1, 2, true);
            Point textSize = gc.stringExtent(text);
            
            if (header.isFocusControl()) {
                // On Windows a custom 1-on-1-off dash is used; other window systems use SWT's
                // dotted line style.
                if (UIConstants.isWsWindows()) {
                    gc.setLineStyle(SWT.LINE_CUSTOM);
                    gc.setLineDash(new int[] { 1, 1 });
                }
                else {
                    gc.setLineStyle(SWT.LINE_DOT);
                }
                gc.drawRectangle(0, 1, textSize.x+1, textSize.y);
            }
            
        }
    }
    
    private final Color backColor;
    private final Color expandedColor;
    
    /**
     * Constructs an accordeon.
     * 
     * @param parent A widget which will be the parent of the new instance (cannot be null).
     * @param style The style of control to construct
     * @param titles Titles of the sections 
     */
    public Accordeon(Composite parent, int style, String[] titles) {
        super(parent, style);
        
        // An empty array is rejected because the constructor expands child 0, which would not
        // exist.
        if (titles.length == 0) {
            throw new IllegalArgumentException("Array titles is empty.");
        }

        // A one-column grid with zero spacing stacks the headers and sections edge to edge.
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);
        
        for (String title : titles) {
            addSection(title);
        }
        // Every section starts included, so this call collapses all but the first. redraw only
        // queues a paint, so the colors assigned below exist before paintControl reads them.
        expand(getChildren()[0]);
        
        backColor = new Color(getDisplay(), 0xbb, 0xbb, 0xbb);
        expandedColor = new Color(getDisplay(), 0xbb, 0xbb, 0xcf);
        addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
			    backColor.dispose();
			    expandedColor.dispose();
			}
		});
        
    }
    
    /**
     * @return The number of sections in this accordeon.
     */
    public int getSectionCount() {
        // Each title adds exactly two children, so three titles give six children and three
        // sections.
        return getChildren().length / 2;
    }
    
    /**
     * @param index A section index, must be within range {@link #getSectionCount()}
     * @return A composite representing the specified section.
     */
    public Composite getSection(int index) {
        // For example, index 2 maps to child 5. An index outside the range throws
        // ArrayIndexOutOfBoundsException.
        int position = index * 2 + 1;
        return (Composite) getChildren()[position];
    }

    private void addSection(String title) {
        
        StyledText header = new StyledText(this, SWT.READ_ONLY);
        header.setText(title);
        header.setMargins(1, 2, 2, 1);
        // The listener registers itself with the header and needs no reference kept.
        new HeaderListener(header);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(header);
        
        Composite section = new Composite(this, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true)
                .applyTo(section);
        
    }

    /**
     * Walks the header/section pairs. The matching section is included and sized to its preferred
     * size, and every other included section is excluded and sized 0×0. Pressing a header that is
     * already expanded changes nothing and skips the layout, though each header is still redrawn
     * so its color follows the new state.
     */
    private void expand(Control header) {
        boolean changed = false;
        Control[] children = getChildren();
        for (int i = 0; i < children.length; i += 2) {
            Control section = children[i + 1];
            GridData gd = (GridData) section.getLayoutData();
            if (children[i] == header) {
                if (gd.exclude) {
                    gd.exclude = false;
                    section.setSize(section.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                    changed = true;
                }
            }
            else if (! gd.exclude) {
                gd.exclude = true;
                section.setSize(0, 0);
                changed = true;
            }
            children[i].redraw();
        }
        if (changed) {
            layout(true);
        }
    }

    /**
     * Returns false for any control that is not a header of this accordion.
     */
    private boolean isExpanded(Control header) {
        boolean result = false;
        Control[] children = getChildren();
        for (int i = 0; i < children.length; i += 2) {
            if (header == children[i]) {
                Control section = children[i + 1];
                GridData gd = (GridData) section.getLayoutData();
                result = !gd.exclude;
            }
        }
        return result;
    }
}
