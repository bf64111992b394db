/*
 * Builds the About settings screen from a preference XML and wires up its entries: the user
 * experience switch, the open source link, a beta-only demo testing entry and a software version
 * entry. onCreatePreferences removes entries that the region, device or build does not support,
 * and attaches listeners to the rest. onCreateView and onViewCreated then set up the list margins,
 * the toolbar and the action bar, in that order. Toggling the switch reports an opt-out when
 * consent is withdrawn and schedules a consent update. Clicking the switch's main layout opens a
 * statement page, and the open source entry navigates to a privacy route.
 */
package melody.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AndroidRuntimeException
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.preference.Preference
import app.dispatch2.DispatchTask
import app.helper.MelodyPackageUtils
import app.helper.MelodyPreferences
import app.listener.PreferenceClickListener
import app.livedata.MelodyThreads
import app.startup.AppConfig
import app.track.AgreementEvent
import app.event.TrackEvent
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchWithDividerPreference
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.oplus.melody.ui.widget.MelodyCompatToolbar
import navigation.MelodyUiManager
import util.AppContext
import util.DeviceCheck
import util.IntentUtils
import util.LayoutUtils
import logging.LogBuilder
import util.Logger2
import util.ReceiverRegistrar
import java.util.Locale
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Listens for clicks and value changes on the About screen, and for main layout clicks on the user
 * experience switch through onMainLayoutClick().
 */
class AboutFragment : COUIPreferenceFragment(), Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener,
    COUISwitchWithDividerPreference.OnMainLayoutClickListener {
    companion object {
        @JvmField
        val DEFAULT_VALUE: Int = 0
    }

    /**
     * Null when the switch has been removed because the build is not an export region or the
     * device lacks support; otherwise it holds the preference that has this fragment as its change
     * and main layout listener.
     */
    var userExperiencePreference : COUISwitchWithDividerPreference? = null
    /**
     * Set in onCreateView and read in onViewCreated, which runs after it, to install the toolbar
     * as the support action bar.
     */
    var toolbar: MelodyCompatToolbar? = null
    /**
     * Filled in onViewCreated from the hosting activity's intent.
     */
    var deviceMac: String? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The preference XML must be loaded before any key is looked up with findPreference.
        addPreferencesFromResource(com.coloros.oppopods.R.xml.melody_ui_about_preference)
        // Looked up before the region check so that the else branch can remove it from its parent
        // group.
        this.userExperiencePreference = findPreference<Preference>("pref_user_experience_key") as COUISwitchWithDividerPreference?
        if (AppConfig.getInstance().isExportRegion() && DeviceCheck.supportsUserExperience()) {
            var userExperiencePreference = this.userExperiencePreference
            if (userExperiencePreference != null) {
                userExperiencePreference.setOnPreferenceChangeListener(this)
            }
            var userExperiencePreference2 = this.userExperiencePreference
            if (userExperiencePreference2 != null) {
                userExperiencePreference2.setOnMainLayoutListener(this)
            }
            var userExperiencePreference3 = this.userExperiencePreference
            if (userExperiencePreference3 != null) {
                userExperiencePreference3.setChecked(app.helper.MelodyPreferences.isPrivacyStatementAccepted())
            }
        } else {
            this.userExperiencePreference?.let { it.parent?.removePreference(it) }
            // Clearing the field after removal makes it reflect that the switch is no longer in
            // the hierarchy.
            userExperiencePreference = null
        }
        var openSourcePreference = findPreference<Preference>("pref_open_source_key") as COUIJumpPreference?
        if (openSourcePreference != null) {
            openSourcePreference.setOnPreferenceClickListener(this)
        }
        var demoTestingPreference = findPreference<Preference>("pref_demo_testing_key") as COUIJumpPreference?
        if (app.startup.AppConfig.getInstance().isBeta()) {
            if (demoTestingPreference != null) {
                demoTestingPreference.setOnPreferenceClickListener(PreferenceClickListener(this, 1))
            }
        } else {
            demoTestingPreference?.let { it.parent?.removePreference(it) }
        }
        val demoVersionPreference = findPreference<Preference>("pref_demo_version_key") as COUIPreference?
        if (AppConfig.getInstance().isPall()) {
            demoVersionPreference?.let { it.parent?.removePreference(it) }
        } else {
            val context = requireContext()
            // The version is initialised from the context the first time it is needed here.
            if (DeviceCheck.softwareVersion == null) {
                DeviceCheck.initSoftwareVersion(context)
            }
            var softwareVersion = DeviceCheck.softwareVersion
            if (app.startup.AppConfig.getInstance().isExportRegion()) {
                // The region is the country of the current locale, e.g. "in" for en_IN.
                val formatRegion = Locale.getDefault().country
                val locale = Locale.ROOT
                // Locale.ROOT keeps the case conversion independent of the user's language; for
                // example, version V with country IN gives the summary "V (IN)".
                val upperCase = formatRegion.uppercase(locale)
                softwareVersion = "$softwareVersion ($upperCase)"
            }
            if (demoVersionPreference != null) {
                demoVersionPreference.setSummary(softwareVersion)
            }
            if (demoVersionPreference != null) {
                // Clicks go to PreferenceListener with type 0, which casts its owner back to this
                // fragment and returns false.
                demoVersionPreference.setOnPreferenceClickListener(PreferenceListener(this, 0))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that the home button reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any?
    ): Boolean {
        Logger2.info(
            "MelodyAboutFragment",
            LogBuilder.of("onPreferenceChange, key: ").append(if (preference != null) preference.key else null).append(", ").append(newValue).toString()
        )
        // Only the user experience switch is handled, and a non-Boolean value is ignored; the
        // method still returns true for every key, so the new value is always accepted.
        if (preference?.key == "pref_user_experience_key") {
            var bool = newValue as? Boolean
            if (bool != null) {
                // An opt-out event is sent only when the switch is turned off while the statement
                // is currently accepted, and the agreement version string depends on whether the
                // system is ColorOS. For example, turning the switch off after acceptance
                // dispatches the event on the common pool and then runs
                // PrivacyConsentRunnable(false) 100 ms later.
                if (!bool && MelodyPreferences.isPrivacyStatementAccepted()) {
                    var isColorOs = MelodyPackageUtils.isColorOs()
                    val str = if (isColorOs) "v1.1" else "v6.3"
                    var executor = ForkJoinPool.commonPool()
                    executor.execute(
                        DispatchTask(
                            AgreementEvent(5, str, "0"), TrackEvent("melody_privacy_agree", "10610001"), 25
                        )
                    )
                }
                // The consent runnable is scheduled for both on and off values, 100 milliseconds
                // later on a scheduled executor.
                val scheduledExecutor: ScheduledExecutorService = MelodyThreads.ScheduledExecutors.scheduledExecutor
                scheduledExecutor.schedule(
                    PrivacyConsentRunnable(bool),
                    100L,
                    TimeUnit.MILLISECONDS
                )
            }
        }
        return true
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        var onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle)
        var recyclerView = this.listView
        if (recyclerView != null) {
            // Lets the list take part in nested scrolling with its parent layout.
            recyclerView.setNestedScrollingEnabled(true)
        }
        // On tablet or fold layouts, the list container gets equal start and end margins from the
        // same dimension, truncated to whole pixels by toInt(). Nothing changes if its layout
        // params are not CoordinatorLayout params.
        if (LayoutUtils.isTabletLayout(requireActivity()) || LayoutUtils.isFoldLayout(requireActivity())) {
            var findViewById = onCreateView.findViewById<FrameLayout>(android.R.id.list_container)
            var layoutParams = findViewById?.layoutParams
            var marginParams: CoordinatorLayout.LayoutParams? =
                if (layoutParams is CoordinatorLayout.LayoutParams) layoutParams else null
            if (marginParams != null) {
                var dimension =
                    resources.getDimension(com.coloros.oppopods.R.dimen.melody_ui_finddevice_layout_margin_left_in_magic)
                    .toInt()
                marginParams.setMarginStart(dimension)
                var dimension2 =
                    resources.getDimension(com.coloros.oppopods.R.dimen.melody_ui_finddevice_layout_margin_left_in_magic)
                    .toInt()
                marginParams.setMarginEnd(dimension2)
            }
        }
        // Stored rather than used here, because the activity's action bar is only set in
        // onViewCreated.
        this.toolbar = onCreateView.findViewById<MelodyCompatToolbar>(com.coloros.oppopods.R.id.tool_bar)
        return onCreateView
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        Logger2.info("MelodyAboutFragment", LogBuilder.of("onPreferenceClick, key: ").append(if (preference != null) preference.key else null).toString())
        // TextUtils.equals accepts a null key without throwing. Other keys fall through, and the
        // click is still reported as handled.
        if (TextUtils.equals("pref_open_source_key", preference?.key)) {
            val route = MelodyUiManager.getInstance().buildRoute("/device_detail/privacy")
            route.withArgument(
                "privacy_type",
                "open_source"
            )
            route.navigateInternal(requireActivity(), null, -1)
        }
        return true
    }

    // Opens the statement page when the main layout of the user experience switch is clicked
    override fun onMainLayoutClick() {
        try {
            var intent = Intent()
            // Overseas devices use the legal notices action when the user manual package is
            // installed. Every other case, including all non-overseas devices, opens the statement
            // page with flag 3.
            if (DeviceCheck.isOverseasDevice()) {
                var context = AppContext.context
                if (DeviceCheck.isPackageInstalled(context, "com.oplus.opusermanual")) {
                    intent.action = "android.oem.intent.action.OP_LEGAL"
                    intent.putExtra("op_legal_notices_type", 5)
                } else {
                    intent.action = "com.oplus.bootreg.activity.statementpage"
                    intent.putExtra("statement_intent_flag", 3)
                }
            } else {
                intent.action = "com.oplus.bootreg.activity.statementpage"
                intent.putExtra("statement_intent_flag", 3)
            }
            intent.addFlags(268435456)
            Logger2.info(
                "MelodyAboutFragment",
                "onMainLayoutClick, intent: $intent"
            )
            // ActivityNotFoundException and AndroidRuntimeException raised here are caught below
            // and only logged.
            ReceiverRegistrar.startActivitySafely(requireContext(), intent)
        } catch (e: ActivityNotFoundException) {
            Logger2.log(6, "MelodyAboutFragment", "onMainLayoutClick jump to statement page, NOT_FOUND", e)
        } catch (e: AndroidRuntimeException) {
            Logger2.log(6, "MelodyAboutFragment", "onMainLayoutClick jump to statement page, RUNTIME", e)
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the home button is acted on, and it closes the whole activity; false is returned
        // for every item, so the selection is never marked as consumed.
        if (menuItem.itemId == android.R.id.home) {
            Logger2.debug("MelodyAboutFragment", "onOptionsItemSelected home")
            requireActivity().finish()
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var supportActionBar: androidx.appcompat.app.ActionBar?
        super.onViewCreated(view, savedInstanceState)
        Logger2.debug("MelodyAboutFragment", LogBuilder.of("onViewCreated toolbar: ").append(this.toolbar).append(", view: ").append(view).toString())
        val activity = getActivity()
        val appCompatActivity = if (activity is AppCompatActivity) activity else null
        if (appCompatActivity != null) {
            var toolbar = this.toolbar
            if (toolbar != null) {
                // The toolbar must be the support action bar before the title and home-as-up are
                // set, which is why each later step reads supportActionBar again.
                appCompatActivity.setSupportActionBar(toolbar)
            }
            supportActionBar = appCompatActivity.supportActionBar
            if (supportActionBar != null) {
                supportActionBar.setTitle(com.coloros.oppopods.R.string.melody_common_device_detail_about)
            }
            supportActionBar = appCompatActivity.supportActionBar
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(true)
            }
            supportActionBar = appCompatActivity.supportActionBar
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true)
            }
        }
        // IntentUtils reads the MAC extra from the activity's intent.
        this.deviceMac = IntentUtils.getStringExtra(getActivity()?.intent, "device_mac_info")
    }
}
