/*
 * Picks the preferences implementation once per process through a singleton that is built lazily
 * under synchronization. When the process name equals the package name, which is the default
 * process name, it builds LocalPreferencesRepository, which reads the files directly and answers
 * requests. Any other process gets the client implementation. Callers get editors and LiveData
 * that follows changes through getEditor and observe.
 */
package app.prefs

import android.content.SharedPreferences
import android.text.TextUtils
import androidx.lifecycle.LiveData
import app.process.ProcessUtils
import app.repository.base.BaseRepository
import com.oplus.melody.model.repository.sharedpreferences.SharedPreferencesRepositoryClientImpl
import util.AppContext

abstract class PreferencesRepository : BaseRepository(5000) {

    companion object {
        private val instance: Lazy<PreferencesRepository> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, InstanceFactory)

        @JvmStatic
        fun getInstance(): PreferencesRepository {
            return instance.value
        }

        object InstanceFactory : () -> PreferencesRepository {
            override operator fun invoke(): PreferencesRepository {
                val context = AppContext.context
                val packageName = context.packageName
                val processName = ProcessUtils.getProcessName(context)
                return if (TextUtils.equals(packageName, processName)) {
                    LocalPreferencesRepository()
                } else {
                    SharedPreferencesRepositoryClientImpl()
                }
            }
        }
    }

    abstract fun getEditor(prefName: String): SharedPreferences.Editor
    abstract fun observe(prefName: String): LiveData<Map<String, Any?>>
}
