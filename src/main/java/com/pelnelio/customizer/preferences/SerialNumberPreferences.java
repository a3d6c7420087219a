/*
 * Builds the preferences page that edits whether the device configuration is retained, whether the
 * serial number auto-increments, and the serial number's prefix, seed, seed format, seed length
 * and postfix, all held in the store from PreferenceConstants.getStore(). createContents loads
 * each widget from the stored values and then calls addListeners, which wires live validation and
 * the preview label. performOk writes the trimmed widget values back and saves the persistent
 * store, while performDefaults reloads the widgets from the store's defaults. The retain checkbox
 * enables or disables the increment checkbox and the whole serial group. The preview shows the
 * prefix, the zero-padded seed and the postfix joined together.
 */
package com.pelnelio.customizer.preferences;

import com.pelnelio.customizer.UIConstants;
import com.pelnelio.customizer.log.MessageLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * The serial number preferences page.
 */
public class SerialNumberPreferences extends PreferencePage {

	/**
	 * Creates a preference node for the serial number preferences.
	 * 
	 * @return The preference node.
	 */
	public static IPreferenceNode createNode() {
		// The node id is the fully qualified class name, so each page class gets one fixed id.
		String id = SerialNumberPreferences.class.getName();
		IPreferencePage page = new SerialNumberPreferences();
		return new PreferenceNode(id, page);
	}

	private Button btnRetain;
	private Button btnIncrement;

	private Group grpSerial;
	private Text txtPrefix;
	private Text txtSeed;
	private Spinner spLength;
	private Text txtPostfix;
	private Combo cmbFormat;
	private Label lblNumber;

	/**
	 * Constructs a preferences page for serial number preferences.
	 */
	public SerialNumberPreferences() {
		super("Serial Numbers");
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		// performOk casts this store to IPersistentPreferenceStore, so the store must implement
		// that interface or the cast throws ClassCastException.
		return PreferenceConstants.getStore();
	}

	@Override
	public boolean performOk() {
		IPersistentPreferenceStore store = (IPersistentPreferenceStore) getPreferenceStore();
		// btnRetain stays null until createContents runs, so a page that was never shown writes
		// nothing and only the superclass result is returned.
		if (btnRetain != null) {

			store.setValue(PreferenceConstants.PREF_RETAIN_DEVICE_CONFIG,
					btnRetain.getSelection());

			store.setValue(PreferenceConstants.PREF_SERIAL_AUTOINCREMENT,
					btnIncrement.getSelection());
			store.setValue(PreferenceConstants.PREF_SERIAL_PREFIX, txtPrefix
					.getText().trim());
			store.setValue(PreferenceConstants.PREF_SERIAL_SEED, txtSeed
					.getText().trim());
			// getSelectionIndex returns -1 when nothing is selected, and this clamps it to 0,
			// which is Decimal.
			int index = Math.max(0, cmbFormat.getSelectionIndex());
			store.setValue(PreferenceConstants.PREF_SERIAL_SEED_FORMAT, index);
			store.setValue(PreferenceConstants.PREF_SERIAL_SEED_LENGTH,
					spLength.getSelection());
			store.setValue(PreferenceConstants.PREF_SERIAL_POSTFIX, txtPostfix
					.getText().trim());
			try {
				// A failed save is only logged, and performOk still returns the superclass result,
				// so the dialog can close with unsaved values.
				store.save();
			} catch (IOException ioe) {
				MessageLog.error("Could not save preferences", ioe);
			}
		}
		return super.performOk();
	}

	@Override
	protected Control createContents(Composite parent) {
		IPreferenceStore store = getPreferenceStore();

		Composite result = new Composite(parent,SWT.NONE);
		result.setLayout(new RowLayout(SWT.VERTICAL));

		int numColumns = 1;

		// applyTo installs a one-column GridLayout on result, replacing the RowLayout set above,
		// and the GridData applied to the children below depends on it.
		GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(numColumns)
				.equalWidth(true).applyTo(result);

		btnRetain = new Button(result, SWT.CHECK);
		btnRetain.setText("Retain device configuration when changing devices");
		btnRetain.setSelection(store
				.getBoolean(PreferenceConstants.PREF_RETAIN_DEVICE_CONFIG));

		btnIncrement = new Button(result, SWT.CHECK);
		btnIncrement
				.setText("Increment serial number after successful program");
		btnIncrement.setSelection(store
				.getBoolean(PreferenceConstants.PREF_SERIAL_AUTOINCREMENT));

		// The 17-pixel indent shifts the increment checkbox and the serial group right, placing
		// them visually under the retain checkbox.
		GridDataFactory gdSerial = GridDataFactory.swtDefaults().indent(17, 0).span(numColumns, 1);
		gdSerial.applyTo(btnIncrement);

		grpSerial = new Group(result, SWT.NONE);
		
		// Each row fills three cells: a label, a field, and either the format combo on the seed
		// row or an empty filler Label on the other rows.
		GridLayoutFactory.swtDefaults().numColumns(3).equalWidth(false).applyTo(grpSerial);
		gdSerial.applyTo(grpSerial);

		GridDataFactory gdfText = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER);
		String toolTip;

		Label lblPrefix = new Label(grpSerial, SWT.NONE);
		lblPrefix.setText("Prefix:");
		toolTip = "An optional string appearing\nbefore the serial number.";
		lblPrefix.setToolTipText(toolTip);
		txtPrefix = new Text(grpSerial, SWT.BORDER | SWT.SINGLE);
		txtPrefix.setToolTipText(toolTip);
		txtPrefix.setText(store.getString(PreferenceConstants.PREF_SERIAL_PREFIX));
		gdfText.applyTo(txtPrefix);
		// This empty label fills the third column so the next label starts a new row.
		new Label(grpSerial, SWT.NONE);

		Label lblSeed = new Label(grpSerial, SWT.NONE);
		lblSeed.setText("Serial Seed:");
		toolTip = "The initial value for the serial number.";
		lblSeed.setToolTipText(toolTip);
		txtSeed = new Text(grpSerial, SWT.BORDER | SWT.SINGLE);
		txtSeed.setToolTipText(toolTip);
		txtSeed.setText(store.getString(PreferenceConstants.PREF_SERIAL_SEED));
		gdfText.applyTo(txtSeed);
		cmbFormat = new Combo(grpSerial, SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbFormat.add("Decimal");
		cmbFormat.add("Hex");
		// The stored index is forced into the combo's range, so a stored 5 or -3 both become 0.
		int index = Math.max(0, store.getInt(PreferenceConstants.PREF_SERIAL_SEED_FORMAT));
		if (index >= cmbFormat.getItemCount()) {
			index = 0;
		}
		cmbFormat.select(index);
		
		Label lblLength = new Label(grpSerial, SWT.NONE);
		lblLength.setText("Seed Length:");
		toolTip = "The length of the seed (1-8).";
		lblLength.setToolTipText(toolTip);
		spLength = new Spinner(grpSerial, SWT.BORDER | SWT.HORIZONTAL);
		spLength.setToolTipText(toolTip);
		// Together with setMaximum(8), this limits the length to 1–8, and SWT adjusts an
		// out-of-range stored value into that range when it is selected.
		spLength.setMinimum(1);
		spLength.setMaximum(8);
		spLength.setIncrement(1);
		spLength.setSelection(store.getInt(PreferenceConstants.PREF_SERIAL_SEED_LENGTH));
		gdfText.applyTo(spLength);
		new Label(grpSerial, SWT.NONE);

		Label lblPostfix = new Label(grpSerial, SWT.NONE);
		lblPostfix.setText("Postfix:");
		toolTip = "An optional string appearing\nafter the serial number.";
		lblPostfix.setToolTipText(toolTip);
		txtPostfix = new Text(grpSerial, SWT.BORDER | SWT.SINGLE);
		txtPostfix.setToolTipText(toolTip);
		txtPostfix.setText(store.getString(PreferenceConstants.PREF_SERIAL_POSTFIX));
		gdfText.applyTo(txtPostfix);
		new Label(grpSerial, SWT.NONE);
		
		Label lblSpacer = new Label(grpSerial, SWT.NONE);
		// The blank label spans all three columns and leaves an empty row above the preview.
		GridDataFactory.fillDefaults().span(3, 1).applyTo(lblSpacer);

		Label lblSerial = new Label(grpSerial, SWT.NONE);
		lblSerial.setText("Serial Number:");
		lblNumber = new Label(grpSerial, SWT.NONE);
		GC gc = new GC(lblNumber);
		// The width hint reserves room for the label's text length plus 31 average characters, for
		// example 14 + 31 = 45 characters for "Serial Number:", so longer numbers fit without a
		// re-layout.
		int charCount = lblSerial.getText().length() + 31;
		int wHint = charCount * gc.getFontMetrics().getAverageCharWidth();
		// The GC holds an OS resource and is needed only to read the font metrics.
		gc.dispose();
		GridDataFactory.swtDefaults().span(2, 1).hint(wHint, SWT.DEFAULT)
				.align(SWT.FILL, SWT.CENTER).applyTo(lblNumber);
		// The preview is filled before the listeners exist, so it shows the stored values from the
		// start.
		updateNumber();
		
		addListeners();
		
		return result;
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = getPreferenceStore();
		
		btnRetain.setSelection(store.getDefaultBoolean(PreferenceConstants.PREF_RETAIN_DEVICE_CONFIG));
		btnIncrement.setSelection(store.getDefaultBoolean(PreferenceConstants.PREF_SERIAL_AUTOINCREMENT));
		txtPrefix.setText(store.getDefaultString(PreferenceConstants.PREF_SERIAL_PREFIX));
		txtSeed.setText(store.getDefaultString(PreferenceConstants.PREF_SERIAL_SEED));
		cmbFormat.select(store.getDefaultInt(PreferenceConstants.PREF_SERIAL_SEED_FORMAT));
		spLength.setSelection(store.getDefaultInt(PreferenceConstants.PREF_SERIAL_SEED_LENGTH));
		txtPostfix.setText(store.getDefaultString(PreferenceConstants.PREF_SERIAL_POSTFIX));
		updateNumber();
		
		// Setting the checkbox in code sends no selection event, so the enabled state of the
		// dependent widgets is reapplied here by hand.
		btnRetainSelection();
		
		super.performDefaults();
	}

	private void addListeners() {

		btnRetain.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				btnRetainSelection();
			}
		});
		
		// The selection listener fires only on user clicks, so the initial enabled state is
		// applied once here.
		btnRetainSelection();

		// Every edit to the prefix, seed, length or postfix revalidates the page and refreshes the
		// preview.
		ModifyListener modifyListener = new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
				updateNumber();
			}
		};
		
		txtPrefix.addModifyListener(modifyListener);
		txtSeed.addModifyListener(modifyListener);
		spLength.addModifyListener(modifyListener);
		txtPostfix.addModifyListener(modifyListener);

		txtSeed.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// On focus loss the seed is trimmed and upper-cased with the English locale,
				// avoiding locale-specific case rules, so " ab" becomes "AB". The setText call
				// fires the modify listener and revalidates the page.
				txtSeed.setText(txtSeed.getText().trim().toUpperCase(Locale.ENGLISH));
			}
		});

		// A format change only revalidates, because the preview text does not depend on the
		// format.
		cmbFormat.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
			}
		});	
	}

	private void btnRetainSelection() {
		boolean isEnabled = btnRetain.getSelection();
		btnIncrement.setEnabled(isEnabled);
		grpSerial.setEnabled(isEnabled);
		// Each child is also set explicitly so the fields inside show the same enabled state as
		// the group.
		for (Control child : grpSerial.getChildren()) {
			child.setEnabled(isEnabled);
		}
	}

	private IStatus createErrorStatus(String message) {
		return new Status(IStatus.ERROR, UIConstants.PLUGIN_ID, message);
	}

	private String getNumber() {
		// If the seed is shorter than the spinner length it is left-padded with zeros, and a
		// longer seed is kept whole. For example, prefix "SN", seed "1F", length 4 and postfix
		// "-A" give "SN001F-A", while seed "12345" with length 3 stays "12345".
		String seed = txtSeed.getText().trim();
		if (seed.length() < spLength.getSelection()) {
			char[] zeroes = new char[spLength.getSelection() - seed.length()];
			Arrays.fill(zeroes, '0');
			seed = String.valueOf(zeroes) + seed;
		}
		String result = String.format("%s%s%s", txtPrefix.getText().trim(), seed, 
						                                 txtPostfix.getText().trim());
		return result;
	}

	private boolean isDecimal() {
		// Only index 0 means decimal, so Hex and an unselected combo (-1) both count as hex.
		if (cmbFormat.getSelectionIndex() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private void updateNumber() {
		lblNumber.setText(getNumber());
	}

	private void validate() {
		// Each check runs only if every earlier one passed, so only the first failure's message is
		// shown.
		IStatus status = Status.OK_STATUS;

		String seed = txtSeed.getText().trim();
		if (isDecimal()) {
			// Both patterns use '*', so an empty seed passes the digit checks here and is rejected
			// by the empty check below.
			if (! seed.matches("\\p{Digit}*")) {
				status = createErrorStatus("Seed must contain decimal digits (0-9).");
			}
		}
		else if (! seed.matches("\\p{XDigit}*")) {
			status = createErrorStatus("Seed must contain hex digits (0-9, A-F).");
		}

		// The 8-character limit matches the spinner's maximum length.
		if (status.isOK() && seed.length() > 8) {
			status = createErrorStatus("Seed too long (max. 8 characters).");
		}
		if (status.isOK() && seed.length() == 0) {
			status = createErrorStatus("Seed cannot be empty.");
		}
		// A valid seed longer than the chosen length raises the spinner to match, so seed "12345"
		// with length 3 sets the length to 5.
		if (status.isOK() && spLength.getSelection() < seed.length()) {
			spLength.setSelection(seed.length());
		}
		
		// A null message clears the page's error line. An invalid page cannot be applied or
		// closed with OK, so a flagged seed is never stored.
		String message = status.isOK() ? null : status.getMessage();
		setErrorMessage(message);
		setValid(status.isOK());
	}

}
