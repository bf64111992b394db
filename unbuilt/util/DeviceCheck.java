package util;

public class DeviceCheck {
}
