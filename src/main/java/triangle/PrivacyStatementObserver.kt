/*
 * Handles only the privacy event from a content change. When the URI's event type matches
 * ContentEventType.PRIVACY and carries data, it stores the matching code on the repository and
 * reports it to AccountBondManager. Other event types are ignored.
 */
package triangle

import android.database.ContentObserver
import android.net.Uri
import autoswitch.AccountBondManager
import com.oplus.mydevices.sdk.constants.ContentEventType
import util.Logger2
class PrivacyStatementObserver(private val repository: TriangleMyDeviceRepositoryImpl) :
    ContentObserver(null) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        val eventType = uri?.getQueryParameter("myDeviceEvent")
            ?: return
        if (eventType == ContentEventType.PRIVACY.getTypeKey()) {
            val rawValue = uri.getQueryParameter("data")
                ?: return
            // parseBoolean ignores case, and any other text, e.g. "yes", counts as not accepted
            // and yields 101.
            val accepted = java.lang.Boolean.parseBoolean(rawValue)
            // 100: statement accepted, 101: not accepted
            repository.privacyStatementAccepted =
                if (accepted) 100 else 101
            AccountBondManager.Companion.getInstance()
                .setMyDeviceStatementAcceptedResult(repository.privacyStatementAccepted, false)
            Logger2.logDebug(
                "TriangleMyDeviceRepository",
                "my-device statement change, is accepted:$accepted"
            )
        }
    }
}
