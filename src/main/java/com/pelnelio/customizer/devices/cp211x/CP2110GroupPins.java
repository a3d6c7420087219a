/*
 * Builds the pin-settings group for a CP2110 as an ordered list of thirteen child properties: six
 * dual-purpose GPIO pins, four plain GPIO pins and three fixed-function pins.
 */
package com.pelnelio.customizer.devices.cp211x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPins;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyPin2;
import com.pelnelio.customizer.devices.PropertyPin3;
import com.pelnelio.customizer.devices.PropertyPin4;

class CP2110GroupPins extends GroupPins {

	public CP2110GroupPins(final Device device) {
		super(device);
		initProperty();

		// Position in this array is the pin index: CP2110GroupPortConfigRoot maps child i to byte
		// i of the pin configuration. The array length must equal CP2110PinConfig.expectedPinCount
		// (13), or that class throws IllegalStateException.
		children = new Property[] {
				new PropertyPin4(device, this, "GPIO.0 / CLK", "CLK Output-Push Pull"),
				new PropertyPin4(device, this, "GPIO.1 / RTS", "RTS Output-Push Pull"),
				new PropertyPin4(device, this, "GPIO.2 / CTS", "CTS Input"),
				new PropertyPin4(device, this, "GPIO.3 / RS485", "RS485 Output-Push Pull"),
				new PropertyPin4(device, this, "GPIO.4 / TX Toggle", "TX Toggle Output-Push Pull"),
				new PropertyPin4(device, this, "GPIO.5 / RX Toggle", "RX Toggle Output-Push Pull"),
				new PropertyPin3(device, this, "GPIO.6"),
				new PropertyPin3(device, this, "GPIO.7"),
				new PropertyPin3(device, this, "GPIO.8"),
				new PropertyPin3(device, this, "GPIO.9"),
				new PropertyPin2(device, this, "TX"),
				new PropertyPin2(device, this, "Suspend"),
				new PropertyPin2(device, this, "/Suspend")
		};
	}
}
