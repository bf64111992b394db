/*
 * Gives every process of the app a SharedPreferences by name: the real file in the main process,
 * and a cached RemotePreferences proxy in any other process. The proxy reads by sending request
 * 5003 with a uri from buildUri and decoding the returned JSON map with parseValue. Its editor and
 * its change listeners come from PreferencesRepository. parseKeys and getValues turn the JSON
 * operation list of an edit into a single commit on a real file.
 */
package com.oplus.melody.common.helper

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.Observer
import app.livedata.MessengerClient
import app.prefs.PreferencesRepository
import app.process.ProcessUtils
import com.google.gson.reflect.TypeToken
import com.oplus.melody.model.util.MelodyAndroidPreferencesGetter
import util.AppContext
import util.JsonUtils
import util.Logger2
import util.SolvoRiaHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Preferences shared by every process of the app. The main process reads and writes the files
 * itself (MelodyAndroidPreferencesGetter); the other processes go through PreferencesRepository
 * (block 5000): reads by request 5003, edits by 5002, changes by 5001.
 *
 * Values cross the process boundary as text "<type>:<value>" (see convert / parseValue), so a
 * value comes back with the type it was written with.
 */
object MelodyAlivePreferencesHelper {
    private const val TAG = "MelodyAlivePreferencesHelper"

    /**
     * These tags are written before the colon by convert and matched by parseValue. Both processes
     * must use the same tags, because a text with an unknown tag reads back as the default.
     */
    private const val TYPE_BOOLEAN = "0"
    private const val TYPE_INT = "1"
    private const val TYPE_LONG = "2"
    private const val TYPE_FLOAT = "3"
    private const val TYPE_STRING = "4"
    private const val TYPE_STRING_SET = "5"

    /**
     * Holds one proxy per file name for the life of the process, so listeners registered on a
     * proxy stay with the object that later calls return.
     */
    private val remotePreferences = ConcurrentHashMap<String, SharedPreferences>()

    /**
     * One edit of an editor. value is already converted to text, so the list survives JSON.
     */
    class PreferenceOperation @JvmOverloads constructor(val action: String, val key: String? = null, value: Any? = null) {
        // The value is converted once here: PreferenceOperation("putInt", "k", 5) holds "1:5".
        // Passing text that is already converted, such as "1:5", would store "4:1:5", a string.
        val value: String? = if (value == null) null else convert(value)
    }

    private fun isMainProcess(): Boolean {
        val context = AppContext.context
        // True only when the process name equals the package name, which is the name Android gives
        // the default process. Any named extra process takes the remote path.
        return TextUtils.equals(context.packageName, ProcessUtils.getProcessName(context))
    }

    @JvmStatic
    fun getSharedPreferences(name: String): SharedPreferences {
        if (isMainProcess()) {
            return MelodyAndroidPreferencesGetter.getSharedPreferences(name)
        }
        return remotePreferences.computeIfAbsent(name) { RemotePreferences(it) }
    }

    /**
     * The app's default preferences (SolvoRiaHelper's file), where the per-device wear-detection
     * switch is kept; BelnoLorManager listens here for changes of that switch.
     */
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences {
        return getSharedPreferences(SolvoRiaHelper.getPreferencesName())
    }

    /** content://<package>.alive.preferences/<name>[/<key>[/<type>]] */
    @JvmStatic
    fun buildUri(context: Context, name: String, vararg more: String): Uri {
        val builder = Uri.Builder().scheme("content").authority(context.packageName + ".alive.preferences")
            .appendPath(name)
        for (segment in more) {
            builder.appendPath(segment)
        }
        return builder.build()
    }

    /** Encodes a preference value as "<type>:<text>"; null stays null. */
    @JvmStatic
    fun convert(value: Any?): String? {
        // Set is checked after the number types, and every other value falls to the string tag. So
        // a Double 1.5 becomes "4:1.5" and reads back as the String "1.5". Set elements are stored
        // by toString, and null elements stay null in the list.
        return when (value) {
            null -> null
            is Boolean -> "$TYPE_BOOLEAN:$value"
            is Int -> "$TYPE_INT:$value"
            is Long -> "$TYPE_LONG:$value"
            is Float -> "$TYPE_FLOAT:$value"
            is Set<*> -> "$TYPE_STRING_SET:" + JsonUtils.toJson(value.map { it?.toString() })
            else -> "$TYPE_STRING:$value"
        }
    }

    /** Decodes a text written by convert; null or an unreadable text gives defaultValue. */
    @JvmStatic
    fun parseValue(text: String?, defaultValue: Any?): Any? {
        if (text == null) {
            return defaultValue
        }
        // Only the first colon splits the tag from the body, so a string that contains colons
        // survives: "4:a:b" gives "a:b".
        val index = text.indexOf(':')
        if (index < 0) {
            return defaultValue
        }
        val body = text.substring(index + 1)
        return try {
            when (text.substring(0, index)) {
                TYPE_BOOLEAN -> body.toBoolean()
                TYPE_INT -> body.toInt()
                TYPE_LONG -> body.toLong()
                TYPE_FLOAT -> body.toFloat()
                TYPE_STRING_SET -> JsonUtils.fromJson<List<String>>(body, object : TypeToken<List<String>>() {}.type)?.toSet()
                    ?: defaultValue
                TYPE_STRING -> body
                else -> defaultValue
            }
        } catch (e: NumberFormatException) {
            // A bad number such as "1:abc" lands here and gives defaultValue instead of failing
            // the whole read.
            Logger2.log(5, TAG, "parseValue $text", e)
            defaultValue
        }
    }

    /** Reads one stored value; an absent key gives null (expectedType is kept for the caller's log). */
    @JvmStatic
    fun getValue(preferences: SharedPreferences, key: String, expectedType: String): Any? {
        val value = preferences.all[key]
        if (value != null && Logger2.isDebug) {
            Logger2.debug(TAG, "getValue $key type=$expectedType")
        }
        return value
    }

    /** The JSON list sent with request 5002; unreadable text gives an empty list. */
    @JvmStatic
    fun parseKeys(json: String?): List<PreferenceOperation> {
        return JsonUtils.fromJson<List<PreferenceOperation>>(json, object : TypeToken<List<PreferenceOperation>>() {}.type)
            ?: emptyList()
    }

    /**
     * Applies the operations in order to the preferences with one commit; returns the operations
     * applied (those with an unknown action or a missing key are skipped).
     */
    @JvmStatic
    fun getValues(preferences: SharedPreferences, operations: List<PreferenceOperation>): List<PreferenceOperation> {
        val applied = ArrayList<PreferenceOperation>()
        val editor = preferences.edit()
        for (op in operations) {
            // clear is kept even without a key. Android's editor carries out a clear before every
            // put and remove of the same commit, wherever the clear stands in the list.
            if (op.action == "clear") {
                editor.clear()
                applied.add(op)
                continue
            }
            val key = op.key ?: continue
            // A missing or unreadable value becomes null here, and the put branches turn it into
            // 0, 0L, 0f or false. putString and putStringSet store null, which Android's editor
            // treats as removing the key.
            val value = parseValue(op.value, null)
            when (op.action) {
                "remove" -> editor.remove(key)
                "putLong" -> editor.putLong(key, (value as? Number)?.toLong() ?: 0L)
                "putInt" -> editor.putInt(key, (value as? Number)?.toInt() ?: 0)
                "putBoolean" -> editor.putBoolean(key, value as? Boolean ?: false)
                "putFloat" -> editor.putFloat(key, (value as? Number)?.toFloat() ?: 0f)
                "putString" -> editor.putString(key, value as? String)
                "putStringSet" -> {
                    @Suppress("UNCHECKED_CAST")
                    editor.putStringSet(key, value as? Set<String>)
                }
                else -> continue
            }
            applied.add(op)
        }
        // commit writes the file synchronously on the calling thread, even when no operation was
        // applied.
        editor.commit()
        return applied
    }

    /**
     * The preferences of another process: reads ask the main process (5003, at most 3 s), edits
     * and listeners go through PreferencesRepository.
     */
    private class RemotePreferences(private val name: String) : SharedPreferences {
        /**
         * Maps each caller's listener to the LiveData observer made for it, so unregister can
         * remove exactly that observer.
         */
        private val listeners = ConcurrentHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Observer<Map<String, Any?>>>()

        override fun getAll(): MutableMap<String, *> {
            val result = HashMap<String, Any?>()
            // The read still goes ahead on the main thread and can block it for up to the 3 s
            // timeout; this check only logs a warning.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Logger2.log(5, TAG, "getAll $name on the main thread")
            }
            try {
                val bundle = android.os.Bundle()
                bundle.putParcelable("uri", buildUri(AppContext.context, name))
                // Any failure, including the timeout, is caught below and gives an empty map, so
                // each getter then returns its default.
                val reply = MessengerClient.sendRequest(5003, bundle).get(3, TimeUnit.SECONDS)
                val map: Map<String, String?>? = JsonUtils.fromJson(
                    reply?.getString("value"), object : TypeToken<Map<String, String?>>() {}.type
                )
                // Each value is decoded with a null default, so an unreadable entry shows up as a
                // key mapped to null, and contains reports true for it.
                map?.forEach { (key, text) -> result[key] = parseValue(text, null) }
            } catch (e: Exception) {
                Logger2.log(5, TAG, "getAll $name failed", e)
            }
            return result
        }

        /**
         * Each getter fetches the whole map again, so every read is a separate request. A stored
         * value of another type gives the default.
         */
        override fun getString(key: String, defValue: String?): String? = all[key] as? String ?: defValue

        override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? {
            @Suppress("UNCHECKED_CAST")
            return (all[key] as? Set<String>)?.toMutableSet() ?: defValues
        }

        override fun getInt(key: String, defValue: Int): Int = (all[key] as? Number)?.toInt() ?: defValue

        override fun getLong(key: String, defValue: Long): Long = (all[key] as? Number)?.toLong() ?: defValue

        override fun getFloat(key: String, defValue: Float): Float = (all[key] as? Number)?.toFloat() ?: defValue

        override fun getBoolean(key: String, defValue: Boolean): Boolean = all[key] as? Boolean ?: defValue

        override fun contains(key: String): Boolean = all.containsKey(key)

        override fun edit(): SharedPreferences.Editor = PreferencesRepository.getInstance().getEditor(name)

        override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            // Every change of the file is reported with a null key (the changed key is not sent).
            val observer = Observer<Map<String, Any?>> { listener.onSharedPreferenceChanged(this, null) }
            // putIfAbsent makes a second registration of the same listener do nothing, so the
            // listener is called only once per change.
            if (listeners.putIfAbsent(listener, observer) == null) {
                // observeForever has to run on the main thread, so the call is posted there. The
                // observer stays until unregister removes it.
                app.livedata.MelodyThreads.runOnMainThread {
                    PreferencesRepository.getInstance().observe(name).observeForever(observer)
                }
            }
        }

        override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            // Removing from the map first means an unknown or already removed listener returns
            // here and does nothing.
            val observer = listeners.remove(listener) ?: return
            app.livedata.MelodyThreads.runOnMainThread {
                PreferencesRepository.getInstance().observe(name).removeObserver(observer)
            }
        }
    }
}
