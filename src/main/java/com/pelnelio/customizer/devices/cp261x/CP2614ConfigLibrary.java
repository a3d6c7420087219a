/*
 * Builds a device configuration XML document by filling a template text with values from a table
 * of named property objects. The constructor registers each property under a string key, keeps an
 * ordered array of those same objects for getIdProperties, and reads the template once from the
 * plugin bundle into memory. constructXMLFile then asks each property for its XML value or
 * fragment, derives combined values such as the feature flag byte, the interface count and 16-bit
 * GPIO masks, and substitutes them into the template's placeholders. A static helper counts
 * attached devices matching the fixed vendor and product IDs through the HID-to-SMBus native
 * library.
 */
package com.pelnelio.customizer.devices.cp261x;

import com.pelnelio.customizer.devices.Property;
import com.pelnelio.customizer.devices.PropertySerial;
import com.pelnelio.customizer.devices.cp2112.SLABHIDtoSMBus;
import com.sun.jna.ptr.IntByReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The property table, the ID array and the template text are all filled once in the constructor
 * and are not rebuilt afterwards, so one instance serves a single device for its whole life.
 */
public class CP2614ConfigLibrary {
	/**
	 * The device handed to every property constructor, so all properties created here work against
	 * this same device.
	 */
	Device2614 parent = null;

	/**
	 * Vendor and product IDs passed to the native device count, which counts only devices matching
	 * both.
	 */
	static final int CP2614_SMBUS_VID                = 0x10C4;
	static final int CP2614_SMBUS_PID                = 0xEA90;
	
	/**
	 * Status values returned by CP261x_GetNumDevices; any nonzero native status is reported as
	 * CP261x_ERROR.
	 */
	static final int CP261x_SUCCESS                  = 0x00;
	static final int CP261x_ERROR                    = 0xFF;

	/**
	 * Length limit handed to the Serial property when it is created.
	 */
	static final int CP2614_SERIAL_STRLEN			 = 34;

	/**
	 * Whole template text with a newline after every line; it stays null if loading fails in the
	 * constructor.
	 */
	String  		xmlTemplateString;
	
	/**
	 * Keys are the names used by constructXMLFile and its helpers; looking up a key that was never
	 * registered yields null, and the call made on it then throws NullPointerException.
	 */
	Map<String, Property> propMap = new HashMap<String, Property>();

	/**
	 * Same objects as in propMap, in a fixed order; set once by the constructor.
	 */
	private Property[] idProperties = null;

	/**
	 * Writes the number of matching devices into numDevices and returns CP261x_SUCCESS, or sets it
	 * to 0 and returns CP261x_ERROR when the native call reports any nonzero status.
	 */
	static int  CP261x_GetNumDevices(IntByReference  numDevices)
	{
		int status = CP261x_ERROR;
		
		status = SLABHIDtoSMBus.DLL.HidSmbus_GetNumDevices(numDevices, CP2614_SMBUS_VID, CP2614_SMBUS_PID);

		if (status != CP261x_SUCCESS)
		{
			// Forces the count to zero so a caller reading numDevices after a failure sees 0
			// whatever the native call left there.
			numDevices.setValue(0);
		}
		else
		{
			return CP261x_SUCCESS;
		}
		
		return CP261x_ERROR;
	}
	
	/**
	 * Builds the property table, the ID array and the template text in that order; the ID array
	 * must come after the table because it reads its entries from it.
	 */
	CP2614ConfigLibrary(Device2614 device)
	{
		parent = device;

		// The casts in constructXMLFile depend on the exact classes registered here under
		// NowPlayingEnable, EAIOProtocolEnable, AudioInOutMode, AppLaunchEnable,
		// EASerialProtocolEnable and HIDEnable; registering another class under one of these keys
		// makes that cast throw ClassCastException.
		propMap.put("UseCustomSerial",        new PropertyUseCustomSerial(parent));
		propMap.put("Serial",                 new PropertySerial(parent, CP2614_SERIAL_STRLEN));
		propMap.put("OptionID",               new PropertyOptionID(parent));
		propMap.put("NowPlayingEnable",       new PropertyNowPlayingEnable(parent));
		propMap.put("EASerialProtocolEnable", new PropertyEASerialProtocolEnable(parent));
		propMap.put("EAIOProtocolEnable",     new PropertyEAIOProtocolEnable(parent));
		propMap.put("AppLaunchEnable",        new PropertyAppLaunchEnable(parent));
		propMap.put("AppLaunchBundleID",      new PropertyAppLaunchBundleID(parent));
		propMap.put("UseSerialDataRate",      new PropertyUseSerialDataRate(parent));
		propMap.put("SerialDataRate",         new PropertySerialDataRate(parent));
		propMap.put("CLKOUTEnable",           new PropertyCLKOUTEnable(parent));
		propMap.put("CLKOUTFrequency",        new PropertyCLKOUTFrequency(parent));
		propMap.put("AuthChipAddress",        new PropertyAuthChipAddress(parent));
		propMap.put("MFiDefaultLanguage",     new PropertyMFiDefaultLanguage(parent));
		propMap.put("USBLanguageCode",        new PropertyUSBLanguageCode(parent));
		propMap.put("DefaultSampleRate",      new PropertyDefaultSampleRate(parent));
		propMap.put("PowerMode",              new PropertyPowerMode(parent));
		propMap.put("MaxPower",               new PropertyPower(parent));
		propMap.put("ActiveSupplyValue",      new PropertyActiveSupplyValue(parent));
		propMap.put("InactiveSupplyValue",    new PropertyInactiveSupplyValue(parent));
		propMap.put("ActiveCanCharge",        new PropertyActiveChargeEnable(parent));
		propMap.put("InactiveCanCharge",      new PropertyInactiveChargeEnable(parent));
		propMap.put("VID",                    new PropertyVID(parent));
		propMap.put("PID",                    new PropertyPID(parent));
		propMap.put("ManufacturerString",     new PropertyManufacturer(parent));
		propMap.put("ProductString",          new PropertyProductDescr(parent));
		propMap.put("AccessoryModelName",     new PropertyAccessoryModelName(parent));
		propMap.put("EASerialProtocolString", new PropertyEASerialProtocolString(parent));
		propMap.put("AccessoryHWVersion",     new PropertyAccessoryHWVersion(parent));
		propMap.put("EAIOProtocolString",     new PropertyEAIOProtocolString(parent));
		propMap.put("AudioInOutMode",         new PropertyAudioInOutMode(parent));
		propMap.put("HIDEnable",			  new PropertyHIDEnable(parent));
		
		// Pins 0 to 7 get three entries each, mode, alternate function and reset value; the GPIO
		// mask builders form keys as "GPIO" plus the index plus "AF" or "RV", so this naming
		// pattern must stay exactly as written.
		propMap.put("GPIO0",                  new PropertyGPIOMappable(parent, "GPIO.0 Mode"));
		propMap.put("GPIO1",                  new PropertyGPIOMappable(parent, "GPIO.1 Mode"));
		propMap.put("GPIO2",                  new PropertyGPIOMappable(parent, "GPIO.2 Mode"));
		propMap.put("GPIO3",                  new PropertyGPIOMappable(parent, "GPIO.3 Mode"));
		propMap.put("GPIO4",                  new PropertyGPIOMappable(parent, "GPIO.4 Mode"));
		propMap.put("GPIO5",                  new PropertyGPIOMappable(parent, "GPIO.5 Mode"));
		propMap.put("GPIO6",                  new PropertyGPIOMappable(parent, "GPIO.6 Mode"));
		propMap.put("GPIO7",                  new PropertyGPIOMappable(parent, "GPIO.7 Mode"));
		propMap.put("GPIO0AF",                new PropertyGPIOAlternateFunction(parent, "GPIO.0 Alt Func"));
		propMap.put("GPIO1AF",                new PropertyGPIOAlternateFunction(parent, "GPIO.1 Alt Func"));
		propMap.put("GPIO2AF",                new PropertyGPIOAlternateFunction(parent, "GPIO.2 Alt Func"));
		propMap.put("GPIO3AF",                new PropertyGPIOAlternateFunction(parent, "GPIO.3 Alt Func"));
		propMap.put("GPIO4AF",                new PropertyGPIOAlternateFunction(parent, "GPIO.4 Alt Func"));
		propMap.put("GPIO5AF",                new PropertyGPIOAlternateFunction(parent, "GPIO.5 Alt Func"));
		propMap.put("GPIO6AF",                new PropertyGPIOAlternateFunction(parent, "GPIO.6 Alt Func"));
		propMap.put("GPIO7AF",                new PropertyGPIOAlternateFunction(parent, "GPIO.7 Alt Func"));
		propMap.put("GPIO0RV",                new PropertyGPIOResetValue(parent, "GPIO.0 Reset Value"));
		propMap.put("GPIO1RV",                new PropertyGPIOResetValue(parent, "GPIO.1 Reset Value"));
		propMap.put("GPIO2RV",                new PropertyGPIOResetValue(parent, "GPIO.2 Reset Value"));
		propMap.put("GPIO3RV",                new PropertyGPIOResetValue(parent, "GPIO.3 Reset Value"));
		propMap.put("GPIO4RV",                new PropertyGPIOResetValue(parent, "GPIO.4 Reset Value"));
		propMap.put("GPIO5RV",                new PropertyGPIOResetValue(parent, "GPIO.5 Reset Value"));
		propMap.put("GPIO6RV",                new PropertyGPIOResetValue(parent, "GPIO.6 Reset Value"));
		propMap.put("GPIO7RV",                new PropertyGPIOResetValue(parent, "GPIO.7 Reset Value"));
		
		// Pins 8 to 15 keep mode and alternate function in one property, with the fixed function
		// label as third argument, plus a separate reset value; they have no "AF" key, which is
		// why the mask builders read them through different getters.
		propMap.put("GPIO8",                  new PropertyGPIONonMappable(parent, "GPIO.8 Mode + Alt Func", "VBUS_SENSE/ADC"));
		propMap.put("GPIO9",                  new PropertyGPIONonMappable(parent, "GPIO.9 Mode + Alt Func", "BUTTONS"));
		propMap.put("GPIO10",                 new PropertyGPIONonMappable(parent, "GPIO.10 Mode + Alt Func", "nRESETOUT"));
		propMap.put("GPIO11",                 new PropertyGPIONonMappable(parent, "GPIO.11 Mode + Alt Func", "RTS"));
		propMap.put("GPIO12",                 new PropertyGPIONonMappable(parent, "GPIO.12 Mode + Alt Func", "CLKOUT"));
		propMap.put("GPIO13",                 new PropertyGPIONonMappable(parent, "GPIO.13 Mode + Alt Func", "TX"));
		propMap.put("GPIO14",                 new PropertyGPIONonMappable(parent, "GPIO.14 Mode + Alt Func", "RX"));
		propMap.put("GPIO15",                 new PropertyGPIONonMappable(parent, "GPIO.15 Mode + Alt Func", "CTS"));
		propMap.put("GPIO8RV",                new PropertyGPIOResetValue(parent, "GPIO.8 Reset Value"));
		propMap.put("GPIO9RV",                new PropertyGPIOResetValue(parent, "GPIO.9 Reset Value"));
		propMap.put("GPIO10RV",               new PropertyGPIOResetValue(parent, "GPIO.10 Reset Value"));
		propMap.put("GPIO11RV",               new PropertyGPIOResetValue(parent, "GPIO.11 Reset Value"));
		propMap.put("GPIO12RV",               new PropertyGPIOResetValue(parent, "GPIO.12 Reset Value"));
		propMap.put("GPIO13RV",               new PropertyGPIOResetValue(parent, "GPIO.13 Reset Value"));
		propMap.put("GPIO14RV",               new PropertyGPIOResetValue(parent, "GPIO.14 Reset Value"));
		propMap.put("GPIO15RV",               new PropertyGPIOResetValue(parent, "GPIO.15 Reset Value"));
		
		// Lists every one of the 72 registered properties: 32 general ones, three per pin for GPIO
		// 0 to 7 and two per pin for GPIO 8 to 15. The array holds the same instances as propMap,
		// so a value changed through either one is seen through both.
		idProperties = new Property[] {propMap.get("VID"), propMap.get("PID"),
				                       propMap.get("UseCustomSerial"), propMap.get("Serial"),
				                       propMap.get("ManufacturerString"), propMap.get("ProductString"),
				                       propMap.get("MaxPower"), propMap.get("PowerMode"), 
				                       propMap.get("USBLanguageCode"), propMap.get("MFiDefaultLanguage"), 
				                       propMap.get("OptionID"),	 
				                       propMap.get("AccessoryModelName"), propMap.get("AccessoryHWVersion"), 
				                       propMap.get("AudioInOutMode"), 
				                       propMap.get("HIDEnable"), propMap.get("EASerialProtocolEnable"), 
				                       propMap.get("EASerialProtocolString"), propMap.get("UseSerialDataRate"), 
				                       propMap.get("SerialDataRate"), propMap.get("EAIOProtocolEnable"), 
				                       propMap.get("EAIOProtocolString"), 
				                       propMap.get("NowPlayingEnable"), propMap.get("AppLaunchEnable"), 
				                       propMap.get("AppLaunchBundleID"), propMap.get("CLKOUTEnable"), 
				                       propMap.get("CLKOUTFrequency"), 
				                       propMap.get("AuthChipAddress"), propMap.get("DefaultSampleRate"), 
				                       propMap.get("ActiveSupplyValue"), propMap.get("InactiveSupplyValue"), 
				                       propMap.get("ActiveCanCharge"), propMap.get("InactiveCanCharge"),
				                       propMap.get("GPIO0"), propMap.get("GPIO0AF"), propMap.get("GPIO0RV"), 
				                       propMap.get("GPIO1"), propMap.get("GPIO1AF"), propMap.get("GPIO1RV"), 
				                       propMap.get("GPIO2"), propMap.get("GPIO2AF"), propMap.get("GPIO2RV"), 
				                       propMap.get("GPIO3"), propMap.get("GPIO3AF"), propMap.get("GPIO3RV"),
				                       propMap.get("GPIO4"), propMap.get("GPIO4AF"), propMap.get("GPIO4RV"), 
				                       propMap.get("GPIO5"), propMap.get("GPIO5AF"), propMap.get("GPIO5RV"), 
				                       propMap.get("GPIO6"), propMap.get("GPIO6AF"), propMap.get("GPIO6RV"), 
				                       propMap.get("GPIO7"), propMap.get("GPIO7AF"), propMap.get("GPIO7RV"),
				                       propMap.get("GPIO8"), propMap.get("GPIO8RV"), 
				                       propMap.get("GPIO9"), propMap.get("GPIO9RV"), 
				                       propMap.get("GPIO10"), propMap.get("GPIO10RV"), 
				                       propMap.get("GPIO11"), propMap.get("GPIO11RV"), 
				                       propMap.get("GPIO12"), propMap.get("GPIO12RV"), 
				                       propMap.get("GPIO13"), propMap.get("GPIO13RV"),
				                       propMap.get("GPIO14"), propMap.get("GPIO14RV"), 
				                       propMap.get("GPIO15"), propMap.get("GPIO15RV")
				                     };

		// Load the template.xml file from the customizer plugin and store the contents
		// of the file in xmlTemplateString.
		BufferedReader br = null;
		 
		try {
			// getBundle returns null when the plugin is not present; the NullPointerException that
			// follows is caught below like any other load error.
			Bundle bundle = Platform.getBundle("com.pelnelio.customizer");
			URL templateFileLocation = bundle.getResource("src/com/pelnelio/customizer/devices/cp261x/template.xml");
			// FileLocator.resolve turns the bundle URL into a file-system URL so that it can be
			// opened as a File.
			File templateFile = new File (FileLocator.resolve(templateFileLocation).toURI());
			br = new BufferedReader(new FileReader(templateFile));

			String line;
			StringBuilder sb = new StringBuilder();
 
			line = br.readLine();

			// Each line is ended with "\n" again, so the stored text uses "\n" endings and ends
			// with a newline even when the file itself does not.
			while (line != null) {
				sb.append(line);
				sb.append("\n");
				line = br.readLine();
			}

			xmlTemplateString = sb.toString();
		} 
		catch (Exception e) 
			{
				// Errors are only printed; the object is still built, with xmlTemplateString left
				// null.
				e.printStackTrace();
			} 
		finally 
			{
				try 
				{
					// br is null when the failure happened before the reader was opened, so
					// closing is skipped in that case.
					if (br != null)  br.close();
				} catch (IOException ex) 
				{
					ex.printStackTrace();
				}
			}
	}

	/**
	 * Returns the field itself, so a caller writing into the array changes what later callers get.
	 */
	Property[] getIdProperties()
	{
		return idProperties;
	}
	
	/**
	 * Gathers one string per template placeholder and substitutes them all in one pass. Only the
	 * substitution sits inside the try block, so an exception raised while collecting values, such
	 * as a non-numeric MaxPower or GPIO value, leaves this method uncaught.
	 */
	String  constructXMLFile()
	{
		String xmlString = null;
		// Each key must match a placeholder name in the template; keys the template does not use
		// are ignored.
		HashMap <String, String> valuesMap = new HashMap <String, String>();

		valuesMap.put("serialXML",                   getSerialXMLValue());
		valuesMap.put("optionIDXML",                 propMap.get("OptionID").getXMLValue());
		valuesMap.put("mfiFeaturesFlagXML",                 getMFiFeaturesFlagXMLValue());
		valuesMap.put("nowPlayingMessagesSentXML",          ((PropertyNowPlayingEnable)propMap.get("NowPlayingEnable")).getMessagesSentXML());
		valuesMap.put("nowPlayingMessagesReceivedXML",      ((PropertyNowPlayingEnable)propMap.get("NowPlayingEnable")).getMessagesReceivedXML());
		valuesMap.put("eaioProtocolMessagesReceivedXML",    ((PropertyEAIOProtocolEnable)propMap.get("EAIOProtocolEnable")).getMessagesReceivedXML());
		valuesMap.put("serialDataRateXML",                  getSerialDataRateXMLValue());
		
		valuesMap.put("clkoutFrequencyXML",          getCLKOUTFrequencyXMLValue());
		valuesMap.put("appLaunchBundleIDXML",        propMap.get("AppLaunchBundleID").getXMLValue());
		valuesMap.put("authChipAddressXML",          propMap.get("AuthChipAddress").getXMLValue());
		valuesMap.put("langParam",                   propMap.get("MFiDefaultLanguage").getXMLValue());
		valuesMap.put("usbLanguageCodeXML",          propMap.get("USBLanguageCode").getXMLValue());
		valuesMap.put("defaultSampleRateXML",        propMap.get("DefaultSampleRate").getXMLValue());
		valuesMap.put("powerMode",                   propMap.get("PowerMode").getXMLValue());

		valuesMap.put("activeSupplyValue",          propMap.get("ActiveSupplyValue").getXMLValue());
		valuesMap.put("inactiveSupplyValue",        propMap.get("InactiveSupplyValue").getXMLValue());
		valuesMap.put("activeCanCharge",            propMap.get("ActiveCanCharge").getXMLValue());
		valuesMap.put("inactiveCanCharge",          propMap.get("InactiveCanCharge").getXMLValue());
		
		valuesMap.put("vid",                          propMap.get("VID").getXMLValue());
		valuesMap.put("pid",                          propMap.get("PID").getXMLValue());
		valuesMap.put("manufacturer",                 propMap.get("ManufacturerString").getXMLValue());
		valuesMap.put("product",                      propMap.get("ProductString").getXMLValue());
		valuesMap.put("accessoryModelName",           propMap.get("AccessoryModelName").getXMLValue());
		valuesMap.put("serialProtocolString",         propMap.get("EASerialProtocolString").getXMLValue());
		valuesMap.put("accessoryHWVersion",           propMap.get("AccessoryHWVersion").getXMLValue());
		valuesMap.put("maxPower",                     propMap.get("MaxPower").getXMLValue());

		// Derived from the same MaxPower value placed under "maxPower"; for "500" this gives
		// "250".
		valuesMap.put("convertedMaxPower",            getConvertedMaxPower(propMap.get("MaxPower").getXMLValue()));
		valuesMap.put("eaIoProtocolXML",              ((PropertyEAIOProtocolEnable)propMap.get("EAIOProtocolEnable")).getEaIoProtocolXML(propMap.get("EAIOProtocolString").getXMLValue()));
		valuesMap.put("convertedPowerMode",           getConvertedPowerMode(propMap.get("PowerMode").getXMLValue()));
		valuesMap.put("outStreamDescXML",             ((PropertyAudioInOutMode)propMap.get("AudioInOutMode")).getOutStreamXML());
		valuesMap.put("inStreamDescXML",              ((PropertyAudioInOutMode)propMap.get("AudioInOutMode")).getInStreamXML());
		valuesMap.put("outInterfaceDescXML",          ((PropertyAudioInOutMode)propMap.get("AudioInOutMode")).getOutInterfaceXML());
		valuesMap.put("inInterfaceDescXML",           ((PropertyAudioInOutMode)propMap.get("AudioInOutMode")).getInInterfaceXML());
		valuesMap.put("appLaunchXML",                 ((PropertyAppLaunchEnable)propMap.get("AppLaunchEnable")).getAppLaunchXml());
		valuesMap.put("serialInterfaceDescXML",       ((PropertyEASerialProtocolEnable)propMap.get("EASerialProtocolEnable")).getSerialInterfaceXML());
		valuesMap.put("eaSerialProtocolXML",          ((PropertyEASerialProtocolEnable)propMap.get("EASerialProtocolEnable")).getEaSerialProtocolXML(propMap.get("EASerialProtocolString").getXMLValue()));
		// numInterfaces counts the audio interfaces too, while numAudioInterfaces holds only the
		// audio part.
		valuesMap.put("numInterfaces",                getInterfaceCount());
		valuesMap.put("numAudioInterfaces",           String.format("%d", ((PropertyAudioInOutMode)propMap.get("AudioInOutMode")).getInterfaceCount()));

		valuesMap.put("hidMessagesSentXML",           ((PropertyHIDEnable)propMap.get("HIDEnable")).getMessagesSentXML());
		valuesMap.put("hidMessagesReceivedXML",       ((PropertyHIDEnable)propMap.get("HIDEnable")).getMessagesReceivedXML());
		valuesMap.put("hidProtocolXML",               ((PropertyHIDEnable)propMap.get("HIDEnable")).getHIDProtocolXML());
		
		// Each mask is four upper-case hex digits without a "0x" prefix, unlike the
		// mfiFeatureFlags value, which carries one.
		valuesMap.put("gpioAltFunc",                  getGPIOAltFuncMask());
		valuesMap.put("gpioDirection",                getGPIODirectionMask());
		valuesMap.put("gpioMode",                     getGPIOModeMask());
		valuesMap.put("gpioInit",                     getGPIOInitValueMask());

		try 
		{
			// StrSubstitutor replaces ${name} markers from the map and leaves markers without an
			// entry unchanged; given a null template, replace returns null.
			StrSubstitutor ss = new StrSubstitutor(valuesMap);
			xmlString = ss.replace(xmlTemplateString);
		} 
		catch (Exception e) 
		{
			// On failure the error is printed and the method returns null.
			e.printStackTrace();		
		}

		return(xmlString);
	}
	
	/**
	 * When the check against "0" succeeds, the flag property's own XML value is used in place of
	 * the rate; otherwise the SerialDataRate property supplies it.
	 */
	private String getSerialDataRateXMLValue()
	{
		if (propMap.get("UseSerialDataRate").getValue() == "0")
		{
			return propMap.get("UseSerialDataRate").getXMLValue();
		}
		else
		{	
			return propMap.get("SerialDataRate").getXMLValue();
		}
	}
	
	/**
	 * Same pattern as the serial data rate: the UseCustomSerial property answers when the check
	 * against "0" succeeds, otherwise the Serial property does.
	 */
	private String getSerialXMLValue()
	{
		if (propMap.get("UseCustomSerial").getValue() == "0")
		{
			return propMap.get("UseCustomSerial").getXMLValue();
		}
		else
		{	
			return propMap.get("Serial").getXMLValue();
		}
	}
	
	/**
	 * Same pattern again for the clock output: CLKOUTEnable answers when the check against "0"
	 * succeeds, otherwise CLKOUTFrequency does.
	 */
	private String getCLKOUTFrequencyXMLValue()
	{
		if (propMap.get("CLKOUTEnable").getValue() == "0")
		{
			return propMap.get("CLKOUTEnable").getXMLValue();
		}
		else
		{	
			return propMap.get("CLKOUTFrequency").getXMLValue();
		}
	}
	
	/**
	 * ORs the named property's bit mask into the running value and, only when that mask is
	 * nonzero, appends its bit name followed by " | ". Example: masks 0x01 and 0x04 from two calls
	 * give 0x05 and a text naming both bits.
	 */
	private void appendBitMaskInfo(String propertyName, MutableInt bitMaskValue, StringBuilder bitMaskString)
	{
		bitMaskValue.setValue(propMap.get(propertyName).getBitMaskValue() | bitMaskValue.getValue());
		
		if (propMap.get(propertyName).getBitMaskValue() != 0)
			bitMaskString.append(propMap.get(propertyName).getBitMaskString() + " | ");
	}
	
	/**
	 * Combines the four feature properties into one byte shown as a one-byte XML field, with the
	 * names of the set bits in the comment element. With no bits set, the comment holds a single
	 * space and the value is "0x00".
	 */
	private String getMFiFeaturesFlagXMLValue()
	{
		MutableInt bitMaskValue = new MutableInt(0); 
		StringBuilder bitMaskString = new StringBuilder(" ");
		
		appendBitMaskInfo("NowPlayingEnable",       bitMaskValue, bitMaskString);
		appendBitMaskInfo("EASerialProtocolEnable", bitMaskValue, bitMaskString);
		appendBitMaskInfo("EAIOProtocolEnable",     bitMaskValue, bitMaskString);
		appendBitMaskInfo("AppLaunchEnable",        bitMaskValue, bitMaskString);

		String xmlString = "  <field name=\"mfiFeatureFlags\" size=\"1\">\n";
		xmlString += "    <comment>";
		xmlString += bitMaskString;
		xmlString += "</comment>\n";
		xmlString += "    <value>";
		// %02X pads to two digits, so 5 becomes "0x05"; a combined mask above 0xFF would print
		// more digits than the one-byte size states.
		xmlString += String.format("0x%02X", bitMaskValue.getValue());
		xmlString += "</value>\n";
		xmlString += "  </field>";
		
		return xmlString;
	}

	/**
	 * Parses the value as decimal and halves it by shifting right one bit, dropping any remainder:
	 * "100" gives "50" and "101" also gives "50". A value that is not a decimal integer throws
	 * NumberFormatException out of constructXMLFile.
	 */
	private String getConvertedMaxPower(String maxPowerValue)
	{
		Integer intValue = Integer.parseInt(maxPowerValue, 10);

		intValue = intValue >> 1;

		return String.format("%d", intValue);
	}
	
	private String getConvertedPowerMode(String powerMode)
	{
		// Returns "0xC0" when the check against "0" succeeds and "0x80" for every other input.
		if (powerMode == "0")
			return "0xC0";
		else
			return "0x80";
	}

	/**
	 * Starts from a base of two interfaces and adds the audio interface count, so with two audio
	 * interfaces the result is "4".
	 */
	private String getInterfaceCount()
	{
		int interfaceCount = 1;

		interfaceCount++;
		// Add the audio interfaces
		interfaceCount += ((PropertyAudioInOutMode)propMap.get("AudioInOutMode")).getInterfaceCount();

		return String.format("%d", interfaceCount);
	}
	
	/**
	 * Builds a 16-bit mask with bit i set from pin i: pins 0 to 7 read their alternate function
	 * property, pins 8 to 15 the alternate function part of their combined property. Each value is
	 * parsed as a decimal integer and expected to be 0 or 1; larger values would set neighbouring
	 * bits. Example: only pins 0 and 9 set gives 0x0201, returned as "0201".
	 */
	private String getGPIOAltFuncMask()
	{
		int mask = 0;
		
		for (int i=0; i <8; i++)
			mask |= Integer.parseInt(((PropertyGPIOAlternateFunction)propMap.get("GPIO" + String.format("%d", i) + "AF")).getValue()) << i;
		for (int i=8; i <16; i++)
			mask |= Integer.parseInt(((PropertyGPIONonMappable)propMap.get("GPIO" + String.format("%d", i))).getAltFuncValue()) << i;

		return (String.format("%04X", mask));
	}

	/**
	 * Pins 0 to 7 contribute their direction value at bit i, and pins 8 to 15 contribute their
	 * combined property's mode value; the result is four hex digits, for example "00FF" when only
	 * the low eight pins are set.
	 */
	private String getGPIODirectionMask()
	{
		int mask = 0;
		
		for (int i=0; i <8; i++)
			mask |= Integer.parseInt(((PropertyGPIOMappable)propMap.get("GPIO" + String.format("%d", i))).getDirValue()) << i;
		for (int i=8; i <16; i++)
			mask |= Integer.parseInt(((PropertyGPIONonMappable)propMap.get("GPIO" + String.format("%d", i))).getModeValue()) << i;
		
		return (String.format("%04X", mask));
	}


	/**
	 * Builds the 16-bit mode mask from each pin's mode value at bit i; pins 0 to 7 and 8 to 15 are
	 * read through their two different property classes.
	 */
	private String getGPIOModeMask()
	{
		int mask = 0;
		
		for (int i=0; i <8; i++)
			mask |= Integer.parseInt(((PropertyGPIOMappable)propMap.get("GPIO" + String.format("%d", i))).getModeValue()) << i;
		for (int i=8; i <16; i++)
			mask |= Integer.parseInt(((PropertyGPIONonMappable)propMap.get("GPIO" + String.format("%d", i))).getModeValue()) << i;
		
		return (String.format("%04X", mask));
	}

	/**
	 * Every one of the 16 pins has an "RV" entry, so one loop covers them all: bit i comes from
	 * pin i's reset value, and a lone set pin 15 gives "8000".
	 */
	private String getGPIOInitValueMask()
	{
		int mask = 0;
		
		for (int i=0; i <16; i++)
			mask |= Integer.parseInt(((PropertyGPIOResetValue)propMap.get("GPIO" + String.format("%d", i) + "RV")).getValue()) << i;

		return (String.format("%04X", mask));
	}
}
