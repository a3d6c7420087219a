/*
 * Current-limit property with four codes that map to 0, 1000, 2100 and 2400 mA; the device read
 * yields code "0".
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Item;
import com.pelnelio.customizer.devices.Property;

public class PropertyActiveSupplyValue extends Property {

		
		public PropertyActiveSupplyValue(Device device) {
		    super(device, null, "Active Supply Value (mA)", new Item[] {
		    		new Item("0", "0"),
		        	new Item("1", "1000"),
		        	new Item("2", "2100"),
		        	new Item("3", "2400")});
		    initProperty();
		}
		@Override
		protected String readValueFromDevice() throws Exception {
		    
		    return "0";
		}
		
		@Override
		public String getXMLValue() {
			// Turns the stored code into its milliamp number, e.g. "2" gives "2100". Code "0" and
			// any unlisted value fall through unchanged, and for "0" that is already the right
			// number.
			if ("1".equals(this.getValue())) {
				return "1000";
			}
			else if ("2".equals(this.getValue())) {
				return "2100";
			}
			else if ("3".equals(this.getValue())) {
				return "2400";
			}
			return this.getValue();
		}
}
