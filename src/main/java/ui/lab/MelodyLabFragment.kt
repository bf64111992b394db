/*
 * Shows the device lab preference screen. The device extras are read from the host activity's
 * intent before super.onCreate, and the activity finishes when the address or name is empty.
 * onCreatePreferences inflates the XML and reveals and wires the auto-volume entry only when
 * isAutoVolumeSupported passes. A click on that entry navigates to the auto-volume route with the
 * same extras. onCreateView must assign mToolbar before onViewCreated installs it as the action
 * bar.
 */
package ui.lab

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.preference.Preference
import ui.base.BluetoothPreferenceFragment
import com.coloros.oppopods.R
import com.garberex.appcompat.preference.COUIJumpPreference
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.ui.widget.MelodyCompatToolbar
import navigation.MelodyUiManager
import util.EarphoneUtils
import util.LayoutUtils
import util.Logger2
import app.zaldario.WhitelistRepository

class MelodyLabFragment : BluetoothPreferenceFragment(), Preference.OnPreferenceClickListener {

    private var autoVolumePreference: COUIJumpPreference? = null
    /**
     * The empty-string defaults are overwritten in onCreate by getStringExtra, which returns null
     * for an absent extra, so these fields are nullable.
     */
    private var deviceAddress: String? = ""
    private var deviceName: String? = ""
    private var productId: String? = ""
    private var productColor: String? = ""
    /**
     * Assigned in onCreateView and read in onViewCreated; reading it before the assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mToolbar: MelodyCompatToolbar;

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = requireActivity().intent
        deviceAddress = intent.getStringExtra("device_mac_info")
        deviceName = intent.getStringExtra("device_name")
        productId = intent.getStringExtra("product_id")
        // This is read with getStringExtra, so an extra stored under a non-string type comes back
        // null.
        productColor = intent.getStringExtra("product_color")
        // The fragment framework requires super.onCreate on every path; it builds the preferences,
        // whose isAutoVolumeSupported lookups key on the extras read above.
        super.onCreate(savedInstanceState)
        // A missing address or name finishes the activity.
        if (TextUtils.isEmpty(deviceAddress)) {
            Logger2.log(6, "MelodyLabFragment", "onCreate mAddress is empty")
            requireActivity().finish()
            return
        }
        if (TextUtils.isEmpty(deviceName)) {
            Logger2.log(6, "MelodyLabFragment", "onCreate mDeviceName is empty")
            requireActivity().finish()
            return
        }
        // The options menu is enabled only when both the address and the name are present.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val onCreateView = super.onCreateView(inflater, container, savedInstanceState)
        this.listView?.isNestedScrollingEnabled = true
        // On large screens or in a magic window both side margins use the same left-margin
        // dimension.
        if (LayoutUtils.isLargeScreen(this.requireActivity()) || LayoutUtils.isMagicWindow(this.requireActivity())) {
            val viewById = onCreateView.findViewById<FrameLayout>(android.R.id.list_container)
            // Margins change only when the list container exists and its params are
            // CoordinatorLayout params; otherwise the layout is left as inflated.
            val layoutParams = viewById?.layoutParams as? CoordinatorLayout.LayoutParams
            if (layoutParams != null) {
                layoutParams.marginStart = this.resources.getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic).toInt()
                layoutParams.marginEnd = this.resources.getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic).toInt()
            }
        }
        // requireViewById throws if the inflated layout has no tool_bar view.
        mToolbar = onCreateView.requireViewById(R.id.tool_bar)
        return onCreateView
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.melody_ui_lab)
        Logger2.info("MelodyLabFragment", "initPreferenceView: " + isAutoVolumeSupported(23))
        if (isAutoVolumeSupported(23)) {
            // Only on this path is the entry made visible and given a click listener; otherwise it
            // keeps whatever visibility the XML declares.
            autoVolumePreference = findPreference<COUIJumpPreference>("pref_auto_volume")
            autoVolumePreference?.setVisible(true)
            autoVolumePreference?.setOnPreferenceClickListener(this)
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        Logger2.info("MelodyLabFragment", "onPreferenceClick: " + preference.key)
        // Only the auto-volume key navigates, but every click returns true and so is reported as
        // handled.
        if ("pref_auto_volume" == preference.key) {
            val buildRoute: MelodyUiManager.Navigator =
                MelodyUiManager.getInstance().buildRoute("/control/auto/volume")
            buildRoute.withArgument("device_mac_info", deviceAddress)
            buildRoute.withArgument("device_name", deviceName)
            buildRoute.withArgument("product_id", productId)
            buildRoute.withArgument("product_color", productColor)
            // route_from marks the lab as the origin for the auto-volume screen.
            buildRoute.withArgument("route_from", "lab")
            buildRoute.navigateInternal(requireActivity(), null, -1)
        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            Logger2.debug("MelodyLabFragment", "onOptionsItemSelected home")
            requireActivity().finish()
        }
        // Returns false for every item, including home after finishing, so the item is never
        // reported as consumed here.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the host is not an AppCompatActivity, the toolbar is never installed as the action
        // bar.
        val activity = this.activity as? AppCompatActivity ?: return
        activity.setSupportActionBar(mToolbar)
        // setSupportActionBar with a toolbar has just created the action bar, so the non-null
        // assertions rely on the line above.
        activity.supportActionBar!!.setTitle(R.string.melody_ui_lab_title_new)
        activity.supportActionBar!!.setDisplayShowTitleEnabled(true)
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returns true only when i is 23, the whitelist function passes EarphoneUtils.isSupported for
     * auto volume, the earphone is known and its capabilities include 28. With no whitelist entry
     * it returns false before the earphone lookup.
     */
    fun isAutoVolumeSupported(i: Int): Boolean {
        val singleDevice = WhitelistRepository.getInstance().getWhitelistByKey(productId, deviceName)
        val function = singleDevice?.function ?: return false
        val earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(deviceAddress)
        return i == 23 && EarphoneUtils.isSupported(function.controlAutoVolumeSupport) && earphoneDTO != null && EarCapabilityUtils.hasCapability(
            earphoneDTO.earCapability,
            28
        )
    }
}
