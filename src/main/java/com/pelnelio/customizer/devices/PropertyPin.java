/*
 * A pin output mode belonging to a parent group, with codes 0 (open drain) and 1 (push pull).
 */
package com.pelnelio.customizer.devices;

public class PropertyPin extends Property {
	public PropertyPin(Device device, PropertyGroup parent, String name) {
		super(device, parent, name, new Item[] {
			new Item("0", "0 - Open Drain"),
			new Item("1", "1 - Push Pull")
		});
	}
}
