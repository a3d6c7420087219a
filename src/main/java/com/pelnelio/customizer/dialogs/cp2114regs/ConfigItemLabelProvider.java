package com.pelnelio.customizer.dialogs.cp2114regs;

/**
 * Defines an object that can provide information to populate the value button, text area, and tooltip for an associated
 * item. Implemented by classes that represent the model of an item.
 */

public interface ConfigItemLabelProvider {
    /**
     * Short value text for the value button, for example "0x1F".
     */
    public String getValueLabel();

    public String getName();

    /**
     * Text shown as the item's tooltip.
     */
    public String getDescription();

}
