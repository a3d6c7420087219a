/*
 * Edits a 16-bit suspend word as sixteen checkboxes, one per bit, and reports it as a four-digit
 * upper-case hex string. The word lives in value. Once createDialogArea has built the boxes,
 * setValue and the checkbox listener both keep value in step with them; before that, setValue only
 * parses and reformats the string. Bits 9 and 15 have disabled boxes and are cleared whenever the
 * boxes exist.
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

class CP2110SuspendValueDialog extends StatusDialog
{

	/**
	 * Checkbox for bit 0; each bitN field holds the box for bit N. bit0 stays null until
	 * createDialogArea runs, which setValue uses to tell the two phases apart.
	 */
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
	 * Boxes ordered by bit position, so index i is bit i in computeValue, and tab traversal
	 * follows bit order rather than the grid's row order.
	 */
	private Button[] bits;

	private Label lblDescr;
	private String description;
	private Label lblResult;
	private String value;

	public String getValue()
	{
		return value;
	}

	/**
	 * Can be called before or after the dialog area exists; before, the text is only stored and is
	 * picked up when lblDescr is created.
	 */
	public final void setDescription(String description)
	{
		this.description = description;

		if (lblDescr != null) {
			lblDescr.setText(description);
		}
	}

	/**
	 * Throws NumberFormatException for more than four digits, and Integer.parseInt throws the same
	 * for empty or non-hex text.
	 */
	public final void setValue(String hexWord)
	{
		if (hexWord.length() > 4)
		{
			throw new NumberFormatException("hexWord: " + hexWord);
		}

		// Without checkboxes the value is only normalized, e.g. "1f" becomes "001F", and bits 9
		// and 15 are kept.
		if (bit0 == null)
		{
			value = String.format("%04X", Integer.parseInt(hexWord, 16));
		}
		else
		{
			// Each box takes its bit, but bits 9 and 15 are forced off, so "8201" becomes "0001"
			// once recomputed from the boxes.
			Integer i = Integer.parseInt(hexWord, 16);
			bit0.setSelection((i & 0x1) > 0);
			bit1.setSelection((i & 0x2) > 0);
			bit2.setSelection((i & 0x4) > 0);
			bit3.setSelection((i & 0x8) > 0);
			bit4.setSelection((i & 0x10) > 0);
			bit5.setSelection((i & 0x20) > 0);
			bit6.setSelection((i & 0x40) > 0);
			bit7.setSelection((i & 0x80) > 0);
			bit8.setSelection((i & 0x100) > 0);
			bit9.setSelection(false);

			bit10.setSelection((i & 0x400) > 0);
			bit11.setSelection((i & 0x800) > 0);
			bit12.setSelection((i & 0x1000) > 0);
			bit13.setSelection((i & 0x2000) > 0);
			bit14.setSelection((i & 0x4000) > 0);
			bit15.setSelection(false);

			value = computeValue();
		}
	}


	CP2110SuspendValueDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.SHEET);
		setTitle("Suspend Value Settings");
		setDescription("Uncheck: Latch = 0 in suspend. Check: Latch = 1 in suspend.");
		// Starts with all bits clear; a setValue call before the dialog opens replaces this.
		setValue("0000");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite result = (Composite) super.createDialogArea(parent);
		// StatusDialog's area comes with a GridLayout. Because boxes are created in pairs, two
		// equal columns put bits 0-7 on the left and bits 8-15 on the right.
		GridLayout layout = (GridLayout) result.getLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;

		GridDataFactory gdfFill2 = GridDataFactory.fillDefaults().grab(true, false).span(2, 1);

		lblDescr = new Label(result, SWT.WRAP);
		lblDescr.setText("" + description);
		gdfFill2.copy().minSize(250, SWT.DEFAULT).applyTo(lblDescr);

		createSpacer(result);

		bit0  = createButton(result, "GPIO.0 / CLK");
		bit8  = createButton(result, "/Suspend");

		bit1  = createButton(result, "GPIO.1 / RTS");
		bit9  = createButton(result, "N/A");
		bit9.setEnabled(false);

		bit2  = createButton(result, "GPIO.2 / CTS");
		bit10 = createButton(result, "GPIO.6");

		bit3  = createButton(result, "GPIO.3 / RS485");
		bit11 = createButton(result, "GPIO.7");

		bit4  = createButton(result, "TX");
		bit12 = createButton(result, "GPIO.8");

		bit5  = createButton(result, "RX");
		bit13 = createButton(result, "GPIO.9");

		bit6  = createButton(result, "TX Toggle");
		bit14 = createButton(result, "Suspend");

		bit7  = createButton(result, "RX Toggle");
		bit15 = createButton(result, "N/A");
		bit15.setEnabled(false);

		bits = new Button[] { bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7,
				              bit8, bit9, bit10, bit11, bit12, bit13, bit14, bit15 };
		// Tab traversal goes down the left column and then the right, instead of across each row.
		result.setTabList(bits);

		createSpacer(result);


		lblResult = new Label(result, SWT.NONE);
		// Must run after bits is built, since computeValue reads it; it pushes the value stored
		// before the dialog opened into the boxes.
		setValue(value);
		lblResult.setText("Result (hex): " + value);
		gdfFill2.applyTo(lblResult);

		FontData[] fontDatas = lblResult.getFont().getFontData();
		for (FontData fd : fontDatas)
		{
			fd.setStyle(SWT.BOLD);
		}

		// The bold font is a native resource created here and freed when the result label is
		// disposed.
		final Font fontBold = new Font(lblResult.getDisplay(), fontDatas);
		lblResult.setFont(fontBold);
		lblResult.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				fontBold.dispose();
			}
		});

		// Listeners are added last because they write to lblResult, which must already exist.
		addListeners();

		return result;
	}


	private void addListeners()
	{
		SelectionListener selectionListener = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Any box change recomputes the whole word from all sixteen boxes rather than
				// flipping one bit.
				value = computeValue();
				lblResult.setText("Result (hex): " + value);
			}
		};

		for (Button button : bits) {
			button.addSelectionListener(selectionListener);
		}
	}


	private String computeValue()
	{
		long value = 0;

		// Bit i contributes 1 << i, so checking bit0 and bit8 gives 0x101, formatted as "0101".
		for (int i = 0; i < bits.length; i++) {
			value |= (bits[i].getSelection() ? 1 : 0) << i;
		}

		return String.format("%04X", value);
	}

	private Button createButton(Composite parent, String caption)
	{
		final Button result = new Button(parent, SWT.CHECK);
		result.setText(caption);

		return result;
	}

	private void createSpacer(Composite result)
	{
		final Label lblSpacer = new Label(result, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(lblSpacer);
	}
}
