/*
 * Adapts the host app-switch service to the app's own observer type. registerAppSwitchObserver
 * wraps a MelodyOnAppSwitchObserver in a host callback object, which turns each activity or
 * package name into a MelodyAppEnterInfo or MelodyAppExitInfo and forwards it. The name filters go
 * to the host service unchanged, and the result of the registration is logged and returned.
 */
package com.oplus.melody.common.addon

import android.content.Context
import com.oplus.app.OplusAppSwitchManager
import util.Logger2

/**
 * Watches activities and apps coming to or leaving the foreground through the host OS's
 * app-switch service, and hands the switches to a MelodyOnAppSwitchObserver with the name of the
 * activity or package and the time of the switch.
 */
object MelodyAppSwitchManager {
    private const val TAG = "MelodyAppSwitchManager"

    /**
     * Registers observer for activityNames (full class names) and packageNames. False when the
     * host service refused it (for example without a context).
     */
    @JvmStatic
    fun registerAppSwitchObserver(
        context: Context?,
        observer: MelodyOnAppSwitchObserver,
        activityNames: List<String>?,
        packageNames: List<String>?
    ): Boolean {
        // Each call creates a new adapter that holds observer; the host service only ever sees
        // that adapter, never observer itself.
        val registered = OplusAppSwitchManager.getInstance().registerAppSwitchObserver(
            context,
            object : OplusAppSwitchManager.OnAppSwitchObserver {
                // Each enter and exit callback builds a fresh info object from the bare name of
                // that event.
                override fun onActivityEnter(activityName: String) =
                    observer.onActivityEnter(MelodyAppEnterInfo(activityName))

                override fun onActivityExit(activityName: String) =
                    observer.onActivityExit(MelodyAppExitInfo(activityName))

                override fun onAppEnter(packageName: String) =
                    observer.onAppEnter(MelodyAppEnterInfo(packageName))

                override fun onAppExit(packageName: String) =
                    observer.onAppExit(MelodyAppExitInfo(packageName))
            },
            activityNames,
            packageNames
        )
        Logger2.debug(TAG, "registerAppSwitchObserver $registered activities=$activityNames packages=$packageNames")
        return registered
    }
}
