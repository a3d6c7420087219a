/*
 * Text property with no choice list whose device read returns a fixed model string; getXMLValue
 * returns the current value with no surrounding XML.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Property;

public class PropertyAccessoryModelName extends Property {
  
	
public PropertyAccessoryModelName(Device device) {
    super(device, null, "Accessory Model Name", null);

    initProperty();
}
@Override
protected String readValueFromDevice() throws Exception {
    
    return "MFI-CP2614-EK";
}

@Override
public String getXMLValue() {
	return getValue();
	
}
}
