/*
 * Shows the devices found by the shared DeviceDetector in a read-only combo through a JFace
 * ComboViewer, with a Refresh button that restarts detection. The composite registers as a
 * detector listener on construction and unregisters when it is disposed. devicesChanged reads the
 * device list, posts the combo update to the UI thread, and selects the first device when nothing
 * is selected yet. Other code observes the chosen device through the selection-listener methods,
 * which pass straight through to the viewer.
 */
package com.pelnelio.customizer.ui;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.DeviceDetector;
import com.pelnelio.customizer.devices.IDeviceListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * The composite showing the currently connected devices.
 */
public class DevicesComposite extends Composite  implements IDeviceListener{

    private final Combo cmbDevices;
    private final Button btnRefresh;
    private final ComboViewer viewer;

    /**
     * Constructs a devices composite. 
     * 
     * @param parent The parent composite for this control.
     * @param style The style bits for this control.
     */
    public DevicesComposite(Composite parent, int style) {
        super(parent, style);
        
        // The combo spans two of the three columns and the Refresh button takes the third.
        GridLayoutFactory.swtDefaults().numColumns(3).applyTo(this);
        
        cmbDevices = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridDataFactory.swtDefaults().span(2, 1)
                .align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(cmbDevices);
        
        btnRefresh = new Button(this, SWT.PUSH);
        btnRefresh.setText("&Refresh");
        GridDataFactory.swtDefaults().applyTo(btnRefresh);
        
        viewer = new ComboViewer(cmbDevices);
        // The plain LabelProvider shows each Device by its toString text.
        viewer.setLabelProvider(new LabelProvider());
        viewer.setContentProvider(new ArrayContentProvider());
        // An empty array gives the viewer valid input before the first detection result arrives.
        viewer.setInput(new Device[0]);

        DeviceDetector.getDefault().addListener(this);
        // Unregistering on dispose stops the detector from notifying a disposed widget.
        addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
                DeviceDetector.getDefault().removeListener(DevicesComposite.this);
			}});
        DeviceDetector.getDefault().start();
        
        btnRefresh.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
                    // Refresh only restarts detection; the updated list arrives later through
                    // devicesChanged.
                    DeviceDetector.getDefault().start();
			}});
        
    }

    /**
     * Adds a {@link ISelectionChangedListener} to this widget.
     * 
     * @param listener The listener to add.
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    @Override
    public void devicesChanged() {

        // The device array is read on the calling thread and captured as final for the runnable.
        final Device[] input = DeviceDetector.getDefault().getDevices();
        // asyncExec runs the update later on the UI thread, by which time the combo may be
        // disposed, so the runnable checks for that first.
        getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                if (viewer.getControl().isDisposed()) return;
                viewer.setInput(input);
                // The first device is chosen only when the selection is empty and devices exist,
                // and setSelection notifies the registered selection listeners.
                if (viewer.getSelection().isEmpty() && input.length > 0) {
                    viewer.setSelection(new StructuredSelection(input[0]));
                }
            }});
    }

    /**
     * Removes the given {@link ISelectionChangedListener}  from this widget.
     * 
     * @param listener The listener to remove.
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.removeSelectionChangedListener(listener);
    }
    
}
