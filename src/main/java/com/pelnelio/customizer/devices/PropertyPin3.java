/*
 * A pin mode inside a parent group with three GPIO codes: 00 input, 01 open-drain output and 02
 * push-pull output.
 */
package com.pelnelio.customizer.devices;

public class PropertyPin3 extends Property {
	public PropertyPin3(Device device, PropertyGroup parent, String name) {
		super(device, parent, name, new Item[] {
			new Item("00", "00 - GPIO Input"),
			new Item("01", "01 - GPIO Output-Open Drain"),
			new Item("02", "02 - GPIO Output-Push Pull")
		});
	}
	
}
