package com.pelnelio.customizer.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.customizer.StandIns;
import com.pelnelio.customizer.Ui;
import com.pelnelio.customizer.dialogs.cp2114regs.ConfigArray;
import com.pelnelio.customizer.dialogs.cp2114regs.ConfigRegister;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.After;
import org.junit.Test;

/** Advanced > DAC Configuration of a CP2114, on both register layouts. */
public class DacConfigurationTest {

	@After
	public void restore() {
		StandIns.connect(null, null, null);
	}

	@Test
	public void legacyLayout() throws Exception {
		// The last Capabilities field is expected to be 6144 - 30 - 8 = 6106 here and 32768 - 50 -
		// 8 = 32710 for the enhanced layout.
		run("CP2114:7=D7", "CP2114 - D7 (ver=0x07)", 30, 6144, "0x02");
	}

	@Test
	public void enhancedLayout() throws Exception {
		run("CP2114:8=D8", "CP2114 - D8 (ver=0x08)", 50, 32768, "0x02, 0x03");
	}

	private static void run(String standIn, String name, int registers, int otpSize, String dacRegister1)
			throws Exception {
		StandIns.connect("", standIn, null);
		Ui.run(ui -> {
			ui.select(name);
			boolean[] done = new boolean[1];
			ui.answerDialog(shell -> {
				try {
					AudioInterfaceConfigDialog dialog = (AudioInterfaceConfigDialog) shell.getData();
					Ui.Finder finder = new Ui.Finder(shell);
					StyledText console = finder.find(StyledText.class).get(0);
					List<Combo> combos = finder.find(Combo.class);
					assertEquals(List.of("0", "31", "31", String.valueOf(otpSize - registers - 8)), texts(shell, "Capabilities"));

					press(ui, shell, "Read From OTP");
					Tree tree = finder.find(Tree.class).get(0);
					// One row per register plus the DAC array row, which sits at index registers.
					assertEquals(registers + 1, tree.getItemCount());
					assertEquals(0x34, ((ConfigRegister) tree.getItem(2).getData()).getValue());
					((ConfigRegister) tree.getItem(1).getData()).setValue((byte) 0x55);
					ConfigArray dac = (ConfigArray) tree.getItem(registers).getData();

					// Registered before the editor opens, because its dialog blocks the button
					// press below.
					ui.answerDialog(editor -> {
						new Ui.Finder(editor).find(StyledText.class).get(0).setText("01 02 03 04");
						Ui.press(editor, "OK");
					});
					dialog.treeViewer.editElement(dac, 1);
					// The only button whose parent is visible belongs to the cell editor just
					// activated; selecting it opens the array editor answered above.
					new Ui.Finder(tree).find(Button.class).stream().filter(b -> b.getParent().getVisible()).findFirst()
							.get().notifyListeners(SWT.Selection, new Event());
					ui.flush();
					assertArrayEquals(new byte[] { 1, 2, 3, 4 }, dac.getValues());

					File dir = Files.createTempDirectory("dac").toFile();
					File config = new File(dir, "ConfigData.txt");
					ui.answerFileDialog(config.getPath());
					press(ui, shell, "Save to File");
					// Legacy writes 30 + 4 = 34 bytes and enhanced 50 + 4 = 54.
					assertTrue(console.getText().contains("... wrote " + (registers + 4) + " bytes"));
					((ConfigRegister) tree.getItem(1).getData()).setValue((byte) 0);
					// Both values are cleared so that Read from File must restore them from the
					// file.
					dac.setValues(new byte[1]);
					ui.answerFileDialog(config.getPath());
					press(ui, shell, "Read from File");
					assertEquals(0x55, ((ConfigRegister) tree.getItem(1).getData()).getValue());
					assertArrayEquals(new byte[] { 1, 2, 3, 4 }, dac.getValues());

					press(ui, shell, "Write to OTP");
					assertTrue(console.getText().contains("* Successful writing config data to OTP"));
					combos.get(0).select(1);
					press(ui, shell, "Read From OTP");
					assertEquals(0x55, ((ConfigRegister) tree.getItem(1).getData()).getValue());
					assertArrayEquals(new byte[] { 1, 2, 3, 4 },
							((ConfigArray) tree.getItem(registers).getData()).getValues());

					combos.get(1).select(1);
					press(ui, shell, "Set Boot");
					assertTrue(console.getText().contains("* Successful Set CP2114 Boot Config: 0x01"));
					press(ui, shell, "Reset Device");
					assertEquals(List.of("1", "30", "30"), texts(shell, "Capabilities").subList(0, 3));

					List<Text> dacFields = fields(shell, "DAC Registers");
					dacFields.get(0).setText("01");
					dacFields.get(1).setText("01");
					press(ui, shell, "Read");
					// The text after the heading differs by layout: "0x02" for legacy, "0x02,
					// 0x03" for enhanced.
					assertTrue(console.getText(), console.getText().endsWith("* DAC Registers:\n" + dacRegister1 + "\n\n"));
					dacFields.get(1).setText("80");
					press(ui, shell, "Read");
					assertFalse(console.getText().contains("Error getting DAC Config"));

					File otp = new File(dir, "ConfigCP2114Final.txt");
					ui.answerFileDialog(otp.getPath());
					press(ui, shell, "Write Entire OTP to File");
					List<String> lines = Files.readAllLines(otp.toPath());
					// One line per OTP byte.
					assertEquals(otpSize, lines.size());
					// The first line is registers + 8 in hex with a leading space, e.g. 38 gives "
					// 26" and 58 gives " 3A".
					assertEquals(String.format(" %02X", registers + 8), lines.get(0));
					done[0] = true;
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				} finally {
					// Closing in finally lets the menu call return even when an assertion fails.
					Ui.press(shell, "Close");
				}
			});
			ui.menu("&Advanced", "&DAC Configuration");
			assertTrue(done[0]);
		});
	}

	private static void press(Ui ui, Shell shell, String text) {
		Ui.press(shell, text);
		ui.flush();
	}

	/**
	 * Throws AssertionError naming the group when no group has that title.
	 */
	private static List<Text> fields(Shell shell, String groupText) {
		for (Group group : new Ui.Finder(shell).find(Group.class)) {
			if (group.getText().equals(groupText)) {
				return new Ui.Finder(group).find(Text.class);
			}
		}
		throw new AssertionError(groupText);
	}

	private static List<String> texts(Shell shell, String groupText) {
		return fields(shell, groupText).stream().map(Text::getText).collect(java.util.stream.Collectors.toList());
	}

}
