/*
 * Edits a 16-bit flush bitmask as four checkboxes per interface: TX and RX on open, then TX and RX
 * on close. Checkbox k of the array stands for bit k, so interface i owns bits 4i to 4i+3. The
 * mask is kept as a four-digit uppercase hex string. setValue can be called before the dialog area
 * exists, and then it only normalises and stores the string; createDialogArea later pushes that
 * stored string into the new checkboxes. After that, every checkbox click recomputes the string
 * and shows it in a bold result label.
 */
package com.pelnelio.customizer.dialogs;

import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FlushBuffersDialog extends StatusDialog {
    private int numFlushInterfaces;
    private Button[] bits;
    private Label lblDescr;
    private String description;
    private Label lblResult;
    private String value;

    /**
     * Create the dialog.
     */
    public FlushBuffersDialog(Shell parent, int numFlushInterfaces) {
        super(parent);
        this.numFlushInterfaces = numFlushInterfaces;
        // Sized once from the interface count; the buttons themselves are only created in
        // createDialogArea, so entries stay null until then.
        bits = new Button[this.numFlushInterfaces * 4];
        setShellStyle(getShellStyle() | SWT.SHEET);
        setTitle("Flush Buffers Settings");
        setDescription("Bitmask specifying whether the RX and/or TX FIFOs are purged upon a device open and/or close.");
        setValue("0000");
    }

    public String getValue() {
        return value;
    }

    public final void setDescription(String description) {
        this.description = description;
        if (lblDescr != null) {
            lblDescr.setText(description);
        }
    }

    public final void setValue(String hexWord) {
        if (hexWord.length() > 4) {
            throw new NumberFormatException("hexWord: " + hexWord);
        }
        // A null first button means the widgets do not exist yet. Once they do, the checkboxes are
        // set from the mask and the value is recomputed from them, so bits beyond the shown
        // interfaces are dropped; for example "0005" with one interface checks TX on open and TX
        // on close and yields "00F5".
        if (bits[0] != null) {
            Integer hexValue = Integer.parseInt(hexWord, 16);
            for (int i = 0; i < numFlushInterfaces; i++) {
                bits[i * 4 + 0].setSelection((hexValue & (0x0001 << (i * 4))) != 0);
                bits[i * 4 + 1].setSelection((hexValue & (0x0002 << (i * 4))) != 0);
                bits[i * 4 + 2].setSelection((hexValue & (0x0004 << (i * 4))) != 0);
                bits[i * 4 + 3].setSelection((hexValue & (0x0008 << (i * 4))) != 0);
            }
            value = computeValue();
            return;
        }
        // Before the widgets exist, this only normalises, so "a" becomes "000A". Strings longer
        // than four characters were rejected above, and parseInt throws NumberFormatException on
        // non-hex text.
        value = String.format("%04X", Integer.parseInt(hexWord, 16));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) result.getLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = true;
        GridDataFactory gdfFill2 = GridDataFactory.fillDefaults().grab(true, false);
        lblDescr = new Label(result, SWT.WRAP);
        lblDescr.setText(String.valueOf(description));
        gdfFill2.copy().minSize(250, SWT.DEFAULT).applyTo(lblDescr);
        createSpacer(result);
        for (int i = 0; i < numFlushInterfaces; i++) {
            bits[i * 4 + 0] = createButton(result, String.format("Flush IFC %d TX on Open", i));
            bits[i * 4 + 1] = createButton(result, String.format("Flush IFC %d RX on Open", i));
            bits[i * 4 + 2] = createButton(result, String.format("Flush IFC %d TX on Close", i));
            bits[i * 4 + 3] = createButton(result, String.format("Flush IFC %d RX on Close", i));
        }
        createSpacer(result);
        lblResult = new Label(result, SWT.NONE);
        // Applies the value stored before the dialog opened to the freshly created checkboxes,
        // which also recomputes it.
        setValue(value);
        lblResult.setText("Result (hex): " + value);
        gdfFill2.applyTo(lblResult);
        FontData[] fontDatas = lblResult.getFont().getFontData();
        for (FontData fd : fontDatas) {
            fd.setStyle(SWT.BOLD);
        }
        // This font is created here rather than shared, so it is disposed together with the label.
        Font fontBold = new Font(lblResult.getDisplay(), fontDatas);
        lblResult.setFont(fontBold);
        lblResult.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                fontBold.dispose();
            }
        });
        addListeners();
        return result;
    }

    private void addListeners() {
        SelectionListener selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                value = computeValue();
                lblResult.setText("Result (hex): " + value);
            }
        };
        for (Button button : bits) {
            button.addSelectionListener(selectionListener);
        }
    }

    private String computeValue() {
        long value = 0;
        // With a single interface, bits 4 to 7 are always set, so one interface with nothing
        // checked gives "00F0".
        if (bits.length == 4) {
            value = 0xF0;
        }
        for (int i = 0; i < bits.length; i++) {
            // Button i sets bit i; for example with two interfaces, checking only IFC 1 RX on
            // close (button 7) gives 0x80, "0080".
            value |= (bits[i].getSelection() ? 1 : 0) << i;
        }
        return String.format("%04X", value);
    }

    private Button createButton(Composite parent, String caption) {
        Button result = new Button(parent, SWT.CHECK);
        result.setText(caption);
        return result;
    }

    private void createSpacer(Composite result) {
        Label lblSpacer = new Label(result, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(lblSpacer);
    }
}
