package com.pelnelio.customizer;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.ui.ConfigurationComposite;
import com.pelnelio.customizer.ui.DevicesComposite;

import com.sun.jna.Pointer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs the application as its users start it and plays a scenario in its main window, on the
 * user-interface thread; the window is closed (File > Exit's path) when the scenario ends.
 */
public final class Ui {
	public interface Scenario {
		void run(Ui ui) throws Exception;
	}

	public final Display display;
	public final Shell shell;
	public final Application application;

	private Ui(Display display, Shell shell, Application application) {
		this.display = display;
		this.shell = shell;
		this.application = application;
	}

	public static void run(Scenario scenario, String... args) throws Exception {
		Equinox.start();
		StandIns.replug();
		Display display = Display.getDefault();
		Application application = new Application();
		Throwable[] failure = new Throwable[1];
		display.asyncExec(() -> {
			Shell shell = display.getShells()[0];
			try {
				Ui ui = new Ui(display, shell, application);
				ui.flush();
				scenario.run(ui);
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		});
		application.start(Equinox.context(args));
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if (failure[0] != null) {
			throw (Error) failure[0];
		}
	}

	/** Handles every pending event. */
	public void flush() {
		while (display.readAndDispatch()) {
		}
	}

	public <T extends Widget> List<T> find(Class<T> type) {
		return new Finder(shell).find(type);
	}

	/** Presses the button with the given text in a shell; like a click, it does nothing while the button is disabled. */
	public static void press(Shell shell, String text) {
		for (Button button : new Finder(shell).find(Button.class)) {
			if (button.getText().equals(text)) {
				if (button.isEnabled()) {
					button.notifyListeners(SWT.Selection, new Event());
				}
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Finds the widgets of a type in a shell. */
	public static final class Finder {
		private final Control root;

		public Finder(Control root) {
			this.root = root;
		}

		public <T extends Widget> List<T> find(Class<T> type) {
			List<T> result = new ArrayList<>();
			Ui.find(root, type, result);
			return result;
		}
	}

	private static <T extends Widget> void find(Control control, Class<T> type, List<T> result) {
		if (type.isInstance(control)) {
			result.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				find(child, type, result);
			}
		}
	}

	/** Selects the device with the given name in the Device Selection list. */
	public void select(String name) {
		Combo combo = (Combo) find(DevicesComposite.class).get(0).getChildren()[0];
		int index = Arrays.asList(combo.getItems()).indexOf(name);
		if (index < 0) {
			throw new AssertionError(name + " not in " + Arrays.toString(combo.getItems()) + " detected "
					+ Arrays.toString(com.pelnelio.customizer.devices.DeviceDetector.getDefault().getDevices()) + " waiting "
					+ com.pelnelio.customizer.devices.DeviceDetector.getDefault().isWaitingForReset());
		}
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	public String[] deviceList() {
		return ((Combo) find(DevicesComposite.class).get(0).getChildren()[0]).getItems();
	}

	public Device device() {
		return application.getDevice();
	}

	/** The ids, baud rate and port configuration viewers. */
	public ColumnViewer viewer(int index) {
		return (ColumnViewer) find(ConfigurationComposite.class).get(0).getViewers()[index];
	}

	/** Chooses a menu item, e.g. "&Settings", "&Restore Device Defaults". */
	public void menu(String menuText, String itemText) {
		for (MenuItem item : shell.getMenuBar().getItems()) {
			if (item.getText().equals(menuText)) {
				Menu menu = item.getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				for (MenuItem child : menu.getItems()) {
					if (child.getText().startsWith(itemText)) {
						child.notifyListeners(SWT.Selection, new Event());
						flush();
						return;
					}
				}
			}
		}
		throw new AssertionError("no menu item " + menuText + " > " + itemText);
	}

	/** Answers the next dialog shell that opens, from within its event loop. */
	public void answerDialog(Consumer<Shell> answer) {
		int known = display.getShells().length;
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell[] shells = display.getShells();
				if (shells.length > known && shells[shells.length - 1].isVisible()) {
					answer.accept(shells[shells.length - 1]);
				} else {
					display.timerExec(50, this);
				}
			}
		});
	}

	/**
	 * Answers the next native file dialog with the given path: sets it until the dialog holds it,
	 * then, once it has held it for three polls (the folder is loaded), accepts it.
	 */
	public void answerFileDialog(String path) {
		String uri = "file://" + path;
		byte[] name = (path.substring(path.lastIndexOf('/') + 1) + "\0").getBytes(StandardCharsets.UTF_8);
		display.timerExec(100, new Runnable() {
			private int held;

			@Override
			public void run() {
				for (long list = GTK.gtk_window_list_toplevels(); list != 0; list = OS.g_list_next(list)) {
					long chooser = OS.g_list_data(list);
					if (new Pointer(OS.G_OBJECT_TYPE_NAME(chooser)).getString(0).equals("GtkFileChooserDialog")
							&& GTK.gtk_widget_get_visible(chooser)) {
						if (!uri.equals(uri(chooser))) {
							GTK3.gtk_file_chooser_set_uri(chooser, (uri + "\0").getBytes(StandardCharsets.UTF_8));
							String now = uri(chooser);
							if (now != null && !now.equals(uri) && now.startsWith(uri.substring(0, uri.lastIndexOf('/') + 1))) {
								// A save dialog keeps its suggested name, which is set on its own.
								GTK.gtk_file_chooser_set_current_name(chooser, name);
							}
						} else if (++held == 3) {
							OS.g_signal_emit_by_name(chooser, "response\0".getBytes(StandardCharsets.UTF_8), -3);
							return;
						}
						break;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static String uri(long chooser) {
		long uri = GTK3.gtk_file_chooser_get_uri(chooser);
		return uri == 0 ? null : new Pointer(uri).getString(0);
	}
}
