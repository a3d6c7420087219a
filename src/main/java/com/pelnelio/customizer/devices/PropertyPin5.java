/*
 * A pin mode with the GPIO codes 00 to 02, plus 03 and 04, whose descriptions the caller passes in
 * that order.
 */
package com.pelnelio.customizer.devices;

public class PropertyPin5 extends Property {	

	public PropertyPin5(Device device, PropertyGroup parent, String name, String pinSpecificDescr0, String pinSpecificDescr1) {
		super(device, parent, name, new Item[] {
			new Item("00", "00 - GPIO Input"),
			new Item("01", "01 - GPIO Output-Open Drain"),
			new Item("02", "02 - GPIO Output-Push Pull"),
			new Item("03", "03 - " + pinSpecificDescr0),
			new Item("04", "04 - " + pinSpecificDescr1)
		});
	}

}
