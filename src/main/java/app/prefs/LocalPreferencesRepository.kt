/*
 * Serves named SharedPreferences files in this process, both to observers in the same process and
 * to other processes through Message requests. When a LiveData from observe becomes active, it
 * adds its listener to listenerLists. The first listener for a file hooks one KeyedPrefsListener
 * onto the real preferences, and that listener fans each change out to the whole list. Removing
 * the last listener unhooks it. In remote requests, the first path segment of the Uri names the
 * file.
 */
package app.prefs

import android.content.SharedPreferences
import android.net.Uri
import android.os.Message
import androidx.lifecycle.LiveData
import logging.LogBuilder
import app.livedata.MessengerServerHelper
import app.livedata.mapOnMainThread
import com.oplus.melody.common.helper.MelodyAlivePreferencesHelper
import com.oplus.melody.model.util.MelodyAndroidPreferencesGetter
import util.JsonUtils

class LocalPreferencesRepository : PreferencesRepository() {

    companion object {
        private const val TAG = "SharedPreferencesRepository"
    }

    /**
     * Emits the whole map of the file's entries rather than single changes, so any key change
     * posts the full current map again.
     */
    class PreferenceMapLiveData(val spName: String, private val owner: LocalPreferencesRepository) : LiveData<Map<String, Any?>>() {
        private val listener: SharedPreferences.OnSharedPreferenceChangeListener =
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, _ ->
                postValue(sharedPreferences.all)
            }

        /** Public so the preference-change task (app.dispatch2.DispatchTask kind 22) can publish the map. */
        public override fun setValue(value: Map<String, Any?>?) = super.setValue(value)

        override fun onActive() {
            LogBuilder.appendAndLog(StringBuilder("onActive.. spName = "), spName, TAG)
            owner.registerListener(spName, listener)
            postValue(MelodyAndroidPreferencesGetter.getSharedPreferences(spName).all)
        }

        override fun onInactive() {
            LogBuilder.appendAndLog(StringBuilder("onInactive..spName = "), spName, TAG)
            owner.unregisterListener(spName, listener)
        }
    }

    private val listenersBySp = mutableMapOf<String, SharedPreferences.OnSharedPreferenceChangeListener>()

    /**
     * Adds the listener to the file's list at most once. Only when the list has exactly one entry
     * does it hook a KeyedPrefsListener onto the real preferences, so adding a duplicate makes no
     * second hook.
     */
    private fun registerListener(spName: String, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        if (listenerLists.containsKey(spName) && listenerLists[spName] != null) {
            listenerLists[spName]?.apply {
                if (!this.contains(listener)) {
                    this.add(listener)
                }
            }
        } else {
            listenerLists[spName] = mutableListOf(listener)
        }
        listenerLists[spName]?.apply {
            if (this.size == 1) {
                val l = KeyedPrefsListener(spName)
                MelodyAndroidPreferencesGetter.getSharedPreferences(spName).registerOnSharedPreferenceChangeListener(l)
                // Kept so that unregisterListener can remove exactly the instance that was
                // registered.
                this@LocalPreferencesRepository.listenersBySp[spName] = l
            }
        }
    }

    /**
     * Returns early while other listeners remain. When the list is empty the hook is removed but
     * the empty list stays in listenerLists, so a later registerListener appends to it, sees size
     * 1, and hooks a fresh KeyedPrefsListener.
     */
    private fun unregisterListener(spName: String, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        if (listenerLists.containsKey(spName)) {
            listenerLists[spName]?.remove(listener)
        }
        if (listenerLists[spName] != null && listenerLists[spName]?.isEmpty() != true) {
            return
        }
        listenersBySp.remove(spName)?.let {
            MelodyAndroidPreferencesGetter.getSharedPreferences(spName).unregisterOnSharedPreferenceChangeListener(it)
        }
    }

    @JvmField
    val listenerLists = mutableMapOf<String, MutableList<SharedPreferences.OnSharedPreferenceChangeListener?>>()

    /**
     * Here this.key is the file name used to find the list on every change, while the key
     * parameter is the changed preference key passed through. Listeners added after the hook was
     * made are therefore still notified.
     */
    private open inner class KeyedPrefsListener(private val key: String) : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
            listenerLists[this.key]?.apply {
                forEach {
                    it?.onSharedPreferenceChanged(sp, key)
                }
            }
        }
    }

    override fun getEditor(prefName: String): SharedPreferences.Editor {
        return MelodyAndroidPreferencesGetter.getSharedPreferences(prefName).edit()
    }

    override fun observe(prefName: String): LiveData<Map<String, Any?>> {
        return PreferenceMapLiveData(prefName, this)
    }

    /**
     * Returns false when there is no "uri" parcelable or the what code is not one handled here,
     * telling the caller the message was not handled. Every handled case returns true.
     */
    override fun handleMessage(msg: Message): Boolean {
        val bundle = msg.data
        val extraUri: Uri = bundle.getParcelable("uri") ?: return false
        when (msg.what) {
            5001 -> {
                val spName: String = extraUri.pathSegments[0]
                MessengerServerHelper.startListen(msg, PreferenceMapLiveData(spName, this).mapOnMainThread(androidx.arch.core.util.Function<Map<String, Any?>, Any?> { map -> map.mapValues { MelodyAlivePreferencesHelper.convert(it.value) } }))
            }
            5002 -> {
                // The keys arrive as one string for parseKeys, which defaults to "[]" when the
                // value is absent.
                val pkg = bundle.getString("value") ?: "[]"
                val following = MelodyAlivePreferencesHelper.parseKeys(pkg)
                val pathSegments = extraUri.pathSegments
                val followStatus = if (pathSegments.isNullOrEmpty()) {
                    0
                } else {
                    val prefs = MelodyAndroidPreferencesGetter.getSharedPreferences(pathSegments[0])
                    // The reply holds the number of entries getValues finds for those keys, not
                    // the values themselves. With no path segments it is 0.
                    MelodyAlivePreferencesHelper.getValues(prefs, following).size
                }
                MessengerServerHelper.reply(msg, androidx.core.os.bundleOf("value" to followStatus))
            }
            5003 -> {
                val pathSegments = extraUri.pathSegments
                val result = if (pathSegments.isNullOrEmpty()) {
                    emptyMap<String, String>()
                } else {
                    val size = pathSegments.size
                    val sp = MelodyAndroidPreferencesGetter.getSharedPreferences(pathSegments[0])
                    // The path decides the answer. ["prefs"] returns every entry converted,
                    // ["prefs","k"] returns only k read with type "4", and ["prefs","k","t"] reads
                    // k with type t. Each result is sent back as JSON under "value".
                    if (size == 1) {
                        val prefMap = androidx.collection.ArrayMap<String, String>()
                        sp.all.forEach {
                            prefMap.put(it.key, MelodyAlivePreferencesHelper.convert(it.value))
                        }
                        prefMap
                    } else {
                        val key = pathSegments[1]
                        val expectedType = if (size > 2) pathSegments[2] else "4"
                        val value = MelodyAlivePreferencesHelper.convert(
                            MelodyAlivePreferencesHelper.getValue(sp, key, expectedType)
                        )
                        mapOf(key to value)
                    }
                }
                val data = JsonUtils.toJson(result)
                MessengerServerHelper.reply(msg, androidx.core.os.bundleOf("value" to data))
            }
            else -> return false
        }
        return true
    }


}
