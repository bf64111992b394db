/*
 * Responds to any change of the observed content by having SdkLogger recompute its log level.
 */
package app.logging

import android.database.ContentObserver
import android.os.Handler

internal class LogSwitchObserver(handler: Handler?) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        SdkLogger.refreshLogSwitch()
    }
}
