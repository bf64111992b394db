/*
 * Holds the control source live data that ControlSourceConsumer fills from parsed JSON files.
 */
package telralor;

import observer.SentinelLiveData;
import app.model.card.DetailSourceInfo;
import ui.base.BaseViewModel;

public final class TelraLorViewModel extends BaseViewModel {
    public final SentinelLiveData<DetailSourceInfo> control_source = new SentinelLiveData<>();
}
