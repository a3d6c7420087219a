/*
 * Shows a sheet-style dialog of sixteen checkboxes, one per bit of a 16-bit word, and reports
 * their states as a four-digit uppercase hex string. Before the dialog area exists, setValue only
 * normalizes and stores the string. createDialogArea then builds the widgets and calls setValue
 * again, so the stored word sets the checkboxes. From then on each toggle runs computeValue, which
 * updates both the value field and the bold result label, and getValue returns that string. Only
 * the GPIO.0 to GPIO.2 boxes (bits 8 to 10) can be changed; every other box is disabled.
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

class CP2103_4LatchControlDialog extends StatusDialog {

	/**
	 * Each field holds the checkbox for bit N of the word: captions show 0 to 7 as handshake and
	 * UART lines and 8 to 15 as GPIO, spare and suspend lines.
	 */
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
	 * The same buttons ordered by bit index, so array position equals bit weight in computeValue;
	 * this stays null until createDialogArea runs.
	 */
	private Button[]	bits;
	private Label		lblDescr;
	private String		description;
	private Label		lblResult;
	/**
	 * Current word as four uppercase hex digits; the constructor starts it at 0000.
	 */
	private String		value;

	CP2103_4LatchControlDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.SHEET);
		setTitle("Latch Control Settings");
		setDescription("Uncheck: Manual Control by Host. "
				+ "Check: Automatic Control by Firmware.");
		// Runs before any widget exists, so it only stores the normalized string.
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
	 * Strings longer than four characters are rejected, and Integer.parseInt also throws
	 * NumberFormatException on empty or non-hex text. Without widgets the full word is kept, so
	 * "a" becomes "000A". With widgets only bits 8 to 10 survive: "0F05" checks GPIO.0 to GPIO.2,
	 * clears the rest and gives "0700".
	 */
	public final void setValue(String hexWord) {
		if (hexWord.length() > 4)
			throw new NumberFormatException("hexWord: " + hexWord);
		if (bit0 == null)
			this.value = String.format("%04X", Integer.parseInt(hexWord, 16));
		else {
			Integer i = Integer.parseInt(hexWord, 16);
			this.bit0.setSelection(false);
			this.bit1.setSelection(false);
			this.bit2.setSelection(false);
			this.bit3.setSelection(false);
			this.bit4.setSelection(false);
			this.bit5.setSelection(false);
			this.bit6.setSelection(false);
			this.bit7.setSelection(false);
			this.bit8.setSelection((i & 0x0100) != 0);
			this.bit9.setSelection((i & 0x0200) != 0);
			this.bit10.setSelection((i & 0x0400) != 0);
			this.bit11.setSelection(false);
			this.bit12.setSelection(false);
			this.bit13.setSelection(false);
			this.bit14.setSelection(false);
			this.bit15.setSelection(false);
			// The value is recomputed from the boxes rather than copied from the input, so dropped
			// bits also vanish from value.
			this.value = computeValue();
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Reuses the parent's composite and its GridLayout, widened to two equal columns.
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

		// Buttons are created alternately so each grid row pairs bit N on the left with bit N+8 on
		// the right.
		this.bit0		= createButton(result, "RI");
		this.bit0.setEnabled(false);
		this.bit8		= createButton(result, "GPIO.0");
		this.bit1		= createButton(result, "DCD");
		this.bit1.setEnabled(false);
		this.bit9		= createButton(result, "GPIO.1");
		this.bit2		= createButton(result, "DTR");
		this.bit2.setEnabled(false);
		this.bit10		= createButton(result, "GPIO.2");
		this.bit3		= createButton(result, "DSR");
		this.bit3.setEnabled(false);
		this.bit11		= createButton(result, "GPIO.3");
		this.bit11.setEnabled(false);
		this.bit4		= createButton(result, "TXD");
		this.bit4.setEnabled(false);
		this.bit12		= createButton(result, "N/A");
		this.bit12.setEnabled(false);
		this.bit5		= createButton(result, "RXD");
		this.bit5.setEnabled(false);
		this.bit13		= createButton(result, "N/A");
		this.bit13.setEnabled(false);
		this.bit6		= createButton(result, "RTS");
		this.bit6.setEnabled(false);
		this.bit14		= createButton(result, "Suspend");
		this.bit14.setEnabled(false);
		this.bit7		= createButton(result, "CTS");
		this.bit7.setEnabled(false);
		this.bit15		= createButton(result, "/Suspend");
		this.bit15.setEnabled(false);
		// Built only after every button exists, because computeValue and the listeners index into
		// it; the tab order follows bit order, not the two-column layout.
		this.bits	= new Button[]{bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7,
								   bit8, bit9, bit10, bit11, bit12, bit13, bit14, bit15};
		result.setTabList(this.bits);

		createSpacer(result);
		
		this.lblResult	= new Label(result, SWT.NONE);
		// This call must follow the array assignment, because setValue now takes the widget branch
		// and calls computeValue.
		setValue(value);
		this.lblResult.setText("Result (hex): " + value);
		gdfFill2.applyTo(this.lblResult);
		// Make label bold:
		final Font fontBold;
		FontData[] fontDatas = this.lblResult.getFont().getFontData();
		for (FontData fd : fontDatas)
			fd.setStyle(SWT.BOLD);
		// The new Font is owned here and is freed by the dispose listener when the label goes
		// away.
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
		// One listener is shared by all sixteen boxes, and any toggle recomputes the whole word.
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
	 * ORs each checked box's bit in at its index: with bit 8 and bit 10 checked this gives 0x0500,
	 * formatted as "0500".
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
