/*
 * Offers a two-choice transfer priority property, "00" or "01", and reads and writes it through
 * the device's own getter and setter, passing the device to them.
 */
package com.pelnelio.customizer.devices;

public class PropertyTransferPriority extends Property
{
	public PropertyTransferPriority(Device device) 
	{
		super(device, null, "Transfer Priority", new Item[] 
		                         {
			                          new Item("00", "00 - High Priority Read"),
			                          new Item("01", "01 - High Priority Write")
		                         });
		initProperty();
	}
	
	@Override
	protected String readValueFromDevice() throws Exception
	{
		return getDevice().getTransferPriority(getDevice());
	}
	
	@Override
	protected void writeToDevice() throws Exception
	{
		// The stored code, such as "01", is sent rather than its label.
		getDevice().setTransferPriority(getDevice(), getValue());
	}
}
