package com.oplus.iotui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import org.json.JSONObject
import model.DeviceMode
import model.ModeConfig
import util.Logger2
import java.io.FileInputStream

class DeviceModeButton(context: Context) : IotSwitchView(context) {

    var modeConfig: ModeConfig? = null
    var currentMode: DeviceMode? = null
    internal val modeList = mutableListOf<DeviceMode>()
    internal var modeChangeListener: ModeChangeListener? = null

    interface ModeChangeListener {
        fun onModeChanged(enumVal: Int)
    }

    fun setOnChangeListener(listener: ModeChangeListener) {
        this.modeChangeListener = listener
    }

    fun parseMode(context: Context, modeObj: JSONObject): DeviceMode {
        // Missing keys fall back to optInt's 0 and optString's empty string, so a mode without a
        // state starts at 0.
        val enumValue = modeObj.optInt("enumValue")
        val name = modeObj.optString("name")
        val state = modeObj.optInt("state")
        var icon = modeObj.optString("icon")
        val iconOverride = modeObj.optString("icon")
        if (iconOverride != null) icon = iconOverride

        var iconDrawable: Drawable? = null
        if (icon != null) {
            if (icon.startsWith("content://")) {
                val uri = Uri.parse(icon)
                val bitmap = try {
                    val contentResolver = context.contentResolver
                    // The unstable client is released in the finally block even when opening or
                    // decoding throws.
                    val contentProviderClient = contentResolver.acquireUnstableContentProviderClient(uri)
                    if (contentProviderClient != null) {
                        try {
                            contentProviderClient.openFile(uri, "r")!!.use { descriptor ->
                                val fileDescriptor = descriptor.fileDescriptor
                                FileInputStream(fileDescriptor).use { inputStream ->
                                    val options = BitmapFactory.Options().apply {
                                        // RGB_565 takes two bytes per pixel and keeps no alpha, so
                                        // transparent icon areas are not preserved.
                                        inPreferredConfig = Bitmap.Config.RGB_565
                                        outConfig = Bitmap.Config.RGB_565
                                    }
                                    // decodeStream returns null for data it cannot decode, which
                                    // leaves iconDrawable null.
                                    BitmapFactory.decodeStream(inputStream, null, options)
                                }
                            }
                        } finally {
                            contentProviderClient.release()
                        }
                    } else {
                        Logger2.logDebug("Utils", "getBitmapByFP client is null by uri:$uri")
                        null
                    }
                } catch (ex: Exception) {
                    Logger2.log(Log.ERROR, "Utils", "getBitmapByFP", ex)
                    null
                }
                if (bitmap != null) iconDrawable = BitmapDrawable(context.resources, bitmap)
            } else if (icon.startsWith("@drawable/")) {
                // For example "@drawable/ic_mode" gives "ic_mode"; getIdentifier returns 0 when no
                // drawable of that name exists, which skips loading.
                val name1 = icon.substring("@drawable/".length)
                val resId = if (name1.isNotEmpty()) {
                    val resources = context.resources
                    val iDrawable = resources.getIdentifier(name1, "drawable", context.packageName)
                    iDrawable
                } else 0
                if (resId != 0 && context.resources != null) {
                    try {
                        iconDrawable = ContextCompat.getDrawable(context, resId)
                    } catch (ex: Exception) {
                        // the mode is shown without an icon
                    }
                }
            }
        }
        // The raw icon string travels with the drawable so refreshViews can hand both to
        // setIconUri.
        return DeviceMode(enumValue, name, state, iconDrawable, icon)
    }

    /**
     * Setting currentMode or modeConfig does not redraw anything, so this must be called after
     * they change.
     */
    fun refreshViews() {
        currentMode?.name?.let {
            setName(it)
        }
        val iconUri = currentMode?.iconUri
        // With an icon string present, both the string and the drawable go to setIconUri;
        // otherwise only the drawable is shown.
        if (currentMode != null && iconUri != null) {
            setIconUri(iconUri, currentMode!!.icon)
        } else currentMode?.icon?.let {
            setIcon(it)
        }
        modeConfig?.selectedColor?.let {
            setSelectedColor(it.toInt())
        }
        // The switch shows on only when a current mode exists with state 1; a missing config reads
        // as disabled and unchecked.
        setSwitchState(
            currentMode != null && (currentMode?.state == 1),
            modeConfig?.enabled ?: false,
            modeConfig?.checked ?: false
        )
    }
}
