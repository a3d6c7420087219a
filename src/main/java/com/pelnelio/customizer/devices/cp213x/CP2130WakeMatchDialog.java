/*
 * Shows a 16-bit hex word as sixteen check boxes, one per bit, and returns the edited word through
 * getValue as four uppercase hex digits. While no widget exists, setValue only normalises and
 * stores the text. createDialogArea then builds the boxes, copies the stored word onto them, and
 * attaches a listener that keeps the word and its label current. CP2130WakeMaskDialog reuses this
 * class and changes only the title and description after construction.
 */
package com.pelnelio.customizer.devices.cp213x;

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

/*
 * Dialog for selecting the values for the GPIOs
 */
class CP2130WakeMatchDialog extends StatusDialog {
    private static final int NR_GPIOS = 16;
	private String description;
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
	 * Slot i is the box for bit i, and computeValue relies on that order. The array stays null
	 * until createDialogArea fills it.
	 */
	private Button[] bits;
	private Label lblDescr;
	private Label lblResult;
	/**
	 * Four uppercase hex digits, for example "00A5". setValue and the selection listener keep it
	 * in step with the boxes.
	 */
	private String value;

	CP2130WakeMatchDialog(Shell parent) {
		super(parent);

		setShellStyle(getShellStyle() | SWT.SHEET);
		setTitle("Wake Match Settings");
		setDescription("Uncheck: Latch = 0 in suspend. Check: Latch = 1 in suspend.");
		// Runs before any widget exists, so only the normalised default is stored.
		setValue("0000");
	}

	public String getValue() {
		return value;
	}

	/**
	 * @param description The description to set.
	 */
	public final void setDescription(String description) {
		this.description = description;
		// Subclass constructors call this before the label exists, so the field carries the text
		// until createDialogArea. Later calls update the label directly.
		if (lblDescr != null) {
			lblDescr.setText(description);
		}
	}

	/**
	 * @param hexWord 16bit word in hex format (0000-FFFF)
	 */
	public final void setValue(String hexWord) {
		// Text over four characters is rejected here. Empty or non-hex text fails in
		// Integer.parseInt with the same exception type, and null fails on length().
		if (hexWord.length() > 4) {
			throw new NumberFormatException("hexWord: " + hexWord);
		}
		else if (bit0 == null) {
			// Without widgets the word is parsed and re-formatted: "ff" becomes 255, then "00FF".
			value = String.format("%04X", Integer.parseInt(hexWord, 16));
		}
		else {
			// Each mask tests one bit, so "4001" checks bit0 and bit14. The value is then rebuilt
			// from the boxes, which turns "8001" into "0001".
			Integer i = Integer.parseInt(hexWord, 16);
			bit0.setSelection((i.intValue() & 0x0001) > 0);
			bit1.setSelection((i.intValue() & 0x0002) > 0);
			bit2.setSelection((i.intValue() & 0x0004) > 0);
			bit3.setSelection((i.intValue() & 0x0008) > 0);
			bit4.setSelection((i.intValue() & 0x0010) > 0);
			bit5.setSelection((i.intValue() & 0x0020) > 0);
			bit6.setSelection((i.intValue() & 0x0040) > 0);
			bit7.setSelection((i.intValue() & 0x0080 ) > 0);
			bit8.setSelection((i.intValue() & 0x0100) > 0);
			bit9.setSelection((i.intValue() & 0x0200) > 0);
			bit10.setSelection((i.intValue() & 0x0400) > 0);
			bit11.setSelection((i.intValue() & 0x0800) > 0);
			bit12.setSelection((i.intValue() & 0x1000) > 0);
			bit13.setSelection((i.intValue() & 0x2000) > 0);
			bit14.setSelection((i.intValue() & 0x4000) > 0);
			bit15.setSelection(false);
			// bit 15/N.A. is not used, but reflected in the value
			value = computeValue();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		// The cast assumes the inherited dialog area uses a GridLayout. Two equal columns hold the
		// boxes.
		GridLayout layout = (GridLayout) result.getLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;

		// Rows that span both columns. The description label gets a copy, so its minimum width
		// stays off the result label.
		GridDataFactory gdfFill2 = GridDataFactory.fillDefaults().grab(true, false).span(2, 1);

		lblDescr = new Label(result, SWT.WRAP);
		lblDescr.setText(String.valueOf(description));
		gdfFill2.copy().minSize(250, SWT.DEFAULT).applyTo(lblDescr);

		createSpacer(result);

		// Because GridLayout fills row by row, the alternating creation puts bits 0-7 on the left
		// and bits 8-15 on the right.
		bit0 = createButton(result, "SCK");
		bit8 = createButton(result, "GPIO.5 - /CS5 - CLKOUT");
		bit1 = createButton(result, "MISO");
		bit9 = createButton(result, "VPP");
		bit2 = createButton(result, "MOSI");
		bit10 = createButton(result, "GPIO.6 - /CS6");
		bit3 = createButton(result, "GPIO.0 - /CS0");
		bit11 = createButton(result, "GPIO.7 - /CS7");
		bit4 = createButton(result, "GPIO.1 - /CS1");
		bit12 = createButton(result, "GPIO.8 - /CS8 - SPIACT");
		bit5 = createButton(result, "GPIO.2 - /CS2");
		bit13 = createButton(result, "GPI0.9 - /CS9 - SUSPEND");
		bit6 = createButton(result, "GPIO.3 - /CS3 - RTR");
		bit14 = createButton(result, "GPIO.10 - /CS10 - /SUSPEND");
		bit7 = createButton(result, "GPIO.4 - /CS4 - EVTCNTR");
		bit15 = createButton(result, "N/A");
		bit15.setEnabled(false);

		bits = new Button[NR_GPIOS];
		bits[0] = bit0;
		bits[1] = bit1;
		bits[2] = bit2;
		bits[3] = bit3;
		bits[4] = bit4;
		bits[5] = bit5;
		bits[6] = bit6;
		bits[7] = bit7;
		bits[8] = bit8;
		bits[9] = bit9;
		bits[10] = bit10;
		bits[11] = bit11;
		bits[12] = bit12;
		bits[13] = bit13;
		bits[14] = bit14;
		bits[15] = bit15;
		// Keyboard tabbing follows bit order instead of creation order.
		result.setTabList(bits);

		createSpacer(result);

		lblResult = new Label(result, SWT.NONE);
		// This must come after bits is filled, because setValue with built widgets calls
		// computeValue. It checks the boxes that match the stored word.
		setValue(value);

		lblResult.setText("Result (hex): " + value);
		gdfFill2.applyTo(lblResult);
		FontData[] fontDatas = lblResult.getFont().getFontData();
		for (FontData fd : fontDatas) {
			fd.setStyle(SWT.BOLD);
		}
		// The new bold font is owned here and is disposed together with the label.
		final Font fontBold = new Font(lblResult.getDisplay(), fontDatas);
		lblResult.setFont(fontBold);
		lblResult.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				fontBold.dispose();
			}
		});
		// Attached last, because the listener writes to lblResult.
		addListeners();
		return result;
	}

	/*
	 * Add listeners to all buttons to refresh the displayed result.
	 */
	private void addListeners() {
		// A single listener for every box. Each toggle recomputes value, so getValue returns the
		// final state after the dialog closes.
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

	/*
	 * Compute the result hexadecimal integer based on
	 * the checked-state of the buttons.
	 */
	private String computeValue() {
		// Sums 1 << i over the checked boxes: bits 1 and 2 give 2 + 4 = 6, which becomes "0006".
		long value = 0;
		for (int i = 0; i<bits.length; i++) {
			value += bits[i].getSelection() ? 1 << i : 0;
		}
		return String.format("%04X", value);
	}

	private Button createButton(Composite parent, String caption) {
		Button result = new Button(parent, SWT.CHECK);
		result.setText(caption);
		return result;
	}

	private void createSpacer(Composite result) {
        // An empty label across both columns gives vertical spacing.
        Label lblSpacer = new Label(result, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(lblSpacer);
	}
}
