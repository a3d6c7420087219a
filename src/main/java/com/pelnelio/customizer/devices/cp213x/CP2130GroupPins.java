/*
 * Builds the CP2130 pin group as eleven pin properties, GPIO.0 through GPIO.10, each labelled with
 * the alternate functions that pin can take.
 */
package com.pelnelio.customizer.devices.cp213x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPins;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyPin4;
import com.pelnelio.customizer.devices.PropertyPin5;
import com.pelnelio.customizer.devices.PropertyPin6;
import com.pelnelio.customizer.devices.PropertyPin8;

@SuppressWarnings("nls")
class CP2130GroupPins extends GroupPins {

	public CP2130GroupPins(Device device) {
		super(device);
		initProperty();
		// Each child's array index is its pin number. CP2130GroupPortConfigRoot pairs children[i]
		// with pinConfigs[i] and resets pins by index, so these eleven entries must keep this
		// order and count.
		children = new Property[]{
				new PropertyPin4(device, this, "GPIO.0 / /CS0",
						"/CS0-Push Pull"),
				new PropertyPin4(device, this, "GPIO.1 / /CS1",
						"/CS1-Push Pull"),
				new PropertyPin4(device, this, "GPIO.2 / /CS2",
						"/CS2-Push Pull"),
				new PropertyPin6(device, this, "GPIO.3 / /CS3 / RTR",
						"/CS3-Push Pull", "/RTR", "RTR"),
				new PropertyPin8(device, this, "GPIO.4 / /CS4 / EVTCNTR",
						"/CS4-Push Pull", "EVTCNTR Rising Edge",
						"EVTCNTR Falling Edge", "EVTCNTR Negative Pulse",
						"EVTCNTR Positive Pulse"),
				new PropertyPin5(device, this, "GPIO.5 / /CS5 / CLKOUT",
						"/CS5-Push Pull", "CLKOUT Push Pull"),
				new PropertyPin4(device, this, "GPIO.6 / /CS6",
						"/CS6-Push Pull"),
				new PropertyPin4(device, this, "GPIO.7 / /CS7",
						"/CS7-Push Pull"),
				new PropertyPin5(device, this, "GPIO.8 / /CS8 / SPIACT",
						"/CS8-Push Pull", "SPIACT-Push Pull"),
				new PropertyPin5(device, this, "GPIO.9 / /CS9 / SUSPEND",
						"/CS9-Push Pull", "SUSPEND-Push Pull"),
				new PropertyPin5(device, this, "GPIO.10 / /CS9 / /SUSPEND",
						"/CS10-Push Pull", "/SUSPEND-Push Pull"),

		};
	}
}
