/*
 * Handles control messages for the 1000 block. Message 1001 stops one listener by key, 1002 stops
 * a process's listeners and then checks whether to kill the main process, 1003 dumps logs, and
 * 1004 ends the current process. Unknown codes return false without a reply, and the other handled
 * codes are answered with a null payload.
 */
package app.repository.center

import android.os.Message
import android.os.Process
import app.livedata.removeObserverSafely
import app.livedata.MessengerServerHelper
import app.repository.base.BaseRepository
import kotlin.system.exitProcess
import util.Logger2

class ServerMessageHandler : BaseRepository(1000) {

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1001 -> {
                // Listen keys are built as "<arg1>_<value>".
                val key = "${msg.arg1}_${msg.data.getInt("value")}"
                if (Logger2.debugEnabled) {
                    Logger2.debug("MelodyMessengerServerHelper", "stopListenByKey key=$key")
                }
                val listenerMap = MessengerServerHelper.observers
                // The entry is removed while holding the map's own monitor. When the key is
                // missing, remove returns null and nothing is detached.
                val entry = synchronized(listenerMap) {
                    listenerMap.remove(key)
                }
                if (entry != null) {
                    entry.data.removeObserverSafely(entry.observer)
                }
            }

            1002 -> {
                if (Logger2.debugEnabled) {
                    Logger2.debug("MelodyMessengerServerHelper", "killSelf fg")
                }
                // arg1 carries the process id whose listeners are stopped, and this must happen
                // before the kill check.
                MessengerServerHelper.stopListenByPid(msg.arg1)
                MessengerServerHelper.checkKillMainProcess()
            }

            1003 -> {
                Logger2.dump("MelodyRepositoryCenter")
            }

            1004 -> {
                if (Logger2.debugEnabled) {
                    Logger2.debug("MelodyMessengerServerHelper", "safelyExit")
                }
                // Killing its own pid ends the process, so the reply below is not reached for
                // 1004.
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }

            else -> {
                return false
            }
        }
        MessengerServerHelper.reply(msg, null)
        return true
    }
}
