/*
 * Defines an audio-mode setting for a device as a six-entry choice list, and turns the chosen code
 * into XML fragments that describe USB Audio class descriptors. Each generator reads the current
 * value through getValue and compares it with the string codes "0" to "5". The OUT methods emit
 * text for codes 3, 4 and 5, the IN methods for 1, 2 and 5, and any other value, including null,
 * gives an empty string. The stream methods build terminal and feature-unit descriptors, and the
 * interface methods build streaming interfaces that refer back to those terminals by ID, so the
 * four fragments must agree on their IDs. getInterfaceCount gives how many streaming interfaces
 * the chosen mode produces.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Device;
import com.pelnelio.customizer.devices.Item;
import com.pelnelio.customizer.devices.Property;

/**
 * The Item codes passed to the superclass are the same strings every generator below compares
 * against, so a renumbered or added mode must be matched in each of those comparisons and in
 * getInterfaceCount.
 */
public class PropertyAudioInOutMode extends Property {
	
	/**
	 * Hands the device, a null second argument, the label and the fixed item list to Property,
	 * then runs the superclass initialisation once everything is in place.
	 */
	public PropertyAudioInOutMode(Device aDevice) {
		// Code "5" is the only mode that enables both directions, and it is labelled 16 bit, which
		// matches the generators: their 24-bit branches test only "4" for OUT and "2" for IN.
		super (aDevice,
			   null,
			   "Audio Mode",
			   new Item[] {new Item("0", "No Audio"),
					   	   new Item("1", "Audio In (16 bit)"),
					   	   new Item("2", "Audio In (24 bit)"),
					   	   new Item("3", "Audio Out (16 bit)"),
					   	   new Item("4", "Audio Out (24 bit)"),
 					   	   new Item("5", "Audio In/Out (16 bit)")
		});
		// Runs after super so that the item list and label are already set when the superclass
		// initialises the property.
		this.initProperty();
	}

	/**
	 * Returns the fixed code "5" (Audio In/Out, 16 bit) and never talks to the device, so each
	 * call reports that mode whatever the hardware holds.
	 */
	protected String readValueFromDevice() throws Exception {
		return "5";
	}
	
	/**
	 * Returns the class-specific descriptors for the host-to-device path as one string. A USB
	 * streaming input terminal (ID 1) feeds a feature unit (ID 3), which feeds a headphone output
	 * terminal (ID 2). The text is built by plain concatenation in a fixed order, and each
	 * descriptor closes its own element.
	 */
	public String getOutStreamXML()
	{
		// Stays empty unless an OUT-capable mode is selected, so callers can append the result for
		// every mode without checking first.
		String xmlString = "";
		// getValue is called again for each comparison; a null value fails all three, because
		// equals is called on the literal.
		if ("3".equals(getValue()) || "4".equals(getValue()) || "5".equals(getValue())) {
			// The leading whitespace-only line and the ten-space indent are part of the produced
			// text, so the fragment lines up when inserted into a larger XML document.
			xmlString = xmlString + "          \n";
			// bLength 12 is the fixed size of an input terminal descriptor. The USB_STREAMING
			// terminal type marks this as the point where host audio enters the function.
			xmlString = xmlString + "          <descriptor type=\"inputTerminal\"><comment>input terminal - USB OUT stream</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>12</value>       </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>INPUT_TERMINAL</value></field>\n";
			// ID 1 is referenced twice elsewhere: as bSourceID of the feature unit below, and as
			// bTerminalLink in the OUT streaming interface. Changing it here means changing both.
			xmlString = xmlString + "            <field name=\"bTerminalID\" size=\"1\">                   <value>1</value>\n";
			xmlString = xmlString + "              <comment>OUT stream, USB input terminal ID 1</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"wTerminalType\" size=\"2\" type=\"subst\">    <value>USB_STREAMING</value></field>\n";
			xmlString = xmlString + "            <field name=\"bAssocTerminal\" size=\"1\">                <value>0</value>        </field>\n";
			// Two channels must match the bit count of wChannelConfig: 0x0003 sets bits 0 and 1,
			// which are the front-left and front-right positions.
			xmlString = xmlString + "            <field name=\"bNrChannels\" size=\"1\">                   <value>2</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"wChannelConfig\" size=\"2\" type=\"hex\" order=\"le\"><value>0x0003</value>\n";
			xmlString = xmlString + "              <comment>front left, front right</comment>\n";
			xmlString = xmlString + "            </field>\n";
			// Zero string indexes mean no channel-name or terminal strings are referenced.
			xmlString = xmlString + "            <field name=\"iChannelNames\" size=\"1\">                 <value>0</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"iTerminal\" size=\"1\">                     <value>0</value>        </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			xmlString = xmlString + "          \n";
			// An output terminal descriptor is 9 bytes. Its bSourceID of 3 points to the feature
			// unit, so audio leaves through the headphones only after the mute and volume
			// controls.
			xmlString = xmlString + "          <descriptor type=\"outputTerminal\"><comment>output terminal - headphones</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>9</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>OUTPUT_TERMINAL</value></field>\n";
			// ID 2 is not referenced by any other fragment here; it only has to stay distinct from
			// IDs 1, 3, 4, 5 and 6 used elsewhere.
			xmlString = xmlString + "            <field name=\"bTerminalID\" size=\"1\">                   <value>2</value>\n";
			xmlString = xmlString + "              <comment>OUT stream, speaker output terminal ID 2</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"wTerminalType\" size=\"2\" type=\"subst\">    <value>HEADPHONES</value></field>\n";
			xmlString = xmlString + "            <field name=\"bAssocTerminal\" size=\"1\">                <value>0</value>        </field>\n";
			// Must equal the feature unit's bUnitID of 3 further down in this same fragment.
			xmlString = xmlString + "            <field name=\"bSourceID\" size=\"1\">                     <value>3</value>\n";
			xmlString = xmlString + "              <comment>ouput terminal source is OUT feature unit</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"iTerminal\" size=\"1\">                     <value>0</value>        </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			xmlString = xmlString + "          \n";
			// bLength comes from 7 fixed bytes plus (channels + 1) × bControlSize: 7 + (2 + 1) × 2
			// = 13. Adding a channel or widening the controls changes it.
			xmlString = xmlString + "          <descriptor type=\"featureUnit\"><comment>feature unit for headphones</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>13</value>       </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>FEATURE_UNIT</value></field>\n";
			// Unit ID 3 is the target of the output terminal's bSourceID above, which closes the
			// chain 1 → 3 → 2.
			xmlString = xmlString + "            <field name=\"bUnitID\" size=\"1\">                       <value>3</value>\n";
			xmlString = xmlString + "              <comment>OUT stream, speaker feature unit ID is 3</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"bSourceID\" size=\"1\">                     <value>1</value>\n";
			xmlString = xmlString + "              <comment>speaker feature unit source is 1 (USB input terminal)</comment>\n";
			xmlString = xmlString + "            </field>\n";
			// bControlSize 2 makes each bmaControls entry two bytes, written little-endian. The
			// three entries (master, left, right) follow from bNrChannels 2 plus the master
			// channel.
			xmlString = xmlString + "            <field name=\"bControlSize\" size=\"1\">                  <value>2</value>        </field>\n";
			// In the control bitmap, bit 0 is mute and bit 1 is volume. So 0x0001 gives the master
			// channel mute only, and 0x0002 gives each side channel volume only.
			xmlString = xmlString + "            <field name=\"bmaControls0\" size=\"2\" type=\"hex\" order=\"le\"><value>0x0001</value>\n";
			xmlString = xmlString + "              <comment>master channel control supports mute</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"bmaControls1\" size=\"2\" type=\"hex\" order=\"le\"><value>0x0002</value>\n";
			xmlString = xmlString + "              <comment>left channel support volume</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"bmaControls2\" size=\"2\" type=\"hex\" order=\"le\"><value>0x0002</value>\n";
			xmlString = xmlString + "              <comment>right channel support volume</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"iFeature\" size=\"1\">                      <value>0</value>        </field>\n";
			// The final closing tag has no trailing newline, so whatever the caller appends next
			// continues on the same line.
			xmlString = xmlString + "          </descriptor>";
		}
		// Returns "" for codes 0, 1 and 2, for unknown codes and for null.
		return xmlString;
	}
	
	/**
	 * Returns the class-specific descriptors for the device-to-host path. A line-connector input
	 * terminal (ID 4) feeds a feature unit (ID 6), which feeds a USB streaming output terminal (ID
	 * 5) that the host reads. The layout mirrors getOutStreamXML, with different IDs and controls.
	 */
	public String getInStreamXML()
	{
		// Empty unless an IN-capable mode is selected, matching the OUT generator's behaviour for
		// other values.
		String xmlString = "";
		// Codes 1, 2 and 5 enable the IN path. Code 5 appears in both this check and the OUT
		// check, which is how mode 5 gets both chains.
		if ("1".equals(getValue()) || "2".equals(getValue()) || "5".equals(getValue())) {	
			xmlString = xmlString + "          \n";
			// Same 12-byte input terminal layout as the OUT path, but the LINE_CONNECTOR type
			// marks an analogue source rather than the USB side.
			xmlString = xmlString + "          <descriptor type=\"inputTerminal\"><comment>input terminal - line in</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>12</value>       </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>INPUT_TERMINAL</value></field>\n";
			// ID 4 is the feature unit's bSourceID below, and must not collide with the OUT-path
			// IDs 1, 2 and 3, since in mode 5 both fragments describe one audio function.
			xmlString = xmlString + "            <field name=\"bTerminalID\" size=\"1\">                   <value>4</value>\n";
			xmlString = xmlString + "              <comment>IN stream, microphone input terminal ID 4</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"wTerminalType\" size=\"2\" type=\"subst\">    <value>LINE_CONNECTOR</value></field>\n";
			xmlString = xmlString + "            <field name=\"bAssocTerminal\" size=\"1\">                <value>0</value>        </field>\n";
			// Two channels with wChannelConfig 0x0003 (front left and front right), the same
			// layout as the OUT input terminal.
			xmlString = xmlString + "            <field name=\"bNrChannels\" size=\"1\">                   <value>2</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"wChannelConfig\" size=\"2\" type=\"hex\" order=\"le\"><value>0x0003</value>\n";
			xmlString = xmlString + "              <comment>front left, front right</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"iChannelNames\" size=\"1\">                 <value>0</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"iTerminal\" size=\"1\">                     <value>0</value>        </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			xmlString = xmlString + "          \n";
			// This USB_STREAMING output terminal is where captured audio reaches the host. The IN
			// streaming interface links to it through bTerminalLink 5.
			xmlString = xmlString + "          <descriptor type=\"outputTerminal\"><comment>output terminal - USB IN stream</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>9</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>OUTPUT_TERMINAL</value></field>\n";
			xmlString = xmlString + "            <field name=\"bTerminalID\" size=\"1\">                   <value>5</value>\n";
			xmlString = xmlString + "              <comment>USB IN stream output terminal (microphone), terminal ID 5</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"wTerminalType\" size=\"2\" type=\"subst\">    <value>USB_STREAMING</value>  </field>\n";
			xmlString = xmlString + "            <field name=\"bAssocTerminal\" size=\"1\">                <value>0</value>        </field>\n";
			// Source 6 must match the feature unit's bUnitID in this fragment, so the chain runs 4
			// → 6 → 5.
			xmlString = xmlString + "            <field name=\"bSourceID\" size=\"1\">                     <value>6</value>\n";
			xmlString = xmlString + "              <comment>ouput terminal source is IN feature unit</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"iTerminal\" size=\"1\">                     <value>0</value>        </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			xmlString = xmlString + "          \n";
			// Same 13-byte size as the OUT feature unit: 7 + (2 + 1) × 2, with bControlSize 2 and
			// two channels.
			xmlString = xmlString + "          <descriptor type=\"featureUnit\"><comment>feature unit for line in</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>13</value>       </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>FEATURE_UNIT</value></field>\n";
			xmlString = xmlString + "            <field name=\"bUnitID\" size=\"1\">                       <value>6</value>\n";
			xmlString = xmlString + "              <comment>IN stream, microphone feature unit ID is 6</comment>\n";
			xmlString = xmlString + "            </field>\n";
			// Pointing back at terminal 4 puts the feature unit between the line input and the USB
			// output.
			xmlString = xmlString + "            <field name=\"bSourceID\" size=\"1\">                     <value>4</value>\n";
			xmlString = xmlString + "              <comment>microphone feature unit source is 4 (microphone input terminal)</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"bControlSize\" size=\"1\">                  <value>2</value>        </field>\n";
			// The master channel gets mute (bit 0), while both side channels get 0, so this path
			// has no volume control, unlike the OUT feature unit.
			xmlString = xmlString + "            <field name=\"bmaControls0\" size=\"2\" type=\"hex\" order=\"le\"><value>0x0001</value>\n";
			xmlString = xmlString + "              <comment>master channel control supports mute</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"bmaControls1\" size=\"2\" type=\"hex\" order=\"le\"><value>0</value>\n";
			xmlString = xmlString + "              <comment>no left channel control</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"bmaControls2\" size=\"2\" type=\"hex\" order=\"le\"><value>0</value>\n";
			xmlString = xmlString + "              <comment>no right channel control</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"iFeature\" size=\"1\">                      <value>0</value>        </field>\n";
			xmlString = xmlString + "          </descriptor>";
		}
		// Returns "" for codes 0, 3 and 4, for unknown codes and for null.
		return xmlString;
	}
	
	/**
	 * Returns the streaming interface for host-to-device audio as interface number 2, with two
	 * alternate settings. The second alternate setting nests its class-specific, format and
	 * endpoint descriptors inside its own element.
	 */
	public String getOutInterfaceXML()
	{
		String xmlString = "";
		// Same OUT-capable codes as getOutStreamXML, so the interface and its terminal chain are
		// either both present or both absent.
		if ("3".equals(getValue()) || "4".equals(getValue()) || "5".equals(getValue())) {	
			// The eight-space indent is two levels shallower than the stream fragments, since
			// these descriptors sit at interface level rather than inside the control interface.
			xmlString = xmlString + "        \n";
			// Alternate setting 0 declares no endpoints. This is the usual USB audio arrangement
			// that lets the host select a zero-bandwidth setting while the stream is idle.
			xmlString = xmlString + "        <descriptor type=\"interface\">\n";
			xmlString = xmlString + "          <comment>streaming OUT interface, interface nr 2, alt 0</comment>\n";
			xmlString = xmlString + "          <field name=\"bLength\" size=\"1\">                       <value>9</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>INTERFACE</value></field>\n";
			// Interface number 2 is fixed for every OUT-capable mode; it does not shift with the
			// selected code.
			xmlString = xmlString + "          <field name=\"bInterfaceNumber\" size=\"1\">              <value>2</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bAlternateSetting\" size=\"1\">             <value>0</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bNumEndpoints\" size=\"1\">                 <value>0</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceClass\" size=\"1\" type=\"subst\">  <value>AUDIO</value>    </field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceSubClass\" size=\"1\" type=\"subst\"><value>AUDIOSTREAMING</value></field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceProtocol\" size=\"1\">            <value>0</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"iInterface\" size=\"1\">                    <value>0</value>        </field>\n";
			xmlString = xmlString + "        </descriptor>\n";
			xmlString = xmlString + "        \n";
			// This interface element stays open. Its closing tag is the last line of the fragment,
			// so the AS, format and endpoint descriptors below become its children.
			xmlString = xmlString + "        <descriptor type=\"interface\">\n";
			xmlString = xmlString + "          <comment>streaming OUT interface, interface nr 2, alt 1</comment>\n";
			xmlString = xmlString + "          <field name=\"bLength\" size=\"1\">                       <value>9</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>INTERFACE</value></field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceNumber\" size=\"1\">              <value>2</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bAlternateSetting\" size=\"1\">             <value>1</value>        </field>\n";
			// One endpoint, matching the single endpoint descriptor nested below.
			xmlString = xmlString + "          <field name=\"bNumEndpoints\" size=\"1\">                 <value>1</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceClass\" size=\"1\" type=\"subst\">  <value>AUDIO</value>    </field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceSubClass\" size=\"1\" type=\"subst\"><value>AUDIOSTREAMING</value></field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceProtocol\" size=\"1\">            <value>0</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"iInterface\" size=\"1\">                    <value>0</value>        </field>\n";
			xmlString = xmlString + "          \n";
			// The 7-byte AS_GENERAL descriptor ties this interface to the audio function through
			// bTerminalLink.
			xmlString = xmlString + "          <descriptor type=\"asInterface\">\n";
			xmlString = xmlString + "            <comment>streaming OUT audio streaming interface</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>7</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>AS_GENERAL</value></field>\n";
			// Must equal the bTerminalID of the USB streaming input terminal produced by
			// getOutStreamXML (ID 1). Otherwise the host cannot link the stream to the function.
			xmlString = xmlString + "            <field name=\"bTerminalLink\" size=\"1\">                 <value>1</value>\n";
			xmlString = xmlString + "              <comment>connected to input terminal ID 1 (USB OUT stream)</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"bDelay\" size=\"1\">                        <value>2</value>\n";
			xmlString = xmlString + "              <comment>stream introduces 2 ms of internal buffering delay</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"wFormatTag\" size=\"2\" type=\"subst\">       <value>PCM</value>\n";
			xmlString = xmlString + "              <comment>audio format PCM</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			xmlString = xmlString + "          \n";
			// bLength 14 is 8 fixed bytes plus 3 bytes for each discrete sample rate: 8 + 2 × 3 =
			// 14. Adding a rate means raising both this and bSamFreqType.
			xmlString = xmlString + "          <descriptor type=\"type1Format\">\n";
			xmlString = xmlString + "            <comment>format descriptor for OUT stream</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>14</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>FORMAT_TYPE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bFormatType\" size=\"1\" type=\"subst\">      <value>FORMAT_TYPE_I</value></field>\n";
			xmlString = xmlString + "            <field name=\"bNrChannels\" size=\"1\">                   <value>2</value>        </field>\n";
			// 2 bytes per sample per channel with bBitResolution 16, 3 bytes with 24 (mode 4).
			xmlString = xmlString + "            <field name=\"bSubframeSize\" size=\"1\">                 <value>" + ("4".equals(getValue()) ? 3 : 2) + "</value>        </field>\n";
			// Uses the same condition as bSubframeSize, so the pair stays consistent: code 4 gives
			// 3 bytes and 24 bits, while codes 3 and 5 give 2 bytes and 16 bits.
			xmlString = xmlString + "            <field name=\"bBitResolution\" size=\"1\">                <value>" + ("4".equals(getValue()) ? 24 : 16) + "</value>       </field>\n";
			// Two discrete rates, one for each tSamFreq field that follows.
			xmlString = xmlString + "            <field name=\"bSamFreqType\" size=\"1\">                  <value>2</value>        </field>\n";
			// Each rate is a 3-byte little-endian field. For example, 48000 is 0x00BB80, stored as
			// 80 BB 00, and 44100 is 0x00AC44, stored as 44 AC 00.
			xmlString = xmlString + "            <field name=\"tSamFreq1\" size=\"3\" type=\"dec\" order=\"le\"><value>48000</value>   </field>\n";
			xmlString = xmlString + "            <field name=\"tSamFreq2\" size=\"3\" type=\"dec\" order=\"le\"><value>44100</value>   </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			// Audio-class endpoint descriptors are 9 bytes, two more than standard ones, because
			// of the bRefresh and bSynchAddress fields at the end.
			xmlString = xmlString + "          <descriptor type=\"endpoint\">\n";
			xmlString = xmlString + "            <comment>streaming OUT endpoint</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                      <value>9</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\"> <value>ENDPOINT</value> </field>\n";
			// 0x03 has bit 7 clear, so the direction is OUT (host to device) and the endpoint
			// number is 3.
			xmlString = xmlString + "            <field name=\"bEndpointAddress\" size=\"1\">\n";
			xmlString = xmlString + "              <comment>Endpoint 3</comment>\n";
			xmlString = xmlString + "              <value>0x03</value>\n";
			xmlString = xmlString + "            </field>\n";
			// 0x0D is binary 1101: bits 1..0 = 01 select isochronous transfer, and bits 3..2 = 11
			// select synchronous synchronisation.
			xmlString = xmlString + "            <field name=\"bmAttributes\" size=\"1\"><comment>ISO, SYNCHRONOUS</comment><value>0x0D</value></field>\n";
			// At 48 kHz, 2 channels × 2 bytes × 48 samples per 1 ms frame = 192 bytes, so 200
			// leaves a small margin (24 bit: 288 bytes, so 300). At 44.1 kHz a frame carries at
			// most 45 samples, which is 180 bytes.
			xmlString = xmlString + "            <field name=\"wMaxPacketSize\" size=\"2\" type=\"dec\" order=\"le\"><value>" + ("4".equals(getValue()) ? 300 : 200) + "</value></field>\n";
			// bInterval 1 means one packet in every frame, which is what the per-millisecond
			// packet sizing above assumes.
			xmlString = xmlString + "            <field name=\"bInterval\" size=\"1\">                    <value>1</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bRefresh\" size=\"1\">                     <value>0</value>        </field>\n";
			// Zero for both bRefresh and bSynchAddress means no separate synchronisation endpoint,
			// which fits the synchronous mode chosen in bmAttributes.
			xmlString = xmlString + "            <field name=\"bSynchAddress\" size=\"1\">                <value>0</value>        </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			// In the class-specific endpoint descriptor, bmAttributes bit 0 set means the endpoint
			// supports a sampling-frequency control. The lock delay is 1 unit, with the unit being
			// milliseconds.
			xmlString = xmlString + "          <descriptor type=\"asEndpoint\">\n";
			xmlString = xmlString + "            <comment>streaming OUT AS endpoint</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>7</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_ENDPOINT</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>EP_GENERAL</value></field>\n";
			xmlString = xmlString + "            <field name=\"bmAttributes\" size=\"1\"><comment>sample freq</comment><value>1</value></field>\n";
			xmlString = xmlString + "            <field name=\"bLockDelayUnits\" size=\"1\"><comment>milliseconds</comment><value>1</value></field>\n";
			xmlString = xmlString + "            <field name=\"wLockDelay\" size=\"2\" type=\"num\" order=\"le\"><comment>1 ms</comment><value>1</value></field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			// Closes the alternate-setting-1 interface element that was left open above. It has no
			// trailing newline, like the stream fragments.
			xmlString = xmlString + "        </descriptor>";
		}
		// Returns "" for codes 0, 1 and 2, for unknown codes and for null.
		return xmlString;
	}
	
	/**
	 * Returns the device-to-host streaming interface as interface number 3. Its structure is the
	 * same as getOutInterfaceXML, but it links to output terminal 5, uses IN endpoint 0x83, and
	 * takes 24-bit samples only in mode 2.
	 */
	public String getInInterfaceXML()
	{
		String xmlString = "";
		// Same IN-capable codes as getInStreamXML, so the interface appears exactly when its
		// terminal chain does.
		if ("1".equals(getValue()) || "2".equals(getValue()) || "5".equals(getValue())) {	
			// Unlike the OUT interface fragment, this one opens with a bare newline rather than an
			// indented blank line.
			xmlString = xmlString + "\n";
			xmlString = xmlString + "        <descriptor type=\"interface\">\n";
			xmlString = xmlString + "          <comment>streaming IN interface, interface nr 3, alt 0</comment>\n";
			xmlString = xmlString + "          <field name=\"bLength\" size=\"1\">                       <value>9</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>INTERFACE</value></field>\n";
			// Interface number 3 is fixed and is used even in modes 1 and 2, where no OUT
			// interface is produced.
			xmlString = xmlString + "          <field name=\"bInterfaceNumber\" size=\"1\">              <value>3</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bAlternateSetting\" size=\"1\">             <value>0</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bNumEndpoints\" size=\"1\">                 <value>0</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceClass\" size=\"1\" type=\"subst\">  <value>AUDIO</value>    </field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceSubClass\" size=\"1\" type=\"subst\"><value>AUDIOSTREAMING</value></field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceProtocol\" size=\"1\">            <value>0</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"iInterface\" size=\"1\">                    <value>0</value>        </field>\n";
			xmlString = xmlString + "        </descriptor>\n";
			xmlString = xmlString + "        \n";
			// As in the OUT fragment, this element stays open until the last line, so the
			// descriptors below nest inside alternate setting 1.
			xmlString = xmlString + "        <descriptor type=\"interface\">\n";
			xmlString = xmlString + "          <comment>streaming IN interface, interface nr 3, alt 1</comment>\n";
			xmlString = xmlString + "          <field name=\"bLength\" size=\"1\">                       <value>9</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>INTERFACE</value></field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceNumber\" size=\"1\">              <value>3</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bAlternateSetting\" size=\"1\">             <value>1</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bNumEndpoints\" size=\"1\">                 <value>1</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceClass\" size=\"1\" type=\"subst\">  <value>AUDIO</value>    </field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceSubClass\" size=\"1\" type=\"subst\"><value>AUDIOSTREAMING</value></field>\n";
			xmlString = xmlString + "          <field name=\"bInterfaceProtocol\" size=\"1\">            <value>0</value>        </field>\n";
			xmlString = xmlString + "          <field name=\"iInterface\" size=\"1\">                    <value>0</value>        </field>\n";
			xmlString = xmlString + "          \n";
			xmlString = xmlString + "          <descriptor type=\"asInterface\">\n";
			xmlString = xmlString + "            <comment>streaming IN audio streaming interface</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>7</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>AS_GENERAL</value></field>\n";
			// Must equal the bTerminalID of the USB streaming output terminal from getInStreamXML
			// (ID 5). That terminal, not the line-in terminal, is the USB end of the IN path.
			xmlString = xmlString + "            <field name=\"bTerminalLink\" size=\"1\">                 <value>5</value>\n";
			xmlString = xmlString + "              <comment>connected to output terminal ID 5 (USB IN stream)</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"bDelay\" size=\"1\">                        <value>2</value>\n";
			xmlString = xmlString + "              <comment>stream introduces 2 ms of internal buffering delay</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "            <field name=\"wFormatTag\" size=\"2\" type=\"subst\">       <value>PCM</value>\n";
			xmlString = xmlString + "              <comment>audio format PCM</comment>\n";
			xmlString = xmlString + "            </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			xmlString = xmlString + "          \n";
			xmlString = xmlString + "          <descriptor type=\"type1Format\">\n";
			xmlString = xmlString + "            <comment>format descriptor for IN stream</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>14</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_INTERFACE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>FORMAT_TYPE</value></field>\n";
			xmlString = xmlString + "            <field name=\"bFormatType\" size=\"1\" type=\"subst\">      <value>FORMAT_TYPE_I</value></field>\n";
			xmlString = xmlString + "            <field name=\"bNrChannels\" size=\"1\">                   <value>2</value>        </field>\n";
			// Code 2 gives 3-byte subframes and, on the next line, 24-bit resolution. Codes 1 and
			// 5 give 2 bytes and 16 bits, so mode 5 is 16-bit in both directions.
			xmlString = xmlString + "            <field name=\"bSubframeSize\" size=\"1\">                 <value>" + ("2".equals(getValue()) ? 3 : 2) + "</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bBitResolution\" size=\"1\">                <value>" + ("2".equals(getValue()) ? 24 : 16) + "</value>       </field>\n";
			xmlString = xmlString + "            <field name=\"bSamFreqType\" size=\"1\">                  <value>2</value>        </field>\n";
			// The same two rates as the OUT path, each stored as 3 bytes little-endian.
			xmlString = xmlString + "            <field name=\"tSamFreq1\" size=\"3\" type=\"dec\" order=\"le\"><value>48000</value>   </field>\n";
			xmlString = xmlString + "            <field name=\"tSamFreq2\" size=\"3\" type=\"dec\" order=\"le\"><value>44100</value>   </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			xmlString = xmlString + "          <descriptor type=\"endpoint\">\n";
			xmlString = xmlString + "            <comment>streaming IN endpoint</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                      <value>9</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\"> <value>ENDPOINT</value> </field>\n";
			xmlString = xmlString + "            <field name=\"bEndpointAddress\" size=\"1\">\n";
			xmlString = xmlString + "              <comment>Endpoint 3</comment>\n";
			// 0x83 sets bit 7, so the direction is IN (device to host). The low bits give endpoint
			// number 3, which is the same number as the OUT endpoint 0x03 but the opposite
			// direction.
			xmlString = xmlString + "              <value>0x83</value>\n";
			xmlString = xmlString + "            </field>\n";
			// The same isochronous, synchronous attributes (0x0D) as the OUT endpoint.
			xmlString = xmlString + "            <field name=\"bmAttributes\" size=\"1\"><comment>ISO, SYNCHRONOUS</comment><value>0x0D</value></field>\n";
			// The same sizing as the OUT endpoint applies, since the format is the same: 2
			// channels, 16 bits (200 bytes) or 24 bits in mode 2 (300 bytes), 48 kHz maximum.
			xmlString = xmlString + "            <field name=\"wMaxPacketSize\" size=\"2\" type=\"dec\" order=\"le\"><value>" + ("2".equals(getValue()) ? 300 : 200) + "</value></field>\n";
			// One packet per frame, the same rate as the OUT endpoint.
			xmlString = xmlString + "            <field name=\"bInterval\" size=\"1\">                    <value>1</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bRefresh\" size=\"1\">                     <value>0</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bSynchAddress\" size=\"1\">                <value>0</value>        </field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			xmlString = xmlString + "          <descriptor type=\"asEndpoint\">\n";
			xmlString = xmlString + "            <comment>streaming IN AS endpoint</comment>\n";
			xmlString = xmlString + "            <field name=\"bLength\" size=\"1\">                       <value>7</value>        </field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorType\" size=\"1\" type=\"subst\">  <value>CS_ENDPOINT</value></field>\n";
			xmlString = xmlString + "            <field name=\"bDescriptorSubtype\" size=\"1\" type=\"subst\"><value>EP_GENERAL</value></field>\n";
			// The same sampling-frequency control flag and 1 ms lock delay as the OUT AS endpoint.
			xmlString = xmlString + "            <field name=\"bmAttributes\" size=\"1\"><comment>sample freq</comment><value>1</value></field>\n";
			xmlString = xmlString + "            <field name=\"bLockDelayUnits\" size=\"1\"><comment>milliseconds</comment><value>1</value></field>\n";
			xmlString = xmlString + "            <field name=\"wLockDelay\" size=\"2\" type=\"num\" order=\"le\"><comment>1 ms</comment><value>1</value></field>\n";
			xmlString = xmlString + "          </descriptor>\n";
			// Closes the alternate-setting-1 element opened above.
			xmlString = xmlString + "        </descriptor>";
		}
		// Returns "" for codes 0, 3 and 4, for unknown codes and for null.
		return xmlString;
	}
	
	// Get number of audio streaming interfaces needed for the selected audio mode
	public int getInterfaceCount()
	{
		// Stays 0 for code 0, for any unlisted code and for null, because none of the equals
		// checks match those.
		int interfaceCount = 0;
		
		// Each single-direction mode (1 to 4) produces exactly one of the two interface fragments.
		// For example, code "2" gives getInInterfaceXML text and an empty OUT fragment, so the
		// count is 1.
		if ("1".equals(getValue()) || "2".equals(getValue()) || "3".equals(getValue()) || "4".equals(getValue()))
			interfaceCount = 1;
		else if ("5".equals(getValue()))
			interfaceCount = 2;
		
		// Code "5" returns 2, since both interface methods emit text (interfaces 2 and 3) for that
		// value.
		return interfaceCount;
	}
	
	/**
	 * Gives the raw item code, such as "5", rather than its label "Audio In/Out (16 bit)".
	 * Consumers of the XML value therefore see the same strings the generators compare against.
	 */
	public String getXMLValue() {
		return this.getValue();
	}

}
