/*
 * Lets the user pick a 16-bit suspend latch word for a CP2114 by ticking one check box per bit,
 * and shows that word as four hex digits. The value is kept as a hex string. Before the dialog
 * area exists, setValue only normalizes and stores it; createDialogArea then builds the boxes and
 * calls setValue again to push the stored word onto them. After that, each toggle rebuilds the
 * string from the boxes and updates the bold result label, so getValue returns the last ticked
 * state.
 */
package com.pelnelio.customizer.devices.cp211x;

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

class CP2114SuspendValueDialog extends StatusDialog {

	/**
	 * One check box per bit, bitN holding bit N; bit14 and bit15 are shown disabled and setValue
	 * always clears them.
	 */
	private  Button bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7, bit8, bit9, bit10, bit11, bit12, bit13, bit14, bit15;
    /**
     * The same boxes in bit order, so index i in computeValue is bit i; it is null until
     * createDialogArea runs.
     */
    private Button[] bits;
    private Label lblResult, lblDescr;
	private String description;
	private String value;
	
	CP2114SuspendValueDialog(Shell parent) {
			super(parent);
			setShellStyle(getShellStyle() | SWT.SHEET);
			setTitle("Suspend Value Settings");
			setDescription("Uncheck: Latch = 0 in suspend. Check: Latch = 1 in suspend.");
			// No widgets exist yet, so this only stores the normalized default "0000".
			setValue("0000");
	}
	
	public String getValue() {
		return value;
	}
	
	public final void setDescription(String description) {
		this.description = description;
		// The label is null until the dialog area is built, and createDialogArea reads the stored
		// description instead.
		if(lblDescr!=null)
			lblDescr.setText(description);
	}
	
    public final void setValue(String hexWord){
        // More than four digits cannot fit 16 bits, and non-hex text makes parseInt throw the same
        // exception type.
        if(hexWord.length()>4)throw new NumberFormatException("hexWord: "+hexWord);
        // bit0 is null until createDialogArea runs, so it tells whether the check boxes exist yet.
        // Without them, "ff" is stored as "00FF", and bits 14 and 15 pass through as given.
        if(bit0==null){
        	// no widgets yet: only store the normalized value
        	value = String.format("%04X", Integer.parseInt(hexWord,16));
        }else{
        	Integer i = Integer.parseInt(hexWord,16);

        	// Each mask tests one bit: for "3001" only bit0, bit12 and bit13 end up checked.
        	bit0.setSelection((i & 0x0001)>0);
        	bit1.setSelection((i & 0x0002)>0);
        	bit2.setSelection((i & 0x0004)>0);
        	bit3.setSelection((i & 0x0008)>0);
        	bit4.setSelection((i & 0x0010)>0);
        	bit5.setSelection((i & 0x0020)>0);
        	bit6.setSelection((i & 0x0040)>0);
        	bit7.setSelection((i & 0x0080)>0);
        	bit8.setSelection((i & 0x0100)>0);
        	bit9.setSelection((i & 0x0200)>0);
        	bit10.setSelection((i & 0x0400)>0);
        	bit11.setSelection((i & 0x0800)>0);
        	bit12.setSelection((i & 0x1000)>0);
        	bit13.setSelection((i & 0x2000)>0);
            // The two unused bits are always cleared here, so "C001" reads back as "0001".
            bit14.setSelection(false);
            bit15.setSelection(false);

            // The stored string is rebuilt from the boxes rather than copied from hexWord, so it
            // matches what is shown.
            value = computeValue();
        }
    }
    
	@Override
    protected Control createDialogArea(Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);

        // The cast relies on the JFace dialog area using a GridLayout, and two equal columns hold
        // the check boxes.
        GridLayout layout = (GridLayout)result.getLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = true;

        GridDataFactory gdfFill2 = GridDataFactory.fillDefaults().grab(true, false).span(2, 1);
        
        lblDescr = new Label(result, SWT.WRAP);
        lblDescr.setText(String.valueOf(description));
        gdfFill2.copy().minSize(250, SWT.DEFAULT).applyTo(lblDescr);

        createSpacer(result);

        // Boxes are created in pairs so the left column holds bits 0 to 7 and the right column
        // bits 8 to 15.
        bit0 = createButton(result, "GPIO.0 / RMute");
        bit8 = createButton(result, "GPIO.8 / CTS");
        bit1 = createButton(result, "GPIO.1 / PMute");
        bit9 = createButton(result, "GPIO.9 / CLK");
        bit2 = createButton(result, "GPIO.2 / Down");
        bit10 = createButton(result, "GPIO.10 / TX");
        bit3 = createButton(result, "GPIO.3 / Up");
        bit11 = createButton(result, "GPIO.11 / RX");
        bit4 = createButton(result, "GPIO.4 / LED 1");
        bit12 = createButton(result, "Suspend");
        bit5 = createButton(result, "GPIO.5 / TXT");
        bit13 = createButton(result, "/Suspend");
        bit6 = createButton(result, "GPIO.6 / RXT");
        bit14 = createButton(result, "N/A");
        bit14.setEnabled(false);
        bit7 = createButton(result, "GPIO.7 / RTS");
        bit15 = createButton(result, "N/A");
        bit15.setEnabled(false);

        bits = new Button[] { bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7, bit8, bit9, bit10, bit11, bit12, bit13, bit14, bit15 };
        // Tab order follows bit order rather than the two-column creation order.
        result.setTabList(bits);
        
        createSpacer(result);
        
        lblResult = new Label(result, SWT.NONE);

        // Now that the boxes exist, this applies the value stored before opening.
        setValue(value);
        lblResult.setText("Result (hex): "+value);

        gdfFill2.applyTo(lblResult);
        
        FontData[] fontDatas = lblResult.getFont().getFontData();
        for (FontData fd : fontDatas) {
			fd.setStyle(SWT.BOLD);
		}
        // A font created here must be disposed by this code, so it is released together with the
        // label below.
        final Font fontBold = new Font(lblResult.getDisplay(), fontDatas);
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
		// One listener is shared by all sixteen boxes; it reads every box, so which one fired does
		// not matter.
		SelectionListener selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				value = computeValue();
				lblResult.setText("Result (hex): "+value);
			}
		};
		for (Button button : bits) {
			button.addSelectionListener(selectionListener);
		}
	}

	private String computeValue() {
		// Each checked box i sets bit i: bit0 and bit12 checked give 0x1001, formatted as "1001".
		long value = 0;
		String result;
		for (int i = 0; i < bits.length; i++) {
			value |= (bits[i].getSelection()?1:0)<<i;
		}
		result = String.format("%04X", value);
		return result;
	}

	private Button createButton(Composite parent, String caption) {
		Button result;
        result = new Button(parent, SWT.CHECK);
        result.setText(caption);
		return result;
	}

	private void createSpacer(Composite result) {
		Label lblSpacer = new Label(result, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(lblSpacer);
	}
}
