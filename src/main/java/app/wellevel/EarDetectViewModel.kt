/*
 * Holds the log tag and the detail-source LiveData that ControlSourceUpdater fills.
 */
package app.wellevel

import app.model.card.DetailSourceInfo
import observer.SentinelLiveData
import androidx.lifecycle.ViewModel

class EarDetectViewModel : ViewModel() {
    val tag = "EarDetectViewModel"
    val sourceData = SentinelLiveData<DetailSourceInfo>()
}
