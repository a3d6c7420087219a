/*
 * A JFace preference page that shows two check boxes for two boolean preferences held in the
 * shared store from PreferenceConstants. createContents builds the boxes and loads their stored
 * values, performDefaults only resets the boxes to the store defaults, and performOk writes both
 * selections back and saves the store to disk. createNode wraps a new page in a node, keyed by the
 * class name, for a preference dialog.
 */
package com.pelnelio.customizer.preferences;

import com.pelnelio.customizer.log.MessageLog;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog, and supports general application preference handling.
 *
 */
public class GeneralPreferences extends PreferencePage {

	/**
	 * Factory method to create preference node.
	 *
	 * @return The preference node.
	 */
	public static IPreferenceNode createNode() {
		final String id = GeneralPreferences.class.getName();
		IPreferencePage page = new GeneralPreferences();
		return new PreferenceNode(id, page);
	}

	private Button btnShowDefaults;
	private Button btnConfirmOTP;

	/**
	 * Constructor for the class.
	 */
	public GeneralPreferences() {
		super("General");
	}

	/**
	 * Gets preference store.
	 *
	 * @return Preference store.
	 */
	@Override
	public IPreferenceStore getPreferenceStore() {
		// Returns the shared store instance, so saved values are seen by every other caller of
		// PreferenceConstants.getStore().
		return PreferenceConstants.getStore();
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		IPersistentPreferenceStore store = (IPersistentPreferenceStore) getPreferenceStore();
		// The buttons are null when the page was never shown, because createContents never ran;
		// then nothing is written and the stored values stay unchanged. Checking one button covers
		// both, since they are created together.
		if (btnShowDefaults != null) {
			store.setValue(PreferenceConstants.PREF_SHOW_DEFAULTS, btnShowDefaults.getSelection());
			store.setValue(PreferenceConstants.PREF_CONFIRM_OTP, btnConfirmOTP.getSelection());
			try {
				// If saving fails, the error is logged and the page still reports success through
				// super.performOk().
				store.save();
			} catch (IOException ioe) {
				MessageLog.error("Could not save preferences", ioe);
			}
		}
		return super.performOk();
	}

	/**
	 * Creates the page controls.
	 *
	 * @param parent The parent control.
	 * @return The content.
	 */
	@Override
	protected Control createContents(Composite parent) {
		final IPreferenceStore store = getPreferenceStore();		
		final Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(new RowLayout(SWT.VERTICAL));
		{
			btnShowDefaults = new Button(result, SWT.CHECK);
			btnShowDefaults.setText("Show 'Defaults' Column");
			btnShowDefaults.setSelection(store.getBoolean(PreferenceConstants.PREF_SHOW_DEFAULTS));
		}
		{
			btnConfirmOTP = new Button(result, SWT.CHECK);
			btnConfirmOTP.setText("Confirm writes to one-time-programmable devices");
			btnConfirmOTP.setSelection(store.getBoolean(PreferenceConstants.PREF_CONFIRM_OTP));
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		final IPreferenceStore store = getPreferenceStore();
		// Uses the defaults set when the store was created, which are true for both keys; the
		// store itself changes only on performOk.
		btnShowDefaults.setSelection(store.getDefaultBoolean(PreferenceConstants.PREF_SHOW_DEFAULTS));
		btnConfirmOTP.setSelection(store.getDefaultBoolean(PreferenceConstants.PREF_CONFIRM_OTP));
		super.performDefaults();
	}

}
