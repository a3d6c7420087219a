/*
 * Edits a 16-bit latch-control word as sixteen check boxes in a sheet-style status dialog and
 * reports it through getValue as four uppercase hex digits. Until the dialog area exists, setValue
 * only normalizes and stores the string. createDialogArea then builds the boxes, replays the
 * stored string through setValue, and attaches one listener that recomputes the word and the bold
 * result label on each toggle. Only bits 1, 2, 10 and 11 can end up set.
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

class CP2105LatchControlDialog extends StatusDialog {
	private Button bit0;
	private Button bit1;
	private Button bit2;
	private Button bit3;
	private Button bit4;
	private Button bit5;
	private Button bit6;
	private Button bit7;
	private Button bit8;
	private Button bit9;
	private Button bit10;
	private Button bit11;
	private Button bit12;
	private Button bit13;
	private Button bit14;
	private Button bit15;
	/**
	 * Boxes in bit order, so index i adds 1 << i in computeValue; this differs from the row-by-row
	 * creation order.
	 */
	private Button[] bits;
	private Label lblDescr;
	private String description;
	private Label lblResult;
	/**
	 * Current word as four uppercase hex digits, kept in step with the boxes by setValue and the
	 * selection listener.
	 */
	private String value;
	
	CP2105LatchControlDialog(Shell parent) {
		super(parent);
		
		this.setShellStyle(getShellStyle() | SWT.SHEET);
		
		this.setTitle("Latch Control Settings");
		this.setDescription("Uncheck: Manual Control by Host. Check: Automatic Control by Firmware.");
		this.setValue("0000");
	}
	
	
	// -- general setter/getter
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * May be called before the dialog area exists; the text is kept for createDialogArea and
	 * pushed to the label only once it exists.
	 */
	public final void setDescription(String description) {
		this.description = description;
		if (this.lblDescr != null) {
			this.lblDescr.setText(description);
		}
	}
	
	public final void setValue(String hexWord) {
		// Longer strings are rejected here; empty or non-hex input fails inside Integer.parseInt
		// with the same exception type.
		if (hexWord.length() > 4) {
			throw new NumberFormatException("hexWord: " + hexWord);
		}
		
		// bit0 stands for all boxes, which createDialogArea creates together, so null means the
		// widgets are not built yet.
		if (this.bit0 != null) {
			Integer i = Integer.parseInt(hexWord, 16);
			
			// Only bits 1, 2, 10 and 11 follow the input; e.g. "FFFF" checks those four boxes and
			// yields "0C06".
			this.bit0.setSelection(false);
			this.bit1.setSelection((i & 0x0002) != 0);
			this.bit2.setSelection((i & 0x0004) != 0);
			this.bit3.setSelection(false);
			this.bit4.setSelection(false);
			this.bit5.setSelection(false);
			this.bit6.setSelection(false);
			this.bit7.setSelection(false);
			this.bit8.setSelection(false);
			this.bit9.setSelection(false);
			this.bit10.setSelection((i & 0x0400) != 0);
			this.bit11.setSelection((i & 0x0800) != 0);
			this.bit12.setSelection(false);
			this.bit13.setSelection(false);
			this.bit14.setSelection(false);
			this.bit15.setSelection(false);
			value = computeValue();
		} else {
			// Normalizes without masking, e.g. "c06" becomes "0C06"; masking happens when
			// createDialogArea replays the value.
			this.value = String.format("%04X", Integer.parseInt(hexWord, 16));
		}
	}
	

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite)super.createDialogArea(parent);
		GridLayout layout = (GridLayout)result.getLayout();
		
		// Boxes are created in pairs, bit n then bit n + 8, so each row pairs an SCI bit with the
		// matching ECI bit.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		
		// Spans both columns; the description label uses a copy so its minimum width does not
		// carry over to the result label.
		GridDataFactory gdfFill2 = GridDataFactory.fillDefaults().grab(true, false).span(2, 1);
		
		this.lblDescr = new Label(result, SWT.WRAP);
		this.lblDescr.setText(String.valueOf(this.description));
		gdfFill2.copy().minSize(250, SWT.DEFAULT).applyTo(this.lblDescr);
		
		createSpacer(result);
		
		bit0 = createButton(result, "RI_SCI / /Suspend_SCI");
		bit0.setEnabled(false);
		bit8 = createButton(result, "RI_ECI / /Suspend_ECI");
		bit8.setEnabled(false);
		bit1 = createButton(result, "DCD_SCI / GPIO_0_SCI");
		bit9 = createButton(result, "DCD_ECI");
		bit9.setEnabled(false);
		bit2 = createButton(result, "DTR_SCI / GPIO_1_SCI");
		bit10 = createButton(result, "DTR_ECI / GPIO_0_ECI");
		bit3 = createButton(result, "DSR_SCI / GPIO_2_SCI");
		bit3.setEnabled(false);
		bit11 = createButton(result, "DSR_ECI / GPIO_1_ECI");
		bit4 = createButton(result, "TXD_SCI");
		bit4.setEnabled(false);
		bit12 = createButton(result, "TXD_ECI");
		bit12.setEnabled(false);
		bit5 = createButton(result, "RXD_SCI");
		bit5.setEnabled(false);
		bit13 = createButton(result, "RXD_ECI");
		bit13.setEnabled(false);
		bit6 = createButton(result, "RTS_SCI");
		bit6.setEnabled(false);
		bit14 = createButton(result, "RTS_ECI");
		bit14.setEnabled(false);
		bit7 = createButton(result, "CTS_SCI");
		bit7.setEnabled(false);
		bit15 = createButton(result, "CTS_ECI");
		bit15.setEnabled(false);
		this.bits = new Button[] {
				this.bit0, this.bit1, this.bit2, this.bit3, this.bit4, this.bit5, this.bit6, this.bit7,
				this.bit8, this.bit9, this.bit10, this.bit11, this.bit12, this.bit13, this.bit14, this.bit15
		};
		
		// Tab traversal follows bit order 0 to 15, not the visual row order.
		result.setTabList(this.bits);
		
		createSpacer(result);
		
		this.lblResult = new Label(result, SWT.NONE);
		// Replays the value stored before the boxes existed, checking boxes and dropping the bits
		// that cannot be set.
		setValue(value);
		this.lblResult.setText("Result (hex): " + value);
		gdfFill2.applyTo(this.lblResult);
		
		FontData[] fontDatas = this.lblResult.getFont().getFontData();
		for (FontData fd : fontDatas) {
			fd.setStyle(SWT.BOLD);
		}
		// The derived bold font is an OS resource owned here, so the dispose listener frees it
		// with the label.
		final Font fontBold = new Font(this.lblResult.getDisplay(), fontDatas);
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
		// Shared by all sixteen boxes; any toggle rebuilds the whole word from every box.
		SelectionListener selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				value = computeValue();
				lblResult.setText("Result (hex): " + value);
			} 
		};
		for (Button button : this.bits) {
			button.addSelectionListener(selectionListener);
		}
	}

	private String computeValue() {
		long value = 0;
		for (int i = 0; i < bits.length; ++i) {
			// Checked box i adds 1 << i; e.g. boxes 1 and 10 give 0x0002 | 0x0400 = 0x0402,
			// formatted as "0402".
			value |= bits[i].getSelection() ? 1 << i : 0;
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
