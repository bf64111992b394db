/*
 * Names the capsule kinds the app raises; the entries are matched by position, not by name.
 */
package capsule

/**
 * The app's capsule kinds; MyDeviceInterfaceAgent.convertCapsuleType maps them by ordinal to the
 * MyDevices SDK's CapsuleType, so the order must stay CONNECT, LOW_BATTERY, CONNECTED.
 */
enum class CapsuleType2 {
    CONNECT,
    LOW_BATTERY,
    CONNECTED
}
