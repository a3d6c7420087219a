package com.pelnelio.customizer.preferences;

import com.pelnelio.customizer.FileUtils;
import com.pelnelio.customizer.log.MessageLog;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Utility instance for access to preference settings of this application.
 * Defines constants and convenience methods.
 *
 */
public final class PreferenceConstants {

	public static final String PREF_SHOW_DEFAULTS = "PREF_SHOW_DEFAULTS";
	public static final String PREF_CONFIRM_OTP = "PREF_CONFIRM_OTP";
	public static final String PREF_RETAIN_DEVICE_CONFIG = "PREF_RETAIN_DEVICE_CONFIG";
	public static final String PREF_SERIAL_AUTOINCREMENT = "PREF_SERIAL_AUTOINCREMENT";
	public static final String PREF_SERIAL_PREFIX = "PREF_SERIAL_PREFIX";
	public static final String PREF_SERIAL_SEED = "PREF_SERIAL_SEED";
	public static final String PREF_SERIAL_SEED_FORMAT = "PREF_SERIAL_SEED_FORMAT";
	public static final String PREF_SERIAL_SEED_LENGTH = "PREF_SERIAL_SEED_LENGTH";
	public static final String PREF_SERIAL_POSTFIX = "PREF_SERIAL_POSTFIX";
	public static final String PREF_LOG_TO_FILE = "PREF_LOG_TO_FILE";
	public static final String PREF_LOG_FILE = "PREF_LOG_FILE";
	
	/**
	 * Created lazily by getStore(). Access goes through the synchronized static methods.
	 */
	private static IPersistentPreferenceStore STORE = null;
	
	/**
	 * Gets the preference store singleton instance.
	 *
	 * @return Store instance.
	 */
	public synchronized static IPersistentPreferenceStore getStore() {
		if (STORE == null) {
			STORE = initialize();
		}
		return STORE;
	}
	
	/**
	 * Gets the next serial number.
	 * @return The serial number string if auto-increment serial enabled, otherwise null.
	 */
	public synchronized static String getSerial() {
		String result = null;
		if(isAutoIncrementSerial()) {
			final IPersistentPreferenceStore store = getStore();
			String prefix = store.getString(PreferenceConstants.PREF_SERIAL_PREFIX).trim();
			String seed = store.getString(PreferenceConstants.PREF_SERIAL_SEED).trim();
			int seedLength = store.getInt(PreferenceConstants.PREF_SERIAL_SEED_LENGTH);
			String postfix = store.getString(PreferenceConstants.PREF_SERIAL_POSTFIX).trim();
			
			try {
				// The seed is padded with zeros up to the configured length, but a longer seed is
				// never shortened. The seed is not parsed here.
				int diff = seedLength - seed.length();
				while(diff > 0)
				{
					seed = "0" + seed;
					diff--;
				}								
				result = prefix + seed + postfix;
			}
			catch(NumberFormatException nfe) {
				MessageLog.error("Could not compute serial number", nfe);
			}				
		}		
		return result;
	}
	
	/**
	 * Increments the stored serial seed value, keeping it at the configured length.
	 * If increment not set to enabled, the operation has no effect. 
	 * @return True if serial number was incremented.
	 */
	public synchronized static boolean incrementSerial() {
		final IPersistentPreferenceStore store = getStore();
		boolean change = isAutoIncrementSerial();
		if (change) {
			String seed = store.getString(PreferenceConstants.PREF_SERIAL_SEED).trim();
			int maxLength = store.getInt(PreferenceConstants.PREF_SERIAL_SEED_LENGTH);
			// A format above 0 means hexadecimal with upper-case digits. 0, the default, means
			// decimal.
			boolean isHex = store.getInt(PREF_SERIAL_SEED_FORMAT) > 0;				
			// The seed must parse in the chosen radix. A non-numeric seed makes parseInt throw
			// NumberFormatException out of this method, and the seed is left unchanged.
			int value = Integer.parseInt(seed, isHex ? 16:10);
			value++;
			seed = String.format(isHex ? "%X" : "%d", value);
			int seedLength = seed.length();
			// An overflowing seed loses leading digits to fit the length. With length 2, "99"
			// becomes 100 and then "00". In hex, "FF" becomes "100" and then "00".
			while (seedLength > maxLength && seedLength > 0) {
				seed = seed.substring(1, seedLength--);
			}
			// A short result is zero-padded, e.g. seed "7" with length 8 becomes "00000008".
			while (seedLength < maxLength) {
				seed = "0" + seed;
				seedLength++;
			}
			// The new seed is saved immediately, so the next serial survives a restart.
			store.setValue(PREF_SERIAL_SEED, seed);
			try {
				store.save();
			} catch (IOException ioe) {
				MessageLog.error("Could not save preferences", ioe);
			}
		}
		return change;
	}
	
	/**
	 * Determines if Auto-Increment of Serial Number is Enabled by preference.
	 * @return True if Auto-Increment of Serial Enabled
	 */
	public synchronized static boolean isAutoIncrementSerial() {
		final IPersistentPreferenceStore store = getStore();
		// Auto-increment applies only when device configuration is also retained. Both settings
		// default to false.
		return store.getBoolean(PREF_RETAIN_DEVICE_CONFIG) && store.getBoolean(PREF_SERIAL_AUTOINCREMENT);
	}
	
	/**
	 * Gets a preference file for serialization.
	 *
	 * @return Reference to the file object.
	 */
	private static File getFile() {
		File result = null;
		try {
			// Without an existing config directory, null is returned and the store gets no backing
			// file.
			final File dir = FileUtils.getConfigLocation();
			if (dir.exists()) {
				final String fileName = "com.pelnelio.customizer.prefs";
				result = new File(dir, fileName);
			}
		} catch (Exception exc) {
			MessageLog.error("Failed to load preferences.", exc);
		}
		return result;
	}
	
	/**
	 * Initializes data from file.
	 *
	 * @return Preference store instance.
	 */
	private static IPersistentPreferenceStore initialize() {
		IPersistentPreferenceStore result = createStore();
		// Defaults are set after loading. Values read from the file take precedence over them.
		result.setDefault(PREF_CONFIRM_OTP, true);
		result.setDefault(PREF_SHOW_DEFAULTS, true);
		result.setDefault(PREF_RETAIN_DEVICE_CONFIG, false);
		result.setDefault(PREF_SERIAL_AUTOINCREMENT, false);
		result.setDefault(PREF_SERIAL_PREFIX, "");
		result.setDefault(PREF_SERIAL_SEED, "1");
		result.setDefault(PREF_SERIAL_SEED_FORMAT, 0);
		result.setDefault(PREF_SERIAL_SEED_LENGTH, 8);
		result.setDefault(PREF_SERIAL_POSTFIX, "");
		result.setDefault(PREF_LOG_TO_FILE, false);
		result.setDefault(PREF_LOG_FILE, "");
		return result;
	}
	
	/**
	 * Creates a persistable preference store from file.
	 *
	 * @return Preference store instance.
	 */
	private static IPersistentPreferenceStore createStore() {
		final File file = getFile();
		PreferenceStore result;
		if (file != null) {
			result = new PreferenceStore(file.getAbsolutePath());
			// A missing file is not an error: defaults apply until a save creates it.
			if (file.exists()) {
				MessageLog log = new MessageLog();
				try {
					log.logDebug("Loading preferences from:", file.getAbsoluteFile());
					result.load();
				} catch (IOException exc) {
					log.logError("Could not load preferences. Using defaults.", exc);
				}
				log.dispose();				
			}			
		} else {				
			result = new PreferenceStore();			
		}	
		return result;
	}
}
