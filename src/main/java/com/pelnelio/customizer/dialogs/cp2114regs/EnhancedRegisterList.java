/*
 * Builds the table of 50 configuration registers for a CP2114 configuration block, one entry for
 * each byte offset from 0x00 to 0x31, each with a display label, a help text and, for bit-packed
 * bytes, named sub-fields. The constructor is the only code here: it replaces the inherited
 * regList with a new 50-slot array and fills every slot, so the table is complete once
 * construction returns. Three kinds of entry appear: plain ConfigRegister for whole-byte values,
 * ConfigRegister with a ConfigField array for packed bytes, and ConfigEnumRegister for a byte
 * limited to listed values. Shared value and label arrays live in fields and are reused across
 * entries.
 */
package com.pelnelio.customizer.dialogs.cp2114regs;

/**
 * In every field register below, the sub-fields are listed in descending order of their first
 * integer argument: 7 down to 0, 4 then 0, 4-1-0 or 4-3-2-1-0. The second integer is 1 for flags,
 * 4 for the 0..15 and 0..11 selectors, and 3 for AsyncFeedbackRate. Read as start bit and width,
 * each set fits inside one byte: 4 and 4 cover bits 7..4, 0 and 4 cover bits 3..0, and in
 * MiscProperties8 the pieces 4/4, 3/1 and 0/3 cover bits 7..4, 3 and 2..0.
 */
public class EnhancedRegisterList extends RegisterList {
	
	/**
	 * Values for one-bit fields and for the two enum registers. In every use it is paired with a
	 * two-entry label array, so both arrays must keep the same length, and each value sits at the
	 * same index as its label.
	 */
	private byte[] values0or1 = new byte[]{0, 1};
	/**
	 * Values for the four-bit fields. If a byte such as 0x52 is split into an upper and a lower
	 * nibble, it gives 5 and 2. These are the PbVolBitfieldSize and PbVolBitfieldOffset settings
	 * that the help text gives for a volume bitfield in bits [6:2].
	 */
	private byte[] values0to15 = new byte[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
	/**
	 * The same array object goes to every yes/no field below, including the 24-bit flags in
	 * MiscProperties7.
	 */
	private String[] namesNoOrYes = {"No", "Yes"};
	/**
	 * Labels for the USB and system clock source flags in MiscProperties2.
	 */
	private String[] namesInternalExternal = new String[]{"Internal", "External"};
	/**
	 * Shared by RegisterSize in MiscProperties1 and CodecAddressSize in MiscProperties7.
	 */
	private String[] names8or16bit = new String[]{"8 bit", "16 bit"};
	/**
	 * Matches values0to15 entry for entry. The GPIO number and AsyncFeedbackRate fields build
	 * their own shorter arrays inline, 0..11 and 0..7, because their ranges differ. For
	 * AsyncFeedbackRate the help text recommends 4, which it ties to a 16 ms feedback rate.
	 */
	private String[] names0to15 = new String[]{"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
	/**
	 * Used only by the two initial-mute enum registers at 0x08 and 0x09.
	 */
	private String[] namesNotMuteOrMute = new String[]{"Not muted", "Muted"};
	/**
	 * Help text for each bit-packed register. Those entries carry their real descriptions on the
	 * individual sub-fields instead.
	 */
	private String descExpand = "Expand to see register fields";
	
	public EnhancedRegisterList() {
        // Size 50 matches the last index used, 0x31 = 49, and every slot from 0x00 to 0x31 is
        // assigned below, so no slot is left null. Storing a register past 0x31 would throw
        // ArrayIndexOutOfBoundsException unless this size grows. The bracketed number in each
        // label is the decimal form of its index: 0x1B, for example, shows as [27].
        regList = new ConfigRegister[50];
                
        // The registers in the tables below are grouped by function. In cases
        // where different registers correspond to the left and right channels
        // (e.g., volume control registers), each such register is listed 
        // individually.       

        // General
        regList[0x00] = new ConfigRegister("[00] ConfigVersion", "Identifies version of configuration block (this table).");
        // A plain byte with no fields or value list, so any of the 256 byte values fits.
        regList[0x01] = new ConfigRegister("[01] UserDefined", "User can store any info desired here");
        // Address of the codec on the I2C bus. The bus speed and read protocol are set separately
        // by I2cClockMax and I2cProtocol in MiscProperties1.
        regList[0x02] = new ConfigRegister("[02] I2CAddress", "Specify the codec I2C slave address");
        
        // Misc Properties 1
        regList[0x03] = new ConfigRegister("[03] MiscProperties1", descExpand, new ConfigField[] {
				new ConfigEnumField("PbMuteByRegBit", "Playback muting is controlled by register bit.\n" +
						"Related registers: 12,13,14,15,17,25,26",
						7, 1, values0or1, namesNoOrYes),
				new ConfigEnumField("SyncType", "Synchronization Type", 
						6, 1, values0or1, new String[]{"Asynchronous", "Synchronous"}),
				new ConfigEnumField("I2cClockMax",
						"Maximum I2C clock rate (must be supported by all external I2C slaves).",
						5, 1, values0or1, new String[] {"400 kHz", "100 kHz"}),
				new ConfigEnumField("I2cProtocol", "I2C protocol for read operations.",
						4, 1, values0or1, new String[] {"Stop", "Repeated start"}),
				new ConfigEnumField("RegisterSize", "Codec register size.", 
						3, 1, values0or1, names8or16bit),
				new ConfigEnumField("PbHasVolControl", "CP2114 system implements volume control.",
						2, 1, values0or1, namesNoOrYes),
				new ConfigEnumField("LeftJustifiedFormat", "Left-justified format (ignored if AudioFormat == 0)",
						1, 1, values0or1, new String[] {"16-bit left-justified", "24-bit left-justified"}),
				new ConfigEnumField("AudioInterfaceFormat", "Audio interface format.",
						0, 1, values0or1, new String[] {"I2S format", "Left-justified format"})				
        }); 
        
        // The help text marks this as a signed 8-bit dB value, so the byte 0xD8 stands for -40 dB
        // rather than 216.
        regList[0x04] = new ConfigRegister("[04] PbMinVolDb", "Playback minimum volume in dB (8-bit signed integer)");
        regList[0x05] = new ConfigRegister("[05] PbMaxVolDb", "Playback maximum volume in dB (8-bit signed integer)");
        // With PbMinVolDb of -40, PbMaxVolDb of 0 and a resolution of 4, the span covers 40 dB × 4
        // = 160 counts.
        regList[0x06] = new ConfigRegister("[06] PbVolRes", "Playback Volume Resolution in counts per dB (8-bit unsigned integer)\n" + 
        									"For example, set to 4 if DAC volume control resolution is 0.25 dB per count.");
        // Uses the same signed dB units as PbMinVolDb and PbMaxVolDb.
        regList[0x07] = new ConfigRegister("[07] PbVolInitial", "Playback volume initial setting in dB (8-bit signed integer)");
        // An enum register limits the whole byte to values0or1. Here 0 pairs with "Not muted" and
        // 1 with "Muted", matching the order in the help text.
        regList[0x08] = new ConfigEnumRegister("[08] PbMuteInitial", "Playback mute initial setting (0: not muted, 1: muted)", values0or1, namesNotMuteOrMute);
        // Reuses the same value and label arrays as the playback entry at 0x08.
        regList[0x09] = new ConfigEnumRegister("[09] RecMuteInitial", "Record mute initial setting (0: not muted, 1: muted)", values0or1, namesNotMuteOrMute);
        
        // Misc Properties 2
        regList[0x0A] = new ConfigRegister("[10] MiscProperties2", descExpand, new ConfigField[] {
				new ConfigEnumField("PbVolRegFormat", 
						"Playback volume min/max format.\n" + 
						"Determines whether PbVolMinRegValue and PbVolMaxRegValue are interpreted as signed or unsigned value.",
						7, 1, values0or1, new String[] {"Unsigned", "Signed"}),
				new ConfigEnumField("RecordEnable", "Record (analog input) functionality is enabled.",
						6, 1, values0or1, namesNoOrYes),				new ConfigEnumField("PbVolHasSecondary",
						"Playback device has secondary volume registers",
						5, 1, values0or1, namesNoOrYes),
				new ConfigEnumField("PbVolHasUpdateBits", "Separate register bits must be written to apply playback volume settings.",
						4, 1, values0or1, namesNoOrYes),
				new ConfigEnumField("UsbClockSource", "USB clock source.  It must always be 48 MHz.",
						3, 1, values0or1, namesInternalExternal),
				new ConfigEnumField("SystemClockSource", "System clock source.",
						2, 1, values0or1, namesInternalExternal),
				new ConfigEnumField("SystemClockFrequency", "System clock frequency.",
						1, 1, values0or1, new String[] {"48 MHz", "49.152 MHz"}),
				new ConfigEnumField("AudioClockRatio", "Audio clock ratio (ratio of MCLK to LRCLK",
						0, 1, values0or1, new String[] {"250", "256"})					
        }); 
        
        // Volume register addresses
        regList[0x0B] = new ConfigRegister("[11] PbVolPrimaryLeftLsb", "Register address of playback primary volume control (Left LSB)");
        // Each codec register address is split across an Lsb entry and the Msb entry right after
        // it. For example, address 0x1234 would be stored as 0x34 at one offset and 0x12 at the
        // next.
        regList[0x0C] = new ConfigRegister("[12] PbVolPrimaryLeftMsb", "Register address of playback primary volume control (Left MSB)");
        regList[0x0D] = new ConfigRegister("[13] PbVolPrimaryRightLsb", "Register address of playback primary volume control (Right LSB)");
        regList[0x0E] = new ConfigRegister("[14] PbVolPrimaryRightMsb", "Register address of playback primary volume control (Right MSB)");
        // The secondary set repeats the primary Left/Right Lsb/Msb order, four offsets later, at
        // 0x0F..0x12.
        regList[0x0F] = new ConfigRegister("[15] PbVolSecondaryLeftLsb", "Register address of playback secondary volume control (Left LSB)");
        regList[0x10] = new ConfigRegister("[16] PbVolSecondaryLeftMsb", "Register address of playback secondary volume control (Left MSB)");
        regList[0x11] = new ConfigRegister("[17] PbVolSecondaryRightLsb", "Register address of playback secondary volume control (Right LSB)");
        regList[0x12] = new ConfigRegister("[18] PbVolSecondaryRightMsb", "Register address of playback secondary volume control (Right MSB)");
        
        // Mute register addresses
        regList[0x13] = new ConfigRegister("[19] PbMutePrimaryLeftLsb", "Register address of playback primary mute control (Left LSB)");
        // The mute addresses at 0x13..0x1A use the same Primary/Secondary, Left/Right, Lsb/Msb
        // order as the volume addresses at 0x0B..0x12, shifted by eight offsets.
        regList[0x14] = new ConfigRegister("[20] PbMutePrimaryLeftMsb", "Register address of playback primary mute control (Left MSB)");
        regList[0x15] = new ConfigRegister("[21] PbMutePrimaryRightLsb", "Register address of playback primary mute control (Right LSB)");
        regList[0x16] = new ConfigRegister("[22] PbMutePrimaryRightMsb", "Register address of playback primary mute control (Right MSB)");
        // Secondary mute addresses. Per the help text of PbMuteByRegBit, these take effect only
        // when muting is done through register bits.
        regList[0x17] = new ConfigRegister("[23] PbMuteSecondaryLeftLsb", "Register address of playback secondary mute control (Left LSB)");
        regList[0x18] = new ConfigRegister("[24] PbMuteSecondaryLeftMsb", "Register address of playback secondary mute control (Left MSB)");
        regList[0x19] = new ConfigRegister("[25] PbMuteSecondaryRightLsb", "Register address of playback secondary mute control (Right LSB)");
        regList[0x1A] = new ConfigRegister("[26] PbMuteSecondaryRightMsb", "Register address of playback secondary mute control (Right MSB)");
        
        // Misc Properties 3
        regList[0x1B] = new ConfigRegister("[27] MiscProperties3", descExpand, new ConfigField[] {
				new ConfigEnumField("PbVolBitfieldSize", 
						"Specifies the size of the volume control bitfield within the register.\n" +
						"For example, if the volume control occupies bits [6:2], the proper setting would be 5.",
						4, 4, values0to15, names0to15),
				new ConfigEnumField("PbVolBitfieldOffset", 
						"Specifies the offset of the volume control bitfield within the register.\n" +
						"For example, if the volume control occupies bits [6:2], the proper setting would be 2.",
						0, 4, values0to15, names0to15)
        }); 
        
        // Misc Properties 4
        regList[0x1C] = new ConfigRegister("[28] MiscProperties4", descExpand, new ConfigField[] {
				new ConfigEnumField("PbMuteBitPositionLeft", 
						"Playback Mute bit position (Left).\n" +
						"Ignored if PbMuteByRegBit=0.",
						4, 4, values0to15, names0to15),
				new ConfigEnumField("PbMuteBitPositionRight", 
						"Playback Mute bit position (Right).\n" +
						"Ignored if PbMuteByRegBit=0.For example, if the volume control occupies bits [6:2], the proper setting would be 2.",
						0, 4, values0to15, names0to15)
        }); 
        
        // Playback Min/Max
        regList[0x1D] = new ConfigRegister("[29] PbVolMinRegValue", "Register value corresponding to minimum playback volume.");
        // PbVolRegFormat in MiscProperties2 decides whether this value and PbVolMinRegValue are
        // read as signed or unsigned. For example, 0x80 means 128 unsigned but -128 signed.
        regList[0x1E] = new ConfigRegister("[30] PbVolMaxRegValue", "Register value corresponding to maximum playback volume.");
        
        // Misc Properties 5
        regList[0x1F] = new ConfigRegister("[31] MiscProperties5", descExpand, new ConfigField[] {
				new ConfigEnumField("PbVolUpdateBitPosLeft", 
						"Playback Volume Update Bit Position (Left).",
						4, 4, values0to15, names0to15),
				new ConfigEnumField("PbVolUpdateBitPosRight", 
						"Playback Volume Update Bit Position (Right).",
						0, 4, values0to15, names0to15)
        }); 
        
        // Playback volume update registers
        regList[0x20] = new ConfigRegister("[32] PbPrimaryVolUpdateRegAddrLeftLsb", 
			"Playback Primary Volume Update register address (Left LSB).\n" +
			"Ignored if PbVolHasUpdateBits = 0.");
        // The eight update-address entries at 0x20..0x27 follow the same Primary/Secondary,
        // Left/Right, Lsb/Msb order as the volume addresses. Every one of them is ignored when
        // PbVolHasUpdateBits in MiscProperties2 is 0.
        regList[0x21] = new ConfigRegister("[33] PbPrimaryVolUpdateRegAddrLeftMsb", 
			"Playback Primary Volume Update register address (Left MSB).\n" +
			"Ignored if PbVolHasUpdateBits = 0.");
        regList[0x22] = new ConfigRegister("[34] PbPrimaryVolUpdateRegAddrRightLsb", 
			"Playback Primary Volume Update register address (Right LSB).\n" +
			"Ignored if PbVolHasUpdateBits = 0.");
        regList[0x23] = new ConfigRegister("[35] PbPrimaryVolUpdateRegAddrRightMsb", 
			"Playback Primary Volume Update register address (Right MSB).\n" +
			"Ignored if PbVolHasUpdateBits = 0.");
        // The secondary update addresses pair with the secondary volume registers at 0x0F..0x12.
        regList[0x24] = new ConfigRegister("[36] PbSecondaryVolUpdateRegAddrLeftLsb", 
			"Playback Secondary Volume Update register address (Left LSB).\n" +
			"Ignored if PbVolHasUpdateBits = 0.");
        regList[0x25] = new ConfigRegister("[37] PbSecondaryVolUpdateRegAddrLeftMsb", 
			"Playback Secondary Volume Update register address (Left MSB).\n" +
			"Ignored if PbVolHasUpdateBits = 0.");
        regList[0x26] = new ConfigRegister("[38] PbSecondaryVolUpdateRegAddrRightLsb", 
			"Playback Secondary Volume Update register address (Right LSB).\n" +
			"Ignored if PbVolHasUpdateBits = 0.");
        regList[0x27] = new ConfigRegister("[39] PbSecondaryVolUpdateRegAddrRightMsb", 
			"Playback Secondary Volume Update register address (Right MSB).\n" +
			"Ignored if PbVolHasUpdateBits = 0.");

        
        // Misc Properties 6
        regList[0x28] = new ConfigRegister("[40] MiscProperties6", descExpand, new ConfigField[] {
				new ConfigEnumField("PbMuteGpioNumber", 
						"GPIO Number (0..11) used for playback mute.\n" +
						"Ignored if PbMuteByGpio = 0.",
						4, 4, new byte[] {0,1,2,3,4,5,6,7,8,9,10,11}, new String[] {"0","1","2","3","4","5","6","7","8","9","10","11"}),
				new ConfigEnumField("PbMuteGpioState", 
						"GPIO state when playback muted. Ignored if PbMuteByGpio = 0.",
						1, 1, values0or1, new String[] {"Playback muted when GPIO low", "Playback muted when GPIO high"}),
				new ConfigEnumField("PbMuteByGpio", "Playback muting implemented by GPIO",
						0, 1, values0or1, namesNoOrYes)
        }); 
        
        // Misc Properties 7
        regList[0x29] = new ConfigRegister("[41] MiscProperties7", descExpand, new ConfigField[] {
        		new ConfigEnumField("RecordIs24bit", "0: record is 16 bit, 1: record is 24 bit",
						4, 1, values0or1, namesNoOrYes),
        		new ConfigEnumField("PlaybackIs24bit", "0: playback is 16 bit, 1: playback is 24 bit",
						3, 1, values0or1, namesNoOrYes),
				new ConfigEnumField("CodecAddressSize", "Codec address size.",
						2, 1, values0or1, names8or16bit),
				new ConfigEnumField("PbMuteByZero", 
						"Playback muting implemented by setting audio samples to zero.",
						1, 1, values0or1, namesNoOrYes),
				new ConfigEnumField("PbMuteByVolReg", 
						"Playback mute implemented by writing a specific value to the left/right volume control registers.",
						0, 1, values0or1, namesNoOrYes)
        }); 
        
        // Volume register value for muting
        regList[0x2a] = new ConfigRegister("[42] PbMuteVolRegValue", 
        		"Volume register value used to mute playback.\n" +
        		"Ignored if PbMuteByVolReg=0.");
        
        // Misc Properties 8
        regList[0x2b] = new ConfigRegister("[43] MiscProperties8", descExpand, new ConfigField[] {
				new ConfigEnumField("ResumeDelayMs", 
						"Delay (in ms) after deasserting SUSPEND and configuring the SYSCLK source.\n" +
						"This delay can be used to compensate for the startup time of an external oscillator,\n" +
						"if the oscillator is controlled by SUSPEND or SUSPENDb.",
						4, 4, values0to15, names0to15),
				new ConfigEnumField("PbEnable", "Playback (analog output) is enabled.",
						3, 1, values0or1, namesNoOrYes),
				new ConfigEnumField("AsyncFeedbackRate", 
						"Specifies the bRefresh attribute for the explicit feedback endpoint.\n" +
						"Recommended minimum value is 4 (corresponding to 16ms feedback rate).",
						0, 3, new byte[] {0,1,2,3,4,5,6,7}, new String[] {"0","1","2","3","4","5","6","7"})
        });  
        
        // Terminal types
        regList[0x2c] = new ConfigRegister("[44] PbTerminalTypeLsb", "Playback wTerminalType LSB");
        // Same Lsb/Msb split as the register addresses, here for the 16-bit playback wTerminalType
        // code stored across 0x2c and 0x2d.
        regList[0x2d] = new ConfigRegister("[45] PbTerminalTypeMsb", "Playback wTerminalType MSB");
        // Record counterpart of the playback terminal type, at 0x2e and 0x2f.
        regList[0x2e] = new ConfigRegister("[46] RecTerminalTypeLsb", "Record wTerminalType LSB");
        regList[0x2f] = new ConfigRegister("[47] RecTerminalTypeMsb", "Record wTerminalType MSB");
        
        // The reserved bytes still get entries, so the table has no null slot and offsets 0x30 and
        // 0x31 appear like the others.
        regList[0x30] = new ConfigRegister("[48] Reserved1", "Reserved, do not use.");
        regList[0x31] = new ConfigRegister("[49] Reserved2", "Reserved, do not use.");
	}
}
