/*
 * Holds a device's pin and port configuration as plain int fields and converts it to and from a
 * packed byte layout. The byte-array constructor reads that layout and getConfigStruct writes it.
 * The layout begins with six 10-byte blocks, one per five-element mask array. Four delay bytes,
 * four per-interface mode bytes, one shared flag byte and four extClk bytes follow. Both
 * directions walk the same offsets in the same order, so any layout change must be made in both,
 * while the package-private constructor takes ready-made field arrays instead.
 */
package com.pelnelio.customizer.devices.cp210x;

public final class CP2108PinConfig
{

    /**
     * Five-element mask arrays: toString prints indices 0 to 3 as the four interfaces and index 4
     * as the GPIO entry, each element being one mask word decoded from a 10-byte block.
     */
    int[] resetMode = new int[5];
    int[] resetLowPower = new int[5];
    int[] resetValue = new int[5];
    int[] suspendMode = new int[5];
    int[] suspendLowPower = new int[5];
    int[] suspendValue = new int[5];
    /**
     * Four-element arrays hold one entry per interface; ipDelay and extClk are unsigned bytes 0 to
     * 255, and the flag arrays hold 0 or 1 when decoded from bytes.
     */
    int[] ipDelay = new int[4];
    int[] txLEDAutoMode = new int[4];
    int[] rxLEDAutoMode = new int[4];
    int[] rs485AutoMode = new int[4];
    int[] rs485Invert = new int[4];
    int[] useClock = new int[4];
    int[] useSuspendValues = new int[4];
    /**
     * Shared flags for all interfaces, decoded from a single byte as 0 or 1.
     */
    int enableWeakPullUpReset;
    int enableWeakPullUpSuspend;
    int enableDynamicSuspend;
    int[] extClk = new int[4];

    /**
     * Stores the given arrays by reference, so later changes by the caller show up in this object.
     * Mask arrays need at least five elements and the others at least four, because toString and
     * getConfigStruct index them that way. The three GPIO auto-mode arrays land in txLEDAutoMode,
     * rxLEDAutoMode and rs485AutoMode in that order.
     */
    CP2108PinConfig(int[] resetMode, final int[] resetLowPower, final int[] resetValue, final int[] suspendMode,
            final int[] suspendLowPower, final int[] suspendValue, final int[] ipDelay, final int[] enableGPIO0AutoMode,
            final int[] enableGPIO1AutoMode, final int[] enableGPIO2AutoMode, final int[] rs485Invert,
            final int[] useClock, final int[] useSuspendValues, final int enableWeakPullUpReset,
            final int enableWeakPullUpSuspend, final int enableDynamicSuspend, final int[] extClk)
    {
        this.resetMode = resetMode;
        this.resetLowPower = resetLowPower;
        this.resetValue = resetValue;
        this.suspendMode = suspendMode;
        this.suspendLowPower = suspendLowPower;
        this.suspendValue = suspendValue;
        this.ipDelay = ipDelay;
        txLEDAutoMode = enableGPIO0AutoMode;
        rxLEDAutoMode = enableGPIO1AutoMode;
        rs485AutoMode = enableGPIO2AutoMode;
        this.rs485Invert = rs485Invert;
        this.useClock = useClock;
        this.useSuspendValues = useSuspendValues;

        this.enableWeakPullUpReset = enableWeakPullUpReset;
        this.enableWeakPullUpSuspend = enableWeakPullUpSuspend;
        this.enableDynamicSuspend = enableDynamicSuspend;
        this.extClk = extClk;
    }

    /**
     * Decodes a packed configuration; longer input is accepted, and only bytes 0 to 72 are read.
     * The field initializers have already allocated every array that the arraycopy calls and
     * indexed writes below fill in.
     */
    public CP2108PinConfig(final byte[] portConfigStruct)
    {
        if (portConfigStruct.length < CP210xManufacturing.QUAD_PORT_CONFIG_SIZE)
        {
            throw new IllegalArgumentException("portConfig.length != PORT_CONFIG_SIZE");
        }

        int i = 0;
        int offSet = 0;

        // Six masks, each stored in its own 10-byte block
        int[][] tempMaskArray = new int[6][5];
        // Each pass decodes one block, building five mask elements from bytes at fixed positions
        // within it.
        for (i = 0; i < 6; i++)
        {
            // Bytes 0 and 1 of the block are copied whole: masking each bit separately adds up to
            // byte & 0xFF, so the sign extension of a negative byte never leaks into the int.
            tempMaskArray[i][0] = (portConfigStruct[offSet + 0] & 0x01);
            tempMaskArray[i][0] |= (portConfigStruct[offSet + 0] & 0x02);
            tempMaskArray[i][0] |= (portConfigStruct[offSet + 0] & 0x04);
            tempMaskArray[i][0] |= (portConfigStruct[offSet + 0] & 0x08);
            tempMaskArray[i][0] |= (portConfigStruct[offSet + 0] & 0x10);
            tempMaskArray[i][0] |= (portConfigStruct[offSet + 0] & 0x20);
            tempMaskArray[i][0] |= (portConfigStruct[offSet + 0] & 0x40);
            tempMaskArray[i][0] |= (portConfigStruct[offSet + 0] & 0x80);

            tempMaskArray[i][1] = (portConfigStruct[offSet + 1] & 0x01);
            tempMaskArray[i][1] |= (portConfigStruct[offSet + 1] & 0x02);
            tempMaskArray[i][1] |= (portConfigStruct[offSet + 1] & 0x04);
            tempMaskArray[i][1] |= (portConfigStruct[offSet + 1] & 0x08);
            tempMaskArray[i][1] |= (portConfigStruct[offSet + 1] & 0x10);
            tempMaskArray[i][1] |= (portConfigStruct[offSet + 1] & 0x20);
            tempMaskArray[i][1] |= (portConfigStruct[offSet + 1] & 0x40);
            tempMaskArray[i][1] |= (portConfigStruct[offSet + 1] & 0x80);

            // Element 2 is assembled from two bytes: bits 0-3 from bits 0-3 of byte 6, bits 4-5
            // from bits 2-3 of byte 4, and bits 6-7 from bits 4-5 of byte 6. Example: byte 6 =
            // 0x15 and byte 4 = 0x04 give 0x05 | 0x10 | 0x40 = 0x55.
            tempMaskArray[i][2] = (portConfigStruct[offSet + 6] & 0x01);
            tempMaskArray[i][2] |= (portConfigStruct[offSet + 6] & 0x02);
            tempMaskArray[i][2] |= (portConfigStruct[offSet + 6] & 0x04);
            tempMaskArray[i][2] |= (portConfigStruct[offSet + 6] & 0x08);
            tempMaskArray[i][2] |= (portConfigStruct[offSet + 4] & 0x04) << 2;
            tempMaskArray[i][2] |= (portConfigStruct[offSet + 4] & 0x08) << 2;
            tempMaskArray[i][2] |= (portConfigStruct[offSet + 6] & 0x10) << 2;
            tempMaskArray[i][2] |= (portConfigStruct[offSet + 6] & 0x20) << 2;

            // Element 3 takes the two low pairs of byte 8 swapped, so its bits 2-3 become mask
            // bits 0-1 and its bits 0-1 become mask bits 2-3. Bits 6-7 of byte 6 give mask bits
            // 4-5 and bits 0-1 of byte 7 give mask bits 6-7, so byte 8 = 0x01 alone yields 0x04.
            tempMaskArray[i][3] = (portConfigStruct[offSet + 8] & 0x04) >> 2;
            tempMaskArray[i][3] |= (portConfigStruct[offSet + 8] & 0x08) >> 2;
            tempMaskArray[i][3] |= (portConfigStruct[offSet + 8] & 0x01) << 2;
            tempMaskArray[i][3] |= (portConfigStruct[offSet + 8] & 0x02) << 2;
            tempMaskArray[i][3] |= (portConfigStruct[offSet + 6] & 0x40) >> 2;
            tempMaskArray[i][3] |= (portConfigStruct[offSet + 6] & 0x80) >> 2;
            tempMaskArray[i][3] |= (portConfigStruct[offSet + 7] & 0x01) << 6;
            tempMaskArray[i][3] |= (portConfigStruct[offSet + 7] & 0x02) << 6;

            // Element 4 is a 16-bit little-endian value with byte 2 as the low half and byte 3 as
            // the high half, so 0x34, 0x12 gives 0x1234. Bytes 5 and 9 of the block are never
            // read.
            tempMaskArray[i][4] = (portConfigStruct[offSet + 2] & 0x01);
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 2] & 0x02);
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 2] & 0x04);
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 2] & 0x08);
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 2] & 0x10);
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 2] & 0x20);
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 2] & 0x40);
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 2] & 0x80);
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 3] & 0x01) << 8;
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 3] & 0x02) << 8;
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 3] & 0x04) << 8;
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 3] & 0x08) << 8;
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 3] & 0x10) << 8;
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 3] & 0x20) << 8;
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 3] & 0x40) << 8;
            tempMaskArray[i][4] |= (portConfigStruct[offSet + 3] & 0x80) << 8;
            // Advancing by 10 after each mask puts the six blocks at offsets 0, 10, ..., 50,
            // leaving offSet at 60 for the fields that follow.
            offSet += 10;
        }

        // Row i of the temporary array is the mask from block i, so block order fixes which field
        // each block fills.
        System.arraycopy(tempMaskArray[0], 0, resetMode, 0, 5);
        System.arraycopy(tempMaskArray[1], 0, resetLowPower, 0, 5);
        System.arraycopy(tempMaskArray[2], 0, resetValue, 0, 5);
        System.arraycopy(tempMaskArray[3], 0, suspendMode, 0, 5);
        System.arraycopy(tempMaskArray[4], 0, suspendLowPower, 0, 5);
        System.arraycopy(tempMaskArray[5], 0, suspendValue, 0, 5);

        // Offsets 60-63 hold one delay byte per interface, read unsigned.
        ipDelay[0] = portConfigStruct[offSet++] & 0xff;
        ipDelay[1] = portConfigStruct[offSet++] & 0xff;
        ipDelay[2] = portConfigStruct[offSet++] & 0xff;
        ipDelay[3] = portConfigStruct[offSet++] & 0xff;

        // Offsets 64-67 hold one mode byte per interface; each flag becomes 0 or 1, and bits 0x20
        // and 0x80 are ignored.
        for (i = 0; i < 4; i++)
        {
            txLEDAutoMode[i] = (portConfigStruct[offSet] & 0x01) != 0 ? 1 : 0;
            rxLEDAutoMode[i] = (portConfigStruct[offSet] & 0x02) != 0 ? 1 : 0;
            rs485AutoMode[i] = (portConfigStruct[offSet] & 0x04) != 0 ? 1 : 0;
            rs485Invert[i] = (portConfigStruct[offSet] & 0x08) != 0 ? 1 : 0;
            useClock[i] = (portConfigStruct[offSet] & 0x10) != 0 ? 1 : 0;
            useSuspendValues[i] = (portConfigStruct[offSet] & 0x40) != 0 ? 1 : 0;
            offSet++;
        }

        // Offset 68 holds the shared flags in bits 0x10, 0x20 and 0x40; its lower four bits and
        // bit 0x80 are ignored.
        enableWeakPullUpReset = (portConfigStruct[offSet] & 0x10) != 0 ? 1 : 0;
        enableWeakPullUpSuspend = (portConfigStruct[offSet] & 0x20) != 0 ? 1 : 0;
        enableDynamicSuspend = (portConfigStruct[offSet] & 0x40) != 0 ? 1 : 0;
        offSet++;

        // Offsets 69-72 hold one unsigned extClk byte per interface.
        extClk[0] = portConfigStruct[offSet++] & 0xff;
        extClk[1] = portConfigStruct[offSet++] & 0xff;
        extClk[2] = portConfigStruct[offSet++] & 0xff;
        extClk[3] = portConfigStruct[offSet++] & 0xff;
    }

    @Override
    public String toString()
    {
        // Builds four interface lines from indices 0 to 3, then a GPIO line from index 4 of the
        // mask arrays, then the shared flags, all in uppercase hex.
        String pinConfigString = "PinConfig [\n";
        for (int i = 0;i<4;i++)
        {
            pinConfigString += String.format(
                "[Interface %d: resetMode=%X, resetLowPower=%X, resetValue=%X, suspendMode=%X, suspendLowPower=%X, suspendValue=%X, "+
                "ipDelay=%X, txLEDAutoMode=%X, rxLEDAutoMode=%X, rs485AutoMode=%X, rs485Invert=%X, useClock=%X, useSuspendValues=%X, extClk=%X]\n",i,
                resetMode[i], resetLowPower[i], resetValue[i], suspendMode[i], suspendLowPower[i], 
                suspendValue[i],ipDelay[i], 
                txLEDAutoMode[i], rxLEDAutoMode[i], rs485AutoMode[i], rs485Invert[i], useClock[i], useSuspendValues[i],extClk[i]);
        }
        pinConfigString += String.format(
            "[GPIO: resetMode=%X, resetLowPower=%X, resetValue=%X, suspendMode=%X, suspendLowPower=%X, suspendValue=%X]\n",
            resetMode[4], resetLowPower[4], resetValue[4], suspendMode[4], suspendLowPower[4], 
            suspendValue[4]);
        pinConfigString += String.format("enableWeakPullUpReset=%X, enableWeakPullUpSuspend=%X, enableDynamicSuspend=%X\n]",
            enableWeakPullUpReset,enableWeakPullUpSuspend, enableDynamicSuspend);
        return pinConfigString;
    }

    /**
     * Inverse of the byte-array constructor, writing the same offsets into a zero-filled array of
     * QUAD_PORT_CONFIG_SIZE bytes. Only the low 8 bits of mask elements 0 to 3, the low 16 bits of
     * element 4 and the low 8 bits of ipDelay and extClk are kept. Bytes 5 and 9 of each block,
     * unused flag bits and anything after offset 72 come out zero.
     */
    public byte[] getConfigStruct()
    {
        byte[] portConfigStruct = new byte[CP210xManufacturing.QUAD_PORT_CONFIG_SIZE];
        int i = 0;
        int offSet = 0;
        int tempMaskSize = 6;

        int[][] tempMaskArray = new int[tempMaskSize][5];
        // Copying into the temporary rows lets the packing loop treat the six masks alike; each
        // source array needs at least five elements or arraycopy throws.
        System.arraycopy(resetMode, 0, tempMaskArray[0], 0, 5);
        System.arraycopy(resetLowPower, 0, tempMaskArray[1], 0, 5);
        System.arraycopy(resetValue, 0, tempMaskArray[2], 0, 5);
        System.arraycopy(suspendMode, 0, tempMaskArray[3], 0, 5);
        System.arraycopy(suspendLowPower, 0, tempMaskArray[4], 0, 5);
        System.arraycopy(suspendValue, 0, tempMaskArray[5], 0, 5);

        // Pack each mask into its own 10-byte block
        for (i = 0; i < 6; i++)
        {
            portConfigStruct[offSet + 0] = (byte) (tempMaskArray[i][0] & 0x01);
            portConfigStruct[offSet + 0] |= (byte) (tempMaskArray[i][0] & 0x02);
            portConfigStruct[offSet + 0] |= (byte) (tempMaskArray[i][0] & 0x04);
            portConfigStruct[offSet + 0] |= (byte) (tempMaskArray[i][0] & 0x08);
            portConfigStruct[offSet + 0] |= (byte) (tempMaskArray[i][0] & 0x10);
            portConfigStruct[offSet + 0] |= (byte) (tempMaskArray[i][0] & 0x20);
            portConfigStruct[offSet + 0] |= (byte) (tempMaskArray[i][0] & 0x40);
            portConfigStruct[offSet + 0] |= (byte) (tempMaskArray[i][0] & 0x80);

            portConfigStruct[offSet + 1] = (byte) (tempMaskArray[i][1] & 0x01);
            portConfigStruct[offSet + 1] |= (byte) (tempMaskArray[i][1] & 0x02);
            portConfigStruct[offSet + 1] |= (byte) (tempMaskArray[i][1] & 0x04);
            portConfigStruct[offSet + 1] |= (byte) (tempMaskArray[i][1] & 0x08);
            portConfigStruct[offSet + 1] |= (byte) (tempMaskArray[i][1] & 0x10);
            portConfigStruct[offSet + 1] |= (byte) (tempMaskArray[i][1] & 0x20);
            portConfigStruct[offSet + 1] |= (byte) (tempMaskArray[i][1] & 0x40);
            portConfigStruct[offSet + 1] |= (byte) (tempMaskArray[i][1] & 0x80);

            // Element 4 is split little-endian into byte 2 (bits 0-7) and byte 3 (bits 8-15), so
            // 0x1234 writes 0x34 then 0x12.
            portConfigStruct[offSet + 2] = (byte) (tempMaskArray[i][4] & 0x01);
            portConfigStruct[offSet + 2] |= (byte) (tempMaskArray[i][4] & 0x02);
            portConfigStruct[offSet + 2] |= (byte) (tempMaskArray[i][4] & 0x04);
            portConfigStruct[offSet + 2] |= (byte) (tempMaskArray[i][4] & 0x08);
            portConfigStruct[offSet + 2] |= (byte) (tempMaskArray[i][4] & 0x10);
            portConfigStruct[offSet + 2] |= (byte) (tempMaskArray[i][4] & 0x20);
            portConfigStruct[offSet + 2] |= (byte) (tempMaskArray[i][4] & 0x40);
            portConfigStruct[offSet + 2] |= (byte) (tempMaskArray[i][4] & 0x80);

            portConfigStruct[offSet + 3] = (byte) ((tempMaskArray[i][4] & 0x100) >> 8);
            portConfigStruct[offSet + 3] |= (byte) ((tempMaskArray[i][4] & 0x200) >> 8);
            portConfigStruct[offSet + 3] |= (byte) ((tempMaskArray[i][4] & 0x400) >> 8);
            portConfigStruct[offSet + 3] |= (byte) ((tempMaskArray[i][4] & 0x800) >> 8);
            portConfigStruct[offSet + 3] |= (byte) ((tempMaskArray[i][4] & 0x1000) >> 8);
            portConfigStruct[offSet + 3] |= (byte) ((tempMaskArray[i][4] & 0x2000) >> 8);
            portConfigStruct[offSet + 3] |= (byte) ((tempMaskArray[i][4] & 0x4000) >> 8);
            portConfigStruct[offSet + 3] |= (byte) ((tempMaskArray[i][4] & 0x8000) >> 8);

            // Element 2 bits 4-5 shift down into bits 2-3 of byte 4, where the constructor reads
            // them from.
            portConfigStruct[offSet + 4] = (byte) ((tempMaskArray[i][2] >> 2) & 0x04);
            portConfigStruct[offSet + 4] |= (byte) ((tempMaskArray[i][2] >> 2) & 0x08);

            // Byte 6 is shared: bits 0-5 carry element 2 (its bits 0-3, then 6-7), and bits 6-7
            // carry bits 4-5 of element 3. Element 3 is OR-ed in after element 2 is written, so
            // neither overwrites the other.
            portConfigStruct[offSet + 6] = (byte) (tempMaskArray[i][2] & 0x01);
            portConfigStruct[offSet + 6] |= (byte) (tempMaskArray[i][2] & 0x02);
            portConfigStruct[offSet + 6] |= (byte) (tempMaskArray[i][2] & 0x04);
            portConfigStruct[offSet + 6] |= (byte) (tempMaskArray[i][2] & 0x08);
            portConfigStruct[offSet + 6] |= (byte) ((tempMaskArray[i][2] >> 2) & 0x10);
            portConfigStruct[offSet + 6] |= (byte) ((tempMaskArray[i][2] >> 2) & 0x20);
            portConfigStruct[offSet + 6] |= (byte) ((tempMaskArray[i][3] << 2) & 0x40);
            portConfigStruct[offSet + 6] |= (byte) ((tempMaskArray[i][3] << 2) & 0x80);

            // Bits 6-7 of element 3 go to bits 0-1 of byte 7.
            portConfigStruct[offSet + 7] = (byte) ((tempMaskArray[i][3] >> 6) & 0x01);
            portConfigStruct[offSet + 7] |= (byte) ((tempMaskArray[i][3] >> 6) & 0x02);

            // Byte 8 swaps the low pairs back: element 3 bits 2-3 go to bits 0-1 and bits 0-1 go
            // to bits 2-3, so element 3 = 0x04 writes byte 8 = 0x01.
            portConfigStruct[offSet + 8] = (byte) ((tempMaskArray[i][3] >> 2) & 0x01);
            portConfigStruct[offSet + 8] |= (byte) ((tempMaskArray[i][3] >> 2) & 0x02);
            portConfigStruct[offSet + 8] |= (byte) ((tempMaskArray[i][3] << 2) & 0x04);
            portConfigStruct[offSet + 8] |= (byte) ((tempMaskArray[i][3] << 2) & 0x08);

            offSet += 10;
        }

        // The casts keep only the low 8 bits, so a delay of 300 is written as 44.
        portConfigStruct[offSet++] = (byte) ipDelay[0];
        portConfigStruct[offSet++] = (byte) ipDelay[1];
        portConfigStruct[offSet++] = (byte) ipDelay[2];
        portConfigStruct[offSet++] = (byte) ipDelay[3];

        // The array starts zeroed, so OR-ing sets only the flags whose fields are nonzero; any
        // nonzero value counts as set, and bits 0x20 and 0x80 stay clear.
        for (i = 0; i < 4; i++)
        {
            if (txLEDAutoMode[i] != 0)
                portConfigStruct[offSet] |= 0x01;
            if (rxLEDAutoMode[i] != 0)
                portConfigStruct[offSet] |= 0x02;
            if (rs485AutoMode[i] != 0)
                portConfigStruct[offSet] |= 0x04;
            if (rs485Invert[i] != 0)
                portConfigStruct[offSet] |= 0x08;
            if (useClock[i] != 0)
                portConfigStruct[offSet] |= 0x10;
            if (useSuspendValues[i] != 0)
                portConfigStruct[offSet] |= 0x40;
            offSet++;
        }

        // The shared flag byte is still zero here, so the plain assignment and the ORs that follow
        // combine the same way the per-interface flags do.
        if (enableWeakPullUpReset != 0)
            portConfigStruct[offSet] = 0x10;
        if (enableWeakPullUpSuspend != 0)
            portConfigStruct[offSet] |= 0x20;
        if (enableDynamicSuspend != 0)
            portConfigStruct[offSet] |= 0x40;
        offSet++;

        // Offsets 69-72 close the layout. Passing the returned array back to the byte-array
        // constructor reproduces these fields, with values cut to the kept ranges and flags
        // reduced to 0 or 1.
        portConfigStruct[offSet++] = (byte) extClk[0];
        portConfigStruct[offSet++] = (byte) extClk[1];
        portConfigStruct[offSet++] = (byte) extClk[2];
        portConfigStruct[offSet++] = (byte) extClk[3];

        return portConfigStruct;
    }
}
