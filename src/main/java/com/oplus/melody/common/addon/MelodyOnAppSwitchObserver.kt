/*
 * Callback type for MelodyAppSwitchManager's adapter, which calls the activity methods for watched
 * activity names and the app methods for watched package names.
 */
package com.oplus.melody.common.addon

/**
 * Told by MelodyAppSwitchManager when one of the observed activities or apps comes to the
 * foreground (enter) or leaves it (exit). The info names the activity or package concerned.
 */
abstract class MelodyOnAppSwitchObserver {
    abstract fun onActivityEnter(info: MelodyAppEnterInfo)

    abstract fun onActivityExit(info: MelodyAppExitInfo)

    abstract fun onAppEnter(info: MelodyAppEnterInfo)

    abstract fun onAppExit(info: MelodyAppExitInfo)
}
