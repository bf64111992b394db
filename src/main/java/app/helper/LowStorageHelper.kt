/*
 * Decides whether free storage is too low for the app and provides the exit path when it is.
 * isLowStorage asks getStorageFreeSpace, which uses reflection through ClassLoaderHelper to find
 * the StorageManager volume whose type field is 1 and read the free bytes of its path. The
 * threshold adds a fixed 100,000,000-byte margin to a size kept in default SharedPreferences and
 * written by setStorageLowSize. Both checks apply only inside the two listed package names;
 * elsewhere storage is treated as unlimited. safelyExit finishes the activity and schedules the
 * low-storage exit runnable.
 */
package app.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.storage.StorageManager
import androidx.preference.PreferenceManager
import app.livedata.ClassLoaderHelper
import app.livedata.MelodyActionRunnable
import app.livedata.MelodyThreads
import app.track.AppTrackHelper
import util.AppContext
import util.Logger2
import java.io.File
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

object LowStorageHelper {
    private const val TAG = "LowStorageHelper"
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContext.context)
    /**
     * Set once a low result comes from database init, so that path sends a tracking error only the
     * first time; the dialog path sends one on every low result.
     */
    var lowStorageWarned = false
    @JvmField
    var lowStorageDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Returns the first non-null volume whose reflective type field equals 1, or null when none
     * match or reflection throws; any Exception is logged, not rethrown.
     */
    private fun findVolumeInfo(context: Context): Any? {
        try {
            val any =
                ClassLoaderHelper.of(context.getSystemService("storage") as? StorageManager)
                    .callMethod("getVolumes") as? List<*>
            any?.forEach {
                if (it != null && ClassLoaderHelper.of(it).getField("type") == 1) {
                    return it
                }
            }
        } catch (th: Exception) {
            Logger2.log(6, TAG, "findVolumeInfo", th)
        }
        Logger2.log(5, TAG, "findVolumeInfo can not found volume.")
        return null
    }

    /**
     * Falls back to Long.MAX_VALUE when the package is outside the two apps, no volume is found,
     * it is not mounted readable, getPath is not a File, or reflection fails, so unknown space
     * always counts as plenty.
     */
    fun getStorageFreeSpace(context: Context): Long {
        if ("com.oplus.melody" != context.packageName && "com.coloros.oppopods" != context.packageName) {
            Logger2.debug(TAG, "getStorageFreeSpace, !isMelodyApp and !isOpoPodsApp, return MAX_VALUE.")
            return Long.MAX_VALUE
        }
        try {
            val findVolumeInfo = findVolumeInfo(context)
            if (findVolumeInfo != null) {
                if ((ClassLoaderHelper.of(findVolumeInfo).callMethod("isMountedReadable") as? Boolean) == true) {
                    val file = ClassLoaderHelper.of(findVolumeInfo).callMethod("getPath") as? File
                    if (file != null) {
                        Logger2.debug(
                            TAG,
                            "getStorageFreeSpace, freeSpace = ${file.freeSpace / 1000000}MB"
                        )
                        return file.freeSpace
                    }
                }
            }
        } catch (th: Exception) {
            Logger2.log(6, TAG, "getStorageFreeSpace", th)
        }
        return Long.MAX_VALUE
    }

    @JvmStatic
    fun isLowStorage(context: Context, fromDbInit: Boolean): Boolean {
        if ("com.oplus.melody" != context.packageName && "com.coloros.oppopods" != context.packageName) {
            Logger2.log(5, TAG, "isLowStorage, !isMelodyApp and !isOpoPodsApp, return false.")
            return false
        }
        return try {
            val freeSpace = getStorageFreeSpace(context)
            val lowSize = preferences.getLong("storage_low_size", 500000000L)
            // With the default size the bar is 500,000,000 + 100,000,000 = 600,000,000 bytes, so
            // 550,000,000 free is low while the MAX_VALUE fallback never is.
            val isLow = freeSpace < 100000000L + lowSize
            if (isLow) {
                if (fromDbInit) {
                    if (!lowStorageWarned) {
                        AppTrackHelper.trackErrorMsg(5, "isLowStorage, fromDBInit, freeSpace: ${freeSpace / 1000000}, lowSize: ${lowSize / 1000000}")
                    }
                    lowStorageWarned = true
                } else {
                    AppTrackHelper.trackErrorMsg(5, "isLowStorage, fromDialog, freeSpace: ${freeSpace / 1000000}, lowSize: ${lowSize / 1000000}")
                }
            }
            Logger2.log(5, TAG, "isLowStorage, freeSpace = ${freeSpace / 1000000}MB, lowSize = ${lowSize / 1000000}MB, isLow = $isLow")
            isLow
        } catch (th: Exception) {
            Logger2.log(6, TAG, "isLowStorage", th)
            false
        }
    }

    @JvmStatic
    fun safelyExit(activity: Context) {
        try {
            Logger2.debug(TAG, "safelyExit, $activity")
            (activity as? Activity)?.finish()
            // The exit runnable runs 300 ms after finish() on the scheduled executor; a failure in
            // either step is logged and swallowed.
            MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(MelodyActionRunnable.lowStorageExit, 300L, TimeUnit.MILLISECONDS)
        } catch (th: Exception) {
            Logger2.log(6, TAG, "safelyExit: ", th)
        }
    }

    @SuppressLint("ApplySharedPref")
    fun setStorageLowSize(storageLowSize: Long) {
        // commit() writes synchronously and returns whether the write succeeded, which is logged;
        // the next isLowStorage call reads the new size.
        val commit = preferences.edit().putLong("storage_low_size", storageLowSize).commit()
        Logger2.debug(TAG, "setStorageLowSize result: $commit, storageLowSize: $storageLowSize")
    }
}
