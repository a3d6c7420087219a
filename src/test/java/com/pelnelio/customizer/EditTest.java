/*
 * Edits property cells of the main window as a user would, through text, combo and dialog cell
 * editors, the reset column and the two restore menu items. After each step it checks the
 * property's value and changed state. The helpers open an editor with editElement, find its
 * control under the viewer's control and fire the event that commits it. They flush the UI after
 * each step so that the viewer has applied it.
 */
package com.pelnelio.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Property;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/** Editing values, the reset column, Restore Device Defaults, Restore Silicon Labs Defaults. */
public class EditTest {

	@After
	public void restore() {
		StandIns.connect(null, null, null);
	}

	/** Opens the property's cell editor in the Value column, as a double click does. */
	private static void edit(Ui ui, ColumnViewer viewer, Property property) {
		// Group members only get tree items once expanded, so editElement could not reach them
		// otherwise.
		if (viewer instanceof TreeViewer) {
			((TreeViewer) viewer).expandAll();
		}
		// Column 2 is the value column.
		viewer.editElement(property, 2);
		ui.flush();
	}

	/** Types into the open text cell editor and presses Enter. */
	private static void type(Ui ui, ColumnViewer viewer, String text) {
		Text editor = new Ui.Finder(viewer.getControl()).find(Text.class).get(0);
		editor.setText(text);
		// DefaultSelection is the event Enter sends, and it makes the editor apply its text.
		editor.notifyListeners(SWT.DefaultSelection, new Event());
		ui.flush();
	}

	/** Picks an entry of the open combo cell editor (-1: none). */
	private static void choose(Ui ui, ColumnViewer viewer, int index) {
		CCombo editor = new Ui.Finder(viewer.getControl()).find(CCombo.class).get(0);
		// An index of -1 leaves the combo with no selection, which the program is expected to log
		// as an error.
		editor.select(index);
		editor.notifyListeners(SWT.DefaultSelection, new Event());
		ui.flush();
	}

	/** Opens the dialog of the open dialog cell editor, ticks or clears its first enabled box, OK. */
	private static void toggleInDialog(Ui ui, ColumnViewer viewer) {
		// The answer is registered before the button is pressed, because the dialog opens on that
		// press and the test can only act on it through this callback.
		ui.answerDialog(shell -> {
			for (Button box : new Ui.Finder(shell).find(Button.class)) {
				if ((box.getStyle() & SWT.CHECK) != 0 && box.isEnabled()) {
					box.setSelection(!box.getSelection());
					// Setting the selection in code fires no event, so Selection is sent by hand
					// for the dialog to see the change; the break limits the change to one box.
					box.notifyListeners(SWT.Selection, new Event());
					break;
				}
			}
			Ui.press(shell, "OK");
		});
		openDialog(ui, viewer);
	}

	/** Presses the button of the open dialog cell editor. */
	private static void openDialog(Ui ui, ColumnViewer viewer) {
		// Takes the first button whose parent is visible, which the test expects to be the button
		// of the cell editor just opened.
		Button open = new Ui.Finder(viewer.getControl()).find(Button.class).stream().filter(b -> b.getParent().getVisible()).findFirst().get();
		open.notifyListeners(SWT.Selection, new Event());
		ui.flush();
	}

	@Test
	public void textAndComboCellsTakeValidEntriesAndRefuseOrLogBadOnes() throws Exception {
		StandIns.connect("2102=E4", "", null);
		Ui.run(ui -> {
			ui.select("CP2102 - E4");
			ColumnViewer ids = ui.viewer(0);
			Property vid = ProgramTest.property(ui.device(), "VID (hex)");
			edit(ui, ids, vid);
			type(ui, ids, "abcd");
			// Hex input is upper-cased on entry.
			assertEquals("ABCD", vid.getValue());
			assertTrue(vid.isChanged());
			edit(ui, ids, vid);
			type(ui, ids, "xyz");
			// xyz is not hex, so the cell keeps ABCD.
			assertEquals("ABCD", vid.getValue());

			Property powerMode = ProgramTest.property(ui.device(), "Power Mode");
			edit(ui, ids, powerMode);
			choose(ui, ids, 1);
			// Item 1 stores the value 01.
			assertEquals("01", powerMode.getValue());
			Equinox.takeLog();
			edit(ui, ids, powerMode);
			choose(ui, ids, -1);
			assertEquals("01", powerMode.getValue());
			// No selection keeps the old value and logs a level 1 line.
			assertTrue(Equinox.takeLog().get(0).startsWith("1 Item not found. Index=-1."));
		});
	}

	@Test
	public void eachDialogEditorChangesItsValueAndBack() throws Exception {
		StandIns.connect("2103=E4,2104=E4,2105=E4,2108=E4", "CP2110=E4", null);
		Ui.run(ui -> {
			// Each row names a device, the index of the viewer holding the property, and the
			// property edited through a dialog.
			String[][] rows = { { "CP2105 - E4", "0", "Flush Buffers (hex)" }, { "CP2103 - E4", "2", "Suspend Value" },
					{ "CP2103 - E4", "2", "Reset Value" }, { "CP2104 - E4", "2", "Latch Control" },
					{ "CP2105 - E4", "2", "Suspend Value" }, { "CP2105 - E4", "2", "Reset Value" },
					{ "CP2105 - E4", "2", "Latch Control" }, { "CP2108 - E4", "2", "Reset Mode" },
					{ "CP2110 - E4", "2", "Suspend Value" }, { "CP2110 - E4", "2", "Suspend Mode" } };
			for (String[] row : rows) {
				ui.select(row[0]);
				ColumnViewer viewer = ui.viewer(Integer.parseInt(row[1]));
				Property property = ProgramTest.property(ui.device(), row[2]);
				String before = property.getValue();
				edit(ui, viewer, property);
				// Toggling the first enabled box must change the value, and toggling it a second
				// time must bring the value back.
				toggleInDialog(ui, viewer);
				assertNotEquals(row[0] + " " + row[2], before, property.getValue());
				assertTrue(row[0] + " " + row[2], property.isChanged());
				edit(ui, viewer, property);
				toggleInDialog(ui, viewer);
				assertEquals(row[0] + " " + row[2], before, property.getValue());
			}
		});
	}

	@Test
	public void cp2114SuspendValueDialogKeepsEveryBit() throws Exception {
		StandIns.connect("", "CP2114:8=E4", null);
		Ui.run(ui -> {
			ui.select("CP2114 - E4 (ver=0x08)");
			Property suspendValue = ProgramTest.property(ui.device(), "Suspend Value");
			// With every bit of 3FFF set, pressing OK without a change must return the same value,
			// so any bit the dialog dropped would show here.
			suspendValue.setValue("3FFF");
			edit(ui, ui.viewer(2), suspendValue);
			ui.answerDialog(shell -> Ui.press(shell, "OK"));
			openDialog(ui, ui.viewer(2));
			assertEquals("3FFF", suspendValue.getValue());
		});
	}

	@Test
	public void resetColumnPutsARowBackToItsDeviceValue() throws Exception {
		StandIns.connect("2102=E5", "", null);
		Ui.run(ui -> {
			ui.select("CP2102 - E5");
			Property pid = ProgramTest.property(ui.device(), "PID (hex)");
			pid.setValue("1111");
			ui.viewer(0).refresh();
			Table table = (Table) ui.viewer(0).getControl();
			// Row 1 is checked to be the PID property before the click.
			TableItem row = table.getItem(1);
			assertEquals(pid, row.getData());
			// Column 3 is the reset column; the click uses button 1 and lands in the middle of the
			// row's cell there.
			Rectangle reset = row.getBounds(3);
			Event click = new Event();
			click.button = 1;
			click.x = reset.x + reset.width / 2;
			click.y = reset.y + reset.height / 2;
			table.notifyListeners(SWT.MouseDown, click);
			// The PID goes back to the device's EA60 and is no longer marked changed.
			assertEquals("EA60", pid.getValue());
			assertFalse(pid.isChanged());
		});
	}

	@Test
	public void restoreDeviceDefaultsPutsBackEveryDeviceValue() throws Exception {
		StandIns.connect("2104=E6", "", null);
		Ui.run(ui -> {
			ui.select("CP2104 - E6");
			Device device = ui.device();
			ProgramTest.property(device, "VID (hex)").setValue("1234");
			// Changes a list property too, so the restore covers both text and list rows.
			ProgramTest.nextItem(ProgramTest.property(device, "RI"));
			ui.menu("&Settings", "&Restore Device Defaults");
			for (Property property : DeviceDetectionTest.all(device)) {
				assertFalse(property.getName(), property.isChanged());
			}
		});
	}

	@Test
	public void restoreSiliconLabsDefaultsBringsBackEachPartsFactoryValues() throws Exception {
		StandIns.connect("2102=E7,2105=E7", "", null);
		Ui.run(ui -> {
			for (String name : List.of("CP2102 - E7", "CP2105 - E7")) {
				ui.select(name);
				Device device = ui.device();
				ProgramTest.property(device, "VID (hex)").setValue("1234");
				ProgramTest.property(device, "Product Description").setValue("Changed");
				// Programming makes 1234 and Changed the device values, so the restore below must
				// bring back factory values that differ from them.
				ProgramTest.program(ui);
				Property pin = ProgramTest.property(device, name.startsWith("CP2102") ? "PID (hex)" : "Reset Value");
				// Programming did not touch the PID or Reset Value, so its value here is the
				// factory one.
				String factory = pin.getValue();
				pin.setValue("0");
				ui.menu("&Settings", "Restore Silicon Labs Defaults");
				assertEquals(name, "10C4", ProgramTest.property(device, "VID (hex)").getValue());
				// The default keeps the programmed device value 1234 while the value goes back to
				// 10C4.
				assertEquals(name, "1234", ProgramTest.property(device, "VID (hex)").getDefaultValue());
				assertEquals(name, name.startsWith("CP2102") ? "CP2102 USB to UART Bridge"
						: "CP2105 Dual USB to UART Bridge Controller",
						ProgramTest.property(device, "Product Description").getValue());
				assertEquals(name, factory, pin.getValue());
			}
		});
	}
}
