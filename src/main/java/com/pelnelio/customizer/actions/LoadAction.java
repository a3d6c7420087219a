/*
 * Menu action that picks a text file and loads its settings into the selected device, then
 * refreshes each registered viewer. selectionChanged keeps the device and enablement in step with
 * the device list, and addViewer and removeViewer maintain the refresh list.
 */
package com.pelnelio.customizer.actions;

import com.pelnelio.customizer.UIConstants;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceNone;
import com.pelnelio.customizer.devices.LoadVisitor;
import com.pelnelio.customizer.log.MessageLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Configuration action to load device-specific settings from file.
 * 
 */
public class LoadAction extends Action implements ISelectionChangedListener {
   /**
    * Duplicates are allowed; removeViewer drops only the first match.
    */
   private final List<Viewer> viewers = new LinkedList<>();
   private final Shell shell;
   private Device device;
   
   public LoadAction(Shell shell) {
      super("&Load Configuration"); //$NON-NLS-1$
      setId(LoadAction.class.getName());
      // Command-O on Cocoa, Control-O on other platforms.
      if (UIConstants.isWsCocoa()) {
          setAccelerator('O' | SWT.COMMAND);
      } else {
          setAccelerator('O' | SWT.CONTROL);
      }
      // Stays disabled until a real device is selected, so handleLoad is not reached from the menu
      // without a device.
      setEnabled(false);
      this.shell = shell;
   }
   
   /**
    * Add a viewer. Viewers are {@code refresh} after
    * an import/load action is performed.
    * 
    * @param viewer New {@link Viewer} instance.
    */
   public void addViewer(Viewer viewer) {
      if (viewer != null) {
         viewers.add(viewer);
      }
   }

   /**
    * Remove a viewer.
    * 
    * @param viewer Existing {@link Viewer} instance.
    * 
    * @see #addViewer(Viewer)
    */
   public void removeViewer(Viewer viewer) {
      if (viewer != null) {
         viewers.remove(viewer);
      }
   }

   @Override
   public void run() {
      FileDialog dialog = new FileDialog(shell, SWT.OPEN);
      dialog.setText("Load Device Configuration");
      dialog.setFilterExtensions(new String[] { "*.txt" });
      // open returns null when the user cancels, in which case nothing is loaded or refreshed.
      String filename = dialog.open();
      if (filename != null) {
         handleLoad(filename);
         // Refresh runs even after a logged failure, because handleLoad catches every exception.
         for (Viewer viewer : viewers) {
            viewer.refresh();
         }
      }
   }

   @Override
   public void selectionChanged(SelectionChangedEvent event) {
      ISelection selection = event.getSelection();
      if (selection instanceof IStructuredSelection) {
         IStructuredSelection sSelection = (IStructuredSelection) selection;
         Object first = sSelection.getFirstElement();
         if (first instanceof Device && !(first instanceof DeviceNone)) {
            device = (Device) first;
         } else {
            device = null;
         }
         // A non-structured selection leaves both the device and the enabled state as they were.
         setEnabled(device != null);
      }
   }
   
   private void handleLoad(String filename) {
      try {
         // Any exception from the loader is logged with its message and the file name instead of
         // propagating to the menu.
         LoadVisitor.load(new File(filename), device);         
         MessageLog.info("Load from: " + filename);
      } catch (Exception exc) {
         MessageLog.error(String.format("Load FAILED - %s - %s", exc.getMessage(), filename), exc);
      }
   }
}
