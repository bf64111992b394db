/*
 * Only state can change after construction, through the field or its accessors; the other fields
 * are fixed. Both the drawable and its uri are kept, and toString leaves the drawable out. equals
 * is not overridden, so two modes with equal fields are still different objects in collections.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * One selectable mode of a DeviceModeButton, parsed from the mode JSON (enumValue, name, state,
 * icon). state 1 shows the switch as on, 0 as the idle look.
 */
public class DeviceMode {
    public final int enumValue;
    public final String name;
    public int state;
    public final Drawable icon;
    public final String iconUri;

    public DeviceMode(int enumValue, String name, int state, Drawable icon, String iconUri) {
        this.enumValue = enumValue;
        this.name = name;
        this.state = state;
        this.icon = icon;
        this.iconUri = iconUri;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "DeviceMode{enumValue=" + enumValue + ", name=" + name + ", state=" + state + ", iconUri=" + iconUri + "}";
    }
}
