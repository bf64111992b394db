/*
 * selectedColor is boxed so that it can be left null, and both booleans start false.
 */
package model;

/**
 * How a DeviceModeButton is drawn: the colour of the selected state (null keeps the default) and
 * whether the switch is enabled and checked.
 */
public class ModeConfig {
    public Long selectedColor;
    public boolean enabled;
    public boolean checked;
}
