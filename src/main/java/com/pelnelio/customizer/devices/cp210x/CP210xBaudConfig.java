/*
 * Converts the device's packed baud-rate table to and from an array of per-entry records. One
 * constructor parses the raw byte block and the other copies values out of editable properties.
 * getConfigStruct packs the records back into a block of the same size. Each entry takes 12
 * little-endian bytes: 2 for baudGen, 2 for timer0Reload, 1 for prescaler, 3 reserved and 4 for
 * baudRate.
 */
package com.pelnelio.customizer.devices.cp210x;

import com.pelnelio.customizer.devices.PropertyBaudConfig;

import java.util.Arrays;

public final class CP210xBaudConfig {
	
	static final int expectedBaudConfigSize = CP210xManufacturing.BAUD_CONFIG_SIZE;
	static final int expectedBaudConfigNum = CP210xManufacturing.BAUD_CONFIGS_NUM;
	
	public static final class BaudConfig {
		int   baudGen;
		int   timer0Reload;
		short prescaler; 
		long  baudRate;	
		
		@Override
		public String toString() {
			// Prints the rate in decimal, baudGen and timer0Reload as four hex digits and
			// prescaler as two; the trailing newline puts each entry on its own line when the
			// array is printed.
			return String.format("[%d (%04X, %02X, %04X)]\n", baudRate, baudGen, prescaler, timer0Reload);
		}
	}
	
	final BaudConfig[] baudConfigs;
	
	/**
	 * Only a block of exactly the expected size is accepted. The loop consumes 12 bytes per entry,
	 * so that size must be at least the entry count times 12.
	 */
	CP210xBaudConfig(final byte[] baudConfigStruct) {
		if (baudConfigStruct.length != expectedBaudConfigSize) {
			throw new IllegalArgumentException("baudConfigs.length != expectedBaudConfigCount");
		}
		
		baudConfigs = new BaudConfig[expectedBaudConfigNum];
		
		int structIndex = 0;
		for (int i = 0; i < expectedBaudConfigNum; i++) {
			baudConfigs[i] = new BaudConfig();
			baudConfigs[i].baudGen = baudConfigStruct[structIndex++] & 0x000000FF;
			baudConfigs[i].baudGen |= (baudConfigStruct[structIndex++] & 0x000000FF) << 8;
			
			baudConfigs[i].timer0Reload = baudConfigStruct[structIndex++] & 0x000000FF;
			baudConfigs[i].timer0Reload |= (baudConfigStruct[structIndex++] & 0x000000FF) << 8;
			
			// The byte is sign-extended here, so 0xF0 becomes -16; the mask below turns it back
			// into 240.
			baudConfigs[i].prescaler = baudConfigStruct[structIndex++];
			
			// reservedX
			structIndex++;
			structIndex++;
			structIndex++;
						
			baudConfigs[i].baudRate =  baudConfigStruct[structIndex++] & 0x000000FF;
			baudConfigs[i].baudRate |= (baudConfigStruct[structIndex++] & 0x000000FF) << 8;
			baudConfigs[i].baudRate |= (baudConfigStruct[structIndex++] & 0x000000FF) << 16;
			baudConfigs[i].baudRate |= (baudConfigStruct[structIndex++] & 0x000000FF) << 24;
			
			// Keep only the unsigned field widths
			baudConfigs[i].baudGen &= 0x0000FFFF;
			baudConfigs[i].timer0Reload &= 0x0000FFFF;
			baudConfigs[i].prescaler &= 0x000000FF;
			// The top byte shifted by 24 is an int, so a set high bit makes it negative and it
			// sign-extends into the long. For example, 0x80 there gives 0xFFFFFFFF80000000 until
			// this mask leaves 2147483648.
			baudConfigs[i].baudRate &= 0x00000000FFFFFFFFL;
		}
	}
	
	/**
	 * Entry i takes the values of property i, so the property order must match the table order.
	 */
	CP210xBaudConfig(PropertyBaudConfig[] pBaudConfigs) {
		if (pBaudConfigs.length != expectedBaudConfigNum) {
			throw new IllegalArgumentException("pBaudConfigs.length != expectedBaudConfigNum");
		}
		
		baudConfigs = new BaudConfig[expectedBaudConfigNum];

		for (int i = 0; i < expectedBaudConfigNum; i++) {
			baudConfigs[i] = new BaudConfig();
			baudConfigs[i].baudGen 		   = pBaudConfigs[i].getBaudGen();
			baudConfigs[i].timer0Reload	   = pBaudConfigs[i].getTimer0Reload();
			baudConfigs[i].prescaler 	   = pBaudConfigs[i].getPrescaler();
			baudConfigs[i].baudRate 	   = pBaudConfigs[i].getBaudRate();
		}
	}

	@Override
	public String toString() {
		return String.format("BaudConfig [Baudrate (BaudGen, Prescaler, Timer0Reload)]\n%s", 
				Arrays.toString(baudConfigs));
	}

	public byte[] getConfigStruct() {		
		final byte[] baudConfigStruct = new byte[expectedBaudConfigSize];
		int structIndex = 0;
		for (int i = 0; i < expectedBaudConfigNum; i++) {
			baudConfigStruct[structIndex++] = (byte)(baudConfigs[i].baudGen & 0x000000FF);
			baudConfigStruct[structIndex++] = (byte)((baudConfigs[i].baudGen & 0x0000FF00) >> 8);
			
			baudConfigStruct[structIndex++] = (byte)(baudConfigs[i].timer0Reload & 0x000000FF);
			baudConfigStruct[structIndex++] = (byte)((baudConfigs[i].timer0Reload & 0x0000FF00) >> 8);
			
			baudConfigStruct[structIndex++] = (byte)(baudConfigs[i].prescaler & 0x000000FF);
			
			// reservedX
			structIndex++;
			structIndex++;
			structIndex++;
			
			baudConfigStruct[structIndex++] = (byte)(baudConfigs[i].baudRate & 0x00000000000000FF);
			baudConfigStruct[structIndex++] = (byte)((baudConfigs[i].baudRate  & 0x000000000000FF00) >> 8);
			baudConfigStruct[structIndex++] = (byte)((baudConfigs[i].baudRate  & 0x0000000000FF0000) >> 16);
			baudConfigStruct[structIndex++] = (byte)((baudConfigs[i].baudRate  & 0x00000000FF000000) >> 24);
		}
		
		return baudConfigStruct;
	}
}
