/*
 * Menu action that opens the preferences dialog and, when automatic serial numbers are enabled,
 * writes the preferred serial into the selected device. It walks the device as an IDeviceVisitor
 * where only accept does work: each serial property whose value differs from the preference is
 * overwritten. This runs after every dialog close and on every new device selection, followed by a
 * refresh of the registered viewers.
 */
package com.pelnelio.customizer.actions;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceNone;
import com.pelnelio.customizer.devices.IDeviceVisitor;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyGroup;
import com.pelnelio.customizer.preferences.GeneralPreferences;
import com.pelnelio.customizer.preferences.PreferenceConstants;
import com.pelnelio.customizer.preferences.SerialNumberPreferences;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;

public class PreferencesAction extends Action implements ISelectionChangedListener, IDeviceVisitor {
   private final Shell shell;
   private final List<Viewer> viewers = new LinkedList<>();
   private Device device;
   
   public PreferencesAction(Shell shell) {
      // It is never disabled, so the dialog opens even with no device selected.
      super("&Preferences...");
      this.shell = shell;
      setId(PreferencesAction.class.getName());
   }
   
   @Override
   public void accept(Property property) {
      if (property.isSerial()) {
         String auto = PreferenceConstants.getSerial();
         // A null preference leaves the property alone, and an equal value is not rewritten, so
         // setValue only runs on a real change.
         if (auto != null && !auto.equals(property.getValue())) {
            property.setValue(auto);
         }
      }
   }
   
   public void addViewer(Viewer viewer) {
      if (viewer != null) {
         viewers.add(viewer);
      }
   }
   
   @Override
   public void enter(Device device) {/* Nothing to do. */
   }
   
   @Override
   public void enter(PropertyGroup group) {/* Nothing to do. */
   }
   
   @Override
   public void leave(Device device) {/* Nothing to do. */
   }
   
   @Override
   public void leave(PropertyGroup group) {/* Nothing to do. */
   }
   
   public void removeViewer(Viewer viewer) {
      if (viewer != null) {
         viewers.remove(viewer);
      }
   }
   
   @Override
   public void run() {
      PreferenceManager manager = new PreferenceManager();
      manager.addToRoot(GeneralPreferences.createNode());
      manager.addToRoot(SerialNumberPreferences.createNode());
      PreferenceDialog dialog = new PreferenceDialog(shell, manager);
      dialog.open();
      // Runs whether the dialog closed with OK or Cancel, using whatever preferences are stored at
      // that point.
      updateDevice();
   }
   
   @Override
   public void selectionChanged(SelectionChangedEvent event) {
      ISelection selection = event.getSelection();
      if (selection instanceof IStructuredSelection) {
         IStructuredSelection sSelection = (IStructuredSelection) selection;
         Object first = sSelection.getFirstElement();
         if (first instanceof Device && !(first instanceof DeviceNone)) {
            device = (Device) first;
            // A newly selected device gets the preferred serial at once, before the user opens
            // this dialog.
            updateDevice();
         } else {
            // Deselecting clears the device, so updateDevice does nothing until another device is
            // chosen.
            device = null;
         }
      }
   }
   
   private void updateDevice() {
      if (PreferenceConstants.isAutoIncrementSerial() && device != null) {
         device.visit(this);
         for (Viewer viewer : viewers) {
            viewer.refresh();
         }
      }
   }
}
