/*
 * Serves account calls in the process named after the package by forwarding each one, by method
 * name, to an agent object reached through ClassLoaderHelper. Setup happens in the constructor: it
 * fetches the agent's singleton and calls init on it, but only when getInstance returned
 * something. handleMessage answers code 21001, the request ServiceAccountRepository.requestSignIn
 * sends, by starting sign-in and replying with no payload.
 */
package app.account

import android.os.Message
import app.livedata.ClassLoaderHelper
import app.livedata.MessengerServerHelper
import util.Logger2

internal class SdkAccountRepository : AccountRepository() {

    private val agent = ClassLoaderHelper.create("com.oplus.melody.account.AccountSdkAgent")

    init {
        val agentObject = agent.callMethod("getInstance")
        Logger2.i("AccountRepository", "agentObject = $agentObject")
        if (agentObject != null) {
            agent.target = agentObject
            agent.callMethod("init")
        }
    }

    override fun requestSignIn() {
        agent.callMethod("requestSignInAccount")
    }

    override fun isLoggedIn(): Boolean {
        val isLogin = agent.callMethod("isLogin")
        if (isLogin != null) {
            Logger2.i("AccountRepository", "isLogin it = $isLogin")
            return isLogin as Boolean
        }
        // A null answer from the agent counts as logged out.
        return false
    }

    override fun getAccountName(): String? {
        return agent.callMethod("getAccountName") as String?
    }

    override fun getSsoid(): String? {
        return agent.callMethod("getSsoid") as String?
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            21001 -> {
                agent.callMethod("requestSignInAccount")
                MessengerServerHelper.reply(msg, null)
                return true
            }
        }
        return false
    }
}
