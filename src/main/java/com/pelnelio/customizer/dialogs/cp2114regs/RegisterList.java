package com.pelnelio.customizer.dialogs.cp2114regs;

import java.nio.ByteBuffer;

/**
 * Contains a list of register objects
 */
public class RegisterList
{
	
	/** The list of register objects. */
	protected ConfigRegister[] regList;
	
	/**
	 * List of bytes which contains the device-specific part
	 * of the configuration array.
	 */
	private ConfigArray dacString = new ConfigArray("DacConfig", "DAC configuration string");
	
	/**
	 * Gets the register list.
	 * @return the register objects
	 */
	public ConfigRegister[] getRegisterList() {
		return regList;
	}
	
	/**
	 * @return the object which contains the DAC config string
	 */
	public ConfigArray getDacConfigArray() {
		return dacString;
	}

	/**
	 * Loads the register objects with values from a byte array.
	 *
	 * @param registerValues the register values
	 */
	public void setAllConfigRegisterValues(byte[] registerValues) {
		// registerValues needs at least regList.length bytes. A shorter array throws
		// ArrayIndexOutOfBoundsException after the earlier registers are already set.
		for (int i = 0; i < regList.length; i++) {
			regList[i].setValue(registerValues[i]);
		}
		
		// Determine how much room will be left over for the dacString
		int len = registerValues.length - regList.length;
	
		// If there is anything left over, save it in the dacString object
		if (len > 0)
		{
			// For example, 34 bytes and 30 registers give len 4, which copies bytes 30 to 33. With
			// no extra bytes, the previous DAC string is kept.
			ByteBuffer bb = ByteBuffer.allocate(len);
			bb.put(registerValues, regList.length, len);
			dacString.setValues(bb.array());
		}
}
	
	/**
	 * Gets an array of all config register values, suitable for download to the CP2114.
	 * @return Returns an array containing the values of each config register
	 */
	public byte[] getAllConfigRegisterValues() {
		
		// Get register list and transfer them to a flat array
		int regListLength = regList.length;
		byte[] dacStringValues = dacString.getValues();
		int dacStringLength = dacStringValues.length;
		ByteBuffer bb = ByteBuffer.allocate(regListLength + dacStringLength);
		// Writes through this backing array don't move the buffer's position, so position() must
		// be set below before put.
		byte[] result = bb.array();
		for (int i = 0; i < regListLength; i++) {
			result[i] = regList[i].getValue();
		}

		// Add on the array containing the device-specific parameters
		bb.position(regListLength);
		bb.put(dacStringValues);
		
		return bb.array();
	}
}
