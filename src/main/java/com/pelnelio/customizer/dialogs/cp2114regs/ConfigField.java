package com.pelnelio.customizer.dialogs.cp2114regs;

/**
 * Bits startbit to startbit+numbits-1 of the parent register's byte. The field stores nothing
 * itself, so the parent must be set before getValue or setValue.
 */
public class ConfigField implements ConfigItemLabelProvider {
    ConfigRegister parent;
    String name;
    String description;
    byte startbit;
    byte numbits;

    public ConfigField(String name, String description, int startbit, int numbits) {
        this.name = name;
        this.description = description;
        this.startbit = (byte) startbit;
        this.numbits = (byte) numbits;
    }

    public void setParent(ConfigRegister newParent) {
        parent = newParent;
    }

    public ConfigRegister getParent() {
        return parent;
    }

    public void setValue(byte newValue) {
        // mask out only the bits we need:
        int maskValue = 0xFF;
        // Builds a mask of numbits ones. Example: numbits 3 gives 0xFF >>> 5 = 0x07.
        maskValue >>>= (8 - numbits);
        int fieldValue = newValue;
        fieldValue &= maskValue; // mask the field value

        // align the value with the bits
        maskValue <<= startbit; // shift up the mask
        // Example: with startbit 2, the mask becomes 0x1C and a field value of 5 becomes 0x14.
        fieldValue <<= startbit; // shift up the field value

        int parentValue = parent.getValue();
        // Only this field's bits change; the parent's other bits are kept.
        parentValue &= (~maskValue); // invert the mask and strip away old bits
        parentValue |= fieldValue; // glob on the new field value

        // this assumes parent has already been set
        parent.setValue((byte) parentValue);
    }

    public byte getValue() {
        // align with the first bit (LSB)
        int fieldValue = parent.getValue();
        // Widening the byte sign-extends it, so the shift can pull in ones above bit 7. The mask
        // removes them. Example: parent 0x94 with startbit 4 and 4 bits gives 9.
        fieldValue >>>= startbit;
        // mask out only the bits we need:
        int maskValue = 0xFF;
        maskValue >>>= (8 - numbits);
        fieldValue &= maskValue; // mask the field value

        return (byte) fieldValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValueLabel() {
        return Integer.toString(getValue());
    }

    @Override
    public String getDescription() {
        return description;
    }
}
