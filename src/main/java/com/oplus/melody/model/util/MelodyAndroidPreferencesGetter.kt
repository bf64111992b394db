/*
 * Hands out SharedPreferences by name through the PreferenceProvider interface, choosing among a
 * fixed privacy file, plain per-name files and encrypted stores. getSharedPreferences routes each
 * name. Encrypted stores are built once per name and cached in a concurrent map under
 * "<name>-encrypted". The first time a store is created, it takes a copy of the plain file's
 * entries. When building fails, the error is logged and reported, and the file is deleted before
 * the next attempt. If every attempt fails, the plain file is cached under the encrypted key
 * instead.
 */
package com.oplus.melody.model.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.dispatch.MethodArg
import app.livedata.ClassLoaderHelper
import app.livedata.PreferenceProvider
import app.track.AppTrackHelper
import util.AppContext
import util.Logger2
import util.SolvoRiaHelper
import java.io.File
import java.util.concurrent.ConcurrentHashMap

@Keep
object MelodyAndroidPreferencesGetter : PreferenceProvider {
    private const val TAG = "MelodyAndroidPreferencesGetter"

    /**
     * Only ever added to, never cleared, so a plain fallback cached here lasts for the life of the
     * process.
     */
    private val encryptedMap = ConcurrentHashMap<String, SharedPreferences>()

    private fun getEncryptedPreferences(context: Context, name: String): SharedPreferences {
        val key = "$name-encrypted"
        // The plain lookup skips computeIfAbsent on the cached path. computeIfAbsent then runs the
        // builder at most once per key, even when callers arrive concurrently.
        val sp = encryptedMap[key] ?: encryptedMap.computeIfAbsent(key) {
            // Two attempts at the encrypted file, then the plain preferences as fallback
            for (i in 1..2) {
                try {
                    // For name "settings" the encrypted file is "settings-encrypted", so the
                    // encrypted and plain stores never share a file.
                    return@computeIfAbsent EncryptedSharedPreferences.create(
                        key,
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    ).also {
                        // Runs inside the builder, so it happens before any caller receives the
                        // store.
                        migratePreferences(context, name, it)
                    }
                } catch (t: Throwable) {
                    Logger2.log(
                        Log.ERROR,
                        TAG,
                        "getEncryptedPreferences create retryCount: $i",
                        t
                    )
                    AppTrackHelper.trackErrorMsg(
                        1,
                        StringBuilder(
                            "MelodyAndroidPreferencesGetter-" +
                                    "Failed to create preferences $key, error: "
                        ).append(Logger2.redact(t.toString())).toString()
                    )
                    // Removes the file so the next attempt creates it afresh.
                    context.deleteSharedPreferences(key)
                }
            }
            // Reached only after both attempts throw. Because this plain store is what gets
            // cached, later calls never retry encryption.
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp
    }

    private fun getPrivacyPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "melody-model-privacy",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Calls the context's getSharedPreferencesPath reflectively through ClassLoaderHelper and
     * yields null when the result is not a File.
     */
    private fun getSharedPreferencesPath(name: String): File? {
        return ClassLoaderHelper.of(AppContext.context)
            .callMethod("getSharedPreferencesPath", MethodArg(String::class.java, name)) as? File
    }

    private fun migratePreferences(
        context: Context,
        name: String,
        preferences: SharedPreferences
    ) {
        // The marker lives in the encrypted file itself, so the copy happens once per encrypted
        // file.
        if (preferences.getBoolean("melody_migrated", false)) return
        val all = context.getSharedPreferences(name, Context.MODE_PRIVATE).all
        // When there is nothing to copy, no marker is written, so this check repeats on the next
        // first open.
        if (all.isNullOrEmpty()) return

        val editor = preferences.edit()
        for ((key, value) in all) {
            // Values of any other type are dropped silently.
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                is Set<*> -> {
                    // Android preferences store sets only as string sets, so the cast holds for
                    // values read back from them.
                    @Suppress("unchecked_cast") val set = value as Set<String>
                    editor.putStringSet(key, set)
                }
                else -> {}
            }
        }
        // The plain source file is left untouched, and apply writes in the background.
        editor.putBoolean("melody_migrated", true).apply()
    }

    /**
     * Cases are checked in order. For example, "config" gets its plain file in any package, while
     * "foo" in another package goes to the encrypted store.
     */
    override fun getSharedPreferences(name: String): SharedPreferences {
        val context = AppContext.context
        return when {
            // The privacy file is always plain, whatever the package.
            name == "melody-model-privacy" -> getPrivacyPreferences(context)
            // These packages and the excluded file keep unencrypted preferences
            name == "config" ||
                    "com.coloros.oppopods" == context.packageName ||
                    "com.oneplus.twspods" == context.packageName ||
                    TextUtils.equals(
                        name,
                        SolvoRiaHelper.getPreferencesName()
                    ) -> context.getSharedPreferences(name, Context.MODE_PRIVATE)

            else -> getEncryptedPreferences(context, name)
        }
    }
}
