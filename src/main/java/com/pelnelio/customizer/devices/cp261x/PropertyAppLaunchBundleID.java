/*
 * Free-text property for an app bundle identifier. The device read returns a fixed identifier, and
 * getXMLValue wraps the current value in a vararray holding one utf8 field.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Property;

public class PropertyAppLaunchBundleID extends Property {

	public PropertyAppLaunchBundleID(Device device) {
	    super(device, null, "App Launch Bundle ID", null);
	    initProperty();
	}
	

	/**
	 * Both overrides only delegate, so unlike sibling properties that upper-case their default,
	 * this value keeps its case.
	 */
	@Override
	public void setDefaultValue(String value) {
	    super.setDefaultValue(value);
	}

	@Override
	public void setValue(String value) {
	    super.setValue(value);
	}

	@Override
	protected String readValueFromDevice() throws Exception {
	    return "com.pelnelio.CP2614-DemoApp";
	}
	
	@Override
	public String getXMLValue() {
		String xmlValueString = "  <vararray name=\"appLaunchBundleID\">\n";
		xmlValueString +=       "    <field name=\"bundleIdName\" type=\"utf8\">\n";
		xmlValueString +=		"      <value>";
		// The value is inserted verbatim, with no XML escaping.
		xmlValueString +=          this.getValue();
		xmlValueString +=          "</value>\n";
		xmlValueString +=       "    </field>\n";
		xmlValueString +=       "  </vararray>";
		
		return (xmlValueString);
				
	}
}
