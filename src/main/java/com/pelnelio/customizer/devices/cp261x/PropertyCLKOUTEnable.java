/*
 * Yes/No property for the clock output whose device read yields "1". Its XML ignores the chosen
 * value: getXMLValue always writes a clkoutDivider field of 0 marked unused.
 * PropertyCLKOUTFrequency writes that same field name with a computed divider.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Item;
import com.pelnelio.customizer.devices.Property;

import java.util.Locale;

public class PropertyCLKOUTEnable extends Property {

	public PropertyCLKOUTEnable(Device device) {
	    super(device, null, "Enable CLKOUT", new Item[] {
	    		new Item("0", String.format("No")),
	        	new Item("1", String.format("Yes"))});
	    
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
	    
	    return "1";
	}
	
	@Override
	public String getXMLValue() {
		String xmlValueString = "  <field name=\"clkoutDivider\" size=\"1\" type=\"num\">\n";
		xmlValueString +=       "    <comment>CLKOUT = unused</comment>\n";
		xmlValueString += 		"    <value>";
		xmlValueString +=           "0" ;
		xmlValueString +=          "</value>\n";
		xmlValueString +=       "  </field>";
		return xmlValueString;
	}
}
