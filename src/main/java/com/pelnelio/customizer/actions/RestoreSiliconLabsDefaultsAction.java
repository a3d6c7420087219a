/*
 * Menu action that resets the selected device to the second set of defaults the device defines,
 * rather than the values resetValues restores, then refreshes the registered viewers.
 * selectionChanged keeps the device and the enabled state in step with the device list.
 */
package com.pelnelio.customizer.actions;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceNone;
import com.pelnelio.customizer.log.MessageLog;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;

/**
 * Configuration action to restore device-specific settings to their original
 * Silicon Labs default values.
 * 
 */
public class RestoreSiliconLabsDefaultsAction extends Action implements ISelectionChangedListener {
   /**
    * Duplicates are allowed; removeViewer drops only the first match.
    */
   private final List<Viewer> viewers = new LinkedList<Viewer>();
   private Device device;
   
   public RestoreSiliconLabsDefaultsAction() {
      super("Restore Silicon Labs Defaults");
      setId(RestoreSiliconLabsDefaultsAction.class.getName());
      // Disabled until a real device is selected.
      setEnabled(false);
   }
   
   /**
    * Add a viewer. Viewers are {@code refresh}ed after
    * the defaults are restored.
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
      // Precondition: device is non-null, which the enablement set in selectionChanged ensures for
      // menu use; the log line prints the device's string form.
      MessageLog.info("Restore Silicon Labs device defaults: " + device);
      device.resetSiliconLabsDefaultValues();
      // Viewers are refreshed so the configuration tables show the restored values.
      for (Viewer viewer : viewers) {
         viewer.refresh();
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
         // The placeholder or an empty selection disables the action; non-structured selections
         // change nothing.
         setEnabled(device != null);
      }
   }
}
