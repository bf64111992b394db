/*
 * A base record holding a target name and its creation time.
 */
package com.oplus.melody.common.addon

import android.os.SystemClock
import diagnosis.BeanCopier

abstract class MelodyAppSwitchInfo(val targetName: String) : BeanCopier() {
    /**
     * This is uptime, so time spent in deep sleep is not counted.
     */
    val switchMillis: Long = SystemClock.uptimeMillis()
}
