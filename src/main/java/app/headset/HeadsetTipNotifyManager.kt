/*
 * Posts a reminder notification to clean a headset, identified by its address, and then records
 * that the tip was shown and reports it for tracking. It first checks notification permission for
 * "headset_channel". It then resolves the cleaning-guide activity class by name and reads the
 * device's cleanGuide config flag. A tap target is attached only when both succeed; otherwise the
 * notification is still posted with no click action. Recording and tracking happen only after
 * posting, so an early return on missing permission skips both.
 */
package app.headset

import android.app.PendingIntent
import android.content.Intent
import android.os.Build

import com.coloros.oppopods.R
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import com.oplus.melody.model.repository.earphone.EarphoneRepository

import app.livedata.ClassLoaderHelper

import app.support.SupportConfigManager

import tip.CleanTipRecorder

import app.track.AppTrackHelper

import util.AppContext
import util.Logger2
import util.NotificationHelper

class HeadsetTipNotifyManager {

    companion object {
        /**
         * A lazy singleton; SYNCHRONIZED mode makes concurrent first accesses share one instance.
         */
        val INSTANCE: HeadsetTipNotifyManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HeadsetTipNotifyManager() }
    }

    fun notifyCleanTip(address: String) {
        val context = AppContext.context
        // Without permission, nothing is posted, recorded or tracked, so CleanTipRecorder never
        // learns of this attempt.
        if (!NotificationHelper.hasPermission(context, "headset_channel")) {
            Logger2.debug("HeadsetTipNotifyManager", "notifyCleanTip no permission")
            return
        }
        val targetCls = ClassLoaderHelper.loadClass("com.oplus.melody.ui.component.detail.cleandirty.CleanDirtyActivity").clazz
        // An unknown address, missing function config, or any cleanGuide value other than 1 gives
        // false.
        val jumpCleanGuide = SupportConfigManager.getInstance().findDeviceByAddress(address)?.function?.cleanGuide == 1

        // Both conditions must hold: a flag of 1 with an unloadable class still yields a null
        // intent and a notification that opens nothing.
        val notifyPendingIntent = if (jumpCleanGuide && targetCls != null) {
            PendingIntent.getActivity(
                context,
                0,
                Intent().apply {
                    setClassName(context, targetCls.name)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("address", address)
                },
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
        } else {
            null
        }

        Logger2.debug(
            "HeadsetTipNotifyManager", "targetCls==null:${targetCls == null} jumpCleanGuide:$jumpCleanGuide notifyPendingIntent==null:${notifyPendingIntent==null}"
        )
        // A fixed id of 2001 and the app's own icon; the title lambda supplies null and only the
        // body text comes from a string resource.
        NotificationHelper.notify(
            context, 2001, "headset_channel", context.applicationInfo.icon, { null }, {
                context.getString(R.string.melody_common_tip_clean_headset)
            }, notifyPendingIntent, 16
        )
        CleanTipRecorder.getInstance().onCleanTipNotified(address)
        // Tracking is skipped silently when the repository has no earphone for this address.
        val earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address)
        if (earphoneDTO != null) {
            AppTrackHelper.trackHeadsetTip(
                earphoneDTO.productId, address, EarCapabilityUtils.getFirmwareVersion(earphoneDTO), 1, 1
            )
        }
    }
}
