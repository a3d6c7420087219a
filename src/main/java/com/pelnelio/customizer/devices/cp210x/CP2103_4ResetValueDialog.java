/*
 * Shows a sheet-style dialog of sixteen checkboxes, one per bit of a 16-bit reset word, and
 * reports their states as a four-digit uppercase hex string. Before the dialog area exists,
 * setValue only normalizes and stores the string. createDialogArea builds the boxes and then calls
 * setValue again so the stored word sets them. Each toggle then recomputes value and the bold
 * result label, and getValue returns that value. Bits 5, 12 and 13 are forced on and bits 14 and
 * 15 forced off, with their boxes disabled, so once the widgets exist the word always has 0x3020
 * set and 0xC000 clear.
 */
package com.pelnelio.customizer.devices.cp210x;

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

class CP2103_4ResetValueDialog extends StatusDialog {

	private Button		bit0;
	private Button		bit1;
	private Button		bit2;
	private Button		bit3;
	private Button		bit4;
	private Button		bit5;
	private Button		bit6;
	private Button		bit7;
	private Button		bit8;
	private Button		bit9;
	private Button		bit10;
	private Button		bit11;
	private Button		bit12;
	private Button		bit13;
	private Button		bit14;
	private Button		bit15;
	/**
	 * Buttons in bit order, so array index equals bit weight; this stays null until
	 * createDialogArea runs.
	 */
	private Button[]	bits;
	private Label		lblDescr;
	private String		description;
	private Label		lblResult;
	private String		value;

	CP2103_4ResetValueDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.SHEET);
		setTitle("Reset Value Settings");
		setDescription("Uncheck: Latch = 0 after reset. "
				+ "Check: Latch = 1 after reset.");
		// Stored as a string only, since no checkbox exists yet.
		setValue("0000");
	}
	
	public String getValue() {
		return this.value;
	}
	
	public final void setDescription(String description) {
		this.description = description;
		if (this.lblDescr != null)
			this.lblDescr.setText(description);
	}
	
	/**
	 * Strings longer than four characters are rejected, and parseInt throws on empty or non-hex
	 * text. With widgets present, "0000" becomes "3020" because bits 5, 12 and 13 are forced on,
	 * and "FFFF" becomes "3FFF" because bits 14 and 15 are forced off.
	 */
	public final void setValue(String hexWord) {
		if (hexWord.length() > 4)
			throw new NumberFormatException("hexWord: " + hexWord);
		if (bit0 == null)
			this.value = String.format("%04X", Integer.parseInt(hexWord, 16));
		else {
			Integer i = Integer.parseInt(hexWord, 16);
			this.bit0.setSelection((i & 0x0001) != 0);
			this.bit1.setSelection((i & 0x0002) != 0);
			this.bit2.setSelection((i & 0x0004) != 0);
			this.bit3.setSelection((i & 0x0008) != 0);
			this.bit4.setSelection((i & 0x0010) != 0);
			this.bit5.setSelection(true);
			this.bit6.setSelection((i & 0x0040) != 0);
			this.bit7.setSelection((i & 0x0080) != 0);
			this.bit8.setSelection((i & 0x0100) != 0);
			this.bit9.setSelection((i & 0x0200) != 0);
			this.bit10.setSelection((i & 0x0400) != 0);
			this.bit11.setSelection((i & 0x0800) != 0);
			this.bit12.setSelection(true);
			this.bit13.setSelection(true);
			this.bit14.setSelection(false);
			this.bit15.setSelection(false);
			// The value is derived from the boxes, so the forced bits replace whatever the input
			// held.
			this.value = computeValue();
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result	= (Composite)super.createDialogArea(parent);
		GridLayout layout	= (GridLayout)result.getLayout();
		layout.numColumns	= 2;
		layout.makeColumnsEqualWidth= true;
		final GridDataFactory gdfFill2= GridDataFactory.fillDefaults()
				.grab(true, false).span(2, 1);
		this.lblDescr	= new Label(result, SWT.WRAP);
		this.lblDescr.setText(String.valueOf(this.description));
		gdfFill2.copy().minSize(250, SWT.DEFAULT).applyTo(this.lblDescr);

		createSpacer(result);

		// Buttons are created in pairs so each row shows bit N beside bit N+8; exactly the boxes
		// whose bits setValue forces are disabled.
		this.bit0		= createButton(result, "RI");
		this.bit8		= createButton(result, "GPIO.0");
		this.bit1		= createButton(result, "DCD");
		this.bit9		= createButton(result, "GPIO.1");
		this.bit2		= createButton(result, "DTR");
		this.bit10		= createButton(result, "GPIO.2");
		this.bit3		= createButton(result, "DSR");
		this.bit11		= createButton(result, "GPIO.3");
		this.bit4		= createButton(result, "TXD");
		this.bit12		= createButton(result, "N/A");
		this.bit12.setEnabled(false);
		this.bit5		= createButton(result, "RXD");
		this.bit5.setEnabled(false);
		this.bit13		= createButton(result, "N/A");
		this.bit13.setEnabled(false);
		this.bit6		= createButton(result, "RTS");
		this.bit14		= createButton(result, "Suspend");
		this.bit14.setEnabled(false);
		this.bit7		= createButton(result, "CTS");
		this.bit15		= createButton(result, "/Suspend");
		this.bit15.setEnabled(false);
		this.bits	= new Button[]{bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7,
								   bit8, bit9, bit10, bit11, bit12, bit13, bit14, bit15};
		// Tab order follows bit index, not the visual row order.
		result.setTabList(this.bits);

		createSpacer(result);
		
		this.lblResult	= new Label(result, SWT.NONE);
		// This call must run after bits is assigned, because setValue now calls computeValue.
		setValue(value);
		this.lblResult.setText("Result (hex): " + value);
		gdfFill2.applyTo(this.lblResult);
		// Make label bold:
		final Font fontBold;
		FontData[] fontDatas = this.lblResult.getFont().getFontData();
		for (FontData fd : fontDatas)
			fd.setStyle(SWT.BOLD);
		// The Font created here is freed by the dispose listener together with the label.
		fontBold = new Font(this.lblResult.getDisplay(), fontDatas);
		this.lblResult.setFont(fontBold);
		this.lblResult.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				fontBold.dispose();
			}
		});

		addListeners();
		return result;
	}

	private void addListeners() {
		// One listener is shared by all boxes, and each toggle recomputes the full word and
		// relabels the result.
		SelectionListener selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				value = computeValue();
				lblResult.setText("Result (hex): " + value);
			}
		};
		//Add selection listener for each bit
		for (Button button : bits) {
			button.addSelectionListener(selectionListener);
		}
	}

	/**
	 * Sets bit i for each checked box: with only the forced boxes checked this is 0x20 | 0x1000 |
	 * 0x2000 = 0x3020.
	 */
	private String computeValue() {
		long value	= 0;

		for (int i=0; i<bits.length; i++)
			value	|= (bits[i].getSelection()? 1:0) << i;
		return String.format("%04X", value);
	}

	private Button createButton(Composite parent, String caption) {
		Button result = new Button(parent, SWT.CHECK);
		result.setText(caption);
		return result;
	}

	private void createSpacer(Composite result) {
		Label lblSpacer	= new Label(result, SWT.NONE);
		GridDataFactory.fillDefaults()
				.grab(true, false).span(2, 1)
				.applyTo(lblSpacer);
	}

}
