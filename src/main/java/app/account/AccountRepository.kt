/*
 * Defines the account operations and picks, once per process, which implementation serves them.
 * The first read of instance, under a lock, compares the package name with the current process
 * name: equal gives SdkAccountRepository, anything else ServiceAccountRepository.
 */
package app.account

import android.text.TextUtils
import app.process.ProcessUtils
import app.repository.base.BaseRepository
import util.AppContext

abstract class AccountRepository : BaseRepository(21000) {
    companion object {
        @JvmStatic
        val instance: AccountRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val context = AppContext.context
            if (TextUtils.equals(context.packageName, ProcessUtils.getProcessName(context))) {
                SdkAccountRepository()
            } else {
                ServiceAccountRepository()
            }
        }
    }

    abstract fun getAccountName(): String?

    abstract fun getSsoid(): String?

    abstract fun isLoggedIn(): Boolean

    abstract fun requestSignIn()
}
