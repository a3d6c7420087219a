/*
 * Two-choice property for an authentication chip bus address: code "0" is labelled 20 and code "1"
 * is labelled 22 (hex). getXMLValue writes a one-byte hex field built from getValueString with a
 * 0x prefix.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Item;
import com.pelnelio.customizer.devices.Property;

import java.util.Locale;

public class PropertyAuthChipAddress extends Property {

	public PropertyAuthChipAddress(Device device) {
	    super(device, null, "Auth Chip Address (hex)", new Item[] {
	    		new Item("0", String.format("20")),
	        	new Item("1", String.format("22"))});

	    initProperty();
	}
	

	@Override
	public void setDefaultValue(String value) {
	    // Upper-casing a null default throws NullPointerException before the base setter runs.
	    super.setDefaultValue(value.toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void setValue(String value) {
	    // A NumberFormatException from the base setter is swallowed, so a rejected value is
	    // dropped without an error.
	    try {
	        super.setValue(value);
	    } catch (NumberFormatException e) {
	    }
	}

	@Override
	protected String readValueFromDevice() throws Exception {
	    return "0";
	}
	
	@Override
	public String getXMLValue() {
		String xmlValueString = "  <field name=\"authChipAddress\" size=\"1\" type=\"hex\">\n";
		xmlValueString +=       "    <comment>Default for CP2614 is 0x20</comment>\n";
		xmlValueString += 		"    <value>";
		xmlValueString +=          "0x" + this.getValueString();
		xmlValueString +=          "</value>\n";
		xmlValueString +=       "  </field>";
		
		return xmlValueString;
	}
}
