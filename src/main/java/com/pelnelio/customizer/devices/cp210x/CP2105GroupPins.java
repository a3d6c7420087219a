/*
 * Holds the fourteen pin properties of the CP2105 port configuration, seven for the SCI interface
 * followed by seven for the ECI interface. The position of each property in children is the index
 * into the pin configuration byte array, which CP2105GroupPortConfigRoot reads, writes and resets
 * by index, so reordering or inserting entries changes which pin each setting reaches.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.GroupPins;
import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertyPin;

class CP2105GroupPins extends GroupPins
{
	public CP2105GroupPins(Device device)
	{
		super(device);
		initProperty();

		// create pin properties (array index is important)
    	children = new Property[] {
    			new PropertyPin(device, this, "RI_SCI / /Suspend_SCI")
    			, new PropertyPin(device, this, "DCD_SCI / GPIO_0_SCI (TX Toggle)")
    			, new PropertyPin(device, this, "DTR_SCI / GPIO_1_SCI (RX Toggle)")
    			, new PropertyPin(device, this, "DSR_SCI / GPIO_2_SCI")
    			, new PropertyPin(device, this, "TXD_SCI")
    			, new PropertyPin(device, this, "RTS_SCI")
    			, new PropertyPin(device, this, "CTS_SCI")
    			, new PropertyPin(device, this, "RI_ECI / /Suspend_ECI")
    			, new PropertyPin(device, this, "DCD_ECI")
    			, new PropertyPin(device, this, "DTR_ECI / GPIO_0_ECI (TX Toggle)")
    			, new PropertyPin(device, this, "DSR_ECI / GPIO_1_ECI (RS-485 Pin / RX Toggle)")
    			, new PropertyPin(device, this, "TXD_ECI")
    			, new PropertyPin(device, this, "RTS_ECI")
    			, new PropertyPin(device, this, "CTS_ECI")
    		};
	}
}
