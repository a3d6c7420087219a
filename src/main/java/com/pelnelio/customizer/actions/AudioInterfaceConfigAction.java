/*
 * Menu action that opens the audio interface configuration dialog for the selected device, enabled
 * only when the selected device has one specific type string. selectionChanged tracks the
 * selection in its own field to decide enablement, while run reads the device from the
 * application, which listens to the same selection.
 */
package com.pelnelio.customizer.actions;

import com.pelnelio.customizer.Application;
import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceNone;
import com.pelnelio.customizer.devices.cp211x.Device2114;
import com.pelnelio.customizer.dialogs.AudioInterfaceConfigDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Configuration action for modifying specific audio interface settings
 */
public class AudioInterfaceConfigAction extends Action implements ISelectionChangedListener {
    private Application application;
    private final Shell shell;
    private Device device;
    
    public AudioInterfaceConfigAction(Application application, Shell shell) {
        super("&DAC Configuration " + "(CP2114)..."); //$NON-NLS-1$
        this.shell = shell;
        this.application = application;
        setId(AudioInterfaceConfigAction.class.getName());
        // Enabled by selectionChanged once a CP2114 is selected.
        setEnabled(false);
    }
    
    @Override
    public void run() {
        // Casts the application's selected device to the dialog's device class; the enablement
        // rule limits this to devices of the matching type.
        AudioInterfaceConfigDialog dialog = new AudioInterfaceConfigDialog(shell, (Device2114) application.getDevice());
        dialog.open();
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
            // Disabled first, so the placeholder, an empty selection and any other device type all
            // leave the action off.
            setEnabled(false);
            if (device != null && device.getType().equals("CP2114")) {
                setEnabled(true);
            }
        }
    }
}
