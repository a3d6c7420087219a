package com.pelnelio.customizer.devices;

import com.pelnelio.customizer.UIConstants;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Visitor class for saving an entire devices' configuration.
 */
public final class SaveVisitor extends IOVisitor
{

	public static final void save(File fOutput, Device device) throws Exception
	{
		//
		// Visit every property in the device.
		//
		SaveVisitor visitor = new SaveVisitor();
		// The visit must come first: enter() creates the property set, and getProperties() throws
		// without it.
		device.visit(visitor);

		//
		// Write the collected properties to the output stream.
		//
		FileWriter writer = new FileWriter(fOutput, false);
		try
		{
			Properties props = visitor.getProperties();
			// The comment is null when the bundle is not loaded. In that case store writes no
			// comment line, only its date line.
			props.store(writer, getComment());
		}
		finally
		{
			writer.close();
		}
	}

	private static String getComment()
	{
		// Add a header comment with the software name and version
		Bundle bundle = Platform.getBundle(UIConstants.PLUGIN_ID);
		String comment = null;
		if (bundle != null)
		{
			comment = String.format("%s_%s", bundle.getSymbolicName(), bundle.getVersion().toString());
		}
		return comment;
	}

	private Properties props;

	SaveVisitor()
	{
	}

	@Override
	public void enter(Device device)
	{
		super.enter(device);

		// A fresh set per device, so a repeated visit starts over instead of mixing in keys from
		// an earlier one.
		props = new Properties();

		props.setProperty(KEY_DEVICE, device.getType());
		props.setProperty(KEY_VERSION, SAVE_VERSION);
	}

	protected Properties getProperties()
	{
		if (props == null)
		{
			throw new IllegalStateException("visit first");
		}
		return props;
	}

	@Override
	protected void accept(Property property, String key)
	{
		props.put(key, property.getValue());
	}
}
