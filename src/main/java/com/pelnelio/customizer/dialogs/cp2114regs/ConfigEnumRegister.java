package com.pelnelio.customizer.dialogs.cp2114regs;

/**
 * A whole-byte register whose raw values map to display names through the parallel arrays values
 * and names, paired by index.
 */
public class ConfigEnumRegister extends ConfigRegister {
    byte[] values;
    String[] names;

    public ConfigEnumRegister(String name, String description, byte[] values, String[] names) {
        super(name, description);
        this.names = names;
        this.values = values;
    }

    public byte getValueForIndex(int index) {
        return values[index];
    }

    public String getNameForIndex(int index) {
        return names[index];
    }

    public String[] getNames() {
        return names;
    }

    public String getNameForValue(byte value) {
        for (int i = 0; i < values.length; i++) {
            if (value == values[i])
                return names[i];
        }
        return null;
    }

    public int getIndexForValue(byte value) {
        for (int i = 0; i < values.length; i++) {
            if (value == values[i])
                return i;
        }
        // Falls back to index 0, the first entry, when no value matches.
        return 0;
    }

    @Override
    public String getValueLabel() {
        // The byte is signed, so a value of 0x80 prints as "-128: " followed by its name, or null
        // if none matches.
        return Integer.toString(getValue()) + ": " + getNameForValue(getValue());
    }
}
