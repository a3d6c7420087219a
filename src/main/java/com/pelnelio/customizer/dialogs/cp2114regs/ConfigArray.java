package com.pelnelio.customizer.dialogs.cp2114regs;

/**
 * A register whose value is a byte array rather than a single byte, shown and edited as hex bytes
 * separated by spaces; it starts as one zero byte.
 */
public class ConfigArray extends ConfigRegister {
    private byte[] values = new byte[1];

    public ConfigArray(String name, String description) {
        super(name, description);
    }

    public void setValues(byte[] newValues) {
        // Stores the given array itself, so later changes to it show up here.
        values = newValues;
    }

    public byte[] getValues() {
        return values;
    }

    @Override
    public String getValueLabel() {
        StringBuilder sb = new StringBuilder();
        // Shows at most the first four bytes, then "..." in every case, e.g. {1, 2, 3, 4, 5} gives
        // "01 02 03 04 ...".
        int numBytes = (values.length < 4) ? values.length : 4;
        for (int i = 0; i < numBytes; i++) {
            sb.append(String.format("%02X ", values[i] & 0xFF));
        }
        sb.append("...");
        return sb.toString();
    }

    public String getValuesString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(String.format("%02X ", values[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Reverse of getValuesString: hex bytes separated by white space, e.g. "01 0A " gives {1, 10}.
     */
    public void setValuesString(String valueString) {
        String[] words = valueString.trim().split("\\s+");
        // A blank string trims to "", whose split yields one empty word, so the result is a
        // zero-length array. Each word keeps only its low 8 bits, so "FF" gives -1; a non-hex word
        // throws before values is replaced.
        byte[] newValues = new byte[words[0].isEmpty() ? 0 : words.length];
        for (int i = 0; i < newValues.length; i++) {
            newValues[i] = (byte) Integer.parseInt(words[i], 16);
        }
        values = newValues;
    }
}
