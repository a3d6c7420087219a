/*
 * Sets preferences through the Preferences dialog and through the log-to-file controls of the main
 * window. It then checks what reaches the table, the Status Logging view, the chosen log file and
 * the preference file in the configuration area. restore sets every key it touches back to its
 * default and saves, so the file does not carry these values into other tests.
 */
package com.pelnelio.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.customizer.preferences.PreferenceConstants;
import com.pelnelio.customizer.ui.LoggingComposite;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.After;
import org.junit.Test;

/** Preferences kept in the configuration area, and the Status Logging view and file. */
public class PreferencesAndLogTest {

	@After
	public void restore() throws Exception {
		IPersistentPreferenceStore store = PreferenceConstants.getStore();
		for (String key : new String[] { PreferenceConstants.PREF_SHOW_DEFAULTS, PreferenceConstants.PREF_SERIAL_PREFIX,
				PreferenceConstants.PREF_SERIAL_SEED, PreferenceConstants.PREF_LOG_TO_FILE, PreferenceConstants.PREF_LOG_FILE }) {
			store.setToDefault(key);
		}
		store.save();
		StandIns.connect(null, null, null);
	}

	@Test
	public void preferencesAreKeptInTheConfigurationArea() throws Exception {
		StandIns.connect("2102=PR", "", null);
		Ui.run(ui -> {
			ui.select("CP2102 - PR");
			String[] preview = new String[1];
			// Registered before the menu call, because the dialog opens from that call and the
			// test only reaches it through this callback.
			ui.answerDialog(shell -> {
				Button showDefaults = new Ui.Finder(shell).find(Button.class).stream()
						.filter(b -> b.getText().equals("Show 'Defaults' Column")).findFirst().get();
				showDefaults.setSelection(false);
				// Setting the selection in code fires no event, so Selection is sent by hand.
				showDefaults.notifyListeners(SWT.Selection, new Event());
				Tree pages = new Ui.Finder(shell).find(Tree.class).get(0);
				// Item 1 of the page tree is taken as the serial number page; on it, the first
				// visible text is the prefix and the second is the seed.
				pages.setSelection(pages.getItem(1));
				pages.notifyListeners(SWT.Selection, new Event());
				ui.flush();
				List<Text> texts = new Ui.Finder(shell).find(Text.class).stream().filter(Text::isVisible).toList();
				texts.get(0).setText("AB");
				// The label starting with AB is the serial preview after the prefix changed.
				for (Label label : new Ui.Finder(shell).find(Label.class)) {
					if (label.getText().startsWith("AB")) {
						preview[0] = label.getText();
					}
				}
				// Neither 12Z nor an empty seed is accepted: Apply and Apply and Close leave the
				// dialog open and the stored seed at 1.
				for (String seed : new String[] { "12Z", "" }) {
					texts.get(1).setText(seed);
					Ui.press(shell, "&Apply");
					Ui.press(shell, "Apply and Close");
					assertFalse(shell.isDisposed());
					assertEquals("1", PreferenceConstants.getStore().getString(PreferenceConstants.PREF_SERIAL_SEED));
				}
				texts.get(1).setText("1");
				Ui.press(shell, "Apply and Close");
			});
			ui.menu("&Settings", "&Preferences...");
			assertEquals("AB00000001", preview[0]);
			// With the Defaults column hidden, its width is 0.
			assertEquals(0, ((Table) ui.viewer(0).getControl()).getColumn(1).getWidth());
		});
		// Read after the window closes, from the file the store saved in the configuration area.
		Properties saved = new Properties();
		saved.load(Files.newBufferedReader(
				new File(Equinox.configurationArea(), "com.pelnelio.customizer.prefs").toPath()));
		assertEquals("false", saved.getProperty(PreferenceConstants.PREF_SHOW_DEFAULTS));
		assertEquals("AB", saved.getProperty(PreferenceConstants.PREF_SERIAL_PREFIX));
	}

	@Test
	public void infoLinesReachTheStatusLoggingViewAndTheChosenLogFile() throws Exception {
		File file = new File(Files.createTempDirectory("log").toFile(), "programming.log");
		StandIns.connect("2102=LG", "", null);
		Ui.run(ui -> {
			ui.select("CP2102 - LG");
			Button logToFile = ui.find(Button.class).stream().filter(b -> b.getText().equals("&Log Programming to File:"))
					.findFirst().get();
			logToFile.setSelection(true);
			logToFile.notifyListeners(SWT.Selection, new Event());
			// The answer is set before the fourth child of the check box's parent is pressed,
			// which the test expects to open the file dialog.
			ui.answerFileDialog(file.getPath());
			logToFile.getParent().getChildren()[3].notifyListeners(SWT.Selection, new Event());
			ui.menu("&Settings", "&Restore Device Defaults");
			// takeLog waits until the log listener has stopped adding lines, and flush then lets
			// the UI show them.
			Equinox.takeLog();
			ui.flush();
			assertTrue(((StyledText) ui.find(LoggingComposite.class).get(0).getChildren()[0]).getText().contains("Restore device defaults: CP2102 - LG"));
			assertTrue(Files.readString(file.toPath()).contains("Restore device defaults: CP2102 - LG"));
		});
		// The chosen path stays in the store after the window closes.
		assertEquals(file.getPath(), PreferenceConstants.getStore().getString(PreferenceConstants.PREF_LOG_FILE));
	}
}
