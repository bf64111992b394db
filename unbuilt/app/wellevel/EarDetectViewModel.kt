package app.wellevel

import app.model.card.DetailSourceInfo
import observer.SentinelLiveData
import x0.l0_2

/**
 * sourceData holds the detail source that ControlSourceUpdater parsed.
 */
class EarDetectViewModel : l0_2() {
    val tag = "EarDetectViewModel"
    val sourceData = SentinelLiveData<DetailSourceInfo>()
}
