/*
 * Final page of the control guide. onCreate copies the device extras from the host activity's
 * intent into fields, and the retry button later forwards them to the detect route. The finish
 * button and the back key both end the activity. onViewCreated binds both buttons to onClick and
 * plays the finish animation once the view exists.
 */
package app.wellevel

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.livedata.MelodyThreads
import com.airbnb.lottie.LottieAnimationView
import com.coloros.oppopods.R
import com.oplus.melody.ui.widget.MelodyCompatButton
import com.oplus.melody.ui.widget.MelodyCompatTextView
import navigation.MelodyUiManager
import ui.base.BaseBluetoothFragment
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class WelleVelFinishFragment : BaseBluetoothFragment(), View.OnClickListener {

    /**
     * Sent as route_from when retry opens the detect page.
     */
    val routeFrom = "WelleVelFinishFragm"
    var deviceMac: String? = ""
    var productId: String? = ""
    var deviceName: String? = ""
    var productColor: String? = ""
    var routeValue3: Boolean = false
    private lateinit var mRetryBtn: MelodyCompatTextView
    private lateinit var mFinishBtn: MelodyCompatButton
    private lateinit var mFinishAnimView: LottieAnimationView

    // Reads the device extras and lets the back key end the guide like the finish button.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = activity?.intent
        deviceMac = intent?.getStringExtra("device_mac_info")
        deviceName = intent?.getStringExtra("device_name")
        productColor = intent?.getStringExtra("product_color")
        productId = intent?.getStringExtra("product_id")
        // A missing intent or extra leaves routeValue3 false, while the string fields become null.
        routeValue3 = intent?.getBooleanExtra("route_value3", false) ?: false
        activity?.onBackPressedDispatcher?.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The activity is finished at once and again 500 ms later on the shared scheduled
                // executor. By then activity? may be null, and the delayed call then does nothing.
                MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(
                    Runnable { activity?.finish() },
                    500L,
                    TimeUnit.MILLISECONDS
                )
                activity?.finish()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // attachToRoot is false, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.melody_ui_control_guide_finish_layout,
            viewGroup,
            false
        )
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.melody_ui_control_guide_finish -> {
                // Same double finish as the back key: now, and once more after 500 ms.
                MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(
                    Runnable { activity?.finish() },
                    500L,
                    TimeUnit.MILLISECONDS
                )
                activity?.finish()
            }

            R.id.melody_ui_control_guide_retry -> {
                // Retry rebuilds the detect route with the saved extras and opens it from this
                // fragment, then finishes this activity.
                val builder = MelodyUiManager.getInstance().buildRoute("/control/guide/detect")
                builder.withArgument("route_from", routeFrom)
                builder.withArgument("device_mac_info", deviceMac)
                builder.withArgument("device_name", deviceName)
                builder.withArgument("product_id", productId)
                builder.withArgument("product_color", productColor)
                builder.intent.putExtra("route_value3", routeValue3)
                builder.navigate(this)
                activity?.finish()
            }
        }
    }

    /**
     * If the host is an AppCompatActivity that has an action bar, that bar shows up navigation and
     * the guide title.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as AppCompatActivity?)?.supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setTitle(R.string.melody_common_control_guide_title)
        }
        // Because of !!, a layout that lacks any of these ids throws NullPointerException here.
        mFinishBtn = view.findViewById<MelodyCompatButton>(R.id.melody_ui_control_guide_finish)!!
        mRetryBtn = view.findViewById<MelodyCompatTextView>(R.id.melody_ui_control_guide_retry)!!
        mFinishAnimView = view.findViewById<LottieAnimationView>(R.id.control_guide_anim_finish)!!
        mFinishBtn.setOnClickListener(this)
        mRetryBtn.setOnClickListener(this)
        mFinishAnimView.playAnimation()
        // Retry is hidden unless MAC, product id and device name are all non-empty. Product color
        // may still be empty and routeValue3 false.
        if (TextUtils.isEmpty(deviceMac) || TextUtils.isEmpty(productId)
            || TextUtils.isEmpty(deviceName)
        ) {
            mRetryBtn.visibility = View.GONE
        }
    }

    companion object {
        const val NO_RESULT = 0
    }
}
