/*
 * Sends firmware-related tracking events off the calling thread. trackEvent builds a TrackEvent
 * for a module name and runs the filling callback on the shared ForkJoinPool.
 * trackFirmwareConnectDevices validates the earbud identity first and then passes trackEvent a
 * callback that puts the connection fields and commits.
 */
package app.track

import android.text.TextUtils
import app.event.TrackEvent
import logging.LogBuilder
import app.tracking.TrackUtils
import java.util.concurrent.ForkJoinPool
import util.DeviceCheck
import util.Logger2

/**
 * Firmware related tracking entry points; events are filled and submitted on the common pool.
 */
object FirmwareTracker {

    /**
     * Returns as soon as the task is queued, so the callback's puts and commit happen later on a
     * pool thread. Each call makes its own event, so events are never shared between calls.
     */
    @JvmStatic
    fun trackEvent(module: String, callback: (TrackEvent) -> Any) {
        val event = TrackEvent(module, "10610002")
        ForkJoinPool.commonPool().execute { callback(event) }
    }

    @JvmStatic
    fun trackFirmwareConnectDevices(
        earbudsId: String?,
        earbudsAddr: String?,
        earbudsVersion: String?,
        connectType: Int,
        count: Int,
        deviceName: String?,
        deviceAddr: String?
    ) {
        // Nothing is queued when earbudsId is empty or isValidEarphoneAddress rejects the pair;
        // the call only logs the id and returns.
        if (TextUtils.isEmpty(earbudsId) || !TrackUtils.isValidEarphoneAddress(earbudsId, earbudsAddr)) {
            Logger2.log(5, "FirmwareTrackHelper",
                LogBuilder.concat("trackFirmwareConnectDevices, someone is null, earbudsId: ", earbudsId))
            return
        }
        // The lambda captures the parameters, so the values seen by the pool thread are the ones
        // given to this call.
        trackEvent(
            "firmware_connect_devices",
            { event ->
                event.put("connect_type", connectType)
                event.put("count", count)
                // The device name and address are optional: empty or null values are skipped, and
                // present values go out only as TrackUtils.sha256 results.
                if (!TextUtils.isEmpty(deviceName)) {
                    event.put("device_name_id", TrackUtils.sha256(deviceName))
                }
                if (!TextUtils.isEmpty(deviceAddr)) {
                    event.put("device_addr_id", TrackUtils.sha256(deviceAddr))
                }
                event.put("earbuds_id", earbudsId)
                event.put("earbuds_addr_id", TrackUtils.sha256(earbudsAddr))
                event.put("earbuds_version", earbudsVersion)
                event.put("device_id", TrackUtils.deviceModel)
                event.put("app_version", DeviceCheck.getAppVersion())
                // The commit is the last step of the callback, after every field has been put.
                event.commit()
            }
        )
    }
}
