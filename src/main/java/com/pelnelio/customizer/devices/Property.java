package com.pelnelio.customizer.devices;

import com.pelnelio.customizer.Application;
import com.pelnelio.customizer.log.MessageLog;

import java.util.Objects;

/**
 * Holds the value last read from or written to the device (defaultValue) and the value set by the
 * application. The property counts as changed while the two differ.
 */
public abstract class Property {

	/** Device that owns this property */
	private final Device device;
	/** Property group (can be null, but generally should not be) */
	private final PropertyGroup parent;
	/** Property name */
	private final String name;
	/** Property items (all values and their descriptions). Can be null, for no items. */
	private final Item[] items;

	/** Property default numerical value as read from the Device. Will be null, if never set. */
	private String defaultValue;
	/** Property default descriptive value: String. Will be null, if never set. */
	private String defaultValueString;
	/** Property active numerical value as set by application. Will be null, if never set. */
	private String value;
	/** Property active descriptive value: String. Will be null, if never set. */
	private String valueString;
	/** Property numerical bit mask (when property has bit flag field). Will be null, if never set. */
	private String bitMaskString;
	/** Property numerical bit mask (when property has bit flag field). Will be 0, if never set. */
	private int bitMaskValue;

	/** Property consistency issues */
	private boolean isError;
	/** True, if value has changed and has been written to the device. */
	private boolean isWritten;
	/** True, if value has been written to the device and not yet read back for verification. */
	private boolean needsVerification;

	/**
	 * Constructor
	 * 
	 * @param device
	 *          Device that owns this property (See note 1)
	 * @param parent
	 *          Property group to which this property belongs (can be null)
	 * @param name
	 *          Property name (See note 1)
	 * @param items
	 *          Property items (See note 2).
	 *          <p>
	 *          Note 1: Must not be null. <br/>
	 *          Note 2: Can be null for no items.
	 */
	public Property(Device device, PropertyGroup parent, String name, Item[] items) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		if (name == null) {
			throw new NullPointerException("name");
		}
		this.device = device;
		this.name = name;
		this.parent = parent;
		this.items = items;
	}

	/**
	 * Value and default are both set from the device, so a freshly read property is unchanged
	 * unless setValue puts another value in its place. If the read fails, isError is set and both
	 * stay as before.
	 */
	public void initProperty() {
		try {
			final String deviceValue = this.readValueFromDevice();
			setValue(deviceValue);
			setDefaultValue(deviceValue);
		} catch (Exception exc) {
			this.isError = true;
			logReadFailed(this.device, exc);
		}
	}

	protected void initBitMask(int bitmask, String bitmaskString) {
		this.bitMaskValue = bitmask;
		this.bitMaskString = bitmaskString;
	}

	public CellEditorFactory getCellEditorFactory() {
		return null;
	}

	/**
	 * @return the xMLValue
	 */
	public String getXMLValue() {
		return null;
	}

	/**
	 * @return the bit flag mask field if property has a bitmask, null otherwise.
	 */
	public String getBitMaskString() {
		return this.bitMaskString;
	}

	/**
	 * @return the bit flag mask field if property has a bitmask bit flag, 0
	 *         otherwise.
	 */
	public int getBitMaskValue() {
		if (!"0".equals(this.getValue())){
			return this.bitMaskValue;
		}
		return 0;
	}

	/**
	 * @return the defaultValue
	 */
	public final String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Set default value
	 * 
	 * @param value
	 *          must not be null
	 */
	public void setDefaultValue(String value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		this.defaultValue = value.trim();
		if (this.getItems() == null) {
			setDefaultValueString(this.defaultValue);
		} else {
			setDefaultValueString(this.getItems()[Integer.parseInt(this.defaultValue)].getDescription());
		}
	}

	/**
	 * Set default value without modifying it (does not trim)
	 * 
	 * @param value
	 */
	public void setRawDefaultValue(String value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		this.defaultValue = value;
	}

	/**
	 * @return the defaultValueString
	 */
	public final String getDefaultValueString() {
		return this.defaultValueString;
	}

	/**
	 * @param defaultValueString
	 *          the defaultValueString to set
	 */
	public void setDefaultValueString(String defaultValueString) {
		this.defaultValueString = defaultValueString;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * Set value
	 * 
	 * @param value
	 *          must not be null
	 */
	public void setValue(String value) {
		if (value == null) {
			throw new NullPointerException("value");
		}

		final String trimmedValue = value.trim();
		if (!trimmedValue.equals(this.value)) {
			this.value = trimmedValue;
			if (this.getItems() == null) {
				setValueString(this.value);
			} else {
				setValueString(this.getItems()[Integer.parseInt(this.value)].getDescription());
			}
			this.isWritten = false;
			this.isError = false;
		}
	}

	/**
	 * Sets value without modifying it (does not trim)
	 * 
	 * @param value
	 */
	public void setRawValue(String value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		this.value = value;
	}

	/**
	 * @return the valueString
	 */
	public String getValueString() {
		return this.valueString;
	}

	/**
	 * @param valueString
	 *          the valueString to set
	 */
	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	/**
	 * @return the items of this property
	 */
	public Item[] getItems() {
		return this.items;
	}

	/**
	 * @return the property name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the property group to which this property belongs (can be null)
	 */
	public PropertyGroup getParent() {
		return this.parent;
	}

	/**
	 * @return an indication of whether or not the properties has at least one
	 *         item
	 */
	public final boolean hasItems() {
		Object[] items = getItems();
		if ((items != null) && (items.length > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * @return an indication of whether or not the value has been changed. A property whose read
	 *         failed has no default value, and counts as changed once a value is set.
	 */
	public boolean isChanged() {
		return (!Objects.equals(this.defaultValue, this.value));
	}

	/** @return the isError */
	public boolean isError() {
		return isError;
	}

	/** @return the isWritten value */
	public boolean isWritten() {
		return isWritten;
	}

	/**
	 * @return the needsVerification
	 */
	public boolean needsVerification() {
		return this.needsVerification;
	}

	public boolean isSerial() {
		return false;
	}

	public boolean isLockValue() {
		return false;
	}

	/**
	 * Skipped when the value is unchanged or in error. A dry run takes the value as the device
	 * value at once. A real write leaves defaultValue alone until verify reads it back.
	 */
	public void program() {
		if (!isChanged() || isError()) {
			return;
		}

		if (Application.DRY_RUN) {
			// TEST ONLY--------------------
			setDefaultValue(this.value);
			this.isWritten = true;
			logWrite(this.isError, null);
		} else {
			try {
				writeToDevice();
				this.isWritten = true;
				this.needsVerification = true;
			} catch (Exception exc) {
				this.isError = true;
				logWrite(this.isError, exc);
			}
		}
	}

	public void verify() {
		try {
			// Cleared first so a failed read is not retried. After the read, defaultValue holds
			// the device value, so a match leaves the property unchanged and a mismatch is an
			// error.
			this.needsVerification = false;
			setDefaultValue(this.readValueFromDevice());
			if (!this.value.equals(this.defaultValue)) {
				this.isError = true;
			}
			logWrite(this.isError, null);
		} catch (Exception exc) {
			this.isError = true;
			logWrite(this.isError, exc);
		}
	}

	/**
	 * Method to reset to last or default value (INTERFACE is special)
	 */
	public void reset() {
		setValue(this.getDefaultValue());
	}

	public void reset(String defaultValue) {
		setValue(defaultValue);
	}

	/**
	 * @param isError
	 *          the isError to set
	 */
	public void setError(boolean isError) {
		this.isError = isError;
	}

	/**
	 * @param isWritten
	 *          the isWritten to set
	 */
	public void setWritten(boolean isWritten) {
		this.isWritten = isWritten;
	}

	/**
	 * @param visitor
	 */
	public void visit(IDeviceVisitor visitor) {
		visitor.accept(this);
	}

	/**
	 * @return the device
	 */
	protected final Device getDevice() {
		return this.device;
	}

	/**
	 * Handle reading error of property
	 */
	protected final void logReadFailed(Device device, Exception exc) {
		final String message = String.format("%s FAILED read of %s.", device.getType(), getName());
		MessageLog.error(message, exc);
	}

	/**
	 * Read value(s) back from device
	 */
	protected String readValueFromDevice() throws Exception {
		// Base properties read as an empty string.
		return "";
	}

	/**
	 * Write value to device
	 */
	protected void writeToDevice() throws Exception {
	}

	/** Handle logging writing property status */
	private final void logWrite(boolean isError, Exception exc) {
		if (!isError) {
			MessageLog.info(String.format("%s Successul write of %s: %s", this.device.getType(), getName(), getValue()));
		} else {
			// The device value shown here is defaultValue, which after verify is the value read
			// back.
			final String message = String.format("%s FAILED write of %s: %s. Device value: %s", this.device.getType(), getName(), getValue(),
					getDefaultValue());
			MessageLog.error(message, exc);
		}
	}

}
