package com.pelnelio.customizer.dialogs.cp2114regs;

/**
 * A bit field whose raw values map to display names through the parallel arrays values and names,
 * paired by index.
 */
public class ConfigEnumField extends ConfigField {
    byte[] values;
    String[] names;

    public ConfigEnumField(String name, String description, int startbit, int numbits, byte[] values, String[] names) {
        super(name, description, startbit, numbits);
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
        // An unmatched value has no name, so the label then reads e.g. "5: null".
        return null;
    }

    public int getIndexForValue(byte value) {
        for (int i = 0; i < values.length; i++) {
            if (value == values[i])
                return i;
        }
        // An unmatched value reports index 0, the first entry, so callers cannot tell it from a
        // real match there.
        return 0;
    }

    @Override
    public String getValueLabel() {
        return Integer.toString(getValue()) + ": " + getNameForValue(getValue());
    }
}
