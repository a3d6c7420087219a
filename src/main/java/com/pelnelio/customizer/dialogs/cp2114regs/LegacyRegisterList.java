/*
 * Defines the configuration register layout for legacy CP2114 parts by filling the inherited
 * regList with thirty ConfigRegister entries in byte order. Some registers are plain bytes, and
 * others are split into named ConfigEnumField entries built from shared value and name arrays. The
 * constructor creates those shared arrays first, because the register table refers to them while
 * it is being built. RegisterList then uses regList positionally: byte i of a configuration block
 * loads into regList[i], and any bytes past the last register go to the DAC configuration array.
 */
package com.pelnelio.customizer.dialogs.cp2114regs;

// Contains the register list for legacy (2114) parts.
public class LegacyRegisterList extends RegisterList
{
	
	/** The value arrays. */
	private byte[] values0or1, values0to15;
	
	/** The name arrays. */
	private String[] namesNoOrYes, namesInternalExternal, names8or16bit, names0to15;
	
	/** Names for the mute states. */
	private String[] namesNotMuteOrMute;

	/** Description to display when a register has expandable fields. */
	private String descExpand;	// String is set in constructor
	
	/**
	 * Instantiates the legacy CP2114 config registers.
	 */
	public LegacyRegisterList() {
		
		/** Code for commonly-used arrays. */
		values0or1 = new byte[] {0,1};
		// Holds the sixteen values 0 through 15, paired index by index with names0to15. The
		// four-bit fields in MiscProperties3, 4 and 5 share this one array instance.
		values0to15 = new byte[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
		// Index 0 ("No") lines up with value 0 and index 1 ("Yes") with value 1 in values0or1.
		// Every yes/no flag depends on these two arrays staying the same length and in the same
		// order.
		namesNoOrYes = new String[] {"No","Yes"};
		// Shared by UsbClockSource and SystemClockSource, so renaming an entry here changes both
		// fields.
		namesInternalExternal = new String[] {"Internal","External"};
		// Used only by RegisterSize, where value 0 shows as "8 bit" and value 1 as "16 bit".
		names8or16bit = new String[] {"8 bit", "16 bit"};
		// These must match values0to15 entry for entry, so "5" is shown for byte value 5.
		// PbMuteGpioNumber in MiscProperties6 builds its own twelve-entry arrays instead, which
		// limits its choices to 0 through 11.
		names0to15 = new String[] { "0", "1","2","3","4","5","6","7",
				"8","9","10","11","12","13","14","15"};
		namesNotMuteOrMute = new String[] {"Not muted", "Muted"};
		// Must be set before regList is built below. Each of the seven registers that carry fields
		// (3, 7, 16, 17, 20, 25 and 26) takes this string as its description.
		descExpand = "Expand to see register fields";
		// A register's place in this array, not the bracketed number in its label, sets which byte
		// it maps to. The labels mix "[07]" and "[7]" styles without effect. With thirty entries,
		// bytes 0 to 29 fill the registers, and setAllConfigRegisterValues copies the rest into
		// the DAC config array. For example, a 40-byte block leaves 10 bytes for it. A block
		// shorter than 30 bytes throws ArrayIndexOutOfBoundsException in the loading loop. A block
		// of exactly 30 bytes leaves the DAC array as it was. Inserting or removing an entry
		// shifts every later register and the start of the DAC string.
		regList = new ConfigRegister[] {
				new ConfigRegister("[00] ConfigVersion",
						"Identifies version of configuration block (this table)."),
				new ConfigRegister("[01] UserDefined",
						"User can store any info desired here"),
				new ConfigRegister("[02] I2CAddress",
						"Specify the codec I2C slave address"),
				new ConfigRegister("[03] MiscProperties1", descExpand,
						new ConfigField[] {
					new ConfigEnumField("PbMuteByRegBit",
							"Playback muting is controlled by register bit.\n" +
							"Related registers: 12,13,14,15,17",
							7, 1, values0or1, namesNoOrYes),
					new ConfigEnumField("SyncType",
							"Synchronization Type",
							6,1, values0or1, new String[] {"Asynchronous","Synchronous"}),
					new ConfigEnumField("I2cClockMax",
							"Maximum I2C clock rate (must be supported by all external I2C slaves).",
							5,1, values0or1, new String[] {"400 kHz","100 kHz"}),
					new ConfigEnumField("I2cProtocol",
							"I2C protocol for read operations.",
							4,1, values0or1, new String[] {"Stop","Repeated start"}),
					new ConfigEnumField("RegisterSize",
							"Codec register size.",
							3,1, values0or1, names8or16bit),
					new ConfigEnumField("PbHasVolControl",
							"CP2114 system implements volume control.",
							2,1, values0or1, namesNoOrYes),
					new ConfigEnumField("LeftJustifiedFormat",
							"Left-justified format (ignored if AudioFormat == 0)",
							1,1, values0or1, new String[] {"16-bit left-justified","24-bit left-justified"}),
					new ConfigEnumField("AudioInterfaceFormat",
							"Audio interface format.",
							0,1, values0or1, new String[] {"I2S format","Left-justified format"}),
					}),
				new ConfigRegister("[04] PbMinVolDb",
						"Playback minimum volume in dB (8-bit signed integer)"),
				new ConfigRegister("[05] PbMaxVolDb",
						"Playback maximum volume in dB (8-bit signed integer)"),
				new ConfigRegister("[06] PbVolRes",
						"Playback Volume Resolution in counts per dB (8-bit unsigned integer)\n" +
						"For example, set to 4 if DAC volume control resolution is 0.25 dB per count."),
				new ConfigRegister("[7] MiscProperties2", descExpand,
						new ConfigField[] {
					new ConfigEnumField("PbVolRegFormat",
							"Playback volume min/max format.\n" +
							"Determines whether PbVolMinRegValue and PbVolMaxRegValue are interpreted as signed " +
							"or unsigned value.",
									7, 1, values0or1, new String[] {"Unsigned","Signed"}),
					new ConfigEnumField("RecordEnable",
								"Record (analog input) functionality is enabled.",
										6, 1, values0or1, namesNoOrYes),
					new ConfigEnumField("PbVolHasSecondary",
									"Playback device has secondary volume registers",
											5, 1, values0or1, namesNoOrYes),
					new ConfigEnumField("PbVolHasUpdateBits",
										"Separate register bits must be written to apply playback volume settings.",
												4, 1, values0or1, namesNoOrYes),
					new ConfigEnumField("UsbClockSource",
											"USB clock source.  It must always be 48 MHz.",
													3, 1, values0or1, namesInternalExternal),
					new ConfigEnumField("SystemClockSource",
												"System clock source.",
														2, 1, values0or1, namesInternalExternal),
					new ConfigEnumField("SystemClockFrequency",
													"System clock frequency.",
															1, 1, values0or1, new String[] {"48 MHz","49.152 MHz"}),
					new ConfigEnumField("AudioClockRatio",
														"Audio clock ratio (ratio of MCLK to LRCLK",
																0, 1, values0or1, new String[] {"250","256"}),
					}),
				new ConfigRegister("[8] PbVolPrimaryLeft",
						"Register address of playback primary left volume control"),
				new ConfigRegister("[9] PbVolPrimaryRight",
						"Register address of playback primary right volume control"),
				new ConfigRegister("[10] PbVolSecondaryLeft",
						"Register address of playback secondary left volume control"),
				new ConfigRegister("[11] PbVolSecondaryRight",
						"Register address of playback secondary right volume control"),
				new ConfigRegister("[12] PbMutePrimaryLeft",
						"Register address of playback primary left mute control"),
				new ConfigRegister("[13] PbMutePrimaryRight",
						"Register address of playback primary right mute control"),
				new ConfigRegister("[14] PbMuteSecondaryLeft",
						"Register address of playback secondary left mute control" ),
				new ConfigRegister("[15] PbMuteSecondaryRight",
						"Register address of playback secondary right mute control"),
				new ConfigRegister("[16] MiscProperties3", descExpand, new ConfigField[] {
					new ConfigEnumField("PbVolBitfieldSize",
							"Specifies the size of the volume control bitfield within the register.\n" +
							"For example, if the volume control occupies bits [6:2], the proper setting would be 5.",
										4, 4, values0to15, names0to15),
					new ConfigEnumField("PbVolBitfieldOffset",
										"Specifies the offset of the volume control bitfield within the register.\n" +
										"For example, if the volume control occupies bits [6:2], the proper setting would be 2.",
												0, 4, values0to15, names0to15),
				}),
				new ConfigRegister("[17] MiscProperties4", descExpand, new ConfigField[] {
					new ConfigEnumField("PbMuteBitPositionLeft",
										"Playback Mute bit position (Left).\n" +
										"Ignored if PbMuteByRegBit=0.",
												4, 4, values0to15, names0to15),
					new ConfigEnumField("PbMuteBitPositionRight",
							"Playback Mute bit position (Right).\n" +
							"Ignored if PbMuteByRegBit=0.For example, if the volume control occupies bits [6:2], the proper setting would be 2.",
										0, 4, values0to15, names0to15),
				}),
				new ConfigRegister("[18] PbVolMinRegValue",
						"Register value corresponding to minimum playback volume."),
				new ConfigRegister("[19] PbVolMaxRegValue",
						"Register value corresponding to maximum playback volume."),
				new ConfigRegister("[20] MiscProperties5", descExpand, new ConfigField[] {
					new ConfigEnumField("PbVolUpdateBitPosLeft",
										"Playback Volume Update Bit Position (Left).",
												4, 4, values0to15, names0to15),
					new ConfigEnumField("PbVolUpdateBitPosRight",
												"Playback Volume Update Bit Position (Right).",
														0, 4, values0to15, names0to15),
				}),
				new ConfigRegister("[21] PbPrimaryVolUpdateRegAddrLeft",
						"Playback Primary Volume Update left register address\n" +
						"Ignored if PbVolHasUpdateBits = 0."	),
				new ConfigRegister("[22] PbPrimaryVolUpdateRegAddrRight",
						"Playback Primary Volume Update right register address.\n" +
						"Ignored if PbVolHasUpdateBits = 0."	),
				new ConfigRegister("[23] PbSecondaryVolUpdateRegAddrLeft",
							"Playback Secondary Volume Update left register address\n" +
							"Ignored if PbVolHasUpdateBits = 0."	),
				new ConfigRegister("[24] PbSecondaryVolUpdateRegAddrRight",
								"Playback Secondary Volume Update right register address\n" +
								"Ignored if PbVolHasUpdateBits = 0."	),
				new ConfigRegister("[25] MiscProperties6", descExpand, new ConfigField[] {
					new ConfigEnumField("PbMuteGpioNumber",
										"GPIO Number (0..11) used for playback mute.\n" +
										"Ignored if PbMuteByGpio = 0.",
												4, 4, new byte[] {0,1,2,3,4,5,6,7,8,9,10,11}, new String[] {
														"0", "1","2","3","4","5","6","7",
														"8","9","10","11"}),
					new ConfigEnumField("PbMuteGpioState",
											"GPIO state when playback muted. Ignored if PbMuteByGpio = 0.",
													1, 1, values0or1, new String[] {"Playback muted when GPIO low","Playback muted when GPIO high"}),
					new ConfigEnumField("PbMuteByGpio", "Playback muting implemented by GPIO", 0, 1, values0or1, namesNoOrYes),
				}),
				new ConfigRegister("[26] MiscProperties7", descExpand, new ConfigField[] {
					new ConfigEnumField("PbMuteByZero", "Playback muting implemented by setting audio samples to zero.", 1, 1, values0or1, namesNoOrYes),
					new ConfigEnumField("PbMuteByVolReg", "Playback mute implemented by writing a specific value to the left/right volume control registers.", 0, 1, values0or1, namesNoOrYes),
				}),
				new ConfigRegister("[27] PbMuteVolRegValue",
						"Volume register value used to mute playback.\n" +
						"Ignored if PbMuteByVolReg=0."	),
				new ConfigRegister("[28] Reserved1",
						"Reserved, do not use."	),
				new ConfigRegister("[29] Reserved2",
						"Reserved, do not use."	),
		};
	}

}
