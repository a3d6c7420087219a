/*
 * Converts between a 9-byte port configuration block and separate fields for pin modes, reset and
 * suspend masks and extra flags. The public constructor parses the block and getConfigStruct
 * writes it back. Bytes 0-1 hold the little-endian pin mode word, bytes 2-3 the reset mask, bytes
 * 4-5 the suspend mask, byte 6 ECI flags, byte 7 SCI flags and byte 8 the weak pull-up bit.
 * latchControl gathers four latch flags at bits 0x0002, 0x0004, 0x0400 and 0x0800, the same bits
 * the latch dialog can set.
 */
package com.pelnelio.customizer.devices.cp210x;

import java.util.Arrays;

/**
 * A data class that represents the configuration state of all the pins on the device.
 * 
 * The main representation of these pin configurations consist of 9 bytes.
 */
public final class CP2105PinConfig {
	public static final int expectedPinCount = 14;
	
	/**
	 * One entry per mode bit; getConfigStruct sets the bit for any nonzero entry.
	 */
	final byte[] pinConfigs;
	final int useSCISuspendValues;
	final int useECISuspendValues;
	final int suspendValue;
	final int resetValue;
	int latchControl;
	final int enableWeakPullUp;
	final int rs485Invert;
	/**
	 * When latchControl bit 0x0800 is set, chooses whether byte 6 gets 0x04 (nonzero) or 0x02
	 * (zero).
	 */
	int eciAutoMode;
	final int invertSCISuspend;
	final int invertECISuspend;
	
	CP2105PinConfig(byte[] pinConfigs,
			int suspendValue,
			int resetValue,
			int latchControl,
			int useSCISuspendValues, int useECISuspendValues,
			int enableWeakPullUp,
			int rs485Invert,
			int eciAutoMode,
			int invertSCISuspend, int invertECISuspend) {
		// The array is copied, so later changes to the caller's array do not reach this object.
		if (pinConfigs.length != expectedPinCount) {
			throw new IllegalArgumentException("pinConfig.length != expectedPinCount");
		}
		
		this.pinConfigs = new byte[expectedPinCount];
		System.arraycopy(pinConfigs, 0, this.pinConfigs, 0, this.pinConfigs.length);
		this.suspendValue = suspendValue;
		this.resetValue = resetValue;
		this.latchControl = latchControl;
		this.useSCISuspendValues = useSCISuspendValues;
		this.useECISuspendValues = useECISuspendValues;
		this.enableWeakPullUp = enableWeakPullUp;
		this.eciAutoMode = eciAutoMode;
		this.rs485Invert = rs485Invert;
		this.invertSCISuspend = invertSCISuspend;
		this.invertECISuspend = invertECISuspend;
	}
	
	/** Creates a PinConfig object from a port configuration struct byte array. */	
	public CP2105PinConfig(byte[] portConfigStruct) {
		// Longer arrays are accepted; only indexes 0 through 8 are read.
		if (portConfigStruct.length < CP210xManufacturing.DUAL_PORT_CONFIG_SIZE) {
			throw new IllegalArgumentException("portConfig.length != PORT_CONFIG_SIZE");
		}

		// The mode word masks byte 0 with 0xFF to stop sign extension; the reset and suspend masks
		// are read the same little-endian way, e.g. byte 2 = 0x34 and byte 3 = 0x12 give 0x1234.
		pinConfigs = new byte[CP2105PinConfig.expectedPinCount];

		//load pin modes into this PinConfig model object
		int mode = (((portConfigStruct[1] << 8) | (portConfigStruct[0] & 0xFF)) & 0xFFFF); // pin config word
		
		// Mode bits 0x0020 and 0x2000 have no entry, so later entries shift; e.g. word 0x8041 sets
		// entries 0, 5 and 13.
		pinConfigs[0]  = (byte) ((mode & 0x0001) != 0 ? 1 : 0);
		pinConfigs[1]  = (byte) ((mode & 0x0002) != 0 ? 1 : 0);
		pinConfigs[2]  = (byte) ((mode & 0x0004) != 0 ? 1 : 0);
		pinConfigs[3]  = (byte) ((mode & 0x0008) != 0 ? 1 : 0);
		pinConfigs[4]  = (byte) ((mode & 0x0010) != 0 ? 1 : 0);
		pinConfigs[5]  = (byte) ((mode & 0x0040) != 0 ? 1 : 0);
		pinConfigs[6]  = (byte) ((mode & 0x0080) != 0 ? 1 : 0);
		pinConfigs[7]  = (byte) ((mode & 0x0100) != 0 ? 1 : 0);
		
		pinConfigs[8]  = (byte) ((mode & 0x0200) != 0 ? 1 : 0);
		pinConfigs[9]  = (byte) ((mode & 0x0400) != 0 ? 1 : 0);
		pinConfigs[10] = (byte) ((mode & 0x0800) != 0 ? 1 : 0);
		pinConfigs[11] = (byte) ((mode & 0x1000) != 0 ? 1 : 0);
		pinConfigs[12] = (byte) ((mode & 0x4000) != 0 ? 1 : 0);
		pinConfigs[13] = (byte) ((mode & 0x8000) != 0 ? 1 : 0);
		
		// set reset mask
		resetValue = (((portConfigStruct[2] & 0xFF) | (portConfigStruct[3] & 0xFF) << 8) & 0xffff);
		// set suspend mask
		suspendValue = (((portConfigStruct[4] & 0xFF) | (portConfigStruct[5] & 0xFF) << 8) & 0xffff);
		
		// parse extra config values
		//    rsMode
		if ((portConfigStruct[6] & 0x08) != 0) {
			// Each flag field gets 1 or 0 on both branches, so every final field is assigned
			// exactly once.
			rs485Invert = 1;
		} else {
			rs485Invert = 0;
		}
		//    eciSuspendInvert
		if ((portConfigStruct[6] & 0x10) != 0) {
			invertECISuspend = 1;
		} else {
			invertECISuspend = 0;
		}
		//    eciUseTXSuspendValues
		if ((portConfigStruct[6] & 0x40) != 0) {
			useECISuspendValues = 1;
		} else {
			useECISuspendValues = 0;
		}
		//    eciLatchControl
		if ((portConfigStruct[6] & 0x01) != 0) {
			// latchControl starts at 0 and is only ORed. Bits 0x02 and 0x04 both map to 0x0800; if
			// both are set the later check wins and eciAutoMode is 1, and if neither is set
			// eciAutoMode keeps its default 0.
			latchControl |= 0x0400;
		} 
		if ((portConfigStruct[6] & 0x02) != 0) {
			latchControl |= 0x0800;
			eciAutoMode = 0;
		}
		if ((portConfigStruct[6] & 0x04) != 0) {
			latchControl |= 0x0800;
			eciAutoMode = 1;
		}
		//    sciSuspendInvert
		if ((portConfigStruct[7] & 0x10) != 0) {
			invertSCISuspend = 1;
		} else {
			invertSCISuspend = 0;
		}
		//    sciUseTXSuspendValues
		if ((portConfigStruct[7] & 0x40) != 0) {
			useSCISuspendValues = 1;
		} else {
			useSCISuspendValues = 0;
		}
		//    sciLatchControl
		if ((portConfigStruct[7] & 0x01) != 0) {
			// Byte 7 bits 0x01 and 0x02 map to latch bits 0x0002 and 0x0004.
			latchControl |= 0x0002;
		} 
		if ((portConfigStruct[7] & 0x02) != 0) {
			latchControl |= 0x0004;
		}

		
		//    enhanced config: weak pull-up
		if ((portConfigStruct[8] & 0x10) != 0) {
			// Only bit 0x10 of byte 8 is kept, so getConfigStruct writes back just that bit.
			enableWeakPullUp = 1;
		} else {
			enableWeakPullUp = 0;
		}
	}
	
	@Override
	public String toString() {
		return String.format("PinConfig [pinConfig=%s, resetValue=%X, suspendValue=%X, useECISuspendValues=%X, useSCISuspendValues=%X, invertECISuspend=%X, invertSCISuspend=%X enableWeakPullUp=%X, rs485Invert=%X]",
				Arrays.toString(pinConfigs), resetValue, suspendValue, useECISuspendValues, useSCISuspendValues,
				invertECISuspend, invertSCISuspend, enableWeakPullUp, rs485Invert);
	}


	/**
	 * Returns this configuration as a byte array.
	 */
	public byte[] getConfigStruct() {
		// The output is always 9 bytes, whatever length was parsed.
		final int PORT_CONFIG_SIZE = 9;
		byte[] portConfigStruct = new byte[PORT_CONFIG_SIZE];
		int mode = 0;
		// Inverse of the parsing: entry order skips 0x0020 and 0x2000, so those mode bits are
		// always 0 in the output.
		mode |= pinConfigs[0]  != 0 ? 0x0001 : 0x0000;
		mode |= pinConfigs[1]  != 0 ? 0x0002 : 0x0000;
		mode |= pinConfigs[2]  != 0 ? 0x0004 : 0x0000;
		mode |= pinConfigs[3]  != 0 ? 0x0008 : 0x0000;
		mode |= pinConfigs[4]  != 0 ? 0x0010 : 0x0000;
		mode |= pinConfigs[5]  != 0 ? 0x0040 : 0x0000;
		mode |= pinConfigs[6]  != 0 ? 0x0080 : 0x0000;
		mode |= pinConfigs[7]  != 0 ? 0x0100 : 0x0000;
		mode |= pinConfigs[8]  != 0 ? 0x0200 : 0x0000;
		mode |= pinConfigs[9]  != 0 ? 0x0400 : 0x0000;
		mode |= pinConfigs[10] != 0 ? 0x0800 : 0x0000;
		mode |= pinConfigs[11] != 0 ? 0x1000 : 0x0000;
		mode |= pinConfigs[12] != 0 ? 0x4000 : 0x0000;
		mode |= pinConfigs[13] != 0 ? 0x8000 : 0x0000;
		// Little-endian: low byte first, e.g. mode 0x8041 gives bytes 0x41, 0x80.
		portConfigStruct[0] = (byte) (mode & 0xFF);
		portConfigStruct[1] = (byte) ((mode >> 8) & 0xFF);
		
		// set reset mask
		portConfigStruct[2] = (byte) (resetValue & 0xFF);
		portConfigStruct[3] = (byte) ((resetValue >> 8) & 0xFF);
		// set suspend mask
		portConfigStruct[4] = (byte) (suspendValue & 0xFF);
		portConfigStruct[5] = (byte) ((suspendValue >> 8) & 0xFF);
		
		// Set Enhanced Config bytes
		if (rs485Invert > 0) portConfigStruct[6] |= 0x08;
		// rs485Invert and useECISuspendValues count only when positive, the other flags whenever
		// nonzero.
		if (invertECISuspend != 0) portConfigStruct[6] |= 0x10;
		if (useECISuspendValues > 0) portConfigStruct[6] |= 0x40;
		if ((latchControl & 0x0400) != 0) portConfigStruct[6] |= 0x01;
		// E.g. byte 6 = 0x05 parses to latch bits 0x0C00 with eciAutoMode 1 and is written back as
		// 0x05.
		if ((latchControl & 0x0800) != 0) {
			if (eciAutoMode != 0) {
				portConfigStruct[6] |= 0x04;
			} else {
				portConfigStruct[6] |= 0x02;
			}
		}
		if (invertSCISuspend != 0) portConfigStruct[7] |= 0x10;
		if (useSCISuspendValues != 0) portConfigStruct[7] |= 0x40;
		if ((latchControl & 0x0002) != 0) portConfigStruct[7] |= 0x01;
		if ((latchControl & 0x0004) != 0) portConfigStruct[7] |= 0x02;
		if (enableWeakPullUp != 0) portConfigStruct[8] |= 0x10;
		
		return portConfigStruct;
	}
}
