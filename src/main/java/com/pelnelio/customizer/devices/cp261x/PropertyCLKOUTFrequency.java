package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Property;

import java.util.Locale;

public class PropertyCLKOUTFrequency extends Property {
	
	public PropertyCLKOUTFrequency(Device device) {
	    super(device, null, "CLKOUT Frequency (Hz)", null);

	    initProperty();
	}
	

	@Override
	public void setDefaultValue(String value) {
	    super.setDefaultValue(value.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * Only values from 1 to 24 (MHz) are stored, in plain decimal, so "+024" becomes "24". Null,
	 * empty, non-numeric or out-of-range input is dropped silently.
	 */
	@Override
	public void setValue(String value) {
	    try {
	    	Long longValue = Long.parseLong(value);
	    			
	    	
	    	if (longValue >= 1 && longValue <= 24)
	    		super.setValue(String.format("%d", longValue));
	    } catch (NumberFormatException e) {
	    }
	}

	@Override
	protected String readValueFromDevice() throws Exception {
	    
	    return "24";
	}
	
	/**
	 * Divider = 48 / (value * 2) in integer division: 24 gives 1, 12 gives 2, 5 gives 4. setValue
	 * keeps the value from 1 to 24, so the divider is never 0.
	 */
	@Override
	public String getXMLValue() {
		long MaxClkFreq = 48; //48Mhz
		long FreqDivider = (MaxClkFreq / (Long.parseLong(this.getValue()) * 2));
		
		String xmlValueString = "  <field name=\"clkoutDivider\" size=\"1\" type=\"num\">\n";
		xmlValueString +=       "    <comment>CLKOUT = " + MaxClkFreq + " / (";
		xmlValueString +=        String.format("%d", FreqDivider) + " * 2) ==> ";
		xmlValueString +=         this.getValue();
		xmlValueString +=          "MHz (if enabled)</comment>\n";
		
		xmlValueString += 		"    <value>";
		xmlValueString +=           String.format("%d", FreqDivider) ;
		xmlValueString +=          "</value>\n";
		xmlValueString +=       "  </field>";
		
		return xmlValueString;
	}
	
	
}
