/*
 * Starts the application with the dry-run argument and closes it again, checking what it built. A
 * runnable is queued on the display before start runs its event loop. That runnable reads the
 * window title, the menu bar captions, the top-level group captions, the state of the Advanced
 * menu's first item and the DRY_RUN flag, then closes the shell so that start returns. The
 * assertions run only after start comes back with EXIT_OK.
 */
package com.pelnelio.customizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class ApplicationTest {

	/**
	 * DRY_RUN is static and the -dry-run argument sets it, so it is cleared after each test to
	 * keep it from leaking into later tests.
	 */
	@After
	public void clearDryRun() {
		Application.DRY_RUN = false;
	}

	@Test
	public void startOpensMainWindowAndDryRunArgumentTurnsDryRunOn() throws Exception {
		Equinox.start();
		Display display = Display.getDefault();
		List<String> menus = new ArrayList<>();
		List<String> groups = new ArrayList<>();
		// One-element arrays let the runnable, which runs later on the UI thread, hand values
		// back, since a lambda can only capture effectively final locals.
		String[] title = new String[1];
		boolean[] dryRun = new boolean[1];
		boolean[] dacEnabled = new boolean[1];
		display.asyncExec(() -> {
			Shell shell = display.getShells()[0];
			title[0] = shell.getText();
			// No device is selected yet: Program Device and DAC Configuration must not run.
			Ui.press(shell, "&Program Device");
			Menu advanced = shell.getMenuBar().getItem(2).getMenu();
			// Sending Show runs the menu's show listeners, which set the item states as opening
			// the menu would.
			advanced.notifyListeners(SWT.Show, new Event());
			dacEnabled[0] = advanced.getItem(0).isEnabled();
			for (MenuItem item : shell.getMenuBar().getItems()) {
				menus.add(item.getText());
			}
			for (Control child : shell.getChildren()) {
				groups.add(((PGroup) child).getText());
			}
			dryRun[0] = Application.DRY_RUN;
			shell.close();
		});
		Object result = new Application().start(Equinox.context("-consoleLog", "-dry-run"));

		assertEquals(IApplication.EXIT_OK, result);
		assertEquals("CP21xx Customization Utility", title[0]);
		assertEquals(List.of("&File", "&Settings", "&Advanced"), menus);
		assertArrayEquals(new String[] { "Device Selection", "Device Configuration", "Status Logging" },
				groups.toArray());
		assertTrue(dryRun[0]);
		assertFalse(dacEnabled[0]);
	}
}
