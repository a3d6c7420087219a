/*
 * A pin mode offering eight codes. 00 to 02 are the fixed GPIO modes; 03 to 07 take the five
 * caller-supplied descriptions in order, so the first extra string becomes "03 - …".
 */
package com.pelnelio.customizer.devices;

public class PropertyPin8 extends Property {	

	public PropertyPin8(Device device, PropertyGroup parent, String name, String pinSpecificDescr0,String pinSpecificDescr1, String pinSpecificDescr2,
			String pinSpecificDescr3,String pinSpecificDescr4) {
		super(device, parent, name, new Item[] {
			new Item("00", "00 - GPIO Input"),
			new Item("01", "01 - GPIO Output-Open Drain"),
			new Item("02", "02 - GPIO Output-Push Pull"),
			new Item("03", "03 - " + pinSpecificDescr0),
			new Item("04", "04 - " + pinSpecificDescr1),
			new Item("05", "05 - " + pinSpecificDescr2),
			new Item("06", "06 - " + pinSpecificDescr3),
			new Item("07", "07 - " + pinSpecificDescr4)
		});
	}

}
