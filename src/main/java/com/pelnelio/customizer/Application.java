/*
 * Builds and runs the desktop window as an Equinox application. start points JNA at the install
 * folder, builds the shell with its menu actions and three collapsible groups, then pumps SWT
 * events until the shell is disposed. The device list composite is the hub: its selection events
 * fan out to this class, the configuration composite, each menu action and the auto-saver. The
 * load, defaults and preferences actions also refresh every viewer the configuration composite
 * exposes. The selected device is mirrored in the device field and in the detector, and when the
 * event loop ends the auto-saver runs before the display is disposed.
 */
package com.pelnelio.customizer;

import com.pelnelio.customizer.actions.AudioInterfaceConfigAction;
import com.pelnelio.customizer.actions.ExitAction;
import com.pelnelio.customizer.actions.LoadAction;
import com.pelnelio.customizer.actions.PreferencesAction;
import com.pelnelio.customizer.actions.RestoreDeviceDefaultsAction;
import com.pelnelio.customizer.actions.RestoreSiliconLabsDefaultsAction;
import com.pelnelio.customizer.actions.SaveAction;
import com.pelnelio.customizer.actions.TBDAction;
import com.pelnelio.customizer.devices.AutoSaveOnExit;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.DeviceNone;
import com.pelnelio.customizer.log.MessageLog;
import com.pelnelio.customizer.ui.ConfigurationComposite;
import com.pelnelio.customizer.ui.DevicesComposite;
import com.pelnelio.customizer.ui.LoggingComposite;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.pgroup.FormRectangleGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * This class controls all aspects of the SWT desktop application
 * {@link com.pelnelio.customizer.Application}.
 * 
 */
public class Application implements IApplication, ISelectionChangedListener {
   
   /**
    * Determines if actual writes-to-device are performed.
    */
   public static boolean DRY_RUN;
   
   /**
    * Auto-saves configuration on application exit/shutdown (if necessary).
    */
   private final AutoSaveOnExit autoSave = new AutoSaveOnExit();
   
   /**
    * Created by createMenuBar and wired by addListeners, so these stay null until createShell has
    * built the menu bar.
    */
   private LoadAction actionLoad;
   private SaveAction actionSave;
   private RestoreDeviceDefaultsAction actionDefaults;
   private RestoreSiliconLabsDefaultsAction actionSLDefaults;
   private PreferencesAction actionPrefs;
   private AudioInterfaceConfigAction actionDacConfig;
    
   /**
    * Created in createShell; cmpDevices supplies the selection every listener reacts to, and
    * cmpConfig supplies the viewers the actions refresh.
    */
   private DevicesComposite cmpDevices;
   private ConfigurationComposite cmpConfig;
    
   /**
    * Application icon.
    */
   private Image imageIcon;
   /**
    * Currently selected device.
    */
   private Device device;
   private Display display;
   private Shell shell;
   
   /**
    * @return Currently selected device.
    * <p>
    * {@code null} if no device is selected.
    */
   public Device getDevice() {
      return device;
   }
   
   public void setDevice(Device device) {
      this.device = device;
   }
   
   public Application() {
      super();
   }
   
   @Override
   public Object start(IApplicationContext context) throws Exception {
      // Set before Display.getDefault creates the display on the next line.
      Display.setAppName("CP21xx Customization Utility");
      display = Display.getDefault();
      // A jna.library.path given at launch wins; otherwise native libraries are looked up in the
      // install directory, e.g. an install URL path of /opt/app/ gives /opt/app, then the appended
      // slash makes /opt/app/.
      if (System.getProperty("jna.library.path") == null) {
          Location installLoc = Platform.getInstallLocation();
          URL installLocURL = installLoc.getURL();
          String path = new File(installLocURL.getPath()).getAbsolutePath() + "/";
          System.setProperty("jna.library.path", path);
          System.out.println(path);
      }
      // createShell builds menus, groups and listeners and packs; the size is then forced to 600
      // by 650 pixels, overriding what pack chose.
      shell = createShell(display);
      shell.setSize(600, 650);
      shell.open();
      // moveAbove(null) raises the window to the top of the stacking order so it does not open
      // behind other windows.
      shell.moveAbove(null);
      // Read after the shell is built and opened, so any code reached while building it still sees
      // the default false.
      DRY_RUN = isDryRun(context);
      try {
         // Blocks here until the shell is disposed; the finally block then runs even if an event
         // handler throws, so saving happens before the display goes away.
         processEvents(display, shell);
      } finally {
         autoSave.save();
         display.dispose();
      }
      return IApplication.EXIT_OK;
   }
   
   @Override
   public void stop() {
      // Releases the icon image created in createShell.
      imageIcon.dispose();
   }
   
   /**
    * Must run after both composites and all menu actions exist, which is why createShell calls it
    * last. Each configuration viewer is registered with the four actions that change device values
    * so they can refresh the display; the save and DAC actions only need the selection.
    */
   private void addListeners() {
      cmpDevices.addSelectionChangedListener(this);
      for (Viewer viewer : cmpConfig.getViewers()) {
         actionLoad.addViewer(viewer);
         actionDefaults.addViewer(viewer);
         actionSLDefaults.addViewer(viewer);
         actionPrefs.addViewer(viewer);
      }
      // These listeners all follow the same device list selection, so menu enablement, the
      // configuration view and the auto-saver track whichever device is chosen.
      cmpDevices.addSelectionChangedListener(actionPrefs);
      cmpDevices.addSelectionChangedListener(cmpConfig);
      cmpDevices.addSelectionChangedListener(actionLoad);
      cmpDevices.addSelectionChangedListener(actionSave);
      cmpDevices.addSelectionChangedListener(actionDefaults);
      cmpDevices.addSelectionChangedListener(actionSLDefaults);
      cmpDevices.addSelectionChangedListener(actionDacConfig);
      cmpDevices.addSelectionChangedListener(autoSave);
      // When the configuration composite is disposed, the same listeners and viewers are unhooked,
      // so the actions and device list stop referring to its widgets; the application's own
      // listener stays registered.
      cmpConfig.addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(DisposeEvent e) {
            cmpDevices.removeSelectionChangedListener(cmpConfig);
            cmpDevices.removeSelectionChangedListener(actionLoad);
            cmpDevices.removeSelectionChangedListener(actionSave);
            cmpDevices.removeSelectionChangedListener(actionDefaults);
            cmpDevices.removeSelectionChangedListener(actionSLDefaults);
            cmpDevices.removeSelectionChangedListener(actionDacConfig);
            cmpDevices.removeSelectionChangedListener(autoSave);
            cmpDevices.removeSelectionChangedListener(actionPrefs);
            for (Viewer viewer : cmpConfig.getViewers()) {
               actionLoad.removeViewer(viewer);
               actionDefaults.removeViewer(viewer);
               actionSLDefaults.removeViewer(viewer);
               actionPrefs.removeViewer(viewer);
            }
         }
      });
   }
   
   /**
    * Create a collapsible composite for the desktop application.
    * 
    * @param parent
    *           Parent container.
    * @param title
    *           Group title.
    * @return New group instance.
    */
   private PGroup createGroup(Composite parent, String title) {
      PGroup result = new PGroup(parent, SWT.NONE);
      result.setText(title);
      result.setStrategy(new FormRectangleGroupStrategy());
      // Every group starts with a twist toggle; createShell removes it from the device and
      // configuration groups, leaving only the logging group collapsible.
      result.setToggleRenderer(new TwisteToggleRenderer());
      return result;
   }
   
   /**
    * Creates the application Menu Bar.
    */
   private Menu createMenuBar(Shell shell) {
      // File
      MenuManager mFile = new MenuManager("&File");
      actionLoad = new LoadAction(shell);
      mFile.add(actionLoad);
      actionSave = new SaveAction(shell);
      mFile.add(actionSave);
      // On Cocoa the File menu ends with Save; elsewhere a separator and an Exit item that
      // disposes the shell follow.
      if (!UIConstants.isWsCocoa()) {
         mFile.add(new Separator());
         mFile.add(new ExitAction(shell));
      }
      
      // Audio interface configuration (DAC)
      MenuManager mAdvancedConfiguration = new MenuManager("&Advanced");
      // Gets this application so that run can read the selected device from it.
      actionDacConfig = new AudioInterfaceConfigAction(this, shell);
      mAdvancedConfiguration.add(actionDacConfig);
      
      // Settings
      MenuManager mSettings = new MenuManager("&Settings");
      actionDefaults = new RestoreDeviceDefaultsAction();
      mSettings.add(actionDefaults);
      actionSLDefaults = new RestoreSiliconLabsDefaultsAction();
      mSettings.add(actionSLDefaults);
      mSettings.add(new Separator());
      actionPrefs = new PreferencesAction(shell);
      mSettings.add(actionPrefs);
      
      // Help
      MenuManager mHelp = new MenuManager("&Help");
      mHelp.add(new TBDAction());
      
      // Menubar
      MenuManager menu = new MenuManager();
      // Menus appear in the bar in the order added: File, Settings, Advanced.
      menu.add(mFile);
      menu.add(mSettings);
      menu.add(mAdvancedConfiguration);
      Menu result = menu.createMenuBar(shell);
      // updateAll(true) forces every contribution to build its SWT items now, so the menus are
      // populated before the shell opens.
      menu.updateAll(true);
      return result;
   }
   
   /**
    * Create the desktop application SWT Shell.
    * 
    * @param display
    *           SWT Display
    * @return New Shell instance.
    */
   private Shell createShell(Display display) throws IOException {
      Shell result = new Shell(display);
      result.setText("CP21xx Customization Utility");
      // The menu bar is built first, which creates the action fields that addListeners relies on.
      result.setMenuBar(createMenuBar(result));
      // try-with-resources closes the resource stream once the image is decoded; the image itself
      // is kept as the shell icon and disposed in stop.
      try (InputStream icon = getClass().getResourceAsStream("/icons/sls_128x128.png")) {
         imageIcon = new Image(Display.getCurrent(), icon);
      }
      result.setImage(imageIcon);
      
      PGroup pgDevices = createGroup(result, "Device Selection");
      pgDevices.setToggleRenderer(null);
      cmpDevices = new DevicesComposite(pgDevices, SWT.NONE);
      
      PGroup pgConfig = createGroup(result, "Device Configuration");
      pgConfig.setToggleRenderer(null);
      cmpConfig = new ConfigurationComposite(pgConfig, SWT.NONE);
      
      PGroup pgLogging = createGroup(result, "Status Logging");
      Composite cmpLogging = new LoggingComposite(pgLogging, SWT.NONE);
      
      // The shell stacks its three groups in one column with no margins and 1 pixel between them.
      GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 1).applyTo(result);
      GridDataFactory gdf = GridDataFactory.fillDefaults().grab(true, false);
      gdf.applyTo(pgDevices);
      // copy() leaves gdf unchanged, so only the configuration group grabs extra vertical space
      // while the device and logging groups keep their preferred height; e.g. making the window
      // 100 pixels taller adds all 100 to the configuration group.
      gdf.copy().grab(true, true).applyTo(pgConfig);
      gdf.applyTo(pgLogging);
      
      GridLayoutFactory glf = GridLayoutFactory.fillDefaults().numColumns(1);
      glf.applyTo(pgDevices);
      glf.applyTo(pgConfig);
      glf.applyTo(pgLogging);
      
      // The same split is repeated for the content composite inside each group.
      gdf.applyTo(cmpDevices);
      gdf.copy().grab(true, true).applyTo(cmpConfig);
      gdf.applyTo(cmpLogging);
      
      addListeners();
      
      result.pack();
      return result;
   }
   
   /**
    * Test runtime arguments for '-dry-run' argument.
    * 
    * @param context
    *           Current application context.
    * @return {@code true} if application is running in <i>dry-run</i> mode.
    */
   private boolean isDryRun(IApplicationContext context) {
      // Dry-run stays off unless application.args holds a String array with a matching entry.
      boolean result = false;
      Map<?, ?> map = context.getArguments();
      Object value = map.get("application.args");
      if (value instanceof String[]) {
         String[] args = (String[]) value;
         // The arguments are joined into one string and searched, so any argument containing
         // -dry-run, e.g. --dry-run, also enables the mode.
         result = Arrays.toString(args).contains("-dry-run");
      }
      if (result) {
         MessageLog.info("-dry-run: ENABLED - no actual device writes");
      }
      return result;
   }
   
   /**
    * Standard SWT loop: dispatch pending events, sleep when the queue is empty, and return once
    * the shell is disposed.
    */
   private void processEvents(Display display, Shell shell) {
      while (!shell.isDisposed()) {
         if (!display.readAndDispatch()) {
            display.sleep();
         }
      }
   }
   
   @Override
   public void selectionChanged(SelectionChangedEvent event) {
      ISelection selection = event.getSelection();
      // Non-structured selections are ignored, leaving the current device unchanged.
      if (selection instanceof IStructuredSelection) {
         IStructuredSelection sSelection = (IStructuredSelection) selection;
         Object first = sSelection.getFirstElement();
         // The DeviceNone placeholder counts as no selection, so getDevice returns null for it.
         if (first instanceof Device && !(first instanceof DeviceNone)) {
            setDevice((Device) first);
            // Only real devices are passed to the detector; choosing the placeholder clears the
            // field here but leaves the detector's last selection in place.
            DeviceDetector.getDefault().setSelectedDevice((Device) first);
         } else {
            setDevice(null);
         }
      }
   }
}
