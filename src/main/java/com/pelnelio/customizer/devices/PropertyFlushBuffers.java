/*
 * A 16-bit hex flag value for flushing buffers. It is edited through an editor sized by the number
 * of flushable interfaces, and is read from and written to the device.
 */
package com.pelnelio.customizer.devices;

import java.util.Locale;

public class PropertyFlushBuffers extends Property {
	public PropertyFlushBuffers(Device device, int numFlushInterfaces) {
		super(device, null, "Flush Buffers (hex)", null);
		this.numFlushInterfaces = numFlushInterfaces;		
		initProperty();
	}

	int numFlushInterfaces;	
	
	@Override
	public CellEditorFactory getCellEditorFactory() {
		// A new factory is built from numFlushInterfaces on every call.
		return FlushBuffersCellEditor.getFactory(numFlushInterfaces);
	}

	@Override
	public void setDefaultValue(String value) {
		super.setDefaultValue(value.toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void setValue(String value) {
		try {
			// Hex from 0 to FFFF is stored as four upper-case digits, e.g. "1f" becomes "001F".
			// Other input is ignored and the old value is kept.
			Integer intValue = Integer.parseInt(value, 16);

			if (intValue >= 0 && intValue <= 0xFFFF) {
				super.setValue(String.format("%04X", intValue));
			}
		} catch (NumberFormatException e) {
		}
	}

	@Override
	protected String readValueFromDevice() throws Exception {
		return getDevice().getFlushBuffers(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception {
		getDevice().setFlushBuffers(getDevice(), getValue());
	}
}
