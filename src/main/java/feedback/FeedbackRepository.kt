/*
 * Connects the app to the customer-feedback SDK, and only acts when
 * MelodyPackageUtils.isNonColorOsSupported() is true. initFeedbackHelper stores the SDK instance
 * and makes this object Logger2's log listener, so app log lines reach the SDK. Until that init
 * succeeds, feedbackHelper stays null, and log forwarding and openFeedback do nothing. Both
 * openFeedbackPage and requestUnreadCount are gated on the user's privacy consent. The unread
 * count comes back asynchronously through UnreadCountCallback into unreadCountLiveData.
 */
package feedback

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import app.helper.MelodyPackageUtils
import app.helper.MelodyPreferences
import app.repository.base.BaseRepository
import app.startup.AppConfig
import com.coloros.oppopods.R
import com.customer.feedback.sdk.FeedbackHelper
import java.util.concurrent.ForkJoinPool
import observer.SentinelLiveData
import app.bluetooth.receiver2.DeviceActionTask
import theme.DarkModeUtils
import util.AppContext
import util.Logger2
object FeedbackRepository : BaseRepository(0), Logger2.LogListener {
    @SuppressLint("StaticFieldLeak")
    var feedbackHelper: FeedbackHelper? = null
    @JvmField
    val unreadCountLiveData: SentinelLiveData<Int> = SentinelLiveData()
    private val unreadCountCallback by lazy {
        // Each lazy listener is built once and the same instance is handed to the SDK on every
        // call.
        UnreadCountCallback()
    }
    private val networkStatusListener by lazy {
        NetworkStatusListenerImpl()
    }
    private val imageAccessListener by lazy {
        ImageAccessAgreeListener()
    }

    @JvmStatic
    fun initFeedbackHelper(repository: FeedbackRepository) {
        if (MelodyPackageUtils.isNonColorOsSupported()) {
            try {
                // The listener is set before getInstance, so if init throws, Logger2 still calls
                // into this object, whose forwarding methods then no-op on the null helper.
                Logger2.logListener = repository
                feedbackHelper = FeedbackHelper.getInstance(AppContext.context)
                // SDK debug logging is switched on only when AppConfig is not isPall.
                FeedbackHelper.setLogDebugging(!AppConfig.getInstance().isPall)
                FeedbackHelper.setId(MelodyPreferences.getMelodyAppSpId())
                FeedbackHelper.setDataSavedCountry(0)
                FeedbackHelper.setUploadListener(FeedbackUploadListener())
            } catch (th2: Throwable) {
                Logger2.log(6, "FeedbackRepository", "init", th2)
            }
        }
    }

    /**
     * Each forwarding method drops empty or null messages and skips silently while feedbackHelper
     * is null.
     */
    override fun logWarn(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            feedbackHelper?.fbLogW(msg)
        }
    }

    override fun logInfo(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            feedbackHelper?.fbLogI(msg)
        }
    }

    override fun logError(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            feedbackHelper?.fbLogE(msg)
        }
    }

    override fun logVerbose(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            feedbackHelper?.fbLogV(msg)
        }
    }

    override fun logDebug(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            feedbackHelper?.fbLogD(msg)
        }
    }


    fun openFeedbackPage(activity: Activity?, productId: String?) {
        if (activity == null) {
            Logger2.log(6, "FeedbackRepository", "openFeedbackPage activity is null!")
            return
        }
        if (MelodyPackageUtils.isNonColorOsSupported()) {
            try {
                // Both listeners are registered again on every open, reusing the same lazy
                // instances.
                FeedbackHelper.getInstance(AppContext.context)?.setNetworkStatusListener(networkStatusListener)
                FeedbackHelper.getInstance(AppContext.context)?.setImageAccessAgreeStatusListener(imageAccessListener)

                // An accepted privacy statement grants both rights; otherwise each stored flag
                // defaults to false, e.g. network stored true and image never stored gives (true,
                // false).
                val (networkAccess, imageAccess) = if (MelodyPreferences.isPrivacyStatementAccepted()) {
                    true to true
                } else {
                    val networkAccess =  MelodyPreferences.getSettingsPreferences().getBoolean("is_feedback_network_access_agree", false)
                    val imageAccess = MelodyPreferences.getSettingsPreferences().getBoolean("is_feedback_image_access_agree", false)
                    networkAccess to imageAccess
                }
                Logger2.logInfo("FeedbackRepository", "openFeedbackPage networkAccess = $networkAccess, imageAccess = $imageAccess")
                FeedbackHelper.setUserPrivacyBehaviorAgree(networkAccess, imageAccess)
                FeedbackHelper.setThemeColor(DarkModeUtils.getAttrColor(activity, R.attr.couiColorPrimary))
                FeedbackHelper.setLogReminder(false)
                // Uses the field set at init rather than a fresh getInstance, so the page is not
                // opened if init never ran.
                feedbackHelper?.openFeedback(activity)
                // Runs the device action on the common pool after the page is requested; productId
                // may be null.
                ForkJoinPool.commonPool().execute(DeviceActionTask(productId, 3))
            } catch (th2: Throwable) {
                Logger2.log(6, "FeedbackRepository", "openFeedbackPage", th2)
            }
        }
    }


    fun requestUnreadCount() {
        if (MelodyPackageUtils.isNonColorOsSupported()) {
            // With no accepted statement and no stored network consent, the request is skipped,
            // leaving unreadCountLiveData unchanged.
            if (!MelodyPreferences.isPrivacyStatementAccepted() &&
                !MelodyPreferences.getSettingsPreferences().getBoolean("is_feedback_network_access_agree", false)
            ) {
                return
            }
            try {
                // Returns immediately; the count arrives later via unreadCountCallback.
                FeedbackHelper.getUnreadCount(
                    AppContext.context,
                    unreadCountCallback
                )
            } catch (th2: Throwable) {
                Logger2.log(6, "FeedbackRepository", "requestUnreadCount", th2)
            }
        }
    }
}
