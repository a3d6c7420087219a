/*
 * Yes/No property that registers bit mask 0x40 under a flag name through initBitMask before
 * initProperty; the device read yields "1". Rather than getXMLValue, it offers getAppLaunchXml.
 * That method returns one big-endian two-byte hex field when the value is "1" and an empty string
 * otherwise.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Item;
import com.pelnelio.customizer.devices.Property;

import java.util.Locale;

public class PropertyAppLaunchEnable extends Property {

	public PropertyAppLaunchEnable(Device device) {
	    super(device, null, "Enable App Launch", new Item[] {
	    		new Item("0", String.format("No")),
	        	new Item("1", String.format("Yes"))});
	    
	    initBitMask(0x40, "CFG_FLAG_ENABLE_APP_LAUNCH");
	    initProperty();
	}
	

	@Override
	public void setDefaultValue(String value) {
	    // Upper-casing leaves the codes "0" and "1" unchanged; a null value throws
	    // NullPointerException here.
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
	
	public String getAppLaunchXml() {
		// Adds the app launch request message field only when enabled
		String xmlValueString = "";
		
		if ("1".equals(this.getValue())) {
			xmlValueString += "      <field name=\"msgRequestAppLaunch\" type=\"hex\" size=\"2\" order=\"be\">\n";
			xmlValueString += "        <value>0xEA02</value>\n";
			xmlValueString += "      </field>";
		}
		return xmlValueString;
	}
}
