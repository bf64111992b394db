/*
 * Guides the user through wearing the earphones before continuing a control guide. onCreate reads
 * the device extras, finishes early when the intent, address or name is missing, and picks a
 * neckband or left/right layout from the whitelist entry. Two LiveData streams drive the screen:
 * downloaded control resources reach onEarResourceChanged to load images, and the earphone's wear
 * state reaches onEarStatusChanged to dim images, switch tags and enable Continue. Back and the
 * toolbar home button both finish the activity and schedule a possible multi-connect intro 500 ms
 * later. finish also reports a tracking event chosen by route_from.
 */
package com.oplus.melody.ui.component.control.guide

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.arch.core.util.Function
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import ui.base.MelodyBaseActivity
import com.bumptech.glide.Glide
import com.coloros.oppopods.R
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import com.oplus.melody.ui.widget.MelodyCompatButton
import download.DownloadRepository
import app.util.ByteArrays
import app.detail2.DispatchFunction
import app.wellevel.ControlSourceUpdater
import app.wellevel.EarWearState
import app.wellevel.EarDetectViewModel
import app.click.ViewClickListener
import app.event.EarphoneMapper
import livedata.LiveDataUtils
import app.livedata.MelodyThreads
import theme.DarkModeUtils
import app.track.AppTrackHelper
import util.EarphoneUtils
import util.Logger2
import app.zaldario.WhitelistRepository
import app.model.card.DetailSourceInfo
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import guide.GuideUtils
import navigation.MelodyUiManager
import util.AppContext
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class GuideEarDetectActivity : MelodyBaseActivity() {
    lateinit var mContext: Context
    lateinit var mImageView: ImageView
    lateinit var mEarDetectViewModel: EarDetectViewModel
    lateinit var mLeftImageView: ImageView
    lateinit var mLeftImageViewTag: ImageView
    @JvmField
    var pendingStatus: CompletableFuture<SetCommandDTO>? = null
    lateinit var mRightImageView: ImageView
    lateinit var mRightImageViewTag: ImageView
    lateinit var mContinueBtn: MelodyCompatButton
    var deviceName: String? = null
    @JvmField
    var macAddress: String? = null
    /**
     * Set once in onCreate before any view is bound. It decides both the layout and which image
     * fields get initialized, so every later view access branches on it.
     */
    var neckEarLayout = false
    var productColor: String? = null
    var productId: String? = null
    var routeFrom: String? = null
    var routeValue = false
    @JvmField
    val tag = "EarDetectActivity"
    /**
     * Opacity for a worn earbud image; weakAlpha dims an unworn one.
     */
    private val fullAlpha = 1.0f
    private val weakAlpha = 0.3f
    var reported = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent == null) {
            Logger2.log(6, tag, "onCreate intent is null")
            finish()
            return
        }
        mContext = this
        macAddress = intent.getStringExtra("device_mac_info")
        deviceName = intent.getStringExtra("device_name")
        productColor = intent.getStringExtra("product_color")
        productId = intent.getStringExtra("product_id")
        routeFrom = intent.getStringExtra("route_from")
        routeValue = intent.getBooleanExtra("route_value3", false)
        // The layout is chosen before the address and name checks, so an activity that finishes
        // for a missing address has still inflated its content.
        neckEarLayout = EarphoneUtils.isNeckband(WhitelistRepository.getInstance().getWhitelistByKey(productId, deviceName))
        if (neckEarLayout) {
            setContentView(R.layout.melody_ui_control_guide_neck_ear_detect)
        } else {
            setContentView(R.layout.melody_ui_control_guide_ear_detect)
        }
        if (TextUtils.isEmpty(macAddress)) {
            Logger2.log(6, tag, "onCreate mAddress is empty")
            finish()
            return
        }
        if (TextUtils.isEmpty(deviceName)) {
            Logger2.log(6, tag, "onCreate mDeviceName is empty")
            finish()
            return
        }
        val viewModel = ViewModelProvider(this).get(EarDetectViewModel::class.java)
        mEarDetectViewModel = viewModel
        // sourceData may be null, and then no observer is added and the device images stay empty.
        viewModel.sourceData?.observe(this, ::onEarResourceChanged)
        val address = macAddress!!
        // distinctUntilChanged is applied twice, once on the raw earphone DTO and again on the
        // mapped wear state, so onEarStatusChanged runs only when the mapped state changes, not on
        // every DTO update.
        LiveDataUtils.map(EarphoneRepository.getInstance().observeEarphoneByAddress(address).distinctUntilChanged(), EarphoneMapper.HEADSET_TIP_MAPPER as Function<EarphoneDTO, EarWearState>)
            .distinctUntilChanged()
            .observe(this, ::onEarStatusChanged)
        // Requires product_id. A numeric product_color is used, for example "3" gives 3; a missing
        // or non-numeric one becomes -1, as in WelleVelActivity.
        val id = productId!!
        val colorId = productColor?.toIntOrNull() ?: -1
        // ControlSourceUpdater consumes the download result asynchronously, with the same id and
        // colorId. Any failure is routed to DispatchFunction with the view model instead of
        // propagating.
        DownloadRepository.getInstance().downloadControl(id, colorId)
            .thenAcceptAsync(ControlSourceUpdater(viewModel, id, colorId))
            .exceptionally(DispatchFunction(viewModel, 7) as java.util.function.Function<Throwable, Void?>)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.melody_common_control_guide_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Only the views of the chosen layout are bound. The other layout's lateinit fields stay
        // uninitialized and would throw if read, which is why both observers check neckEarLayout
        // before touching them.
        if (neckEarLayout) {
            mImageView = requireViewById<ImageView>(R.id.iv_device)
        } else {
            mLeftImageView = requireViewById<ImageView>(R.id.iv_left_device)
            mRightImageView = requireViewById<ImageView>(R.id.iv_right_device)
            mLeftImageViewTag = requireViewById<ImageView>(R.id.tv_left_tag)
            mRightImageViewTag = requireViewById<ImageView>(R.id.tv_right_tag)
        }
        mContinueBtn = requireViewById<MelodyCompatButton>(R.id.control_guide_continue)
        mContinueBtn.setOnClickListener(ViewClickListener(this, 3))
        // Enabled from the start, so it replaces the default back handling. The toolbar home
        // button is routed here through onOptionsItemSelected.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Runs a delayed task 500 ms after the activity is finished
                MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule({ openMultiConnectGuideIfNeeded() }, 500L, TimeUnit.MILLISECONDS)
                // The delayed task reads only fields of this instance and uses the application
                // context, so it can still run after the activity is gone.
                this@GuideEarDetectActivity.finish()
            }
        })
    }

    /**
     * Null resources are ignored. A neckband gets one detail image; otherwise the left and right
     * images are loaded, each resolved against the resource root path.
     */
    private fun onEarResourceChanged(controlSourceDO: DetailSourceInfo?) {
        if (controlSourceDO == null) {
            return
        }
        if (neckEarLayout) {
            Glide.with(this).load(ByteArrays.resolveFile(mContext, controlSourceDO.detailImageRes, controlSourceDO.rootPath)).into(mImageView)
        } else {
            Glide.with(this).load(ByteArrays.resolveFile(mContext, controlSourceDO.leftImageRes, controlSourceDO.rootPath)).into(mLeftImageView)
            Glide.with(this).load(ByteArrays.resolveFile(mContext, controlSourceDO.rightImageRes, controlSourceDO.rootPath)).into(mRightImageView)
        }
    }

    /**
     * Example: with the left earbud worn and the right not, the left image gets alpha 1.0 and the
     * detected tag tinted with couiColorPrimary. The right image gets alpha 0.3 and the
     * no_detected tag with no background, and Continue is enabled. If neither is worn, Continue is
     * disabled.
     */
    private fun onEarStatusChanged(vo: EarWearState) {
        if (!neckEarLayout) {
            mLeftImageView.alpha = if (vo.mLeftEarWeared) fullAlpha else weakAlpha
            mRightImageView.alpha = if (vo.mRightEarWeared) fullAlpha else weakAlpha
            if (!vo.mLeftEarWeared) {
                mLeftImageViewTag.setImageResource(R.drawable.melody_ui_control_guide_left_device_tag_no_detected)
                mLeftImageViewTag.background = null
            } else {
                mLeftImageViewTag.setImageResource(R.drawable.melody_ui_control_guide_left_device_tag_detected)
                mLeftImageViewTag.setBackgroundResource(R.drawable.melody_ui_control_guide_left_device_tag_detected_bg)
                mLeftImageViewTag.backgroundTintList = ColorStateList.valueOf(DarkModeUtils.getAttrColor(this, R.attr.couiColorPrimary))
            }
            if (!vo.mRightEarWeared) {
                mRightImageViewTag.setImageResource(R.drawable.melody_ui_control_guide_right_device_tag_no_detected)
                mRightImageViewTag.background = null
            } else {
                mRightImageViewTag.setImageResource(R.drawable.melody_ui_control_guide_right_device_tag_detected)
                mRightImageViewTag.setBackgroundResource(R.drawable.melody_ui_control_guide_right_device_tag_detected_bg)
                mRightImageViewTag.backgroundTintList = ColorStateList.valueOf(DarkModeUtils.getAttrColor(this, R.attr.couiColorPrimary))
            }
        }
        // For the neckband layout this is the only visible effect of the wear state.
        mContinueBtn.isEnabled = vo.mLeftEarWeared || vo.mRightEarWeared
    }

    /**
     * After leaving a guide opened from the guide entrance (route_value3), offers the
     * multi-connect intro when auto switching should be turned on; the application context is
     * used because this runs after finish.
     */
    private fun openMultiConnectGuideIfNeeded() {
        // Copied to a local because the property is a mutable var, which lets the null check
        // smart-cast it.
        val address = macAddress
        // Returns at once unless the guide was opened with route_value3, an address is known, and
        // GuideUtils reports that auto switching should be turned on.
        if (!routeValue || address == null || !GuideUtils.shouldShowTurnAutoSwitchOn(address)) {
            return
        }
        val navigator = MelodyUiManager.getInstance().buildRoute("/home/guide_entrance")
        navigator.withArgument("device_mac_info", address)
        navigator.withArgument("product_id", productId)
        navigator.withArgument("device_name", deviceName)
        navigator.withArgument("product_color", productColor)
        // The entrance mode is passed as its enum name, a String, rather than as the enum value.
        navigator.withArgument("route_value", GuideConstants.EntranceMode.INTRO_OPEN_MULTI_CONNECT.name)
        navigator.navigateInternal(AppContext.context, null, -1)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Goes through the dispatcher so the home button shares the back callback, including
            // the scheduled intro check.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Also reached from the early exits in onCreate. A null intent leaves routeFrom null, which
     * maps to -1, so nothing is tracked. Example: route_from "control" maps to 1, so trackWelleVel
     * gets route 1 and -1 as its last argument.
     */
    override fun finish() {
        super.finish()
        val route = when (routeFrom) {
            "detail" -> 0
            "control" -> 1
            else -> -1
        }
        // Report leaving the guide unless it was already reported
        if (!reported && route != -1) {
            AppTrackHelper.trackWelleVel(productId, macAddress, route, -1)
        }
    }

    /**
     * The when in finish uses the literal values of these constants.
     */
    companion object {
        /** Route codes of route_from, as tracked by trackWelleVel. */
        const val ROUTE_DETAIL = 0
        const val ROUTE_CONTROL = 1
    }
}
