package com.pelnelio.customizer.devices;

/**
 * For use in unit tests.
 */
public class PropertyTest extends Property
{
	/**
	 * These fields back the overridden status getters. They pin changed, written and error to
	 * exactly what the constructor was given.
	 */
	private boolean isError;
	private boolean isChanged;
	private boolean isWritten;

	/**
	 * Creates a test property.
	 * By default the property is not changed, not written and not in error.
	 */
	public PropertyTest(Device device, String name)
	{
		this(device, name, false, false, false);
	}
	
	/**
	 * Creates a test property.
	 */
	public PropertyTest(Device device, String name, boolean changed, boolean written, boolean error)
	{
		super(device, null, name, null);
		initProperty();
		isChanged = changed;
		isWritten = written;
		isError = error;
	}

	@Override
	public boolean isChanged()
	{
		return isChanged; 
	}
	
	@Override
	public boolean isError()
	{
		return isError;
	}

	@Override
	public boolean isWritten()
	{
		return isWritten;
	}
}
