/*
 * Holds one CP2130 pin configuration and converts it to and from the byte buffer exchanged with
 * the device. The buffer holds 11 pin bytes, then a big-endian suspend value, then a 16-bit word
 * whose top bit is the use-suspend flag and whose low 15 bits are the suspend mode. After that
 * come big-endian wake mask and wake match words and one clock-divider byte, 20 bytes in all.
 */
package com.pelnelio.customizer.devices.cp213x;

import java.util.Arrays;

public final class CP2130PinConfig {
	public final static int pinConfigBufferSize = SLAB_USB_SPI.SIZE_PIN_CONFIG;	// 11 bytes, 9 bytes
	public final static int expectedPinCount = 11;

	final int[] pinConfigs; // 11 bytes (Pin 0-10)

	final int useSuspendValues; // bit 15
	final int suspendValue; // 2 bytes (Pin 0-15)
	final int suspendMode;	// bit 14-0 (Pin 0-14)
	final int wakeMask; 	// 2 bytes (Pin 0-15)
	final int wakeMatch; 	// 2 bytes (Pin 0-15)
	final short clkDiv; 	// 1 byte

	// Constructing the object from individual values.
	CP2130PinConfig(int[] pinConfigs, int useSuspendValues, int suspendValue, int suspendMode, int wakeMask, int wakeMatch, short clkDiv) {
		if (pinConfigs.length != expectedPinCount) {
			throw new IllegalArgumentException("pinConfig.length != expectedPinCount");
		}
		// Copies the caller's array so later changes to it cannot alter this object.
		this.pinConfigs = new int[expectedPinCount];
		System.arraycopy(pinConfigs, 0, this.pinConfigs, 0, this.pinConfigs.length);
		this.useSuspendValues = useSuspendValues;
		this.suspendValue = suspendValue;
		this.suspendMode = suspendMode;
		this.wakeMask = wakeMask;
		this.wakeMatch = wakeMatch;
		this.clkDiv = clkDiv;
	}

	// Constructing the object from the PinConfig struct sent/received.
	CP2130PinConfig(byte[] pinConfigBuffer) {
		if (pinConfigBuffer.length != pinConfigBufferSize) {
			throw new IllegalArgumentException("pinConfig.length != pinConfigBufferSize");
		}
		pinConfigs = new int[expectedPinCount];
		int i = 0;
		for (i = 0; i < expectedPinCount; i++) {
			pinConfigs[i] = pinConfigBuffer[i];
		}
		// Joins two bytes big-endian: 0x12, 0x34 gives 0x1234. The 0xFF masks undo Java's sign
		// extension of bytes.
		suspendValue = ((pinConfigBuffer[i++] << 8) & 0xFF00) | (pinConfigBuffer[i++] & 0xFF);
		// i is not advanced here, so the same byte supplies the flag (bit 7) and, on the next
		// line, mode bits 14-8 through mask 0x7F00. For example, 0x85, 0x01 gives flag 1 and mode
		// 0x0501.
		useSuspendValues = (pinConfigBuffer[i] & 0x80) >> 7;
		suspendMode = ((pinConfigBuffer[i++] << 8) & 0x7F00) | (pinConfigBuffer[i++] & 0xFF);
		wakeMask = ((pinConfigBuffer[i++] << 8) & 0xFF00) | (pinConfigBuffer[i++] & 0xFF);
		wakeMatch = ((pinConfigBuffer[i++] << 8) & 0xFF00) | (pinConfigBuffer[i++] & 0xFF);
		clkDiv = (short) (pinConfigBuffer[i++] & 0xFF);
	}

	@Override
	public String toString() {
			return String.format("PinConfig [pinConfig=%s, useSuspendValues=%04X, suspendValue=%04X, suspendMode=%04X, wakeMask=%04X," +
					" wakeMatch=%04X, clkDiv=%02X]",
					Arrays.toString(pinConfigs), useSuspendValues, suspendValue, suspendMode, wakeMask, wakeMatch, clkDiv);
	}

	public byte[] getConfigBuffer() {
		byte[] pinConfigBuffer = new byte[pinConfigBufferSize];
		int i = 0;
		for (i = 0; i < expectedPinCount; i++) {
			pinConfigBuffer[i] = (byte) (pinConfigs[i]);
		}
		pinConfigBuffer[i++] = (byte) ((suspendValue >> 8) & 0xFF);
		pinConfigBuffer[i++] = (byte) (suspendValue & 0xFF);
		// The flag is stored with = before the mode's high bits are ORed into the same byte, and i
		// advances only after both. Swapping these would erase the flag. For example, flag 1 with
		// mode 0x0501 gives 0x85, 0x01.
		pinConfigBuffer[i] = (byte) ((useSuspendValues << 7) & 0x80);
		pinConfigBuffer[i++] |= (byte)((suspendMode >> 8)  & 0x7F);
		pinConfigBuffer[i++] = (byte) (suspendMode & 0xFF);
		pinConfigBuffer[i++] = (byte) ((wakeMask >> 8) & 0xFF);
		pinConfigBuffer[i++] = (byte) (wakeMask & 0xFF);
		pinConfigBuffer[i++] = (byte) ((wakeMatch >> 8) & 0xFF);
		pinConfigBuffer[i++] = (byte) (wakeMatch & 0xFF);
		pinConfigBuffer[i++] = (byte) clkDiv;
		return pinConfigBuffer;
	}
}
