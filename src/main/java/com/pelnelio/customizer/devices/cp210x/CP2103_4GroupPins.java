/*
 * Builds the CP2103/4 pin group: thirteen pin properties in a fixed order, each given this group
 * as parent. The port config root reads them by index, so this order must match its indexes.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPins;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyPin;

/**
 * Represents a "group pins" type of property for a CP2103/4.
 */
class CP2103_4GroupPins extends GroupPins
{
	public CP2103_4GroupPins(Device device)
	{
		super(device);
				
		// The children array is assigned only after initProperty returns.
		initProperty();
		
		// The port config root turns these pins into a byte array by position and throws if the
		// count differs from the expected pin count; index 12 is GPIO.3.
		children = new Property[]
		                  {
		                           new PropertyPin(device, this, "RI"), 
		                           new PropertyPin(device, this, "DCD"), 
		                           new PropertyPin(device, this, "DTR"), 
		                           new PropertyPin(device, this, "DSR"), 
		                           new PropertyPin(device, this, "TXD"),
		                           new PropertyPin(device, this, "RTS"),
		                           new PropertyPin(device, this, "CTS"), 
		                           new PropertyPin(device, this, "Suspend"),
		                           new PropertyPin(device, this, "/Suspend"),
		                           new PropertyPin(device, this, "GPIO.0 (TX Toggle)"),
		                           new PropertyPin(device, this, "GPIO.1 (RX Toggle)"),
		                           new PropertyPin(device, this, "GPIO.2 (RS-485 Pin)"),
		                           new PropertyPin(device, this, "GPIO.3")
		                  };
	}
}
