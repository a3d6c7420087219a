/*
 * Lets the user edit a 16-bit suspend latch word as sixteen checkboxes and returns it as a
 * four-digit uppercase hex string. The value can be set before the dialog area exists: setValue
 * then only normalises the text. Once createDialogArea has built the checkboxes, it calls setValue
 * again to push the stored word into them. From then on, each checkbox change recomputes the word
 * through computeValue and shows it in the result label. Bits 5 and 13 are always forced on.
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

/** Uses to edit Suspend Value. */
class CP2105SuspendValueDialog extends StatusDialog {
	@SuppressWarnings("javadoc")
	private Button bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7, bit8, bit9, bit10, bit11, bit12, bit13, bit14,
			bit15;
	/** Buttons array. */
	private Button bits[];
	/** Description label. */
	private Label lblDescr;
	/** Current result. */
	private Label lblResult;
	/** Dialog description. */
	@SuppressWarnings("hiding")
	private String description;
	/** Current dialog value. */
	private String value;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Parent composite.
	 */
	CP2105SuspendValueDialog(Shell parent) {
		super(parent);
		// Adds SWT.SHEET to the inherited shell style so that, where the platform supports it, the
		// dialog is attached to its parent window as a sheet.
		setShellStyle(getShellStyle() | SWT.SHEET);
		setTitle("Suspend Value Settings");
		setDescription("Uncheck: Latch = 0 in suspend. Check: Latch = 1 in suspend.");
		// No checkboxes exist yet, so this only sets the stored text to "0000".
		setValue("0000");
	}

	/**
	 * @return Dialog value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param description
	 *            Dialog description.
	 */
	public final void setDescription(String description) {
		this.description = description;
		// The label exists only after createDialogArea, which reads the stored field, so an early
		// call is applied later.
		if (lblDescr != null) {
			lblDescr.setText(description);
		}
	}

	/**
	 * Change current dialog value.
	 * 
	 * @param hexWord
	 *            Hex value.
	 */
	public final void setValue(String hexWord) {
		// Longer input is rejected so the word fits 16 bits. Null fails on length(), and empty or
		// non-hex text fails in parseInt.
		if (hexWord.length() > 4)
			throw new NumberFormatException("hexWord: " + hexWord);
		// A null bit0 means the dialog area is not built yet, so the input is only padded and
		// uppercased, e.g. "a" becomes "000A".
		if (bit0 == null) {
			value = String.format("%04X", Integer.parseInt(hexWord, 16));
		} else {
			Integer suspendVal = Integer.parseInt(hexWord, 16);
			bit0.setSelection((suspendVal & 0x0001) != 0);
			bit1.setSelection((suspendVal & 0x0002) != 0);
			bit2.setSelection((suspendVal & 0x0004) != 0);
			bit3.setSelection((suspendVal & 0x0008) != 0);
			bit4.setSelection((suspendVal & 0x0010) != 0);
			// Bit 5 (0x0020) is checked whatever the input holds, and its box is disabled in
			// createDialogArea.
			bit5.setSelection(true);

			bit6.setSelection((suspendVal & 0x0040) != 0);
			bit7.setSelection((suspendVal & 0x0080) != 0);
			bit8.setSelection((suspendVal & 0x0100) != 0);
			bit9.setSelection((suspendVal & 0x0200) != 0);
			bit10.setSelection((suspendVal & 0x0400) != 0);
			bit11.setSelection((suspendVal & 0x0800) != 0);
			bit12.setSelection((suspendVal & 0x1000) != 0);
			// Bit 13 (0x2000) is likewise forced on and its box disabled.
			bit13.setSelection(true);

			bit14.setSelection((suspendVal & 0x4000) != 0);
			bit15.setSelection((suspendVal & 0x8000) != 0);
			// The word is recomputed from the boxes, so it includes the forced bits: input "0001"
			// yields "2021".
			value = computeValue();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) result.getLayout();
		// Checkboxes are created in pairs, so the left column holds bits 0 to 7 and the right
		// column bits 8 to 15, row by row.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;

		GridDataFactory gdfFill2 = GridDataFactory.fillDefaults().grab(true, false).span(2, 1);

		lblDescr = new Label(result, SWT.WRAP);
		lblDescr.setText(String.valueOf(description));
		gdfFill2.copy().minSize(250, SWT.DEFAULT).applyTo(lblDescr);

		createSpacer(result);
		bit0 = createButton(result, "RI_SCI / /Suspend_SCI");
		bit8 = createButton(result, "RI_ECI / /Suspend_ECI");
		bit1 = createButton(result, "DCD_SCI / GPIO_0_SCI");
		bit9 = createButton(result, "DCD_ECI");
		bit2 = createButton(result, "DTR_SCI / GPIO_1_SCI");
		bit10 = createButton(result, "DTR_ECI / GPIO_0_ECI");
		bit3 = createButton(result, "DSR_SCI / GPIO_2_SCI");
		bit11 = createButton(result, "DSR_ECI / GPIO_1_ECI");
		bit4 = createButton(result, "TXD_SCI");
		bit12 = createButton(result, "TXD_ECI");
		bit5 = createButton(result, "RXD_SCI");
		bit5.setEnabled(false);
		bit13 = createButton(result, "RXD_ECI");
		bit13.setEnabled(false);
		bit6 = createButton(result, "RTS_SCI");
		bit14 = createButton(result, "RTS_ECI");
		bit7 = createButton(result, "CTS_SCI");
		bit15 = createButton(result, "CTS_ECI");

		// Array index equals bit position, and computeValue relies on this. The tab order follows
		// bit order, not the visual pairing.
		bits = new Button[] { bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7, bit8, bit9, bit10, bit11, bit12, bit13,
				bit14, bit15 };
		result.setTabList(bits);

		createSpacer(result);
		lblResult = new Label(result, SWT.NONE);
		// Replays the stored value now that the checkboxes exist, so earlier setValue calls and
		// the forced bits show in the boxes.
		setValue(value); // update the initial value

		lblResult.setText("Result (hex): " + value);
		gdfFill2.applyTo(lblResult);
		FontData[] fontDatas = lblResult.getFont().getFontData();
		for (FontData fd : fontDatas) {
			fd.setStyle(SWT.BOLD);
		}
		// This font is created here, so it is disposed together with the label to free the system
		// resource.
		final Font fontBold = new Font(lblResult.getDisplay(), fontDatas);
		lblResult.setFont(fontBold);
		lblResult.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fontBold.dispose();
			}
		});

		// Runs after the bits array is filled, which the listener loop iterates.
		addListeners();
		return result;
	}

	/** Adds listeners to controls. */
	private void addListeners() {
		SelectionListener selectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each click rebuilds the whole word from all sixteen boxes rather than toggling a
				// single bit.
				value = computeValue();
				lblResult.setText("Result (hex): " + value);
			}
		};
		for (Button button : bits) {
			button.addSelectionListener(selectionListener);
		}
	}

	/** @return Checkbox states as a hex string. */
	private String computeValue() {
		long value = 0;
		for (int i = 0; i < bits.length; i++) {
			// For example, boxes 0, 5 and 13 checked give 1 | 32 | 8192 = 8225, formatted as
			// "2021".
			value |= (bits[i].getSelection() ? 1 : 0) << i;
		}
		return String.format("%04X", value);
	}

	/**
	 * Creates button.
	 * 
	 * @param parent
	 *            Parent composite.
	 * @param caption
	 *            Button text.
	 * @return New button.
	 */
	private Button createButton(Composite parent, String caption) {
		Button result = new Button(parent, SWT.CHECK);
		result.setText(caption);
		return result;
	}

	/**
	 * Creates spacer.
	 * 
	 * @param result
	 *            Parent composite.
	 */
	private void createSpacer(Composite result) {
		Label lblSpacer = new Label(result, SWT.NONE);
		// Spans both columns so the following checkbox pairs stay aligned.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(lblSpacer);
	}
}
