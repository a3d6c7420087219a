/*
 * Holds a port configuration of thirteen per-pin flags plus reset, suspend, latch and option
 * values, and converts between that form and a little-endian byte structure of
 * CP210xManufacturing.PORT_CONFIG_SIZE bytes. The public constructor unpacks bytes 0 to 6 of a
 * structure into the fields. getConfigStruct packs the fields back using the same bit mapping.
 * latchControl is the only field that can change after construction.
 */
package com.pelnelio.customizer.devices.cp210x;

import java.util.Arrays;

public final class CP2103_4PinConfig {
	/**
	 * Length that pinConfigs must have; the package constructor rejects any other length.
	 */
	public static final int expectedPinCount = 13;
	
	/**
	 * Each entry counts as set when it is nonzero.
	 */
	final byte[] pinConfigs;
	final int	useUartSuspendValues;
	final	int	useGPIOSuspendValues;
	final int	suspendValue;
	final int	resetValue;
	      /**
	       * Latch bits are kept at 0x0100, 0x0200 and 0x0400, the same positions the latch
	       * dialog's setValue keeps.
	       */
	      int	latchControl;
	final int	enableWeakPullUp;
	final int	rs485Invert;

	/**
	 * Copies the caller's array into a fresh one, so later changes to the caller's array don't
	 * reach this object.
	 */
	CP2103_4PinConfig(byte[]pinConfigs, int useUartSuspendValues, int useGPIOSuspendValues, int suspendValue, int resetValue, int latchControl, int enableWeakPullUp, int rs485Invert) {
		if (pinConfigs.length != expectedPinCount)
			throw new IllegalArgumentException("pinConfig.length != expectedPinCount");
		this.pinConfigs			= new byte[expectedPinCount];
		System.arraycopy(pinConfigs, 0, this.pinConfigs, 0, this.pinConfigs.length);
		this.useUartSuspendValues= useUartSuspendValues;
		this.useGPIOSuspendValues= useGPIOSuspendValues;
		this.suspendValue		= suspendValue;
		this.resetValue			= resetValue;
		this.latchControl		= latchControl;
		this.enableWeakPullUp	= enableWeakPullUp;
		this.rs485Invert		= rs485Invert;
	}
	
	/**
	 * Accepts arrays of at least PORT_CONFIG_SIZE bytes but reads only indexes 0 to 6.
	 */
	public CP2103_4PinConfig(byte[] portConfigStruct) {
		if (portConfigStruct.length < CP210xManufacturing.PORT_CONFIG_SIZE)
			throw new IllegalArgumentException("portConfig.length != PORT_CONFIG_SIZE");
		this.pinConfigs		= new byte[expectedPinCount];
		// The final mask removes the sign extension that byte 1 picks up from the shift; bytes
		// 0x05, 0x81 give mode 0x8105.
		int mode	= (((portConfigStruct[0] & 0xFF) | portConfigStruct[1] << 8) & 0xFFFF);
		// Pin order is not bit order. Bits 0 to 4 go to pins 0 to 4, bits 6 and 7 to pins 5 and 6,
		// bits 14 and 15 to pins 7 and 8, and bits 8 to 11 to pins 9 to 12; bits 5, 12 and 13 are
		// not read. Mode 0x8105 sets pins 0, 2, 8 and 9.
		this.pinConfigs[0]	= (byte)((0x0001 & mode) != 0? 1:0);
		this.pinConfigs[1]	= (byte)((0x0002 & mode) != 0? 1:0);
		this.pinConfigs[2]	= (byte)((0x0004 & mode) != 0? 1:0);
		this.pinConfigs[3]	= (byte)((0x0008 & mode) != 0? 1:0);
		this.pinConfigs[4]	= (byte)((0x0010 & mode) != 0? 1:0);
		this.pinConfigs[5]	= (byte)((0x0040 & mode) != 0? 1:0);
		this.pinConfigs[6]	= (byte)((0x0080 & mode) != 0? 1:0);
		this.pinConfigs[7]	= (byte)((0x4000 & mode) != 0? 1:0);
		this.pinConfigs[8]	= (byte)((0x8000 & mode) != 0? 1:0);
		this.pinConfigs[9]	= (byte)((0x0100 & mode) != 0? 1:0);
		this.pinConfigs[10]	= (byte)((0x0200 & mode) != 0? 1:0);
		this.pinConfigs[11]	= (byte)((0x0400 & mode) != 0? 1:0);
		this.pinConfigs[12]	= (byte)((0x0800 & mode) != 0? 1:0);
		// Both bytes are masked before they are combined, so the result already fits in 0 to
		// 0xFFFF.
		this.resetValue		= (portConfigStruct[2] & 0xFF) | (portConfigStruct[3] & 0xFF) << 8;
		this.suspendValue	= ((portConfigStruct[4] & 0xFF) | (portConfigStruct[5] & 0xFF) << 8) & 0xFFFF;
		// Byte 6 packs four option flags, each stored as 0 or 1, and holds the latch bits read
		// below in its low three bits.
		if ((portConfigStruct[6] & 0x40) != 0)
			this.useUartSuspendValues = 1;
		else
			this.useUartSuspendValues = 0;
		if ((portConfigStruct[6] & 0x80) != 0)
			this.useGPIOSuspendValues = 1;
		else
			this.useGPIOSuspendValues = 0;
		if ((portConfigStruct[6] & 0x10) != 0)
			this.enableWeakPullUp = 1;
		else
			this.enableWeakPullUp = 0;
		if ((portConfigStruct[6] & 0x08) != 0)
			this.rs485Invert= 1;
		else
			this.rs485Invert= 0;
		// Latch control bits, not last byte of suspend value:
		if ((portConfigStruct[6] & 0x01) != 0)
			latchControl |= 0x0100;
		if ((portConfigStruct[6] & 0x02) != 0)
			latchControl |= 0x0200;
		if ((portConfigStruct[6] & 0x04) != 0)
			latchControl |= 0x0400;
	}
	
	@Override
	public String toString() {
		return String.format("PinConfig [pinConfig=%s, resetValue=%X, suspendValue=%X"
				+ ", useUartSuspendValues=%X" + ", useGPIOSuspendValues=%X"
				+ ", enableWeakPullUp=%X" + ", rs485Invert=%X]",
				Arrays.toString(pinConfigs), this.resetValue, this.suspendValue,
				this.useUartSuspendValues, this.useGPIOSuspendValues,
				this.enableWeakPullUp, this.rs485Invert);
	}

	/**
	 * Inverse of the parsing constructor with the same pin mapping. Any nonzero flag counts as
	 * set, unmapped mode bits come out 0, and bytes after index 6 stay 0.
	 */
	public byte[] getConfigStruct() {
		byte[] portConfigStruct = new byte[CP210xManufacturing.PORT_CONFIG_SIZE];
		int mode	= 0;
		mode	|= this.pinConfigs[0] != 0? 1 :0;
		mode	|= this.pinConfigs[1] != 0? 2 :0;
		mode	|= this.pinConfigs[2] != 0? 4 :0;
		mode	|= this.pinConfigs[3] != 0? 8 :0;
		mode	|= this.pinConfigs[4] != 0? 0x10 :0;
		mode	|= this.pinConfigs[5] != 0? 0x40 :0;
		mode	|= this.pinConfigs[6] != 0? 0x80 :0;
		mode	|= this.pinConfigs[7] != 0? 0x4000 :0;
		mode	|= this.pinConfigs[8] != 0? 0x8000 :0;
		mode	|= this.pinConfigs[9] != 0? 0x100 :0;
		mode	|= this.pinConfigs[10] != 0? 0x200 :0;
		mode	|= this.pinConfigs[11] != 0? 0x400 :0;
		mode	|= this.pinConfigs[12] != 0? 0x800 :0;
		portConfigStruct[0]	= (byte)(mode & 0xFF);
		portConfigStruct[1]	= (byte)((mode & 0xFF00) >> 8);
		// resetValue 0x1234 is written as 0x34 and then 0x12; bits above 15 are dropped by the
		// masks.
		portConfigStruct[2]	= (byte)((this.resetValue) & 0xFF);
		portConfigStruct[3]	= (byte)(((this.resetValue) & 0xFF00) >> 8);
		portConfigStruct[4]	= (byte)((this.suspendValue) & 0xFF);
		portConfigStruct[5]	= (byte)(((this.suspendValue) & 0xFF00) >> 8);
		if (this.useUartSuspendValues != 0)
			portConfigStruct[6]	|= 0x40;
		if (this.useGPIOSuspendValues != 0)
			portConfigStruct[6]	|= 0x80;
		if (this.enableWeakPullUp != 0)
			portConfigStruct[6]	|= 0x10;
		if (this.rs485Invert != 0)
			portConfigStruct[6]	|= 0x08;
		if ((this.latchControl & 0x0100) != 0)
			portConfigStruct[6]	|= 0x01;
		if ((this.latchControl & 0x0200) != 0)
			portConfigStruct[6]	|= 0x02;
		if ((this.latchControl & 0x0400) != 0)
			portConfigStruct[6]	|= 0x04;
		return portConfigStruct;
	}

}
