/*
 * One object serves two callback roles. As an applier, it passes the stored TextView to a stored
 * ValueCallback. As a filter result callback, it uses the boolean to refresh either an auto-switch
 * item or a SolvoRiaFragment's smart pause and channel switch preferences. target and value are
 * untyped and are cast to whatever the role and kind expect. In the SolvoRiaFragment path the
 * steps run in a fixed order, and each later step overrides enabled and checked states set by an
 * earlier one.
 */
package app.ui.preference;

import span.ApplierHost;
import app.briromex.ValueCallback;

import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;

import renmezo.filter.RenmeZoFilterHelper;

import util.SolvoRiaHelper;
import util.Logger2;

import solvoRia.SolvoRiaFragment;
import solvoRia.SolvoRiaVO;

public final class PreferenceUpdateTask implements RenmeZoFilterHelper.ResultCallback, ApplierHost.Applier {

    // onResult 中 kind 为 0 时处理 AutoSwitchLinkItemUi，其余处理 SolvoRiaFragment
    public final int kind;
    /**
     * Cast to ValueCallback in apply(), and to a kind-dependent type in onResult().
     */
    public final Object target;
    public final Object value;

    public PreferenceUpdateTask(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void apply() {
        // apply() ignores kind. A null callback makes it a no-op, while a null value is passed on
        // as a null TextView.
        ValueCallback valueCallback = (ValueCallback) this.target;
        TextView textView = (TextView) this.value;
        if (valueCallback != null) {
            valueCallback.accept(textView);
        }
    }

    @Override
    public void onResult(final boolean canDisableChannelSwitch) {
        // Kind 0 refreshes the auto-switch item. Every other value, including 1, treats target as
        // a SolvoRiaFragment and value as a SolvoRiaVO.
        switch (kind) {
            case 0:
                final AutoSwitchLinkItemUi autoSwitchLinkItemUi = (AutoSwitchLinkItemUi) this.target;
                final AutoSwitchLinkVO autoSwitchLinkVO = (AutoSwitchLinkVO) this.value;
                AutoSwitchLinkItemUi.refreshItemWithResult(autoSwitchLinkItemUi, autoSwitchLinkVO, canDisableChannelSwitch);
                break;
            case 1:
            default:
                final SolvoRiaFragment solvoRiaFragment = (SolvoRiaFragment) this.target;
                final SolvoRiaVO solvoRiaVO = (SolvoRiaVO) this.value;

                int defaultValue = SolvoRiaFragment.DEFAULT_VALUE;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("updatePreference, canDisableChannelSwitch: ");
                stringBuilder.append(canDisableChannelSwitch);
                stringBuilder.append(", solvoRia: ");
                stringBuilder.append(solvoRiaVO);
                Logger2.debug("SolvoRiaFragment", stringBuilder.toString(), null);
                // Connection state 2 enables smart pause and, if the channel switch exists,
                // enables it and restores its checked state from the helper for this fragment's
                // MAC address. Any other state disables both.
                if (solvoRiaVO.getConnectionState() == 2) {
                    solvoRiaFragment.smartPausePreference.setEnabled(true);
                    Preference preference = solvoRiaFragment.channelSwitchPreference;
                    if (preference != null) {
                        preference.setEnabled(true);
                        solvoRiaFragment.channelSwitchPreference.setChecked(SolvoRiaHelper.isChannelSwitchChecked(solvoRiaFragment.macAddress));
                    }
                } else {
                    solvoRiaFragment.smartPausePreference.setEnabled(false);
                    Preference preference = solvoRiaFragment.channelSwitchPreference;
                    if (preference != null) {
                        preference.setEnabled(false);
                    }
                }

                // The status then overrides the connection step. 0 or -1 unchecks smart pause and
                // unchecks and disables the channel switch. 1 checks smart pause and re-enables
                // the channel switch only if smart pause is still enabled from the connection
                // step. Other values change nothing here.
                switch (solvoRiaVO.getStatus()) {
                    case 0:
                    case -1:
                        // case 0, case -1
                        solvoRiaFragment.smartPausePreference.setChecked(false);
                        TwoStatePreference channelSwitchPreference = solvoRiaFragment.channelSwitchPreference;
                        if (channelSwitchPreference != null) {
                            channelSwitchPreference.setChecked(false);
                            solvoRiaFragment.channelSwitchPreference.setEnabled(false);
                            break;
                        }
                        break;
                    case 1:
                        // case 1
                        solvoRiaFragment.smartPausePreference.setChecked(true);
                        if (solvoRiaFragment.smartPausePreference.isEnabled()
                            && solvoRiaFragment.channelSwitchPreference != null) {
                            solvoRiaFragment.channelSwitchPreference.setEnabled(true);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // The last step sets the channel switch's clickability and checked state. If smart
                // pause is enabled and checked and canDisableChannelSwitch is true, the switch is
                // forced unchecked and is enabled and clickable only when connected. For example,
                // state 2, status 1 and true give an enabled, clickable, unchecked switch.
                // Otherwise the switch is not clickable and takes its stored checked value.
                if (solvoRiaFragment.channelSwitchPreference != null) {
                    if (solvoRiaFragment.smartPausePreference.isEnabled()
                        && solvoRiaFragment.smartPausePreference.isChecked()
                        && canDisableChannelSwitch) {
                        TwoStatePreference switchPreference = solvoRiaFragment.channelSwitchPreference;
                        boolean enabled = solvoRiaVO.getConnectionState() == 2;
                        switchPreference.setEnabled(enabled);
                        solvoRiaFragment.channelSwitchPreference.clickEnabled = enabled;
                        solvoRiaFragment.channelSwitchPreference.setChecked(false);
                        // Returning here skips the fallback below, so the forced-unchecked state
                        // is kept.
                        return;
                    }
                    solvoRiaFragment.channelSwitchPreference.clickEnabled = false;
                    solvoRiaFragment.channelSwitchPreference.setChecked(SolvoRiaHelper.isChannelSwitchChecked(solvoRiaFragment.macAddress));
                }
                break;
        }
    }

}
