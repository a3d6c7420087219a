/*
 * Text property with no choice list. readValueFromDevice supplies the fixed value "4.0.0", and
 * getXMLValue emits the current value as is, with no XML wrapping.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Property;

public class PropertyAccessoryHWVersion extends Property {
    public PropertyAccessoryHWVersion(Device device) {
        super(device, null, "Accessory Hardware Version", null);

        initProperty();
    }
@Override
    protected String readValueFromDevice() throws Exception {
        
        return "4.0.0";
    }
    
@Override
	public String getXMLValue() {
		return getValue();
		
	}
}
