/*
 * Edits a 16-bit suspend value as sixteen check boxes, one per bit, and shows the resulting
 * four-digit hex word in bold as boxes are clicked. Before the dialog area exists, setValue only
 * normalizes and stores the hex string. createDialogArea then builds the boxes, pushes the stored
 * value into them, and attaches a listener that recomputes value from the boxes on every click.
 * Whenever setValue writes to the widgets it forces bits 5, 12 and 13 on and bits 14 and 15 off,
 * and those five boxes are disabled. The caller reads the result with getValue after the dialog
 * closes.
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

class CP2103_4SuspendValueDialog extends StatusDialog
{
	/**
	 * The digit in each name is the bit that box controls in the computed word, through its
	 * position in buttons.
	 */
	private Button b0, b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11, b12, b13, b14, b15;

	private String description;
	private Label lblDescr;
	private Label lblResult;
	/**
	 * Index i holds the box for bit i, so computeValue depends on this order; it also serves as
	 * the tab order.
	 */
	private Button[] buttons;

	/**
	 * Four uppercase hex digits, for example "0000"; updated by setValue and by every box
	 * selection.
	 */
	private String value;

	CP2103_4SuspendValueDialog(Shell parent)
	{
		super(parent);
		setShellStyle(getShellStyle() | SWT.SHEET);
		setTitle("Suspend Value Settings");
		setDescription("Uncheck: Latch = 0 in suspend. Check: Latch = 1 in suspend.");
		setValue("0000");
	}

	public String getValue()
	{
		return value;
	}

	public final void setDescription(String description)
	{
		this.description = description;
		if (lblDescr != null)
			lblDescr.setText(description);
	}

    /**
     * Throws NumberFormatException for more than four characters, and Integer.parseInt throws for
     * empty or non-hex input; for example "ff" is stored as "00FF" before the widgets exist, while
     * "0001" after they exist checks b0 plus the forced bits, giving 0x0001 | 0x0020 | 0x1000 |
     * 0x2000 = "3021".
     */
    public final void setValue(String hexWord)
    {
    	if (hexWord.length() > 4)
    		throw new NumberFormatException("hexWord: " + hexWord);
    	// b0 is null until createDialogArea runs, so this tells whether there are boxes to update.
    	if (b0 == null)
    	{
        	value = String.format("%04X", Integer.parseInt(hexWord, 16));
    	}
    	else
    	{
            Integer i = Integer.parseInt(hexWord, 16);
	        b0.setSelection((i & 0x1) > 0);
	        b1.setSelection((i & 0x2) > 0);
	        b2.setSelection((i & 0x4) > 0);
	        b3.setSelection((i & 0x8) > 0);
	        b4.setSelection((i & 0x10) > 0);
	        // Bits 5, 12 and 13 are set and bits 14 and 15 cleared whatever the input, matching
	        // the disabled boxes.
	        b5.setSelection(true);
	        b6.setSelection((i & 0x40) > 0);
	        b7.setSelection((i & 0x80) > 0);
	        b8.setSelection((i & 0x100) > 0);
	        b9.setSelection((i & 0x200) > 0);
	        b10.setSelection((i & 0x400) > 0);
	        b11.setSelection((i & 0x800) > 0);
	        b12.setSelection(true);
	        b13.setSelection(true);
	        b14.setSelection(false);
	        b15.setSelection(false);
	        // Read back from the boxes so value also contains the forced bits.
	        value = computeValue();
    	}
    }

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite result = (Composite) super.createDialogArea(parent);
		// With two equal columns, the boxes fill row by row, so alternating creation puts bits 0
		// to 7 in the left column and bits 8 to 15 in the right.
		GridLayout layout = (GridLayout) result.getLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		GridDataFactory gdfFill2 = GridDataFactory.fillDefaults().grab(true, false).span(2, 1);
		
		lblDescr = new Label(result, SWT.WRAP);
		lblDescr.setText(String.valueOf(description));
		gdfFill2.copy().minSize(250, SWT.DEFAULT).applyTo(lblDescr);
		createSpacer(result);

		b0 = createButton(result, "RI");
		b8 = createButton(result, "GPIO.0");
		b1 = createButton(result, "DCD");
		b9 = createButton(result, "GPIO.1");
		b2 = createButton(result, "DTR");
		b10 = createButton(result, "GPIO.2");
		b3 = createButton(result, "DSR");
		b11 = createButton(result, "GPIO.3");
		b4 = createButton(result, "TXD");
		b12 = createButton(result, "N/A");
		b12.setEnabled(false);
		b5 = createButton(result, "RXD");
		b5.setEnabled(false);
		b13 = createButton(result, "N/A");
		b13.setEnabled(false);
		b6 = createButton(result, "RTS");
		b14 = createButton(result, "Suspend");
		b14.setEnabled(false);
        b7 = createButton(result, "CTS");
        b15 = createButton(result, "/Suspend");
        b15.setEnabled(false);
        
        // Array position equals bit position, independent of the interleaved creation order above.
        buttons = new Button[] {b0, b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11, b12, b13, b14, b15};
        result.setTabList(buttons);
        createSpacer(result);

		lblResult = new Label(result, SWT.NONE);
		// Must come after the boxes exist, so the value stored before opening is applied to them
		// and gains the forced bits before it is shown.
		setValue(value);
		lblResult.setText("Result (hex): " + value);
		gdfFill2.applyTo(lblResult);
		FontData fontDatas[] = lblResult.getFont().getFontData();
		for (final FontData fd : fontDatas)
			fd.setStyle(SWT.BOLD);
		// The bold font is a native resource owned here, so it is disposed together with the
		// label.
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

		addListeners();
		return result;
	}

	private void addListeners()
	{
		final SelectionListener selectionListener = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				value = computeValue();
				lblResult.setText("Result (hex): " + value);
			}
		};
		
		for (Button button : buttons)
		{
			button.addSelectionListener(selectionListener);
		}
	}

	/**
	 * ORs 1 << i for every checked box i; for example boxes 0 and 8 checked give 0x0101, formatted
	 * as "0101".
	 */
	private String computeValue()
	{
		long value = 0;
		for (int i = 0; i < buttons.length; i++)
		{
			value |= buttons[i].getSelection() ? 1 << i : 0;
		}
		return String.format("%04X", value);
	}

	private Button createButton(Composite parent, String caption)
	{
		Button result = new Button(parent, SWT.CHECK);
		result.setText(caption);
		return result;
	}

	/**
	 * An empty label spanning both grid columns, used as vertical separation.
	 */
	private void createSpacer(Composite result)
	{
		final Label lblSpacer = new Label(result, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(lblSpacer);
	}
}
