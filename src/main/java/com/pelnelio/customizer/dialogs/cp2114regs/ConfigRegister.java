/*
 * Models one byte-wide register with a name, a description and optional bit fields. Both setFields
 * and the constructor taking fields make each field's parent this register, so a field's get and
 * set act on this register's byte. The two-argument constructor leaves fields null.
 */
package com.pelnelio.customizer.dialogs.cp2114regs;

public class ConfigRegister implements ConfigItemLabelProvider {
    ConfigField[] fields;
    String name;
    String description;
    byte value;

    public ConfigRegister(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public ConfigRegister(String name, String description, ConfigField[] fields) {
        this.name = name;
        this.description = description;
        this.fields = fields;

        for (int i = 0; i < fields.length; i++) {
            fields[i].setParent(this);
        }
    }

    public void setValue(byte newValue) {
        value = newValue;
    }

    public byte getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setFields(ConfigField[] newFields) {
        fields = newFields;
        for (int i = 0; i < fields.length; i++) {
            fields[i].setParent(this);
        }
    }

    public ConfigField[] getFields() {
        return fields;
    }

    @Override
    public String getValueLabel() {
        // Masking with 0xFF stops sign extension, so a byte of -1 shows as "0xFF".
        return String.format("0x%02X", value & 0xFF);
    }
}
