/*
 * Wraps an AppCompatActivity so it can start an activity for a result and tell onResultCallback
 * whether that result was RESULT_OK. It also looks up string resources by name at runtime.
 */
package animation

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import java.util.function.Consumer
import util.Logger2

/**
 * 开启蓝牙权弹窗.
 */
class TurnOnBluetoothDialogHelper(@JvmField var activity: AppCompatActivity) {
    private val tag = "TurnOnBluetoothDialogHelper"
    @JvmField var dialog: AlertDialog? = null
    @JvmField var onResultCallback: Consumer<Boolean>? = null
    /**
     * The launcher is registered during construction, so the helper has to be created before the
     * activity reaches STARTED, because AndroidX rejects later registration.
     */
    @JvmField val launcher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val result = it.resultCode
            // The callback is read only when the result arrives, so it can be set or swapped after
            // construction. If it is null, the result is dropped.
            onResultCallback?.accept(result == Activity.RESULT_OK)
        }

    /**
     * 获取字符串
     */
    fun getStringByName(name: String?): String? {
        var result: String? = null
        try {
            // An unknown name gives id 0, so getString throws. The catch then logs the name and
            // the method returns null.
            val stringId = activity.resources.getIdentifier(name, "string", activity.packageName)
            result = activity.resources.getString(stringId)
        } catch (e: Exception) {
            Logger2.log(
                6,
                tag,
                "getString name = $name",
                e
            )
        }
        return result
    }
}
