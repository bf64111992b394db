package app.account

import app.dispatch4.ValueConverter
import app.livedata.MessengerClient
import app.ui.PreferenceUtils
import com.oplus.melody.alive.component.health.module.ResultMapper
import com.oplus.melody.alive.component.health.module.StateMapper
import util.AppContext

internal class ServiceAccountRepository : AccountRepository() {

    override fun requestSignIn() {
        // SdkAccountRepository.handleMessage answers code 21001 in the main process with a null
        // reply, so no value is read here.
        MessengerClient.sendRequest(21001, null)
    }

    override fun isLoggedIn(): Boolean {
        // A null reply counts as logged out; a non-Boolean reply would fail the cast.
        val isLogin = (MessengerClient.requestValue(
            AppContext.context,
            21002,
            null,
            StateMapper.PARSE_BOOLEAN_16
        ) as Boolean?) == true
        PreferenceUtils.logBoolean("isLogin = ", isLogin, "AccountRepository")
        return isLogin
    }

    override fun getAccountName(): String? {
        return MessengerClient.requestValue(
            AppContext.context,
            21004,
            null,
            ResultMapper.PASS_STRING_13
        ) as String?
    }

    override fun getSsoid(): String? {
        return MessengerClient.requestValue(
            AppContext.context,
            21003,
            null,
            ValueConverter.PASSTHROUGH_STRING
        ) as String?
    }
}
