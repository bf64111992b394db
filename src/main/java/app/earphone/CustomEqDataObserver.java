/*
 * Feeds observed values into CustomEqFragment, with the constructor's type choosing the branch and
 * the cast of the incoming value. Type 0 turns game-sound info into isGameSoundEnabled. Type 1
 * takes the custom EQ list, drops entries that are waiting to be deleted, stores the list, asks
 * the repository for EQ parameters when needed, rebuilds the list UI and sets menu visibility.
 * Type 2 maps earphone connection and bass-engine state onto the bass switch and seek bar. Any
 * other type sets the game EQ switch.
 */
package app.earphone;

import com.oplus.melody.btsdk.protocol.commands.GameSoundInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.event.EarphoneFilter;
import app.melody.eq.EqData;
import app.melody.eq.EqRepository;
import observer.ValueObserver;
import util.Logger2;

public final class CustomEqDataObserver implements ValueObserver {
    /**
     * Fixed at construction and picks the branch in onChanged. A wrong type makes the cast of the
     * incoming value fail.
     */
    public final int type;
    public final CustomEqFragment fragment;

    public CustomEqDataObserver(CustomEqFragment customEqFragment, int type) {
        this.type = type;
        this.fragment = customEqFragment;
    }

    @Override // observer.ValueObserver
    public final void onChanged(Object obj) {
        int type = this.type;
        boolean enabled = true;
        if (type == 0) {
            CustomEqFragment customEqFragment = this.fragment;
            GameSoundInfo gameSoundInfo = (GameSoundInfo) obj;
            int[] frequencies = CustomEqFragment.FREQUENCIES;
            Objects.requireNonNull(customEqFragment);
            // Select type 0 means game sound is off; any other value counts as on.
            if (gameSoundInfo.getSelectType() == 0) {
                enabled = false;
            }
            customEqFragment.isGameSoundEnabled = enabled;
            Logger2.debug("CustomEqFragment", "selectGameType changed:" + gameSoundInfo.getSelectType());
        } else if (type == 1) {
            CustomEqFragment customEqFragment2 = this.fragment;
            List list = (List) obj;
            int[] frequencies = CustomEqFragment.FREQUENCIES;
            Objects.requireNonNull(customEqFragment2);
            Logger2.debug("CustomEqFragment", "onCustomDataChanged list:" + list);
            if (list != null) {
                // eqListBuffer holds entries the user has just deleted. Removing them here stops a
                // list that still contains them from making them reappear.
                if (!customEqFragment2.eqListBuffer.isEmpty()) {
                    // The loop walks a copy because calling remove on the list being iterated
                    // would throw ConcurrentModificationException.
                    for (EqData eqData : new ArrayList<EqData>(list)) {
                        if (customEqFragment2.eqListBuffer.contains(eqData)) {
                            list.remove(eqData);
                            Logger2.log(5, "CustomEqFragment", "onCustomDataChanged remove from delete list, info: " + Logger2.toLogString(eqData));
                        }
                    }
                }
                // Finds the entry that the list marks as selected. With none, eqId becomes -1.
                EqData eqData2 = (EqData) list.stream().filter(EarphoneFilter.SELECTED_ITEM_ALT).findFirst().orElse(null);
                int eqId = eqData2 != null ? eqData2.getEqId() : -1;
                // A pending user selection (selectedEqId not -1) that the list does not reflect
                // yet causes the update to be ignored. For example, with selectedEqId 5 and the
                // list selecting 3, the method returns before storing the list or changing the
                // menu.
                if (customEqFragment2.selectedEqId != -1 && customEqFragment2.selectedEqId != eqId) {
                    Logger2.debug("CustomEqFragment", "onCustomDataChanged mClickRecommendType:" + customEqFragment2.selectedEqId + " selectId:" + eqId + " return");
                    return;
                }
                // The list has caught up with the click, so the pending selection is cleared
                // before the list is adopted.
                customEqFragment2.selectedEqId = -1;
                customEqFragment2.eqList = list;
                boolean hasSelected = false;
                for (EqData eqData3 : (List<EqData>) list) {
                    if (eqData3.getIsSelected() == 1) {
                        // While the adjust dialog or name editing is open and no EQ is held, the
                        // selected entry becomes currentEq so later edits have a target.
                        if ((customEqFragment2.isDialogShowing || customEqFragment2.isEditingName) && customEqFragment2.currentEq == null) {
                            customEqFragment2.currentEq = eqData3;
                            Logger2.debug("CustomEqFragment", "onCustomDataChanged assignment mAdjustEqInfo " + eqData3.getEqId());
                        }
                        hasSelected = true;
                    }
                }
                // Parameters are requested whenever the selection and the mode index disagree: a
                // custom entry is selected while mode index is not 0 here, and nothing is selected
                // while mode index is 0 below.
                if (hasSelected && customEqFragment2.selectedModeIndex != 0) {
                    Logger2.debug("CustomEqFragment", "onCustomDataChanged getRecommendEq");
                    EqRepository.getInstance().requestEqParams(customEqFragment2.macAddress);
                }
                if (!hasSelected && customEqFragment2.selectedModeIndex == 0) {
                    Logger2.debug("CustomEqFragment", "onCustomDataChanged getRecommendEq2");
                    EqRepository.getInstance().requestEqParams(customEqFragment2.macAddress);
                }
                customEqFragment2.refreshCustomEqList();
            }
            // A null or empty list hides the menu; any non-empty list shows it.
            if (list == null || list.size() <= 0) {
                enabled = false;
            }
            customEqFragment2.setMenuVisibility(enabled);
        } else if (type != 2) {
            CustomEqFragment customEqFragment3 = this.fragment;
            GameEqualizerStatus gameEqualizerStatus = (GameEqualizerStatus) obj;
            customEqFragment3.gameEqSwitch.setChecked(gameEqualizerStatus.gameEqualizerEnabled());
        } else {
            CustomEqFragment customEqFragment4 = this.fragment;
            EarphoneStatus earphoneStatus = (EarphoneStatus) obj;
            int[] frequencies = CustomEqFragment.FREQUENCIES;
            Objects.requireNonNull(customEqFragment4);
            // When disconnected, the switch is disabled and the seek bar is hidden whatever the
            // bass-engine flag says.
            if (earphoneStatus.isConnected()) {
                customEqFragment4.bassEngineSwitch.setEnabled(true);
                customEqFragment4.bassEngineSwitch.setChecked(earphoneStatus.bassEngineOpened());
                customEqFragment4.bassEngineSeekBar.setVisible(earphoneStatus.bassEngineOpened());
                return;
            }
            customEqFragment4.bassEngineSwitch.setEnabled(false);
            customEqFragment4.bassEngineSeekBar.setVisible(false);
        }
    }
}
