/*
 * Reacts to LiveData values for a MultipleConnectionFragment; the type fixed at construction picks
 * the handler. Type 0 treats the value as a connection state, and any other type treats it as a
 * switch status. The fragment registers type 1 for the multi-connect status and type 0 for the
 * connection state, both on its view lifecycle.
 */
package app.obveto;

import com.garberex.appcompat.preference.COUISwitchPreference;

import java.util.Objects;

import app.livedata.MelodyThreads;
import util.Logger2;
import androidx.lifecycle.Observer;

public final class ConnectionChangeListener implements Observer {
    public final int type;
    public final MultipleConnectionFragment fragment;

    public ConnectionChangeListener(MultipleConnectionFragment multipleConnectionFragment, int type) {
        this.type = type;
        this.fragment = multipleConnectionFragment;
    }

    @Override
    public final void onChanged(Object value) {
        boolean checked;
        switch (this.type) {
            case 0:
                MultipleConnectionFragment multipleConnectionFragment = this.fragment;
                int intValue = ((Integer) value).intValue();
                int stateDefaultIndex = MultipleConnectionFragment.DEFAULT_INDEX;
                Objects.requireNonNull(multipleConnectionFragment);
                Logger2.d("MultipleConnection", "onConnectionStateChanged state = " + intValue);
                // State 2 is the only value that enables the switch and the history list; any
                // other state, such as 0, greys both out.
                multipleConnectionFragment.connectSwitch.setEnabled(intValue == 2);
                multipleConnectionFragment.connectHistoryCategory.setEnabled(intValue == 2);
                // On state 2 the info fetch is deferred 500 ms on the main handler. Otherwise
                // updateDeviceList(null) turns null into an empty list, so every history row is
                // removed.
                if (intValue == 2) {
                    MelodyThreads.SerialExecutors.mainHandler.postDelayed(new FetchConnectionInfoTask(multipleConnectionFragment), 500L);
                    return;
                } else {
                    multipleConnectionFragment.updateDeviceList(null);
                    return;
                }
            default:
                MultipleConnectionFragment multipleConnectionFragment2 = this.fragment;
                Integer num = (Integer) value;
                int statusDefaultIndex = MultipleConnectionFragment.DEFAULT_INDEX;
                Objects.requireNonNull(multipleConnectionFragment2);
                Logger2.d("MultipleConnection", "onSwitchStatusChanged status = " + num);
                COUISwitchPreference switchPreference = multipleConnectionFragment2.connectSwitch;
                // Only a status of exactly 1 checks the switch; null, 0 or 2 leave it unchecked.
                if (num == null || num.intValue() != 1) {
                    checked = false;
                } else {
                    checked = true;
                }
                switchPreference.setChecked(checked);
                return;
        }
    }
}
