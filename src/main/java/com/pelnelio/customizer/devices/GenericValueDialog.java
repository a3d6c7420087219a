/*
 * A sheet-style status dialog that edits a hex value one bit at a time. Each
 * GenericValueDialogButton becomes one check box, and its index is the bit it stands for. The
 * checked boxes combine into a zero-padded upper-case hex string. setValue runs once before the
 * widgets exist, where it only pads the text, and again from createDialogArea, where it sets the
 * boxes and recomputes the string. A shared listener recomputes the value and the bold result
 * label on every click.
 */
package com.pelnelio.customizer.devices;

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

public class GenericValueDialog extends StatusDialog {

	private GenericValueDialogButton[] buttons;
	/**
	 * Parallel to buttons: bits[i] is the check box for buttons[i] and stands for bit i.
	 */
	private Button[] bits;
	private Label lblDescr;
	private String description;
	private Label lblResult;
	private String value;
	private int valueSize;

	/**
	 * @param parent
	 */
	public GenericValueDialog(Shell parent, String title, String description, String value, int valueSize, GenericValueDialogButton[] buttons) {
		super(parent);
		this.buttons = buttons;
		// Filled only in createDialogArea. Until then bits[0] is null, which setValue uses to tell
		// whether the widgets exist.
		this.bits = new Button[this.buttons.length];
		setShellStyle(getShellStyle() | SWT.SHEET);
		this.setTitle(title);
		this.setDescription(description);
		// No widgets exist yet, so this call only checks the length and pads the initial hex text.
		this.setValue(value, valueSize);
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

	/**
	 * @param hexString
	 * @param hexStringSize
	 */
	public final void setValue(String hexString, int hexStringSize) {
		valueSize = hexStringSize;
		// Length is checked before parsing. With size 2, "1FF" is rejected here even though it
		// parses.
		if (hexString.length() > hexStringSize) {
			throw new NumberFormatException("hexWord: " + hexString);
		}
		if (bits[0] != null) {
			Integer hexValue = Integer.parseInt(hexString, 16);

			for (int i = 0; i < bits.length; i++) {
				if (buttons[i].isEnabled()) {
					// Bit i of the parsed value selects box i. For example, hex "05" (binary 101)
					// checks boxes 0 and 2.
					bits[i].setSelection((hexValue >> i & 0x01) == 1);
				} else {
					// Disabled boxes ignore the incoming bit and show the button's default, so the
					// recomputed value can differ from the input.
					bits[i].setSelection(buttons[i].getDefaultSelection());
				}
			}
			// Rebuilt from the boxes so that value matches what is shown, defaults included.
			this.value = this.computeValue();
		} else {
			// Sizes other than 2 and 4 fall through to 8 digits. For example, "a" with size 4
			// becomes "000A".
			if (hexStringSize == 2) {
				this.value = String.format("%02X", Integer.parseInt(hexString, 16));
			} else if (hexStringSize == 4) {
				this.value = String.format("%04X", Integer.parseInt(hexString, 16));
			} else {
				this.value = String.format("%08X", Integer.parseInt(hexString, 16));
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);

		// make gridlayout with 2 columns
		GridLayout layout = (GridLayout) result.getLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;

		GridDataFactory gdfFill2 = GridDataFactory.fillDefaults().grab(true, false).span(4, 1);

		lblDescr = new Label(result, SWT.WRAP);
		lblDescr.setText(String.valueOf(description));
		gdfFill2.copy().minSize(250, SWT.DEFAULT).applyTo(lblDescr);

		createSpacer(result);

		// Each loop pass adds box i, then box i+middle, so the two columns hold the first and
		// second halves. With 5 buttons, middle is 3 and the rows are (0,3), (1,4), (2).
		int middle = buttons.length / 2;
		if (buttons.length % 2 == 1) {
			middle++;
		}

		for (int i = 0; i < middle; i++) {
			bits[i] = createButton(result, buttons[i].getName());
			bits[i].setEnabled(buttons[i].isEnabled());
			// don't assume, that buttons.length is even:
			if (i + middle < buttons.length) {
				bits[i + middle] = createButton(result, buttons[i + middle].getName());
				bits[i + middle].setEnabled(buttons[i + middle].isEnabled());
			}
		}
		// Boxes were created in row order (0,3,1,4,2). This list makes Tab move through them in
		// bit order instead.
		result.setTabList(bits);

		createSpacer(result);
		lblResult = new Label(result, SWT.NONE);
		// Runs again now that the boxes exist, checking them from the stored text before the label
		// shows the value.
		this.setValue(this.value, this.valueSize);
		lblResult.setText("Result (hex): " + this.value);
		gdfFill2.applyTo(lblResult);
		FontData[] fontDatas = lblResult.getFont().getFontData();
		for (FontData fd : fontDatas) {
			fd.setStyle(SWT.BOLD);
		}
		// The font is made here, so disposing it with the label frees its system resource.
		final Font fontBold = new Font(lblResult.getDisplay(), fontDatas);
		lblResult.setFont(fontBold);
		lblResult.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fontBold.dispose();
			}
		});

		addListeners();
		return result;
	}

	private void addListeners() {
		SelectionListener selectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GenericValueDialog.this.value = GenericValueDialog.this.computeValue();
				GenericValueDialog.this.lblResult.setText("Result (hex): " + GenericValueDialog.this.value);
			}
		};
		// Every box shares one listener, so any click rebuilds the whole value.
		for (Button button : this.bits) {
			button.addSelectionListener(selectionListener);
		}
	}

	private String computeValue() {
		long value = 0;
		for (int i = 0; i < this.bits.length; i++) {
			// Box i adds 2^i. For example, boxes 0 and 3 checked give 9, shown as "09" for size 2.
			value |= ((this.bits[i].getSelection() ? 1 : 0) << i);
		}
		String result;
		// The width rule matches setValue, so both paths pad alike.
		if (this.valueSize == 2) {
			result = String.format("%02X", value);
		} else if (this.valueSize == 4) {
			result = String.format("%04X", value);
		} else {
			result = String.format("%08X", value);
		}
		return result;
	}

	private Button createButton(Composite parent, String caption) {
		Button result = new Button(parent, SWT.CHECK);
		result.setText(caption);
		return result;
	}

	private void createSpacer(Composite result) {
		Label lblSpacer = new Label(result, SWT.NONE);
		// Spanning both columns makes the next control start a new row.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(lblSpacer);
	}

}
