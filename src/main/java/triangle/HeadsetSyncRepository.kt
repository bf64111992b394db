/*
 * Implements both triangle sync hooks by sending MessengerClient requests with distinct codes and
 * empty bundles, attaching no device data.
 */
package triangle

import android.os.Bundle
import app.livedata.MessengerClient
import com.oplus.melody.triangle.repository.TriangleHeadsetRepository

class HeadsetSyncRepository : TriangleHeadsetRepository() {
    override fun syncHostTriangleVersionInfoToEarphone() {
        MessengerClient.sendRequest(23002, Bundle())
    }

    override fun syncRelatedDeviceInfoToEarphone() {
        MessengerClient.sendRequest(23001, Bundle())
    }
}
