/*
 * Feeds two observed values into CustomEqFragment. Type 0 copies the game-mode main switch into
 * isGameSoundSupported. Other types receive the recommended-EQ state: anything but connection
 * state 2 finishes the activity. Otherwise the recommended type is resolved to a mode index
 * against the available modes, the mode list is stored, custom EQ data is requested when needed,
 * and the mode list is redrawn only when its index or contents changed.
 */
package app.earphone;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;

import app.event.EarphoneFilter;
import app.gamesound.GameModeState;
import app.melody.eq.EqData;
import app.melody.eq.EqRepository;
import diagnosis.ProductConfig;
import observer.ValueObserver;
import util.Logger2;

public final class RecommendEqObserver implements ValueObserver {
    public final int type;
    public final CustomEqFragment fragment;

    public RecommendEqObserver(CustomEqFragment customEqFragment, int type) {
        this.type = type;
        this.fragment = customEqFragment;
    }

    @Override // observer.ValueObserver
    public final void onChanged(Object value) {
        int type = this.type;
        if (type == 0) {
            CustomEqFragment customEqFragment = this.fragment;
            GameModeState gameModeState = (GameModeState) value;
            int[] frequencies = CustomEqFragment.FREQUENCIES;
            Objects.requireNonNull(customEqFragment);
            customEqFragment.isGameSoundSupported = gameModeState.gameModeMainEnabled();
            Logger2.debug("CustomEqFragment", "mGameModeMainEnable changed:" + customEqFragment.isGameSoundSupported);
            return;
        }
        CustomEqFragment customEqFragment2 = this.fragment;
        RecommendState recommendState = (RecommendState) value;
        Objects.requireNonNull(customEqFragment2);
        if (recommendState.getConnectionState() != 2) {
            customEqFragment2.finishActivity();
        } else {
            // With no available modes the state is ignored.
            ArrayList<ProductConfig.EqModeInfo> availableEqModes = customEqFragment2.getAvailableEqModes();
            if (availableEqModes != null) {
                int recommendType = recommendState.getType();
                boolean modesChanged = false;
                int eqType = EqTypeResolver.getEqType(availableEqModes, recommendType, 0);
                StringBuilder sb = new StringBuilder();
                sb.append("onRecommendDataChanged  mClickRecommendType:");
                sb.append(customEqFragment2.selectedEqId);
                sb.append(" getType:");
                sb.append(recommendState.getType());
                sb.append(" eqType:");
                sb.append(eqType);
                Logger2.debug("CustomEqFragment", sb.toString());
                // A pending click on a different type is waiting for the device, so this update is
                // skipped. A matching or absent click is cleared and the update proceeds.
                if (customEqFragment2.selectedEqId == -1 || customEqFragment2.selectedEqId == recommendState.getType()) {
                    customEqFragment2.selectedEqId = -1;
                    ArrayList<ProductConfig.EqModeInfo> arrayList = customEqFragment2.eqModes;
                    boolean refresh = true;
                    // The lists are compared through their toString text; equal text keeps the
                    // stored list and counts as unchanged.
                    if (arrayList == null || !TextUtils.equals(availableEqModes.toString(), customEqFragment2.eqModes.toString())) {
                        customEqFragment2.eqModes = availableEqModes;
                        modesChanged = true;
                    }
                    // A non-zero mode index while a custom entry is still selected means the two
                    // disagree, so the full custom EQ list is fetched again.
                    if (!(eqType == 0 || (EqData) customEqFragment2.eqList.stream().filter(EarphoneFilter.SELECTED_ITEM).findFirst().orElse(null) == null)) {
                        Logger2.debug("CustomEqFragment", "onRecommendDataChanged getCustomEq");
                        EqRepository.getInstance().requestAllEqInfo(customEqFragment2.macAddress);
                    }
                    // A new mode index always refreshes. With the same index, a refresh happens
                    // only if the mode list changed.
                    if (customEqFragment2.selectedModeIndex != eqType) {
                        customEqFragment2.selectedModeIndex = eqType;
                    } else {
                        refresh = modesChanged;
                    }
                    if (refresh) {
                        customEqFragment2.refreshModeList();
                    }
                }
            }
        }
    }
}
