/*
 * Serves account calls in any other process by passing them to MessengerClient as numbered
 * requests: 21001 asks for sign-in, while 21002, 21003 and 21004 query login state, ssoid and
 * account name. Each query's string answer goes through a Function before being cast back.
 */
package app.account

import android.os.Bundle
import app.livedata.MessengerClient
import app.ui.PreferenceUtils
import util.AppContext
import java.util.function.Function

internal class ServiceAccountRepository : AccountRepository() {

    override fun requestSignIn() {
        MessengerClient.sendRequest(21001, Bundle())
    }

    override fun isLoggedIn(): Boolean {
        // Only an answer that parses to true, in any letter case, gives true; a null answer or any
        // other text gives false.
        val isLogin = (MessengerClient.queryValue(
            AppContext.context,
            21002,
            null,
            Function<String?, Boolean> { it.toBoolean() }
        ) as Boolean?) == true
        PreferenceUtils.logBoolean("isLogin = ", isLogin, "AccountRepository")
        return isLogin
    }

    override fun getAccountName(): String? {
        return MessengerClient.queryValue(
            AppContext.context,
            21004,
            null,
            Function<String?, String?> { it }
        ) as String?
    }

    override fun getSsoid(): String? {
        return MessengerClient.queryValue(
            AppContext.context,
            21003,
            null,
            Function<String?, String?> { it }
        ) as String?
    }
}
