/*
 * Two-choice sample rate property, code "0" for 44 kHz and "1" for 48 kHz, whose device read
 * yields "0". getXMLValue writes a one-byte numeric defaultSampleRate field from getValueString.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Item;
import com.pelnelio.customizer.devices.Property;

import java.util.Locale;

public class PropertyDefaultSampleRate extends Property {

	public PropertyDefaultSampleRate(Device device) {
	    super(device, null, "Default Sample Rate (kHz)", new Item[] {
	    		new Item("0", String.format("44")),
	        	new Item("1", String.format("48"))});
	    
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
		String xmlValueString = "  <field name=\"defaultSampleRate\" size=\"1\" type=\"num\">\n";
		xmlValueString +=       "    <value>";
		// Uses getValueString from the base class rather than the raw code from getValue, the same
		// way PropertyAuthChipAddress builds its field.
		xmlValueString +=          getValueString();
		xmlValueString +=          "</value>\n";
		xmlValueString +=       "  </field>";
		return xmlValueString;
	}
}
