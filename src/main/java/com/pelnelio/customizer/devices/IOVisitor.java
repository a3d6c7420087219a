package com.pelnelio.customizer.devices;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Builds one key per property from the open group names and the property's place in its group.
 * Keys depend on class names and visit order, so renaming a class or reordering children makes
 * saved values load into other properties.
 */
abstract class IOVisitor implements IDeviceVisitor {

	/** Value: String */
	public static final String KEY_DEVICE = "device";
	/** Value: String */
	public static final String KEY_VERSION = "version";

	/** The currently supported file version (only ONE allowed) */
	public static final String SAVE_VERSION = "2";
	
	/** A stack of groups: Element: String group name */
	private Stack<String> groups;
	
	/** Map to track how many properties appear in a group: Key: String group name, Value: Integer property index */
	private Map<String,Integer> groupIndices;

	/* (non-Javadoc)
	 * @see com.pelnelio.customizer.devices.IDeviceVisitor#accept(com.pelnelio.customizer.devices.Property)
	 */
	@Override
	public final void accept(Property property) {
		accept(property, getKey(property));
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.customizer.devices.IDeviceVisitor#enter(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public void enter(Device device) {
		// Must be called before any group is entered. It starts a fresh stack and fresh counters
		// for each device.
		this.groups = new Stack<>();
		this.groupIndices = new HashMap<>();
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.customizer.devices.IDeviceVisitor#enter(com.pelnelio.customizer.devices.PropertyGroup)
	 */
	@Override
	public final void enter(PropertyGroup group) {
		final String grpName = getName(group);
		this.groups.push(grpName);
		this.groupIndices.put(grpName, 0);
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.customizer.devices.IDeviceVisitor#leave(com.pelnelio.customizer.devices.Device)
	 */
	@Override
	public void leave(Device device) {
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.customizer.devices.IDeviceVisitor#leave(com.pelnelio.customizer.devices.PropertyGroup)
	 */
	@Override
	public final void leave(PropertyGroup group) {
		this.groups.pop();
		this.groupIndices.remove(getName(group));
	}

	protected abstract void accept(Property property, String key);

	private String getGroupPrefixKey() {
		StringBuilder result = new StringBuilder();
		Enumeration<String> iter = this.groups.elements();
		while (iter.hasMoreElements()) {
			result.append(iter.nextElement());
			result.append("/");
		}
		return result.toString();
	}

	private String getKey(Property property) {
		String group = this.groups.isEmpty() ? null : this.groups.peek();
		int index = -1;
		if (group != null) {
			index = this.groupIndices.get(group);
			this.groupIndices.put(group, index + 1);
		}
		final String key;
		if (group != null) {
			// The index is read before the increment, so the first property in a group gets 0. A
			// PropertyX that is third in group B, itself inside A, gives "A/B/PropertyX/2".
			// Properties outside any group are keyed by class name alone.
			key = String.format("%s%s/%d", getGroupPrefixKey(), getName(property), index);
		} else {
			key = getName(property);
		}
		return key;
	}

	private String getName(Property property) {
		String name = property.getClass().getSimpleName();
		// Interface strings and interface groups share one class each, so the interface number
		// tells them apart, e.g. "PropertyInterfaceString1".
		if (name.equals("PropertyInterfaceString")) {
			name = String.format("%s%d", name, ((PropertyInterfaceString) property).getInterfaceNumber());
		} else if (property instanceof GroupInterface) {
			name = String.format("%s%d", name, ((GroupInterface) property).interfaceNumber);
		}
		return name;
	}

}
