/*
 * Keeps the real device last selected in a viewer so that save can persist its settings through
 * DeviceDetector.saveSettings. That method writes to a file named after the device type, and only
 * when the retain-configuration preference is on. Selecting DeviceNone or a non-device clears the
 * stored device, and saveSettings skips null, so save then does nothing.
 */
package com.pelnelio.customizer.devices;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

// ===========================================================================

public final class AutoSaveOnExit implements ISelectionChangedListener {

  // -------------------------------------------------------------------------

  private Device device;

  // -------------------------------------------------------------------------

  /**
   * Constructor.
   */
  public AutoSaveOnExit() {
  }

  // -------------------------------------------------------------------------

  /**
   * Save current device settings to file, using the filename derived from the
   * device's type.
   */
  public void save() {
    DeviceDetector.getDefault().saveSettings(device);
  }

  // -------------------------------------------------------------------------

  public void selectionChanged(SelectionChangedEvent event) {
    final ISelection selection = event.getSelection();
    // A selection that is not structured leaves the stored device as it was.
    if (selection instanceof IStructuredSelection) {
      IStructuredSelection sSelection = (IStructuredSelection) selection;
      Object first = sSelection.getFirstElement();
      if (first instanceof Device && !(first instanceof DeviceNone)) {
        device = (Device) first;
      } else {
        device = null;
      }
    }
  }
}
