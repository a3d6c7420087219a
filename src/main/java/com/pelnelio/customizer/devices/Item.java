package com.pelnelio.customizer.devices;

/**
 * One choice of a property: the value stored on the device and the description shown to the user.
 */
public class Item {
	private final String value;
	private final String description;

	public Item(String value, String description) {
		this.value = value;
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the descriptions of the items, in array order.
	 */
	public static String[] getDescriptions(Item[] items) {
		String[] result = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = items[i].getDescription();
		}
		return result;
	}

	/**
	 * @return the index of the first item whose value equals the given value, -1 when absent.
	 */
	public static int indexOf(Item[] items, Object value) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].getValue().equals(value)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		return description;
	}
}
