package com.pelnelio.customizer.devices;

import com.pelnelio.customizer.log.MessageLog;
import com.pelnelio.customizer.preferences.PreferenceConstants;

/**
 * Represents the property whose value is the Serial string.
 */
public class PropertySerial extends Property
{
	private int maxLength;
	
	public PropertySerial(Device device, int maxLength)
	{
		super(device, null, "Serial", null);
		
		this.maxLength = maxLength;
		
		initProperty();
	}
	
	@Override
	public final boolean isSerial()
	{
		return true;
	}
	


	@Override
	public void program()
	{
		if (!isChanged() || isError())
		{
			return;
		}

		super.program();
	
		if (!isWritten() || isError() )
		{
			return;
		}
		
		// If the program succeeded increment the serial string
		if (PreferenceConstants.incrementSerial())
		{
			setValue(PreferenceConstants.getSerial());
		}
		
		// Establish the new default value.
		setDefaultValue(getValue());
	}

	@Override
	public void setValue(String value)
	{
		// A serial stored in the preferences takes precedence over the argument. The argument is
		// used only when none is stored.
		String serial = PreferenceConstants.getSerial();
		if (serial == null)
		{
			serial = value;
		}
		
		super.setValue(serial != null ? serial : value);
		// An overlong serial is still stored but flagged as an error, so program() will return
		// early for it.
		if (serial.length() > maxLength)
		{
			setError(true);
			MessageLog.error(String.format("Serial number too long (limit=%d).", maxLength), null);
		}
	}

	@Override
	protected String readValueFromDevice() throws Exception
	{
		return getDevice().getSerial(getDevice());
	}

	@Override
	protected void writeToDevice() throws Exception
	{
		getDevice().setSerial(getDevice(), getValue());
	}
	
	/**
	 * Creates an XML representation of this property, suitable for 
	 * inclusion in a configuration file.
	 * 
	 * @return the XML field element for the serial string
	 */
	@Override
	public String getXMLValue()
	{
		String serialString = this.getValue();
		String xmlValueString = "  <field name=\"serialStringUtf8Usb\" size=\"34\" type=\"blob\">\n";  
		xmlValueString += "    <comment>" + serialString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</comment>\n";		
		xmlValueString += "    <value>";
		// Emits exactly maxLength bytes: up to maxLength-1 from the string, zero-padded, then a
		// final 0x00. For example, maxLength 4 and "AB" give 0x41, 0x42, 0x00, 0x00.
		for (int stringIndex = 0; stringIndex < maxLength - 1 ; stringIndex++) 
		{
			if (stringIndex < serialString.length())
			{
				xmlValueString += "0x" + String.format("%02X, ", serialString.getBytes()[stringIndex]);
			}
			else
			{
				xmlValueString += "0x00, ";
			}
		}
		xmlValueString += "0x00</value>\n";
		xmlValueString += "  </field>";
        return xmlValueString;		
	}
}
