/*
 * Builds the device configuration panel: an accordion with three sections (ID properties in a
 * table, baud rate aliases and port configurations in trees) and a Program button below it. A
 * selection from another viewer reaches selectionChanged, which passes the chosen Device's ids,
 * baud rates and port configs to the three viewers and shows only the sections that device asks
 * for. All three viewers follow one pattern: a label provider colors the editable column from the
 * property's error, written and changed state, PropertyEditingSupport edits that column, and a
 * left click in the last column resets the property. The Program button programs, resets and
 * verifies the device, then refreshes every viewer. Colors, the reset image, a bold font and a
 * preference listener are released when the composite is disposed.
 */
package com.pelnelio.customizer.ui;

import com.pelnelio.customizer.UIConstants;
import com.pelnelio.customizer.devices.CellEditorFactory;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceNone;
import com.pelnelio.customizer.devices.Item;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyBaudConfig;
import com.pelnelio.customizer.devices.PropertyGroup;
import com.pelnelio.customizer.log.MessageLog;
import com.pelnelio.customizer.preferences.PreferenceConstants;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.osgi.framework.Bundle;

/**
 * This SWT Composite contains all of the widgets for configuring the
 * selected device.
 */
public class ConfigurationComposite extends Composite implements ISelectionChangedListener {

  /**
   * Holds three sections: 0 for ids, 1 for baud rates and 2 for port configs. The create methods
   * and setInput rely on that order.
   */
  private Accordeon acConfig;
  
  private TableViewer vProperties;
  private Table tblProperties;
  
  private TreeViewer vBaudRates;
  private Tree tblBaudRates;
  
  private TreeViewer vPortConfigs;
  private Tree trPortConfigs;
  
  private Button btnProgram;

  /**
   * Must be loaded before the viewers are built, because the reset column width is taken from its
   * bounds; ResetToolTip draws it in each reset cell.
   */
  private Image imgResetButton;
  /**
   * Background colors for the editable column, shared by both label providers, created in
   * loadColors and disposed with this composite.
   */
  private Color changedBg;
  private Color errorBg;
  private Color successBg;
  /**
   * The device whose data the viewers show; it stays null until the first Device selection
   * arrives.
   */
  private Device device;

  /**
   * Order matters: colors and the reset image must exist before the viewers are built, and
   * addListeners runs last because ShowDefaultsListener reads the column layouts that the create
   * methods install.
   */
  public ConfigurationComposite(Composite parent, int style) {
    super(parent, style);
    loadColors();
    loadImages();

    // Layout composite
    int numColumns = 2;
    GridLayoutFactory.swtDefaults()
      .numColumns(numColumns)
      .applyTo(this);
    
    // Titles map to sections 0, 1 and 2, which the next three calls fill in.
    String[] titles = new String[]{"Set IDs", "Baud Rate Alias", "Port Configuration"};
    acConfig = new Accordeon(this, SWT.NONE, titles);
    createProperties(acConfig.getSection(0));
    createBaudRates(acConfig.getSection(1));
    createPortConfigs(acConfig.getSection(2));
    GridDataFactory.fillDefaults()
      .span(numColumns, 1)
      .grab(true, true)
      .applyTo(acConfig);
    
    // Setup the "Program" button.
    btnProgram = new Button(this, SWT.PUSH);
    btnProgram.setText("&Program Device");
    // Enabled by setInput once a device is selected.
    btnProgram.setEnabled(false);
    // The button is twice its natural height; for example, a natural height of 25 px gives a hint
    // of 50 px.
    int hHint = btnProgram.computeSize(SWT.DEFAULT, SWT.DEFAULT).y * 2;
    GridDataFactory.fillDefaults()
      .span(numColumns, 1)
      .hint(SWT.DEFAULT, hHint)
      .grab(true, false)
      .applyTo(btnProgram);

    addListeners();
  }
  
  /**
   * Returns the ids, baud rate and port viewers in that order, as a new array on each call.
   */
  public Viewer[] getViewers() {
    return new Viewer[]{vProperties, vBaudRates, vPortConfigs};
  }

  /**
   * Only the first selected element counts, and anything other than a Device is ignored. Section
   * visibility is reapplied on every Device selection, but the viewers are reloaded only for a
   * different device.
   */
  @Override
  public synchronized void selectionChanged(SelectionChangedEvent event) {
    ISelection selection = event.getSelection();
    if (selection instanceof IStructuredSelection) {
      IStructuredSelection sSelection = (IStructuredSelection) selection;
      Object first = sSelection.getFirstElement();
      if (first instanceof Device) {
        // Sameness is decided by equals, so reselecting an equal device keeps the viewers and any
        // pending edits as they are.
        if (device == null || !device.equals(first)) {
          setInput(first);
        }
        updateVisible();
      }
    }
  }
  
  /**
   * Shows the label and section controls in pairs according to the current device's flags. device
   * must already be set when this runs.
   */
  private void updateVisible() {
    Control[] controls = acConfig.getChildren();
    controls[0].setVisible(false);  // Lbl ids
    controls[1].setVisible(false);  // Tbl ids
    controls[2].setVisible(false);  // Lbl baud
    controls[3].setVisible(false);  // Tbl baud
    controls[4].setVisible(false);  // Lbl pins
    controls[5].setVisible(false);  // Tbl pins
    if (device.isShowConfigureIds()) {
      controls[0].setVisible(true);
      controls[1].setVisible(true);
    }
    if (device.isShowConfigureBaudRate()) {
      controls[2].setVisible(true);
      controls[3].setVisible(true);
    }
    if (device.isShowConfigurePins()) {
      controls[4].setVisible(true);
      controls[5].setVisible(true);
    }
  }

  /**
   * The preference listener is removed on dispose, so the shared store stops calling into a
   * disposed composite.
   */
  private void addListeners() {
    btnProgram.addSelectionListener(new ProgramButtonListener());
    // Its constructor already hides the Default columns when the preference is off.
    IPropertyChangeListener listener = new ShowDefaultsListener();
    PreferenceConstants.getStore().addPropertyChangeListener(listener);
    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        PreferenceConstants.getStore().removePropertyChangeListener(listener);
      }
    });
  }

  /**
   * Installs an editor that opens on traversal, a single or double click, Enter, or a programmatic
   * request. Tab moves between cells horizontally and vertically and wraps within a row.
   * Programmatic activation is needed because FocusOnEditableColumn opens the editor through
   * editElement.
   */
  private void configureCellEditing(ColumnViewer viewer) {
    ColumnViewerEditorActivationStrategy activation = 
        new ColumnViewerEditorActivationStrategy(viewer) {
      @Override
      protected boolean isEditorActivationEvent(
          ColumnViewerEditorActivationEvent event) {
        boolean result = false;
        // Any other event type returns false and leaves the cell closed; a key press activates
        // only when the key is CR, so other keys are ignored.
        if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
            ||event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
            ||event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) 
        {
          result = true; 
        } else if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED
                   && event.keyCode == SWT.CR) {
          result = true;
        } else if (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
          result = true;
        }
        return result;
      }
    };
    
    if (viewer instanceof TableViewer) {
      TableViewer tableViewer = (TableViewer) viewer;
      TableViewerEditor.create(tableViewer, activation, 
          ColumnViewerEditor.TABBING_HORIZONTAL |
          ColumnViewerEditor.TABBING_VERTICAL |
          ColumnViewerEditor.TABBING_CYCLE_IN_ROW |
          ColumnViewerEditor.KEYBOARD_ACTIVATION);
    } else if (viewer instanceof TreeViewer) {
      TreeViewer treeViewer = (TreeViewer) viewer;
      TreeViewerEditor.create(treeViewer, activation, 
          ColumnViewerEditor.TABBING_HORIZONTAL |
          ColumnViewerEditor.TABBING_VERTICAL |
          ColumnViewerEditor.TABBING_CYCLE_IN_ROW |
          ColumnViewerEditor.KEYBOARD_ACTIVATION);
    } else {
      // Only table and tree viewers are supported.
      throw new IllegalArgumentException("Unsupported viewer: " + viewer);
    }
  }

  /**
   * Five columns: the high, low and actual rates are read-only, column 3 is edited and column 4
   * holds the reset image.
   */
  private void createBaudRates(Composite parent) {
    vBaudRates = new TreeViewer(parent, getViewerStyle());
    tblBaudRates = vBaudRates.getTree();
    tblBaudRates.setHeaderVisible(true);

    TreeViewerColumn col0 = createTreeColumn(vBaudRates, "High Baud Rate", true);
    TreeViewerColumn col1 = createTreeColumn(vBaudRates, "Low Baud Rate", true);
    TreeViewerColumn col2 = createTreeColumn(vBaudRates, "Actual Baud Rate", true);
    TreeViewerColumn col3 = createTreeColumn(vBaudRates, "Desired Baud Rate", true);
    TreeViewerColumn col4 = createTreeColumn(vBaudRates, "", false);
    
    // The four equal weights share whatever width is left after the fixed-width reset column.
    TreeColumnLayoutWithToggle layout = new TreeColumnLayoutWithToggle();
    layout.setColumnData(col0.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col1.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col2.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col3.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col4.getColumn(), new ColumnPixelData(getButtonWidthHint()));
    parent.setLayout(layout);
    
    // Index 3 marks the Desired Baud Rate column as the one whose background shows the property's
    // state.
    vBaudRates.setLabelProvider(new BaudConfigLabelProvider(tblBaudRates, 3));
    vBaudRates.setContentProvider(new BaudRateContentProvider());
    configureCellEditing(vBaudRates);
    col3.setEditingSupport(new PropertyEditingSupport(vBaudRates));
    new FocusOnEditableColumn(vBaudRates, 3);
    // A left click in column 4 resets that row's property.
    tblBaudRates.addMouseListener(new ResetListener(vBaudRates, 4));
    col4.setLabelProvider(new ResetToolTip());
    ColumnViewerToolTipSupport.enableFor(vBaudRates, ToolTip.NO_RECREATE);
}
  
  /**
   * Column 2 is the editable value and column 3 is the reset column. Column 1 shows defaults and
   * can be hidden by the show-defaults preference.
   */
  private void createProperties(Composite parent) {
    vProperties = new TableViewer(parent, getViewerStyle());
    tblProperties = vProperties.getTable();
    tblProperties.setHeaderVisible(true);

    TableViewerColumn col0 = createTableColumn(vProperties, "Property", true);
    TableViewerColumn col1 = createTableColumn(vProperties, "Default", true);
    TableViewerColumn col2 = createTableColumn(vProperties, "Value", true);
    TableViewerColumn col3 = createTableColumn(vProperties, "", false);
    
    TableColumnLayoutWithToggle layout = new TableColumnLayoutWithToggle();
    layout.setColumnData(col0.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col1.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col2.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col3.getColumn(), new ColumnPixelData(getButtonWidthHint()));
    parent.setLayout(layout);
    
    // Calculate original height based on the number of elements required.
    int rowsBasic = 7;
    // The section's layout data must be a GridData, or the cast fails; with 20 px rows, seven rows
    // give a height hint of 140 px.
    GridData gdParent = (GridData) parent.getLayoutData();
    gdParent.heightHint = tblProperties.getItemHeight() * rowsBasic;

    vProperties.setLabelProvider(new PropertyLabelProvider(tblProperties, 2));
    // The input is the device's id array, shown as a flat list.
    vProperties.setContentProvider(new ArrayContentProvider());
    col3.setLabelProvider(new ResetToolTip());
    ColumnViewerToolTipSupport.enableFor(vProperties, ToolTip.NO_RECREATE);

    configureCellEditing(vProperties);
    col2.setEditingSupport(new PropertyEditingSupport(vProperties));
    new FocusOnEditableColumn(vProperties, 2);
    tblProperties.addMouseListener(new ResetListener(vProperties, 3));
  }
  
  /**
   * Same column layout as the ids table, but as a tree so property groups can hold child entries.
   */
  private void createPortConfigs(Composite parent) {
    vPortConfigs = new TreeViewer(parent, getViewerStyle());
    trPortConfigs = vPortConfigs.getTree();
    trPortConfigs.setHeaderVisible(true);

    TreeViewerColumn col0 = createTreeColumn(vPortConfigs, "Pin Property", true);
    TreeViewerColumn col1 = createTreeColumn(vPortConfigs, "Default", true);
    TreeViewerColumn col2 = createTreeColumn(vPortConfigs, "Value", true);
    TreeViewerColumn col3 = createTreeColumn(vPortConfigs, "", false);
    
    TreeColumnLayoutWithToggle layout = new TreeColumnLayoutWithToggle();
    layout.setColumnData(col0.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col1.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col2.getColumn(), new ColumnWeightData(1));
    layout.setColumnData(col3.getColumn(), new ColumnPixelData(getButtonWidthHint()));
    parent.setLayout(layout);
    
    vPortConfigs.setLabelProvider(new PropertyLabelProvider(trPortConfigs, 2));
    // Unwraps a single root group so that its children become the top-level rows.
    vPortConfigs.setContentProvider(new PortContentProvider());
    col3.setLabelProvider(new ResetToolTip());
    ColumnViewerToolTipSupport.enableFor(vPortConfigs, ToolTip.NO_RECREATE);

    configureCellEditing(vPortConfigs);
    col2.setEditingSupport(new PropertyEditingSupport(vPortConfigs));
    new FocusOnEditableColumn(vPortConfigs, 2);
    trPortConfigs.addMouseListener(new ResetListener(vPortConfigs, 3));
  }
  
  private TableViewerColumn createTableColumn(TableViewer parent, String title,
      boolean resizable)
  {
    return createTableColumn(parent, title, null, resizable);
  }
  
  private TableViewerColumn createTableColumn(TableViewer parent, String title, 
      String tooltip, boolean resizable)
  {
    TableViewerColumn result = new TableViewerColumn(parent, SWT.NONE);
    TableColumn column = result.getColumn();
    column.setText(title);
    column.setToolTipText(tooltip);
    column.setResizable(resizable);
    return result;
  }

  /**
   * Unlike the table variant, tree columns get no header tooltip.
   */
  private TreeViewerColumn createTreeColumn(TreeViewer parent, String title,
      boolean resizable)
  {
    TreeViewerColumn result = new TreeViewerColumn(parent, SWT.NONE);
    TreeColumn column = result.getColumn();
    column.setText(title);
    column.setResizable(resizable);
    return result;
  }

  /**
   * Returns the size of the reset button in px. It is the width
   * of the image plus 2 px on the left and right so there is
   * some white space between the cell border and the image.
   * @return the width of the reset column in px
   */
  private int getButtonWidthHint() {
    int result = imgResetButton.getBounds().width + 4;
    if (UIConstants.isWsCocoa()) {
      // Extra space for the reset column on Cocoa.
      result += 10;
    }
    // For example, a 16 px wide image yields 20 px, or 30 px on Cocoa.
    return result;
  }

  /**
   * Returns the style to use for the TableViewer and the TreeViewer.
   * On Windows full row selection is added.
   * @return the viewer style bits
   */
  private int getViewerStyle() {
    // Single selection leaves exactly one row for getSelectedElement and the editors to act on.
    int tableStyle = SWT.SINGLE | SWT.V_SCROLL;
    if (UIConstants.isWsWindows()) {
      tableStyle |= SWT.FULL_SELECTION;
    }
    return tableStyle;
  }

  /**
   * Each color is created once per composite and disposed with it; the label providers return
   * these same instances.
   */
  private void loadColors() {
    Display display = getDisplay();
    changedBg = new Color(display, UIConstants.RGB_CHANGED_BG);
    errorBg = new Color(display, UIConstants.RGB_ERROR_BG);
    successBg = new Color(display, UIConstants.RGB_SUCCESS_BG);
    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        changedBg.dispose();
        errorBg.dispose();
        successBg.dispose();
      }
    });
  }

  private void loadImages() {
    // Resolves the icon inside the plug-in bundle to a URL the image descriptor can read, using
    // the first match.
    Bundle bundle = Platform.getBundle(UIConstants.PLUGIN_ID);
    String path = "/icons/undo.gif"; //$NON-NLS-1$
    URL[] url = FileLocator.findEntries(bundle, new Path(path));
    try {
      ImageDescriptor descr = ImageDescriptor.createFromURL(FileLocator
          .resolve(url[0]));
      imgResetButton = descr.createImage();

      addDisposeListener(new DisposeListener() {
        @Override
        public void widgetDisposed(DisposeEvent e) {
          if (imgResetButton != null) {
            imgResetButton.dispose();
          }
        }
      });
    } catch (IOException ioe) {
      // On failure the error is logged and imgResetButton stays null.
      MessageLog.error("Failed to load image:" + path, ioe);
    }
  }

  /**
   * Switches everything to the new device: each section is shown according to the device's flags,
   * Program is enabled for any device except a DeviceNone, and each viewer receives its own part
   * of the device data.
   */
  private void setInput(Object first) {
    MessageLog.debug("Selection changed:", first);
    device = (Device) first;
    acConfig.getSection(0).setVisible(device.isShowConfigureIds());
    acConfig.getSection(1).setVisible(device.isShowConfigureBaudRate());
    acConfig.getSection(2).setVisible(device.isShowConfigurePins());
    btnProgram.setEnabled(!(device instanceof DeviceNone));
    // The ids table gets a flat array; the two trees get property arrays that their content
    // providers unwrap.
    vProperties.setInput(device.getIds());
    vBaudRates.setInput(device.getBaudRates());
    vPortConfigs.setInput(device.getPortConfigs());
  }

  /**
   * Keeps the Default column of the ids table and of the port tree in step with the show-defaults
   * preference. The baud tree has no such column.
   */
  private final class ShowDefaultsListener implements IPropertyChangeListener {

    /**
     * At creation only the hidden case needs any work, since the columns start out visible.
     */
    ShowDefaultsListener() {
      boolean showDefaults = PreferenceConstants.getStore()
        .getBoolean(PreferenceConstants.PREF_SHOW_DEFAULTS);
      if (!showDefaults) {
        updateColumns(showDefaults);
      }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
      if (PreferenceConstants.PREF_SHOW_DEFAULTS.equals(event.getProperty())) {
        // The new value must be a Boolean, or the cast fails.
        boolean show = (Boolean)event.getNewValue();
        updateColumns(show);
      }
    }

    /**
     * Both layouts are the toggling layouts installed in createProperties and createPortConfigs,
     * and column 1 is Default in each.
     */
    private void updateColumns(boolean show) {
      TableColumnLayoutWithToggle tblLayout = (TableColumnLayoutWithToggle) tblProperties
        .getParent().getLayout();
      tblLayout.setVisible(tblProperties.getColumn(1), show);
      
      TreeColumnLayoutWithToggle trLayout = (TreeColumnLayoutWithToggle) trPortConfigs
        .getParent().getLayout();
      trLayout.setVisible(trPortConfigs.getColumn(1), show);
    }
  }

  private final class ProgramButtonListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
      boolean program = true;
      // The warning appears only when the device is OTP and the confirm preference is on;
      // otherwise programming goes ahead directly.
      if (device.isOTP() && isConfirmOTP()) {
        String title = "One-Time-Programmable Device";
        String message = "Warning: This device is one-time-programmable!\n"
          + "Do you want to write these settings to the device permanently?";
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(
            getShell(), title, 
            null,     // Use default image
            message, MessageDialog.WARNING,
            new String[]{ IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
            1,        // Default to no
            "Always program without asking",
            false);
        // Any result other than Yes, including closing the dialog, cancels programming.
        program = dialog.open() == IDialogConstants.YES_ID;
        // The toggle turns off future confirmation only when the user also chose Yes.
        if (program && dialog.getToggleState()) {
          setConfirmOTP(false);
        }
      }
      if (program) {
        // Program, reset and verify run in this order on the UI thread. A failing reset is printed
        // and verification still runs.
        device.program();
        try {
          device.resetDevice();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        device.verify();
        // The refresh redraws text and backgrounds, so the property state after verify becomes
        // visible.
        vProperties.refresh();
        vBaudRates.refresh();
        vPortConfigs.refresh();
      }
    }
    
    /**
     * Saves at once so the choice lasts beyond this session. A save failure is logged, and the new
     * value stays in the in-memory store.
     */
    private void setConfirmOTP(boolean confirm) {
      IPersistentPreferenceStore store = PreferenceConstants.getStore();
      store.setValue(PreferenceConstants.PREF_CONFIRM_OTP, confirm);
      try {
        store.save();
      } catch (IOException ioe) {
        MessageLog.error("Failed to save preferences.", ioe);
      }
    }
    
    private boolean isConfirmOTP() {
      return PreferenceConstants.getStore().getBoolean(PreferenceConstants.PREF_CONFIRM_OTP);
    }
  }

  /**
   * A MouseListener and KeyListener that starts editing the editable cell
   * when the row is clicked or Enter or Space is pressed anywhere on the row.
   */
  private static final class FocusOnEditableColumn extends MouseAdapter implements KeyListener {
    private final ColumnViewer viewer;
    private final int editableColumn;
    
    /**
     * Registers itself on the viewer's control, so creating the object is enough to activate it.
     * Only table and tree viewers are accepted.
     */
    FocusOnEditableColumn(ColumnViewer viewer, int editableColumn) {
      this.viewer = viewer;
      this.editableColumn = editableColumn;
      if (viewer instanceof TableViewer) {
        Table table = ((TableViewer) viewer).getTable();
        table.addMouseListener(this);
        table.addKeyListener(this);
      } else if (viewer instanceof TreeViewer) {
        Tree tree = ((TreeViewer) viewer).getTree();
        tree.addMouseListener(this);
        tree.addKeyListener(this);
      } else {
        throw new IllegalArgumentException("Unsupported viewer: " + viewer);
      }
    }

    /**
     * Start editing the cell if the left mouse button was clicked.
     */
    @Override
    public void mouseDown(MouseEvent e) {
      if (e.button == 1) { // Left mouse button
        editCell();
      }
    }
    
    /**
     * Double-clicking an expandable tree element expands or collapses it.
     */
    @Override
    public void mouseDoubleClick(MouseEvent e) {
      // Only trees expand; in a table a double click does nothing here.
      if (viewer instanceof TreeViewer) {
        TreeViewer treeViewer = (TreeViewer) viewer;
        Object element = getSelectedElement();
        if (treeViewer.isExpandable(element)) {
          // Toggle the expanded state of the selected element.
          boolean isExpanded = treeViewer.getExpandedState(element);
          treeViewer.setExpandedState(element, !isExpanded);
        }
      }
    }

    @Override
    public void keyPressed(KeyEvent e) {
      if (e.keyCode == SWT.CR || e.keyCode == ' ') {
        editCell();
      }
    }

    @Override
    public void keyReleased(KeyEvent e) {
      // Not handled
    }

    /**
     * Opens the editor on the fixed editable column of the selected row, whichever column was
     * clicked. Nothing happens when no row is selected.
     */
    private void editCell() {
      Object element = getSelectedElement();
      if (element != null) {
        viewer.editElement(element, editableColumn);
      }
    }

    private Object getSelectedElement() {
      Object result = null;
      if (viewer instanceof TableViewer) {
        TableViewer tableViewer = (TableViewer) viewer;
        // With no selection the index is -1 and no element is found.
        int index = tableViewer.getTable().getSelectionIndex();
        result = tableViewer.getElementAt(index);
      } else if (viewer instanceof TreeViewer) {
        TreeViewer treeViewer = (TreeViewer) viewer;
        Tree tree = treeViewer.getTree();
        TreeItem[] items = tree.getSelection();
        // Only a single selected tree item yields an element.
        if (items.length == 1) {
          result = items[0].getData();
        }
      }
      return result;
    }
  }

  /**
   * Displays property groups in bold, and changes the color of the Value column
   * based on the state of the property.
   */
  private final class PropertyLabelProvider extends LabelProvider implements 
      ITableLabelProvider, ITableColorProvider, ITableFontProvider 
  {
    /**
     * Source of the bold group font; its dispose also frees that font.
     */
    private final Control control;
    private final int editableColumn;
    private Font boldRowFont;
    
    public PropertyLabelProvider(Control tableOrTree, int editableColumn) {
      this.control = tableOrTree;
      this.editableColumn = editableColumn;
    }
    
    @Override
    public Color getForeground(Object element, int columnIndex) {
      return null;
    }

    @Override
    public Color getBackground(Object element, int columnIndex) {
      Color result = null;
      // In the editable column, error outranks written and written outranks changed. Groups and
      // unchanged properties get null, which means the default background.
      if (columnIndex == editableColumn) {
        Property property = (Property) element;
        if (!(property instanceof PropertyGroup)) {
          if (property.isError()) {
            result = errorBg;
          } else if (property.isWritten()) {
            result = successBg;
          } else if (property.isChanged()) {
            result = changedBg;
          }
        }
      } else {
        // Non-editable columns use the widget background.
        result = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
      }
      return result;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      // Every element must be a Property; columns past 2, such as the reset column, get empty
      // text.
      Property property = (Property) element;
      switch (columnIndex) {
      case 0: return property.getName();
      case 1: return property.getDefaultValueString();
      case 2: return property.getValueString();
      default: return "";
      }
    }

    @Override
    public Font getFont(Object element, int columnIndex) {
      // Only the name column of a group row is bold.
      if (element instanceof PropertyGroup && columnIndex == 0) {
        return getBoldFont();
      }
      return null;
    }
    
    /**
     * Created lazily from the control's current font with the bold style set on every font data,
     * then cached and disposed together with the control.
     */
    private Font getBoldFont() {
      if (boldRowFont == null) {
        FontData[] fontDatas = control.getFont().getFontData();
        for (FontData fd : fontDatas) {
          fd.setStyle(SWT.BOLD);
        }
        boldRowFont = new Font(getDisplay(), fontDatas);
        control.addDisposeListener(new DisposeListener() {
          @Override
          public void widgetDisposed(DisposeEvent e) {
            boldRowFont.dispose();
          }
        });
      }
      return boldRowFont;
    }
  }

  /**
   * Displays property groups in bold, and changes the color of the editable column
   * based on the state of the property.
   */
  private final class BaudConfigLabelProvider extends LabelProvider implements 
      ITableLabelProvider, ITableColorProvider, ITableFontProvider 
  {
    private final Control control;
    private final int editableColumn;
    private Font boldRowFont;
    
    public BaudConfigLabelProvider(Control tableOrTree, int editableColumn) {
      this.control = tableOrTree;
      this.editableColumn = editableColumn;
    }
    
    @Override
    public Color getForeground(Object element, int columnIndex) {
      return null;
    }

    /**
     * Uses the same precedence as PropertyLabelProvider (error, then written, then changed), and
     * only in the editable column.
     */
    @Override
    public Color getBackground(Object element, int columnIndex) {
      Color result = null;
      if (columnIndex == editableColumn) {
        Property property = (Property) element;
        if (!(property instanceof PropertyGroup)) {
          if (property.isError()) {
            result = errorBg;
          } else if (property.isWritten()) {
            result = successBg;
          } else if (property.isChanged()) {
            result = changedBg;
          }
        }
      } else {
        // Non-editable columns use the widget background.
        result = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
      }
      return result;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      // Every element must be a PropertyBaudConfig. Column 3 shows the editable value, and column
      // 4, the reset column, gets empty text.
      PropertyBaudConfig property = (PropertyBaudConfig) element;
      switch (columnIndex) {
      case 0: return property.getHighValue();
      case 1: return property.getLowValue();
      case 2: return property.getActualValue();
      case 3: return property.getValue();
      default: return "";
      }
    }

    @Override
    public Font getFont(Object element, int columnIndex) {
      if (element instanceof PropertyGroup && columnIndex == 0) {
        return getBoldFont();
      }
      return null;
    }
    
    /**
     * Same lazy, cached bold font as in PropertyLabelProvider, disposed with the control.
     */
    private Font getBoldFont() {
      if (boldRowFont == null) {
        FontData[] fontDatas = control.getFont().getFontData();
        for (FontData fd : fontDatas) {
          fd.setStyle(SWT.BOLD);
        }
        boldRowFont = new Font(getDisplay(), fontDatas);
        control.addDisposeListener(new DisposeListener() {
          @Override
          public void widgetDisposed(DisposeEvent e) {
            boldRowFont.dispose();
          }
        });
      }
      return boldRowFont;
    }
  }
 
  /**
   * Read-only combo editor used for properties that have a fixed list of items.
   */
  private static final class ComboCellEditor extends ComboBoxCellEditor {

    private ComboCellEditor(Composite parent, String[] items, int style) {
      super(parent, items, style);
    }

    @Override
    protected Control createControl(Composite parent) {
      Control result = super.createControl(parent);
      
      // Set the background to match the parent's color.
      result.setBackground(parent.getBackground());
      return result;
    }
  }
  
  /**
   * Edits the value column in all three viewers. The combo works on indexes: getValue turns the
   * stored value into its item index, and setValue maps the chosen index back to that item's
   * value.
   */
  private static final class PropertyEditingSupport extends EditingSupport {

    private Composite tableOrTree;
    /**
     * Both shared editors belong to the viewer's control and are reused for every row.
     */
    private final TextCellEditor textEditor;
    private final ComboBoxCellEditor comboEditor;

    public PropertyEditingSupport(ColumnViewer viewer) {
      super(viewer);
      tableOrTree = (Composite) viewer.getControl();
      textEditor = new TextCellEditor(tableOrTree);
      // Starts with no items; getCellEditor fills them in for each row.
      comboEditor = new ComboCellEditor(tableOrTree, new String[]{}, SWT.READ_ONLY); 
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
      Property property = (Property) element;
      CellEditor result = null;
      
      // Prefer the property's own cell editor, if any.
      CellEditorFactory factory = property.getCellEditorFactory();
      if (factory != null) {
        // The factory receives the current value; a null result falls through to the shared
        // editors.
        result = factory.create(tableOrTree, property.getValue());
      }
      
      if (result == null) {
        if (property.hasItems()) {
          Item[] items = property.getItems();
          // The shared combo's items are replaced for each row, so it always lists the items of
          // the property being edited.
          comboEditor.setItems(Item.getDescriptions(items));
          result = comboEditor;
        } else {
          result = textEditor;
        }
      }
      return result;
    }

    @Override
    protected boolean canEdit(Object element) {
      // Group rows are never editable; every other element is.
      return !(element instanceof PropertyGroup);
    }

    @Override
    protected Object getValue(Object element) {
      Property property = (Property) element;
      Object result = property.getValue();
      if (property.hasItems()) {
        // A negative lookup result becomes 0, so the combo opens on the first item; a value
        // matching the third item gives 2.
        int index = Math.max(0, Item.indexOf(property.getItems(), result));
        result = index;
      }
      return result;
    }

    @Override
    protected void setValue(Object element, Object value) {
      Property property = (Property) element;
      if (property.hasItems()) {
        // Value is an index into the Items.
        Integer index = (Integer)value;
        Item[] items = property.getItems();
        // An index outside the items array is caught and logged with the index and item list, and
        // the property is not updated.
        try {
          Item item = items[index];
          property.setValue(item.getValue());
        } catch (RuntimeException exc) {
          MessageLog.error(String.format("Item not found. Index=%d. Values=%s.",
              index, Arrays.toString(items)), exc);
        }
      } else {
        // Text editor values arrive as strings.
        property.setValue((String) value);
      }
      // Redraws the row so its new text and state color show.
      getViewer().update(element, null);
    }
  }

  /**
   * A mouse listener attached to a table or tree that detects left clicks
   * on a particular column and resets the value of the clicked property.
   */
  private static final class ResetListener extends MouseAdapter {

    private final StructuredViewer viewer;
    private final int resetColumn;

    /**
     * resetColumn is the index of the column that holds the reset image.
     */
    ResetListener(StructuredViewer viewer, int resetColumn) {
      this.viewer = viewer;
      this.resetColumn = resetColumn;
    }

    @Override
    public void mouseDown(MouseEvent e) {
      if (e.button == 1) { // Left mouse button
        Widget item = clickedColumn(e, resetColumn);
        if (item != null) {
          Object rowData = item.getData();
          // Rows whose data is not a Property are left unchanged.
          if (rowData instanceof Property) {
            Property property = (Property) rowData;
            property.reset();
            // Refreshes the property's row and, because of true, its labels, so the reset value
            // and its color show.
            viewer.refresh(property, true);
          }
        }
      }
    }

    // If the mouse was clicked within the indicated column, return the
    // clicked row's item.
    private Widget clickedColumn(MouseEvent e, int colIndex) {
      Widget o = null;
      if (e.widget instanceof Table) {
        Table table = (Table) e.widget;
        int colStart = 0;
        int colEnd = 0;
        // Sums column widths up to colIndex to find that column's span. With widths of 100, 100,
        // 100 and 20 and colIndex 3, the span is 300 to 320, so a click at x 310 matches.
        for(int i = 0; i <= colIndex; i++) {
          TableColumn column = table.getColumn(i);
          colStart = colEnd;
          colEnd += column.getWidth();
        }
        if (colStart <= e.x && e.x <= colEnd) {
          // getItem returns null when no row lies under the point, and the click is then ignored.
          o = table.getItem(new Point(e.x, e.y));
        }
        return o;
      } else if (e.widget instanceof Tree) {
        Tree tree = (Tree) e.widget;
        int colStart = 0;
        int colEnd = 0;
        for(int i = 0; i <= colIndex; i++) {
          TreeColumn column = tree.getColumn(i);
          colStart = colEnd;
          colEnd += column.getWidth();
        }
        if (colStart <= e.x && e.x <= colEnd) {
          o = tree.getItem(new Point(e.x, e.y));
        }
        return o;
      } else {
        // Any other widget never matches.
        return o;
      }
    }
  }

  /**
   * Supplies the reset column's image and its hover tooltip.
   */
  private final class ResetToolTip extends CellLabelProvider {

    @Override
    public String getToolTipText(Object element) {
      return "Reset to device defaults";
    }

    @Override
    public Point getToolTipShift(Object object) {
      // The tooltip appears 13 px right and 2 px down from its normal position.
      return new Point(13, 2);
    }

    @Override
    public int getToolTipDisplayDelayTime(Object object) {
      return 500; // Show after half a second.
    }

    @Override
    public int getToolTipTimeDisplayed(Object object) {
      return 5000; // Display for 5 seconds.
    }

    /**
     * The reset image is not displayed on group or text rows.
     */
    @Override
    public void update(ViewerCell cell) {
      if (!(cell.getElement() instanceof PropertyGroup) 
          && !(cell.getElement() instanceof String)) 
      {
        cell.setImage(imgResetButton);
      } else {
        cell.setImage(null);
      }
    }
  }

  /**
   * Tree content for the port configs; the input must be a Property array.
   */
  private static final class PortContentProvider implements ITreeContentProvider {
    @Override
    public void dispose() {
      // n/a
    }
  
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      // n/a
    }
  
    @Override
    public Object[] getElements(Object inputElement) {
      // A single root group is replaced by its children.
      Property[] result = (Property[]) inputElement;
      // For example, an input of one group with four children shows those four as top-level rows.
      // Two or more elements, or a single element that is not a group, are shown as given.
      if (result.length == 1 && result[0] instanceof PropertyGroup) {
        PropertyGroup root = (PropertyGroup) result[0];
        result = root.getChildren();
      }
      return result;
    }
  
    @Override
    public Object[] getChildren(Object parentElement) {
      if (parentElement instanceof PropertyGroup) {
        return ((PropertyGroup)parentElement).getChildren();
      }
      return new Object[0];
    }
  
    @Override
    public Object getParent(Object element) {
      // No parent links are kept, so the viewer cannot walk up from an element.
      return null;
    }
  
    @Override
    public boolean hasChildren(Object element) {
      // Every group gets an expand arrow, even a group that has no children.
      return element instanceof PropertyGroup;
    }
  }
  
  /**
   * Same content logic as PortContentProvider, used for the baud rate tree.
   */
  private static final class BaudRateContentProvider implements ITreeContentProvider {
    @Override
    public void dispose() {
      // n/a
    }
  
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      // n/a
    }
  
    @Override
    public Object[] getElements(Object inputElement) {
      // A single root group is replaced by its children.
      Property[] result = (Property[]) inputElement;
      if (result.length == 1 && result[0] instanceof PropertyGroup) {
        PropertyGroup root = (PropertyGroup) result[0];
        result = root.getChildren();
      }
      return result;
    }
  
    @Override
    public Object[] getChildren(Object parentElement) {
      if (parentElement instanceof PropertyGroup) {
        return ((PropertyGroup)parentElement).getChildren();
      }
      return new Object[0];
    }
  
    @Override
    public Object getParent(Object element) {
      return null;
    }
  
    @Override
    public boolean hasChildren(Object element) {
      return element instanceof PropertyGroup;
    }
  }
}
