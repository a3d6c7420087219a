/*
 * Selects whether GPIO.2/RS485 is active low (00) or active high (01).
 */
package com.pelnelio.customizer.devices;

public class PropertyRS485PinLevel extends Property {
	public PropertyRS485PinLevel(Device device) {
		super(device, null, "RS485 Pin Level", new Item[] {
			new Item("00", "00 - GPIO.2/RS485 is active low"),
			new Item("01", "01 - GPIO.2/RS484 is active high")
		});
	}
}
