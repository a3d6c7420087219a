/*
 * Two-choice flag property, "0" for False and "1" for True, whose device read yields "0".
 * getXMLValue passes the stored code through unchanged, so the XML carries 0 or 1, not the label.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Item;
import com.pelnelio.customizer.devices.Property;

public class PropertyActiveChargeEnable extends Property {

	
	public PropertyActiveChargeEnable(Device device) {
	    super(device, null, "Charge When Active", new Item[] {
	    		new Item("0", "False"),
	        	new Item("1", "True")});

	    initProperty();
	}
	@Override
	protected String readValueFromDevice() throws Exception {

	    return "0";
	}
	
	@Override
	public String getXMLValue() {
		return getValue();
		
	}
}
