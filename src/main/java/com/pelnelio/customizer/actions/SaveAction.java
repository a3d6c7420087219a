/*
 * Menu action that saves the configuration of the device selected in a viewer to a text file the
 * user picks. It listens to selection changes and enables itself only while the first selected
 * element is a real device, not the DeviceNone placeholder. run then opens a save dialog and
 * passes the chosen path and the tracked device to SaveVisitor.save, logging success or failure.
 */
package com.pelnelio.customizer.actions;

import com.pelnelio.customizer.UIConstants;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceNone;
import com.pelnelio.customizer.devices.SaveVisitor;
import com.pelnelio.customizer.log.MessageLog;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

// ===========================================================================

public class SaveAction extends Action implements ISelectionChangedListener {

  // -------------------------------------------------------------------------

  private final Shell shell;
  /**
   * Written only by selectionChanged; it is null exactly when that method last disabled the
   * action.
   */
  private Device device;

  // -------------------------------------------------------------------------

  public SaveAction(Shell shell) {
    super("&Save Configuration");
    setId(SaveAction.class.getName());
    // On Cocoa the shortcut uses the Command key instead of Ctrl.
    if (UIConstants.isWsCocoa()) {
      setAccelerator(SWT.COMMAND | 'S');
    } else {
      setAccelerator(SWT.CTRL | 'S');
    }
    setEnabled(false);
    this.shell = shell;
  }

  // -------------------------------------------------------------------------

  @Override
  public void run() {
    FileDialog dialog = new FileDialog(shell, SWT.SAVE);
    dialog.setText("Save Device Configuration");
    dialog.setOverwrite(true);
    dialog.setFilterExtensions(new String[]{"*.txt"});
    // open returns null when the user cancels, and then nothing is saved.
    String filename = dialog.open();
    if (filename != null) {
      handleSave(filename);
    }
  }

  public void selectionChanged(SelectionChangedEvent event) {
    final ISelection selection = event.getSelection();
    // Other kinds of selection leave both the device and the enabled state unchanged.
    if (selection instanceof IStructuredSelection) {
      IStructuredSelection sSelection = (IStructuredSelection) selection;
      Object first = sSelection.getFirstElement();
      // DeviceNone has no properties to save, so selecting it disables the action just like
      // selecting something that is not a device.
      if (first instanceof Device && !(first instanceof DeviceNone)) {
        device = (Device) first;
      } else {
        device = null;
      }
      setEnabled(device != null);
    }
  }

  private void handleSave(String filename) {
    try {
      SaveVisitor.save(new File(filename), device);
      MessageLog.info("Saved to: " + filename);
    } catch (Exception exc) {
      // Every exception from the save is caught and logged with its message and the path, so a
      // failed write does not leave the action.
      MessageLog.error(String.format("Save FAILED - %s - %s", exc.getMessage(),
          filename), exc);
    }
  }
}
