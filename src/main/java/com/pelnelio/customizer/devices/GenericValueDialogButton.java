package com.pelnelio.customizer.devices;

/**
 * One check box of a {@link GenericValueDialog}: its caption, whether the user may change it, and
 * the selection it shows when disabled.
 */
public class GenericValueDialogButton {
	private String name;
	private final boolean enabled;
	private final boolean defaultSelection;

	public GenericValueDialogButton(String name, boolean enabled, boolean defaultSelection) {
		this.name = name;
		this.enabled = enabled;
		this.defaultSelection = defaultSelection;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean getDefaultSelection() {
		return defaultSelection;
	}
}
