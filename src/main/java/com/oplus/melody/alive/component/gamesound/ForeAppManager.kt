/*
 * Polls the top activity's package once a second on the main handler and tells registered
 * listeners when one of their watched packages comes to the foreground or leaves it. The listener
 * map and the last seen package are shared by every check. startListener stores a listener with
 * its package list and runs a check at once, which starts the polling loop. stopListener only
 * removes the entry, and the loop ends at the next check that finds the map empty. Holder.INSTANCE
 * gives one shared manager.
 */
package com.oplus.melody.alive.component.gamesound

import config.FontScaleConfig
import app.livedata.MelodyThreads
import util.Logger2
import java.util.concurrent.ConcurrentHashMap

class ForeAppManager {

    private val listeners = ConcurrentHashMap<AppSwitchListener, List<String>>()

    private var foregroundPackage = ""

    private val checkRunnable = Runnable { checkForeground() }

    fun checkForeground() {
        val foregroundComponent = FontScaleConfig.getTopComponentName()?.packageName
        val foregroundPackage = this.foregroundPackage

        val pkg = foregroundComponent

        // A null top package, or one equal to the stored one, notifies nobody and keeps the stored
        // value. A listener whose list holds both the new and the old package gets only
        // onAppEnter.
        if (pkg != null && (pkg != foregroundPackage)) {
            listeners.entries
                .forEach {
                    val listener = it.key
                    val packages = it.value

                    if (packages.contains(pkg)) {
                        listener.onAppEnter(pkg)
                    } else if (packages.contains(foregroundPackage)) {
                        listener.onAppExit(foregroundPackage)
                    }
                }
            this.foregroundPackage = pkg
        }

        // Keep polling the foreground app while any listener is registered
        if (listeners.size > 0) {
            val handler = MelodyThreads.SerialExecutors.mainHandler
            // Removing before posting keeps at most one pending check, so a call from
            // startListener does not start a second loop.
            handler.removeCallbacks(checkRunnable)
            handler.postDelayed(checkRunnable, 1000)
        } else {
            Logger2.log("ForeAppManager", "exit check")
        }
    }

    fun startListener(
        listener: AppSwitchListener,
        packages: List<String>
    ) {
        // A repeated registration is ignored and keeps the first package list.
        if (listeners.containsKey(listener)) {
            return
        }
        Logger2.log(
            "ForeAppManager",
            "startListener ${listener.hashCode()} size:${listeners.size}"
        )
        listeners[listener] = packages
        checkForeground()
    }

    fun stopListener(listener: AppSwitchListener) {
        if (listeners.containsKey(listener).not()) {
            return
        }
        Logger2.log(
            "ForeAppManager",
            "stopListener ${listener.hashCode()} size:${listeners.size}"
        )
        // The check already posted still runs once more and stops rescheduling when the map is
        // empty.
        listeners.remove(listener)
    }

    interface AppSwitchListener {
        fun onAppEnter(pkgName: String)
        fun onAppExit(pkgName: String)
    }

    object Holder {
        val INSTANCE = ForeAppManager()
    }
}
