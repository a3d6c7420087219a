/*
 * Models the device's GPIO settings as a property group with a fixed name. It hands out copies of
 * its child properties and performs no device reads or writes of its own.
 */
package com.pelnelio.customizer.devices;

public class GroupGPIO extends PropertyGroup {
    public GroupGPIO(Device device) {
        super(device, "GPIO");
    }

    @Override
    public String getName() {
        return "GPIO";
    }

    @Override
    public Property[] getChildren() {
        // A fresh array is built so callers can replace entries without altering the group's own
        // children; the entries themselves are shared, not copied.
        Property[] result = new Property[children.length];
        System.arraycopy(children, 0, result, 0, result.length);
        return result;
    }

    /**
     * The constructor leaves this unset, so getChildren needs it to hold an array before it is
     * called.
     */
    protected Property[] children;

    @Override
    protected String readValueFromDevice() throws Exception {
        return "";
    }

    @Override
    protected void writeToDevice() throws Exception {
    }
}
