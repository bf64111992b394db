/*
 * A preferences client that reads and writes named preference files by sending requests through
 * MessengerClient instead of touching local files. observe() keeps one live data per name in
 * requestCache, created on first use with request code 5001. getEditor() returns an editor that
 * queues operations. On commit the editor sends the queue as JSON with code 5002. If that name's
 * cached live data has active observers, the editor also replays the same operations on a copy of
 * its map and publishes the result. apply() runs the same commit later on MelodyThreads' serial
 * executor instead of the calling thread.
 */
package com.oplus.melody.model.repository.sharedpreferences

import android.content.SharedPreferences.Editor
import android.os.Bundle
import androidx.collection.ArrayMap
import com.google.gson.reflect.TypeToken
import com.oplus.melody.common.helper.MelodyAlivePreferencesHelper
import app.event.CaseDispatcher
import app.livedata.MelodyThreads
import app.livedata.MessengerClient
import app.livedata.MessengerClientLiveData
import livedata.EarphoneLiveData
import app.prefs.PreferencesRepository
import util.AppContext
import util.JsonUtils
import java.lang.reflect.Type
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

class SharedPreferencesRepositoryClientImpl : PreferencesRepository() {
    
    class PreferencesEditor(
        val name: String,
        val owner: SharedPreferencesRepositoryClientImpl
    ) : Editor {
        /**
         * Operations are kept in call order, and replay order matters: a "clear" wipes only
         * entries set before it in the queue.
         */
        val pendingOps = LinkedList<MelodyAlivePreferencesHelper.PreferenceOperation>()

        override fun apply() {
            // apply returns at once; the Boolean result of commitChanges is discarded.
            MelodyThreads.SerialExecutors.serialExecutor.execute { commitChanges() }
        }

        override fun clear(): Editor {
            pendingOps.add(MelodyAlivePreferencesHelper.PreferenceOperation("clear"))
            return this
        }

        fun commitChanges(): Boolean {
            // With an empty queue nothing is sent and false is returned, so commit() without edits
            // reports false.
            if (pendingOps.isEmpty()) {
                return false
            }

            // Forward the pending operations
            val request = Bundle().apply {
                putParcelable("uri", MelodyAlivePreferencesHelper.buildUri(AppContext.context, name))
                // The whole queue goes out as a single JSON string in one request.
                putString("value", JsonUtils.toJson(pendingOps))
            }
            MessengerClient.sendRequest(5002, request)

            // Update the cached entries while the cache is active
            owner.requestCache[name]?.let { liveData ->
                if (!liveData.hasActiveObservers()) return@let

                val newEntries = ArrayMap<String, Any?>()
                // The current map is copied, so the previous map object held by the live data is
                // not changed in place.
                newEntries.putAll(liveData.value ?: Collections.emptyMap())

                // Apply operations to new entries
                pendingOps.forEach { op ->
                    when {
                        op.action == "clear" -> {
                            newEntries.clear()
                        }
                        op.action == "remove" -> {
                            newEntries.remove(op.key)
                        }
                        else -> {
                            // Every action other than "clear" and "remove" is treated as a put,
                            // with the stored value parsed back by parseValue.
                            newEntries[op.key] = MelodyAlivePreferencesHelper.parseValue(op.value, null)
                        }
                    }
                }

                liveData.value = newEntries
                // The value is set on the committing thread, while delivery to observers is posted
                // to the main thread.
                MelodyThreads.runOnMainThread { liveData.deliver(newEntries) }
            }

            // The queue is emptied after sending, so the same editor can collect and commit a new
            // batch.
            pendingOps.clear()
            return true
        }

        override fun commit(): Boolean {
            // Unlike apply, commit sends the request and patches the cache on the caller's thread.
            return commitChanges()
        }

        override fun putLong(key: String, value: Long): Editor {
            pendingOps.add(MelodyAlivePreferencesHelper.PreferenceOperation("putLong", key, value))
            return this
        }

        override fun putInt(key: String, value: Int): Editor {
            pendingOps.add(MelodyAlivePreferencesHelper.PreferenceOperation("putInt", key, value))
            return this
        }

        override fun putBoolean(key: String, value: Boolean): Editor {
            pendingOps.add(MelodyAlivePreferencesHelper.PreferenceOperation("putBoolean", key, value))
            return this
        }

        override fun putFloat(key: String, value: Float): Editor {
            pendingOps.add(MelodyAlivePreferencesHelper.PreferenceOperation("putFloat", key, value))
            return this
        }

        override fun putString(key: String, value: String?): Editor {
            pendingOps.add(MelodyAlivePreferencesHelper.PreferenceOperation("putString", key, value))
            return this
        }

        override fun putStringSet(key: String, values: Set<String>?): Editor {
            pendingOps.add(MelodyAlivePreferencesHelper.PreferenceOperation("putStringSet", key, values))
            return this
        }

        override fun remove(key: String): Editor {
            pendingOps.add(MelodyAlivePreferencesHelper.PreferenceOperation("remove", key))
            return this
        }
    }

    
    /**
     * Holds one live data per preference name, shared by every observe() caller and patched by
     * editors.
     */
    val requestCache = ConcurrentHashMap<String, MessengerClientLiveData<Map<String, Any?>>>()
    
    companion object {
        const val DEFAULT_VALUE = 0
    }
    
    override fun observe(name: String): EarphoneLiveData<Map<String, Any?>> {
        // computeIfAbsent creates the live data and its 5001 request only on the first observe()
        // for a name; later calls return the same instance.
        return requestCache.computeIfAbsent(name) { key ->
            val requestData = Bundle().apply {
                putParcelable(
                    "uri", MelodyAlivePreferencesHelper.buildUri(AppContext.context, key)
                )
            }
            // The CaseDispatcher is cast to a java.util.function.Function producing the preference
            // map from the response.
            MessengerClientLiveData(5001, requestData,
                @Suppress("UNCHECKED_CAST")
                (CaseDispatcher(
                    this@SharedPreferencesRepositoryClientImpl,
                    6
                ) as java.util.function.Function<Any?, Map<String, Any?>>)
            )
        }
    }

    override fun getEditor(name: String): Editor {
        // Each call returns a new editor with its own empty queue, so operations from separate
        // editors are never sent together.
        return PreferencesEditor(name, this)
    }
    
    val stringMapType: Type = object : TypeToken<Map<String, String>>() {}.type
}
