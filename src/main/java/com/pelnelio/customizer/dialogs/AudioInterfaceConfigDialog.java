/*
 * Shows a CP2114 audio configuration as an editable register tree and moves it between text files,
 * the device's OTP configuration slots and its boot setting, with a panel for reading DAC
 * registers and a log. RegisterTreeContentProvider owns one RegisterList, chosen by firmware
 * version. The tree, both label providers, the editing support and the file and OTP listeners all
 * read or replace the values in that one list. Each listener that talks to the device stops the
 * default DeviceDetector first and starts it again in a finally block, so the detector restarts
 * even after an error or early return. Results and errors go to the log through printConsole.
 */
package com.pelnelio.customizer.dialogs;

import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.cp211x.Device2114;
import com.pelnelio.customizer.devices.cp211x.SLABHIDtoUART;
import com.pelnelio.customizer.dialogs.cp2114regs.ConfigArray;
import com.pelnelio.customizer.dialogs.cp2114regs.ConfigEnumField;
import com.pelnelio.customizer.dialogs.cp2114regs.ConfigEnumRegister;
import com.pelnelio.customizer.dialogs.cp2114regs.ConfigField;
import com.pelnelio.customizer.dialogs.cp2114regs.ConfigItemLabelProvider;
import com.pelnelio.customizer.dialogs.cp2114regs.ConfigRegister;
import com.pelnelio.customizer.dialogs.cp2114regs.EnhancedRegisterList;
import com.pelnelio.customizer.dialogs.cp2114regs.LegacyRegisterList;
import com.pelnelio.customizer.dialogs.cp2114regs.RegisterList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Modal dialog that keeps the device handle for its whole life and releases its icon image when it
 * closes.
 */
public class AudioInterfaceConfigDialog extends Dialog {

	private Text txtBootConfig;

	/**
	 * Log area that printConsole appends to; it is created in createDialogArea, so nothing may log
	 * before that runs.
	 */
	private StyledText txtConsole;
	private Combo comboBootConfig;

	/**
	 * Slot index for "Read From OTP". Its items are "0" to "31", but the combo is editable, so
	 * typed text reaches Integer.parseInt as well.
	 */
	private Combo comboOtpSlot;

	private Image imageIcon;
	
	/**
	 * Device handle used by every listener; its firmware version also picks the register layout
	 * and the size of the full OTP dump.
	 */
	private Device2114 device;

	/**
	 * Read-only field for caps byte 2, written by getCapabilities.
	 */
	private Text txtCurrentConfig;

	/**
	 * The three fields below show caps bytes 0, 1 and 3-4; getCapabilities writes them and writes
	 * "ERR" on failure.
	 */
	private Text txtAvailableBoot;

	private Text txtAvailableConfigs;

	private Text txtAvailableOtp;

	/**
	 * Hex start address and register count for the DAC read; both are checked to be at most 0xFF
	 * and rewritten as two hex digits.
	 */
	private Text txtDacAddress;

	private Text txtDacCount;
	
	/**
	 * Serves as the tree's content provider, as its input object, and as the owner of the
	 * RegisterList that every load and save goes through.
	 */
	RegisterTreeContentProvider contentProvider;

	/**
	 * The 32 decimal strings "0".."31", shared as items by both slot combos.
	 */
	private String[] comboIndexString = new String[32]; 
	
	/**
	 * Refreshed by calling setInput(contentProvider) again whenever the register values are
	 * replaced as a whole.
	 */
	TreeViewer treeViewer;
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public AudioInterfaceConfigDialog(Shell parentShell, Device2114 device) {
		// The shell style is changed only after the base Dialog is constructed, because
		// getShellStyle reads the style it set up.
		super(parentShell);
		
		// Use application modal style
		// This prevents the user from doing other stuff while the
		// dialog is open.
		setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL);
		
		// Must be set before createDialogArea runs, because the content provider constructor reads
		// the firmware version from it.
		this.device = device;
		
		// Load image icon
		imageIcon = new Image(getDisplay(), this.getClass().getResourceAsStream("/icons/sls_128x128.png"));

		// Fills the combo items with "0" through "31" in decimal, which the listeners later parse
		// back with Integer.parseInt.
		for(int i = 0; i < 32; i++) {
			comboIndexString[i] = Integer.toString(i);
		}

	}
	
	/**
	 * The icon is created in the constructor and disposed here, before the base class closes the
	 * shell. The Close button also ends up here.
	 */
	public boolean close() {
		
		// Clean up image memory
		imageIcon.dispose();

		return super.close();
	}
	
    /**
     * Display.getCurrent returns null off the UI thread, so this falls back to the default
     * display. The constructor uses it because no shell exists yet.
     */
    public static Display getDisplay() {
        Display display = Display.getCurrent();
        //may be null if outside the UI thread
        if (display == null)
           display = Display.getDefault();
        return display;
     }
    
	/**
	 * Use this to ask for a file location to open or save using a dialog.
	 * @param style SWT.SAVE for save dialog. SWT.OPEN for open.
	 * @param suggestedFile The filename you want to suggest to the user.
	 * @return The filename selected by the user.
	 */
	private String askUserForFile(int style, String suggestedFile) {
		// Returns the chosen path, or null when the user cancels the dialog. The "*.txt" filter
		// comes first, so text files are shown by default. A null suggestion leaves the name field
		// unset.
		FileDialog fileDialog = new FileDialog(getShell(), style);
		String[] extensions = new String[2];
		extensions[0] = "*.txt";
		extensions[1] = "*.*";
		
		if (suggestedFile != null) {
			fileDialog.setFileName(suggestedFile);
		}
		
		fileDialog.setFilterExtensions(extensions);

		String path = fileDialog.open();
		
		return path;
	}
	
	/**
	 * Builds a two-column grid: the register tree on the left and the control column on the right,
	 * then a separator, the DAC row and the log, each spanning both columns.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		container.getShell().setImage(imageIcon);
		container.getShell().setText("DAC Configuration");
		container.setLayout(new GridLayout(2, false));
		
		Button btnResetDevice = new Button(container, SWT.NONE);
		btnResetDevice.setToolTipText("Reset the CP2114");
		btnResetDevice.setText("Reset Device");
		btnResetDevice.addSelectionListener(new ResetDeviceButtonListener());
		
		// Empty filler for the second column, so that the tree group starts on a new row under the
		// reset button.
		new Label(container, SWT.NONE);
		
		Group grpCpRegisterConfiguration = new Group(container, SWT.NONE);
		grpCpRegisterConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		grpCpRegisterConfiguration.setText("CP2114 Audio Configuration");
		grpCpRegisterConfiguration.setLayout(new GridLayout(1, false));
		

		
		treeViewer = new TreeViewer(grpCpRegisterConfiguration, SWT.SINGLE | SWT.FULL_SELECTION);
		Tree tree = treeViewer.getTree();

		GridData gd_tree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_tree.widthHint = 460;
		tree.setLayoutData(gd_tree);
		tree.setLinesVisible(true);
		// Without this call the viewer ignores the getToolTipText results from the label
		// providers.
		ColumnViewerToolTipSupport.enableFor(treeViewer);

		TreeViewerColumn propertyColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		TreeColumn trclmnRegister = propertyColumn.getColumn();
		trclmnRegister.setResizable(false);
		// The two fixed widths, 300 and 160, add up to the tree's 460-pixel width hint, so the
		// columns fill the tree exactly.
		trclmnRegister.setWidth(300);
		trclmnRegister.setText("Register");

		TreeViewerColumn valueColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		TreeColumn trclmnValue = valueColumn.getColumn();
		trclmnValue.setResizable(false);
		trclmnValue.setWidth(160);
		trclmnValue.setText("Value");
		
		contentProvider = new RegisterTreeContentProvider();
		treeViewer.setContentProvider(contentProvider);
		propertyColumn.setLabelProvider(new PropertyColumnLabelProvider());
		valueColumn.setLabelProvider(new ValueColumnLabelProvider());
		// The input is the provider itself because getElements ignores its argument. Setting it
		// again later forces a full rebuild of the rows.
		treeViewer.setInput(contentProvider);
		// Only the Value column is editable; the Register column has no editing support.
		valueColumn.setEditingSupport(new ConfigItemEditingSupport(treeViewer));
		ColumnViewerEditorActivationStrategy activationStrategy = new ColumnViewerEditorActivationStrategy(treeViewer) {
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Opens an editor only on a double-click or a programmatic request, so a single
				// click just selects the row.
				if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) return true;
				return false;
			}
		};
		
		TreeViewerEditor.create(treeViewer, activationStrategy, ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK);
		

		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		
		Group grpConfiguration = new Group(composite, SWT.NONE);
		grpConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		grpConfiguration.setText("Configuration");
		grpConfiguration.setLayout(new GridLayout(2, false));
		
		Button btnReadFromFile = new Button(grpConfiguration, SWT.NONE);
		btnReadFromFile.setToolTipText("Read configuration data from a file");
		btnReadFromFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnReadFromFile.setText("Read from File");
		btnReadFromFile.addSelectionListener(new LoadConfigButtonListener());
		
		// The spacer labels keep each button in column one, so the slot combos end up in column
		// two beside their buttons.
		new Label(grpConfiguration, SWT.NONE);
		
		Button btnSaveToFile = new Button(grpConfiguration, SWT.NONE);
		btnSaveToFile.setToolTipText("Save configuration data to a file");
		btnSaveToFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSaveToFile.setText("Save to File");
		btnSaveToFile.addSelectionListener(new SaveConfigButtonListener());
		
		new Label(grpConfiguration, SWT.NONE);
		
		Button btnReadFromOtp = new Button(grpConfiguration, SWT.NONE);
		btnReadFromOtp.setToolTipText("Read a specific configuration slot from the device OTP memory");
		btnReadFromOtp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnReadFromOtp.setText("Read From OTP");
		btnReadFromOtp.addSelectionListener(new ReadConfigButtonListener());
		
		// Created with SWT.NONE instead of READ_ONLY, so the user may type a slot number as well
		// as pick one.
		comboOtpSlot = new Combo(grpConfiguration, SWT.NONE);
		comboOtpSlot.setToolTipText("Select which OTP slot to use for configuration reading");
		comboOtpSlot.setItems(comboIndexString);
		comboOtpSlot.select(0);
		comboOtpSlot.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnWriteToOtp = new Button(grpConfiguration, SWT.NONE);
		btnWriteToOtp.setToolTipText("Writes the configuration to a new free slot in the OTP.\nThis will fail if there are no available slots or not\nenough OTP memory.");
		btnWriteToOtp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnWriteToOtp.setText("Write to OTP");
		btnWriteToOtp.addSelectionListener(new WriteConfigTextOTPButtonListener());
		
		new Label(grpConfiguration, SWT.NONE);
		
		Button btnSetBoot = new Button(grpConfiguration, SWT.NONE);
		btnSetBoot.setToolTipText("Program the configuration number to use\nwhen the device boots.  This will use up\none boot config index.");
		btnSetBoot.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSetBoot.setText("Set Boot");
		btnSetBoot.addSelectionListener(new SetBootConfigButtonListener());
		
		comboBootConfig = new Combo(grpConfiguration, SWT.NONE);
		comboBootConfig.setToolTipText("Select which OTP slot to use for boot");
		// Uses the same 32 decimal strings as the OTP slot combo.
		comboBootConfig.setItems(comboIndexString);
		comboBootConfig.select(0);
		comboBootConfig.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnWriteEntireConfig = new Button(composite, SWT.NONE);
		btnWriteEntireConfig.setToolTipText("Write the entire configuration memory to a file.\nThis will include all configurations in the OTP.");
		btnWriteEntireConfig.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnWriteEntireConfig.setText("Write Entire OTP to File");
		btnWriteEntireConfig.addSelectionListener(new SaveFinalButtonListener());
		
		Group grpCapabilities = new Group(composite, SWT.NONE);
		grpCapabilities.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		grpCapabilities.setText("Capabilities");
		grpCapabilities.setLayout(new GridLayout(2, false));
		
		Label lblCurrentConfig = new Label(grpCapabilities, SWT.NONE);
		lblCurrentConfig.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCurrentConfig.setText("Current Config");
		
		txtCurrentConfig = new Text(grpCapabilities, SWT.BORDER | SWT.READ_ONLY);
		txtCurrentConfig.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtCurrentConfig.setToolTipText("Shows the current boot configuration number");
		
		Label lblAvailableBoot = new Label(grpCapabilities, SWT.NONE);
		lblAvailableBoot.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAvailableBoot.setText("Available Boot");
		
		txtAvailableBoot = new Text(grpCapabilities, SWT.BORDER);
		txtAvailableBoot.setToolTipText("The number of available boot indices.  One of\nthese is used each time you set the boot configuration.");
		txtAvailableBoot.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblAvailableConfigs = new Label(grpCapabilities, SWT.NONE);
		lblAvailableConfigs.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAvailableConfigs.setText("Available Configs");
		
		txtAvailableConfigs = new Text(grpCapabilities, SWT.BORDER);
		txtAvailableConfigs.setToolTipText("The number of available OTP configuration slots.\nOne is used each time you write a configuration\nto OTP.");
		txtAvailableConfigs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblAvailableOtp = new Label(grpCapabilities, SWT.NONE);
		lblAvailableOtp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAvailableOtp.setText("Available OTP");
		
		txtAvailableOtp = new Text(grpCapabilities, SWT.BORDER);
		txtAvailableOtp.setToolTipText("The available OTP memory space for holding\nconfiguration data.  This is used each time you\nwrite a configuration to OTP.");
		txtAvailableOtp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Must run after the four capability text fields exist, because it writes them. It runs
		// before the height measurement below, so the filled-in text counts toward that height.
		getCapabilities();
		
		// Get the size of the control pane and set the tree
		// to have the same size.  This balances the heights
		// of the right and left side.
		Point compSize = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
		// The tree's height hint is set to the right-hand column's preferred height, so the left
		// and right sides line up. The same GridData object is set again so that the change takes
		// effect.
		gd_tree.heightHint = compSize.y;
		tree.setLayoutData(gd_tree);
		
		Label lblSeparator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));


		Group grpDacRegisters = new Group(container, SWT.NONE);
		// Eight columns: address label and text, count label and text, the Read button, then three
		// empty labels that pad out the row.
		grpDacRegisters.setLayout(new GridLayout(8, false));
		grpDacRegisters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		grpDacRegisters.setText("DAC Registers");
		
		Label lblAddress = new Label(grpDacRegisters, SWT.NONE);
		lblAddress.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAddress.setText("Address");
		
		txtDacAddress = new Text(grpDacRegisters, SWT.BORDER);
		
		Label lblCount = new Label(grpDacRegisters, SWT.NONE);
		lblCount.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCount.setText("Count");
		
		txtDacCount = new Text(grpDacRegisters, SWT.BORDER);
		
		Button btnReadDac = new Button(grpDacRegisters, SWT.NONE);
		btnReadDac.setText("Read");
		btnReadDac.addSelectionListener(new GetDacRegistersButtonListener());
		
		new Label(grpDacRegisters, SWT.NONE);
		
		new Label(grpDacRegisters, SWT.NONE);
		
		new Label(grpDacRegisters, SWT.NONE);



		Group grpLog = new Group(container, SWT.NONE);
		grpLog.setLayout(new GridLayout(1, false));
		// The log group spans both columns and takes the extra space when the dialog is resized.
		GridData gd_txtLog = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_txtLog.heightHint = 100;
		grpLog.setLayoutData(gd_txtLog);
		grpLog.setText("Log");
		
		txtConsole = new StyledText(grpLog, SWT.BORDER);
		GridData gd_txtConsole = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_txtConsole.heightHint = 60;
		txtConsole.setLayoutData(gd_txtConsole);



		return container;
	}

	
	/**
	 * Only a Cancel-ID button labelled "Close" is added, so the dialog has no OK action and always
	 * returns CANCEL_ID.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, "Close",
				false);
	}
	
	/**
	 * Callers supply their own line breaks. After appending, the top index is set to the last line
	 * so the newest text stays visible.
	 */
	private void printConsole(String printStr) {
		
		// Append text to the console
		txtConsole.append(printStr);
		
		// Force the text box to scroll to the bottom
		txtConsole.setTopIndex(txtConsole.getLineCount()-1);
	}
	
	/*
	 * Get and populate the capabilities
	 */
	private void getCapabilities() {
		
		// Caps byte layout as read here: 0 is available boot indices, 1 is available configs, 2 is
		// the current config, and 3-4 is available OTP space, low byte first. For example, bytes
		// 0x34 and 0x12 give 0x1234 = 4660. The & 0xFF keeps a byte such as 0xC8 as 200 rather
		// than -56.
		try {
			byte[] pCapsStruct = new byte[SLABHIDtoUART.SIZE_DEVICE_CAPS];
			device.getDeviceCaps(pCapsStruct);
			
			// Set the capabilities data in the UI
			txtCurrentConfig.setText(Integer.toString(pCapsStruct[2] & 0xFF));
			txtAvailableBoot.setText(Integer.toString(pCapsStruct[0] & 0xFF));
			txtAvailableConfigs.setText(Integer.toString(pCapsStruct[1] & 0xFF));
			
			int availOtp = (pCapsStruct[3] & 0xFF);
			availOtp    |= ((pCapsStruct[4] & 0xFF) << 8);
			txtAvailableOtp.setText(Integer.toString(availOtp));
		}
		catch (Exception e) {
			// Any failure sets all four fields to "ERR", so no field keeps a stale value from an
			// earlier read.
			txtCurrentConfig.setText("ERR");
			txtAvailableBoot.setText("ERR");
			txtAvailableConfigs.setText("ERR");
			txtAvailableOtp.setText("ERR");
			
			printConsole("* Error getting CP2114 Caps\n\n");
			e.printStackTrace();
		}
		finally {
			// Only starts the detector. The reset listener calls this without stopping the
			// detector, and createDialogArea calls it too.
			DeviceDetector.getDefault().start();
		}
	}
	
	/**
	 * Supplies the tree rows: every register from the RegisterList in order, then the DAC config
	 * array as the last root. Registers that have fields expand to show them.
	 */
	private class RegisterTreeContentProvider implements ITreeContentProvider {

		private RegisterList registerList;	
		
		public RegisterTreeContentProvider() {
			
			// Firmware version 8 and above uses the enhanced register layout; older firmware uses
			// the legacy one.
			if (device.getFwVersion() >= 8) {
				registerList = new EnhancedRegisterList();
			}
			else {
				registerList = new LegacyRegisterList();
			}
		}
		
		/**
		 * Takes a struct whose first two bytes are a little-endian total length that counts those
		 * two bytes. For example, 0x22, 0x00 gives 34, so 32 bytes from offset 2 are copied into
		 * the list. A length below 2 makes allocate throw; a length past the array's end makes put
		 * throw. Either exception reaches the caller.
		 */
		public void setRegisterValues(byte[] registerValues) {
		
			int totalLength = (registerValues[0]&0xFF) + ((registerValues[1]&0xFF) << 8);
			totalLength -= 2;
			
			ByteBuffer bb = ByteBuffer.allocate(totalLength);
			bb.put(registerValues,2,totalLength);
			
			registerList.setAllConfigRegisterValues(bb.array());
			// Resets the input so the tree rebuilds from the new values.
			treeViewer.setInput(contentProvider);
		}
		
		public RegisterList getRegisterList() {
			return registerList;
		}
		
		public byte[] getRegisterValues() {
			return registerList.getAllConfigRegisterValues();
		}
		
		/**
		 * Only registers have children. Returning null for anything else is balanced by
		 * hasChildren, which reports false for those elements.
		 */
		public Object[] getChildren(Object parentElement) {
			// Return the fields of a register
			if (parentElement instanceof ConfigRegister) {
				return ((ConfigRegister)parentElement).getFields();
			}
				
			else 
				return null;
		}

		public Object[] getElements(Object inputElement) {

			// Builds a new list on every call, so the DAC array is added exactly once after the
			// registers.
			ArrayList<Object> elements = new ArrayList<Object>(Arrays.asList(registerList.getRegisterList()));
			elements.add(registerList.getDacConfigArray());
			
			return elements.toArray();
		}

		/**
		 * Only fields know their parent register. Roots, including the DAC array, return null.
		 */
		public Object getParent(Object element) {

			if (element instanceof ConfigField) {
				return ((ConfigField)element).getParent();
			}
			else {
				return null;
			}
		}

		/**
		 * A register with a null field array is shown as a leaf and edited directly as a whole
		 * byte.
		 */
		public boolean hasChildren(Object element) {

			// A register has children if it has inner fields.
			if (element instanceof ConfigRegister) {
				ConfigRegister reg = (ConfigRegister)element;
				if (reg.getFields() != null) {
					return true;
				}
			}

			return false;
		}

		
		public void dispose() {
		}


		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	/**
	 * Every row, including the DAC array, is cast to ConfigItemLabelProvider, so each tree element
	 * must implement it or rendering throws ClassCastException.
	 */
	private class PropertyColumnLabelProvider extends ColumnLabelProvider {

		public String getText(Object element) {
			ConfigItemLabelProvider reg = (ConfigItemLabelProvider)element;
			return reg.getName();
		}
		
		public String getToolTipText(Object element) {
			ConfigItemLabelProvider reg = (ConfigItemLabelProvider)element;
			return reg.getDescription();
		}
	}

	/**
	 * Shows the item's current value label in the Value column and reuses the item's description
	 * as the tooltip.
	 */
	private class ValueColumnLabelProvider extends ColumnLabelProvider {

		public String getText(Object element) {
			ConfigItemLabelProvider reg = (ConfigItemLabelProvider)element;
			return reg.getValueLabel();
		}
		public String getToolTipText(Object element) {
			ConfigItemLabelProvider reg = (ConfigItemLabelProvider)element;
			return reg.getDescription();
		}
	}

	
	/**
	 * Picks an editor, a current value and a write-back for each element type. The instanceof
	 * checks run from specific to general, so an element that matches an earlier test never
	 * reaches a later one.
	 */
	private class ConfigItemEditingSupport extends EditingSupport {
		private ColumnViewer viewer;
		
		/**
		 * Moving focus to the tree when a combo entry is picked makes the combo lose focus, and
		 * ComboBoxCellEditor applies its value on focus loss. The choice is therefore committed at
		 * once instead of waiting for Enter.
		 */
		private class ComboSelectionListener implements SelectionListener {
	          public void widgetSelected(SelectionEvent ev) {
	        	  ((TreeViewer)viewer).getTree().forceFocus();
	          }
	 
	          public void widgetDefaultSelected(SelectionEvent ev) {
	          }	 }

		public ConfigItemEditingSupport(ColumnViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		/**
		 * Edits the DAC array in a separate dialog that starts from its current values string. It
		 * returns the edited text on OK, or null on cancel, which DialogCellEditor treats as no
		 * new value.
		 */
		private class ConfigArrayDialogCellEditor extends DialogCellEditor {			
			private ConfigArray ca;
			
			public ConfigArrayDialogCellEditor(Composite parent, ConfigArray configArray) {
				super(parent);
				this.ca = configArray;
			}
			
			@Override
			protected Object openDialogBox(Control cellEditorWindow) {
				
				// For the DAC edit box
				DacStringEditorDialog dlg = new DacStringEditorDialog(getControl().getShell(), ca.getValuesString());
				int result = dlg.open();
				
				if (result == IDialogConstants.OK_ID) {
					return dlg.getText();
				}
				else {
					return null;
				}
			}
		}
				
		/**
		 * Returns a read-only combo for enum registers and enum fields, a text editor for
		 * field-less registers and plain fields, and the DAC dialog editor for the array. A
		 * register with fields gets no editor, because its fields are edited one by one.
		 */
		protected CellEditor getCellEditor(Object element) {
			
			// The array editor
			if (element instanceof ConfigArray) {
				return new ConfigArrayDialogCellEditor((Composite) viewer.getControl(), (ConfigArray)element);
			}
			
			// The top-level Enum register editor
			if (element instanceof ConfigEnumRegister) {
				ConfigEnumRegister enumReg = (ConfigEnumRegister)element;
				
				ComboBoxCellEditor cbe = new ComboBoxCellEditor((Composite) viewer.getControl(), enumReg.getNames(), SWT.READ_ONLY);
				
				// Starts the combo on the index of the register's current value, so opening the
				// editor does not change anything on its own.
				cbe.setValue(enumReg.getIndexForValue(enumReg.getValue()));		// Set the default index
				cbe.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
				
				CCombo combo = (CCombo) cbe.getControl();
				combo.addSelectionListener(new ComboSelectionListener());
				
				return cbe;
			}

			// Non-enum register editor
			if (element instanceof ConfigRegister) {
				ConfigRegister reg = (ConfigRegister)element;
				if (reg.getFields() == null)
			          return new TextCellEditor((Composite) viewer.getControl());
				return null;
			}
			
			// Enum Inner-Field editor
			if (element instanceof ConfigEnumField) {
				ConfigEnumField enumField = (ConfigEnumField)element;
				ComboBoxCellEditor cbe = new ComboBoxCellEditor((Composite) viewer.getControl(), enumField.getNames(), SWT.READ_ONLY);
				
				// Same as the enum register case: the combo opens on the field's current value,
				// and picking an entry commits it through the focus change.
				cbe.setValue(enumField.getIndexForValue(enumField.getValue()));		// Set the default index
				cbe.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
				
				CCombo combo = (CCombo) cbe.getControl();
				combo.addSelectionListener(new ComboSelectionListener());
				
				return cbe;
			}

			// Non-enum Inner-field register editor
			if (element instanceof ConfigField) {
		          return new TextCellEditor((Composite) viewer.getControl());
			}
		
			return null;
		}

		/**
		 * Returns true for any field and for a register without fields; every other element
		 * returns false.
		 */
		protected boolean canEdit(Object element) {
			
			if (element instanceof ConfigRegister) {
				ConfigRegister reg = (ConfigRegister)element;
				if (reg.getFields() == null) {
					return true;
				}
			}
			else if (element instanceof ConfigField) {
				return true;
			}
			
			return false;
		}

		/**
		 * Must return what each editor expects: an Integer index for the combos, the values string
		 * for the DAC dialog, and the value label text for text editors.
		 */
		protected Object getValue(Object element) {
			
			if (element instanceof ConfigArray) {
				return ((ConfigArray)element).getValuesString();
			}
			else if (element instanceof ConfigEnumRegister) {
				ConfigEnumRegister reg = (ConfigEnumRegister)element;
				return reg.getIndexForValue(reg.getValue());
			}
			else if (element instanceof ConfigEnumField) {
				ConfigEnumField field = (ConfigEnumField)element;
				return field.getIndexForValue(field.getValue());
			}
			else {
				ConfigItemLabelProvider provider = (ConfigItemLabelProvider)element;
				return provider.getValueLabel();
			}
		}

		/**
		 * Writes the edited value back, then refreshes the element's own row at the end of every
		 * branch, even after a number-format error has been shown. Integer.decode accepts "0x1F",
		 * "#1F", "31" and octal with a leading 0. byteValue keeps only the low 8 bits, so "0x1FF"
		 * stores 0xFF and "300" stores 44.
		 */
		protected void setValue(Object element, Object value) {
		
			// Use case: The element is a DAC configuration string
			if (element instanceof ConfigArray) {
				ConfigArray ca = (ConfigArray)element;
				
				// Set the DAC configuration register values
				ca.setValuesString((String)value);
			}
			// Use case: The element is an Enumeration selection
			else if (element instanceof ConfigEnumRegister) {
				// The combo editor's value is a boxed Integer index, which is unboxed here and
				// mapped back to the register value it stands for.
				ConfigEnumRegister reg = (ConfigEnumRegister)element;
				
				// Get the selected index
				int enumIndex = (int) value;
	
				// Set the register value from the selection.
				reg.setValue(reg.getValueForIndex(enumIndex));
				
				// Update the control to show the new value
				viewer.update(reg, null);
			}// The element is a register.  Allow this to be modified.
			else if (element instanceof ConfigRegister) {
				ConfigRegister reg = (ConfigRegister)element;
				
				// Only update if we don't have inner fields.
				if (reg.getFields() == null) {
					
					try {
						reg.setValue(Integer.decode((String) value).byteValue());
					}
					catch (NumberFormatException e) {
						MessageDialog.openInformation(
								getShell(),
								"Number Format Error",
								"Error decoding the number."
								+ " \nPlease use 0x for hexadecimal values."
								);
					}
				}
				
			} // Use case: The description is an inner-field
			else if (element instanceof ConfigEnumField) {
				// A field change also refreshes its parent register's row, so the register's
				// combined value label reflects the new field value.
				ConfigEnumField field = (ConfigEnumField)element;

				// Get the selected index
				int enumIndex = (int) value;
	
				// Set the register value from the selection.
				field.setValue(field.getValueForIndex(enumIndex));
				
				// Update the control to show the new value
				viewer.update(field.getParent(), null);
				
			} // Default fall through.  Use case: The element is a inner field
			else if (element instanceof ConfigField) {
				// A bad number shows a message and leaves the field as it was, but the parent and
				// the field rows are still refreshed.
				ConfigField field = (ConfigField)element;
				
				try {
					field.setValue(Integer.decode((String) value).byteValue());
				}
				catch (NumberFormatException e) {
					MessageDialog.openInformation(
							getShell(),
							"Number Format Error",
							"Error decoding the number."
							+ " \nPlease use 0x for hexadecimal values."
							);
				}
				
				// Update the parent whenever the fields are updated.
				viewer.update(field.getParent(), null);
			}
			
			// Update the control to show the new value
			viewer.update(element, null);
		}
	}
	
	/**
	 * Resets the device and then rereads the capabilities, so the panel shows the values after the
	 * reset. Any exception is logged, and the capabilities are not reread.
	 */
	public class ResetDeviceButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {

			try {
				device.resetDevice();
				getCapabilities();			// Update capabilities
				
				// Log Message
				printConsole("Resetting device\n");
			}
			catch (Exception e) {
				printConsole("* Error resetting device\n\n");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads a text file of hex bytes into the register list, in file order. Each line is split on
	 * spaces, commas and tabs, and every token is read as hex until one contains '#', which ends
	 * that line. For example, "1A, 2B # gain" gives 0x1A and 0x2B, and a "# DAC config" line gives
	 * nothing.
	 */
	public class LoadConfigButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			
			DeviceDetector.getDefault().stop();
			RegisterList registerList = contentProvider.getRegisterList();

			ByteArrayOutputStream regByteStream = new ByteArrayOutputStream();

			try {
				String path = askUserForFile(SWT.OPEN, "ConfigData.txt");
				
				if (path != null) {
					printConsole("Reading configuration from file: " + path + '\n');
					FileReader file = new FileReader(path);
					BufferedReader textReader = new BufferedReader(file);

					String lineText;
					
					while ((lineText = textReader.readLine()) != null) {
						String[] words = lineText.split("[ ,\t]+");
						
						for (int i=0; i<words.length; i++) {
							if (words[i].contains("#")) {
								break;
							}
							// Integer.valueOf with radix 16 then byteValue keeps the low byte, so
							// "1FF" becomes 0xFF.
							regByteStream.write(Integer.valueOf(words[i], 16).byteValue());
						}
					}

					// Set the controls to the values we got from file
					registerList.setAllConfigRegisterValues(regByteStream.toByteArray());
					// The register list has just received every byte read from the file, in order:
					// register values first, then the DAC bytes, as the save format writes them.
					// Resetting the input redraws the tree with them.
					treeViewer.setInput(contentProvider);					// Refresh the control
					
					// Cleanup
					file.close();
					printConsole("... read " + regByteStream.size() + " bytes\n");
				}
				else {
					printConsole("File path is null\n");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				DeviceDetector.getDefault().start();
			}
		}
	}

	/**
	 * Writes a '#' header line, then one "%02X # name" line per register, then a "# DAC config"
	 * line and one hex byte per line. Since the loader ignores everything from '#' onward, a saved
	 * file loads back the same bytes in the same order.
	 */
	public class SaveConfigButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			
			DeviceDetector.getDefault().stop();
			RegisterList registerList = contentProvider.getRegisterList();
			
			ConfigRegister[] configRegs = registerList.getRegisterList();
			byte[] dacVals = registerList.getDacConfigArray().getValues();

			try {
				
				String path = askUserForFile(SWT.SAVE, "ConfigData.txt");
				
				if (path != null) {
					
					File f = new File(path);
					if (f.exists()) {
						boolean doOverwrite = MessageDialog.openConfirm(
								getShell(),
								"Overwrite existing file?",
								path);
						if (!doOverwrite) {
							// Returning here still runs the finally block, so the detector
							// restarts when the user declines to overwrite.
							return;		// Return.  Overwrite Cancelled.
						}
					}
					
					printConsole("Writing configuration to file: " + path + '\n');
					FileWriter file = new FileWriter(path);

					// Write header
					file.write("# 201512\n");
					
					// Write register values 
					for (int i=0; i<configRegs.length; i++) {
						ConfigRegister reg = configRegs[i];
						// Masking with 0x00FF prints a negative byte as two hex digits, for
						// example -1 as "FF".
						String hexString = String.format("%02X # %s\n", 0x00FF&reg.getValue(), reg.getName());
						file.write(hexString);
					}
					
					// Write DAC values
					file.write("# DAC config\n");
					for (int i=0; i<dacVals.length; i++) {
						// The %02X format on a byte argument also yields two unsigned digits, so
						// 0xFF bytes print as "FF".
						String hexString = String.format("%02X\n", dacVals[i]);
						file.write(hexString);
					}
					
					// Close and cleanup
					file.close();
					// The byte count is one per register plus one per DAC byte, which matches the
					// lines written below the header.
					printConsole("... wrote " + (configRegs.length + dacVals.length) + " bytes\n");
				}
				else {
					printConsole("File path is null\n");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				DeviceDetector.getDefault().start();
			}
		}
	}
	
	
	
	
	/**
	 * Builds the RAM config from the register buffer: bytes 0-1 hold the buffer length, low byte
	 * first, followed by the first 30 register bytes. Everything after offset 30 is treated as DAC
	 * register data. SIZE_RAM_CONFIG must be at least 32 for the 30-byte copy at offset 2.
	 */
	public class WriteConfigTextRAMButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
		
			DeviceDetector.getDefault().stop();
			
			try {
				// Get the register values
				byte[] pBuffer = contentProvider.getRegisterValues();
				
				// Get the first 30 bytes for the RAM configuration
				byte[] ramConfigStruct = new byte[SLABHIDtoUART.SIZE_RAM_CONFIG];
				ramConfigStruct[0] = (byte) (pBuffer.length & 0x00FF);
				ramConfigStruct[1] = (byte) ((pBuffer.length & 0xFF00) >> 8);
				System.arraycopy(pBuffer, 0, ramConfigStruct, 2, 30);
				
				// Get the following bytes for the DAC registers
				byte[] dacRegisters = new byte[pBuffer.length - 32 + 2];
				// pBuffer.length - 32 + 2 equals pBuffer.length - 30, which is all bytes after the
				// first 30. For example, a 50-byte buffer gives 20 DAC bytes.
				System.arraycopy(pBuffer, 30, dacRegisters, 0, pBuffer.length - 32 + 2);
				
				int status = device.setRamConfig(ramConfigStruct);
				
				switch(status) {
				case SLABHIDtoUART.HID_UART_SUCCESS:
					printConsole("* Successful writing config text to RAM.\n\n");
					break;
				case SLABHIDtoUART.HID_UART_CONFIG_INVALID:
					printConsole("* SetRamConfig rejected: CP2114 RAM Config contains invalid parameters.\n\n");
					break;
				case SLABHIDtoUART.HID_UART_CONFIG_UNCHANGED:
					printConsole("* SetRamConfig ignored: The CP2114 RAM is unchanged.\n\n");
					break;
				default:
					printConsole("* Unexpected return in writing config text to RAM.\n\n");
					break;
				}
				
				// The DAC registers are sent whatever status the RAM write returned.
				device.setDacRegisters(dacRegisters, (byte)dacRegisters.length);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			finally {
				DeviceDetector.getDefault().start();
			}
		}
	}

	
	
	
	/**
	 * Writes the whole register buffer as one new OTP configuration, with its length passed as a
	 * short. The success message is printed whenever createOtpConfig returns without throwing.
	 */
	public class WriteConfigTextOTPButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
		
			DeviceDetector.getDefault().stop();
			
			try {
				byte[] pBuffer = contentProvider.getRegisterValues();
				device.createOtpConfig((short)pBuffer.length, pBuffer);
				printConsole("* Successful writing config data to OTP\n\n");
				
			} catch (Exception e) {
				printConsole("* Error writing config data to OTP\n\n");
				e.printStackTrace();
			}
			finally {
				DeviceDetector.getDefault().start();
			}
		}
	}
	
	
	
	
	
	
	/**
	 * Programs the boot configuration slot chosen in comboBootConfig. Text that is not a number
	 * throws NumberFormatException, which is logged as an unknown error.
	 */
	public class SetBootConfigButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			
			DeviceDetector.getDefault().stop();
			
			try {
				// The slot is chosen in the combo, whose items are "0" to "31" in decimal.
				byte[] cp2114ConfigNumber = { (byte) Integer.parseInt(comboBootConfig.getText()) };
				
				// Set the boot config
				int status = device.setBootConfig(cp2114ConfigNumber[0]);
				
				// Each status the device returns has its own log message. For example, slot "5"
				// succeeds and logs "0x05"; a depleted boot index or an unprogrammed slot is
				// reported without changing anything.
				switch(status) {
				case SLABHIDtoUART.HID_UART_SUCCESS:
					printConsole("* Successful Set CP2114 Boot Config: " + String.format("0x%02X\n\n", cp2114ConfigNumber[0]));

					break;
				case SLABHIDtoUART.HID_UART_INVALID_CONFIG_NUMBER:
					printConsole("* ERROR: Invalid CP2114 config index.\n\n");
					break;
				case SLABHIDtoUART.HID_UART_BOOT_INDEXES_DEPLETED:
					printConsole("* All CP2114 boot config indices have been used.\n\n");
					break;
				case SLABHIDtoUART.HID_UART_REQUESTED_CONFIG_NOT_PRESENT:
					printConsole("* Request ignored: the specified CP2114 configuration is not programmed.\n\n");
					break;
				case SLABHIDtoUART.HID_UART_BOOT_INDEX_UNCHANGED:
					printConsole("* Request ignored: The specified index is already the current boot index.\n\n");
					break;
				default:
					printConsole("* Unknown error setting CP2114 Boot OTP Config\n\n");
					break;
				}
				
		
			} catch (Exception e) {
				printConsole("* Unknown error setting CP2114 Boot OTP Config\n\n");
				e.printStackTrace();
			}
			
			finally {
				DeviceDetector.getDefault().start();
			}
		}
	}
	
	
	
	/**
	 * Dumps the whole OTP user-data region to a text file: 32768 bytes for firmware 8 and above,
	 * otherwise CUSTOM_DATA_SIZE. The OTP is read before the file is chosen, so a cancelled save
	 * still performs the read but writes and logs nothing.
	 */
	public class SaveFinalButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {

			DeviceDetector.getDefault().stop();

			// Calculate OTP size to read
			int totalConfigSize;
			if (device.getFwVersion() >= 8) {
				totalConfigSize = 32768;
			}
			else {
				totalConfigSize = SLABHIDtoUART.CUSTOM_DATA_SIZE;
			}
			
			try {
				
				//Get OTP from part
				byte[] config = new byte[totalConfigSize];
				// Reading starts at USERDATA_ADDRESS and fills the whole buffer sized above.
				device.readOtp(SLABHIDtoUART.USERDATA_ADDRESS, config, totalConfigSize);
				
				String path = askUserForFile(SWT.SAVE, "ConfigCP2114Final.txt");
				if (path != null) {
					FileWriter file = new FileWriter(path);

					// Copy data to .txt file
					for (int i = 0; i < totalConfigSize; i++) {
						
						// Each byte goes on its own line, with a leading space and CR-LF; the byte
						// prints as two unsigned hex digits.
						file.write(String.format(" %02X\r\n", config[i]));
					}
					
					// Cleanup
					file.close();
					
					printConsole("* Successfully saved final device customization to file \n\n");
				}
			} catch (Exception e) {
				printConsole("* Error saving final device customization to file\n\n");
				e.printStackTrace();
			}
			
			finally {
				DeviceDetector.getDefault().start();
			}
		}
	}
	
	
	/**
	 * Reads the slot chosen in comboOtpSlot. Only a success status passes the struct on;
	 * setRegisterValues then strips its two-byte length and refreshes the tree.
	 */
	public class ReadConfigButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			
			DeviceDetector.getDefault().stop();
			
			try {
				
				// Convert string to byte
				byte cp2114ConfigNumber = (byte) Integer.parseInt(comboOtpSlot.getText());
				
				// Get the OTP config
				byte[] pCP2114ConfigStruct = new byte[SLABHIDtoUART.SIZE_CP2114_CONFIG];
				// The struct is sized by SIZE_CP2114_CONFIG and must begin with the length header
				// that setRegisterValues expects.
				int status = device.getOtpConfig(cp2114ConfigNumber, pCP2114ConfigStruct);
				
				switch(status) {
				case SLABHIDtoUART.HID_UART_SUCCESS:
					contentProvider.setRegisterValues(pCP2114ConfigStruct);
					printConsole("Read configuration from OTP " + cp2114ConfigNumber + '\n');
					break;
				case SLABHIDtoUART.HID_UART_INVALID_CONFIG_NUMBER:
					printConsole("* ERROR: Invalid DAC config index.\n\n");
					break;
				case SLABHIDtoUART.HID_UART_REQUESTED_CONFIG_NOT_PRESENT:
					printConsole("* ERROR: Requested DAC config is not programmed.\n\n");
					break;
				case SLABHIDtoUART.HID_UART_UNEXPECTED_CACHE_DATA:
					printConsole("* ERROR: CP2114 reports unexpected cache data.\n\n");
					break;
				default:
					printConsole("* Unknown error getting DAC OTP Config\n\n");
					break;
				}
			} catch (Exception e) {
				printConsole("* Unknown error getting DAC OTP Config\n\n");
				e.printStackTrace();
			}
			
			finally {
				DeviceDetector.getDefault().start();
			}
		}
	}
	
	/**
	 * Reads DAC registers and prints them to the log. The bytes per register come from byte 5 of
	 * the current RAM config, via a mask and shift plus one, which gives 1 or 2.
	 */
	public class GetDacRegistersButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			
			DeviceDetector.getDefault().stop();
			
			try {
				byte[] pCP2114RamConfigStruct = new byte[SLABHIDtoUART.SIZE_RAM_CONFIG];
				device.getRamConfig(pCP2114RamConfigStruct);
				
				// Get the size of each DAC register in bytes (either 1 or 2)
				int numBytes = ((pCP2114RamConfigStruct[5] & SLABHIDtoUART.CONFIG_PROPERTY_I2C_REGISTER_SIZE_MASK)>>SLABHIDtoUART.CONFIG_PROPERTY_I2C_REGISTER_SIZE_POS)+1;
				
				// Get the DAC start address
				Integer intValue = Integer.parseInt(txtDacAddress.getText(), 16);
				// Both inputs are parsed as hex. A value above 0xFF has its text cut to the low
				// byte, for example "1A3" becomes "A3", and then throws so the read is logged as
				// an error and skipped.
				if (intValue > 0x00FF){
					// Check for error input
					txtDacAddress.setText(String.format("%02X", (0x00FF)&intValue));
					printConsole("* Error, invalid argument\n");
					throw new IllegalArgumentException();
				}
				// Rewriting the value as two hex digits, for example "5" as "05", gives
				// parseHexBinary an even-length string, and therefore one byte.
				txtDacAddress.setText(String.format("%02X", intValue));
				byte[] dacStartAddress = DatatypeConverter.parseHexBinary(txtDacAddress.getText());
				
				// Get the number of DAC registers required to read
				intValue = Integer.parseInt(txtDacCount.getText(), 16);
				if (intValue > 0x00FF){
					// Check for error input
					txtDacCount.setText(String.format("%02X", (0x00FF)&intValue));
					printConsole("* Error, invalid argument\n");
					throw new IllegalArgumentException();
				}
				txtDacCount.setText(String.format("%02X", intValue));
				byte[] dacRegistersToRead = DatatypeConverter.parseHexBinary(txtDacCount.getText());
				
				// Get the DAC config
				byte[] pDacConfigBuffer = new byte[numBytes * (dacRegistersToRead[0] & 0xFF)];
				// The buffer holds bytes-per-register times the unsigned count. For example,
				// 2-byte registers with count "10" (16) need 32 bytes.
				device.getDacRegisters(dacStartAddress[0], dacRegistersToRead[0], pDacConfigBuffer);
				
				printConsole("* DAC Registers:\n");
				// Prints the bytes comma-separated and ends with a blank line. A count of zero
				// prints only the header line.
				for (int i = 0; i < pDacConfigBuffer.length; i++){
					printConsole(String.format("0x%02X", pDacConfigBuffer[i]));
					if (i+1 < pDacConfigBuffer.length){
						printConsole(", ");
					}
					else{
						printConsole("\n\n");
					}
				}
				
			} catch (Exception e) {
				printConsole("* Error getting DAC Config\n\n");
				e.printStackTrace();
			}
			
			finally {
				DeviceDetector.getDefault().start();
			}
		}
	}
	
}
