/*
 * Success callbacks for several CompletableFuture chains, chosen by caseId. Case 0 forwards the
 * bind or unbind result code to the detail fragment. Case 2 and the default receive a
 * SetCommandDTO and, when its status is nonzero, set the fragment's switch to the opposite of
 * checked; case 1 hands its result to GameModeItem.onSetCommandResult.
 */
package app.detail;

import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.gamemode.GameModeItem;

import java.util.Objects;
import java.util.function.Consumer;

import app.zenmode.ZenModeFragment;

import app.obveto.MultipleConnectionFragment;

import util.Logger2;

/**
 * Handles a successful async result. caseId picks the target type: 0 DetailMainFragment, 1
 * GameModeItem, 2 ZenModeFragment, and otherwise MultipleConnectionFragment.
 */
public final class ResultConsumer implements Consumer {
    // Selects which of the merged consumer bodies runs.
    public final int caseId;
    public final Object target;
    /**
     * The switch state the user requested; the command handlers restore its opposite on a nonzero
     * status.
     */
    public final boolean checked;

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        switch (this.caseId) {
            case 0:
                DetailMainFragment detailFragment = (DetailMainFragment) this.target;
                boolean bind = this.checked;
                Integer num = (Integer) value;
                int defaultFlag = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailFragment);
                detailFragment.postAccountResult(bind, num);
                Logger2.debug("DetailMainFragment", "OnBindOrUnbindAccountClick isSuccess = " + num);
                return;
            case 1:
                GameModeItem.onSetCommandResult((GameModeItem) this.target, this.checked, (SetCommandDTO) value);
                return;
            case 2:
                ZenModeFragment zenModeFragment = (ZenModeFragment) this.target;
                boolean zenChecked = this.checked;
                SetCommandDTO setCommandDTO = (SetCommandDTO) value;
                Boolean rationaleAfterRequest = ZenModeFragment.readPhoneStateRationaleAfterReq;
                // Results are ignored when the fragment has no context, the DTO is null, its
                // address is empty, or it names a device other than deviceMacInfo, so only this
                // device's answer can revert the switch.
                if (zenModeFragment.getContext() != null && setCommandDTO != null && !TextUtils.isEmpty(setCommandDTO.getAddress()) && setCommandDTO.getAddress().equals(zenModeFragment.deviceMacInfo)) {
                    int setCommandStatus = setCommandDTO.getSetCommandStatus();
                    Logger2.info("ZenModeFragment", "triggerEarPhoneToZenMode: " + setCommandStatus);
                    // Status 0 leaves the switch as toggled; e.g. checked true with status 1 sets
                    // manualTurnOnPreference back to unchecked.
                    if (setCommandStatus != 0) {
                        zenModeFragment.manualTurnOnPreference.setChecked(!zenChecked);
                        return;
                    }
                    return;
                }
                return;
            default:
                MultipleConnectionFragment multipleConnectionFragment = (MultipleConnectionFragment) this.target;
                boolean multiChecked = this.checked;
                SetCommandDTO multiCommandDTO = (SetCommandDTO) value;
                int defaultIndex = MultipleConnectionFragment.DEFAULT_INDEX;
                Objects.requireNonNull(multipleConnectionFragment);
                // Unlike case 2, the DTO is neither null-checked nor matched by address before
                // use.
                Logger2.debug("MultipleConnection", "triggerEarphoneObveToState getSetCommandStatus = " + multiCommandDTO.getSetCommandStatus() + ", isChecked = " + multiChecked);
                // E.g. checked false with status 2 turns connectSwitch back on.
                if (multiCommandDTO.getSetCommandStatus() != 0) {
                    multipleConnectionFragment.connectSwitch.setChecked(!multiChecked);
                    return;
                }
                return;
        }
    }

    public ResultConsumer(Object target, boolean checked, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.checked = checked;
    }
}
