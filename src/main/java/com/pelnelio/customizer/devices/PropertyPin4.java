/*
 * A pin mode with the three GPIO codes 00 to 02, plus code 03, whose text comes from the caller.
 */
package com.pelnelio.customizer.devices;

public class PropertyPin4 extends Property {	

	public PropertyPin4(Device device, PropertyGroup parent, String name, String pinSpecificDescr) {
		super(device, parent, name, new Item[] {
			new Item("00", "00 - GPIO Input"),
			new Item("01", "01 - GPIO Output-Open Drain"),
			new Item("02", "02 - GPIO Output-Push Pull"),
			new Item("03", "03 - " + pinSpecificDescr)
		});
	}

}
