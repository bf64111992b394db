/*
 * Routes an incoming intent to device screens and then finishes itself, so it never stays open. It
 * first sends the user to the statement route when basic functions are not accepted. Under the
 * com.oplus.melody package, it goes to a permission launcher when Bluetooth permissions are
 * missing and otherwise turns on auto-connect. When the activity, device, product and name extras
 * are all non-empty, it saves the tone setting, opens the device detail route, then opens one
 * sub-screen chosen by activity_id. Every path ends in finish().
 */
package com.oplus.melody.ui.component.springboard

import android.os.Bundle
import android.text.TextUtils
import app.bluetooth.service.BluetoothServiceBase
import app.helper.MelodyPreferences
import ge.ActivityLauncher
import com.coloros.oppopods.R
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import ui.base.MelodyBaseActivity
import util.Logger2
import util.PermissionUtils
import navigation.MelodyUiManager

class SpringBoardActivity : MelodyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.d("SpringBoardActivity", "onCreate")
        // Returns right after finish(), so none of the routing below runs until the user has
        // accepted.
        if (!MelodyPreferences.isBasicFunctionsAccepted()) {
            MelodyUiManager.getInstance()
                .buildRoute("/home/statement")
                .navigateInternal(this, null, -1)
            finish()
            return
        }

        // The permission check and auto-connect apply only under this exact package name; any
        // other package skips straight to the transition.
        if (packageName == "com.oplus.melody") {
            if (!PermissionUtils.hasBluetoothPermissions()) {
                ActivityLauncher.launch(this)
                finish()
                return
            }
            BluetoothServiceBase.getInstance().setAutoConnect(true)
        }

        // Applies the spring-board slide enter and exit animations to the pending transition.
        overridePendingTransition(R.anim.melody_ui_spring_board_open_slide_enter,
            R.anim.melody_ui_spring_board_open_slide_exit)

        if (intent != null) {
            try {
                val intent = intent
                val activityId = intent.getStringExtra("activity_id")
                val deviceId = intent.getStringExtra("device_id")
                val productId = intent.getStringExtra("product_id")
                val deviceName = intent.getStringExtra("device_name")
                val colorId = intent.getStringExtra("color_id")

                // The checks run in order and only the first empty extra is logged at level 6. If
                // any of them is empty, nothing is navigated and the activity just finishes.
                // color_id is not required at this stage.
                if (TextUtils.isEmpty(activityId)) {
                    Logger2.log(6, "SpringBoardActivity", "jumpToActivity activityId is empty")
                } else if (TextUtils.isEmpty(deviceId)) {
                    Logger2.log(6, "SpringBoardActivity", "jumpToActivity deviceId is empty")
                } else if (TextUtils.isEmpty(productId)) {
                    Logger2.log(6, "SpringBoardActivity", "jumpToActivity productId is empty")
                } else if (TextUtils.isEmpty(deviceName)) {
                    Logger2.log(6, "SpringBoardActivity", "jumpToActivity deviceName is empty")
                } else {
                    // Stays -1 when color_id is absent or not an integer: "12" gives 12, while
                    // "abc" is logged and keeps -1.
                    var color = -1
                    if (colorId != null) {
                        try {
                            color = colorId.toInt()
                        } catch (e: NumberFormatException) {
                            Logger2.log(6, "SpringBoardActivity", "jumpToActivity color", e)
                        }
                    }
                    // Saved with the parsed color, which may still be -1.
                    EarphoneRepository.getInstance()
                        .saveEarToneSetting(deviceId, deviceName, productId, color)
                    var openDetailDeviceId = deviceId
                    // The detail route is opened for every set of valid extras, before any
                    // sub-screen chosen below.
                    MelodyUiManager.getInstance().buildRoute("/home/detail")
                        .withArgument("device_mac_info", openDetailDeviceId)
                        .withArgument("device_name", deviceName)
                        .withArgument("product_id", productId)
                        .navigateInternal(this, null, -1)
                    // An activity_id that matches no branch leaves only the detail route opened.
                    when (activityId) {
                        "headset_shoot" -> {
                            // headset_shoot requires color_id even though its route is not given
                            // the color.
                            if (TextUtils.isEmpty(colorId)) {
                                Logger2.log(6,
                                    "SpringBoardActivity",
                                    "jumpToActivity ACTIVITY_ID_HEADSET_SHOOT colorId is empty")
                            } else {
                                val navigatorBuilder = MelodyUiManager.getInstance()
                                    .buildRoute("/home/detail/headset_shoot")
                                navigatorBuilder.withArgument("device_mac_info", deviceId)
                                navigatorBuilder.withArgument("product_id", productId)
                                navigatorBuilder.withArgument("device_name", deviceName)
                                navigatorBuilder.navigateInternal(this, null, -1)
                            }
                        }
                        "find_device" -> {
                            // find_device opens its route without checking color_id.
                            val navigatorBuilder = MelodyUiManager.getInstance()
                                .buildRoute("/home/detail/find_device")
                            navigatorBuilder.withArgument("device_mac_info", deviceId)
                            navigatorBuilder.withArgument("product_id", productId)
                            navigatorBuilder.withArgument("device_name", deviceName)
                            navigatorBuilder.navigateInternal(this, null, -1)
                        }
                        "personal_dress" -> {
                            // Unlike the tone setting, this route gets the raw color_id string as
                            // product_color, not the parsed number.
                            if (TextUtils.isEmpty(colorId)) {
                                Logger2.log(6,
                                    "SpringBoardActivity",
                                    "jumpToActivity ACTIVITY_ID_PERONAL_DRESS colorId is empty")
                            } else {
                                val navigatorBuilder = MelodyUiManager.getInstance()
                                    .buildRoute("/home/detail/dress")
                                navigatorBuilder.withArgument("device_mac_info", deviceId)
                                navigatorBuilder.withArgument("product_id", productId)
                                navigatorBuilder.withArgument("device_name", deviceName)
                                navigatorBuilder.withArgument("product_color", colorId.toString())
                                navigatorBuilder.navigateInternal(this, null, -1)
                            }
                        }
                    }
                }
            } catch (e: ClassCastException) {
                // A ClassCastException while reading extras or routing is logged, and the activity
                // still finishes below.
                Logger2.log(6, "SpringBoardActivity", "jumpToActivity", e)
            }
        }
        // Reached after the intent handling whether it navigated or not, including when the intent
        // is null.
        finish()
        return
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only logs the lifecycle event after the base class runs.
        Logger2.d("SpringBoardActivity", "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        Logger2.d("SpringBoardActivity", "onResume")
    }
}
