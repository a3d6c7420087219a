/*
 * Defines the fourteen pin properties of the CP2114 port configuration in a fixed order.
 * CP2114GroupPortConfigRoot uses each child's position as the index of the matching byte in
 * CP2114PinConfig and as the index for resetting pins. Reordering or adding entries therefore
 * changes which pin each byte configures, and the count must agree with
 * CP2114PinConfig.expectedPinCount.
 */
package com.pelnelio.customizer.devices.cp211x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPins;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyPin2;
import com.pelnelio.customizer.devices.PropertyPin4;
import com.pelnelio.customizer.devices.PropertyPin5;

class CP2114GroupPins extends GroupPins
{

	public CP2114GroupPins(Device device)
	{
		super(device);

		initProperty();

		// The two suspend entries come last, at indexes 12 and 13.
		children = new Property[] {
				new PropertyPin4(device, this, "GPIO.0 / RMute", "Record Mute Input"),
				new PropertyPin4(device, this, "GPIO.1 / PMute", "Play Back Mute Input"),
				new PropertyPin4(device, this, "GPIO.2 / Down",  "Volume Down Input"),
				new PropertyPin4(device, this, "GPIO.3 / Up",    "Volume Up Input"),
				new PropertyPin4(device, this, "GPIO.4 / LED 1", "LED 1 RMute Output"),

				new PropertyPin5(device, this, "GPIO.5 / TXT",   "TX Toggle Output-Push Pull", "DAC Select 0 Input"),
				new PropertyPin5(device, this, "GPIO.6 / RXT",   "RX Toggle Output-Push Pull", "DAC Select 1 Input"),
				new PropertyPin5(device, this, "GPIO.7 / RTS",   "RTS Output - Open Drain", "DAC Select 2 Input"),
				new PropertyPin5(device, this, "GPIO.8 / CTS",   "CTS Input", "DAC Select 3 Input"),
				new PropertyPin4(device, this, "GPIO.9 / CLK",   "CLK Output - Push Pull"),
				new PropertyPin5(device, this, "GPIO.10 / TX",   "TX Output - Open Drain", "TX Output - Push Pull"),
				new PropertyPin4(device, this, "GPIO.11 / RX",   "RX Input"),
				new PropertyPin2(device, this, "Suspend"),
				new PropertyPin2(device, this, "/Suspend"),
		};
	}

}
