/*
 * Receives LiveData updates for HeadSetShootFragment and refreshes its preferences. In mode 0 it
 * forwards each HeadSetStatus to onStatusChanged. Any other mode treats the value as the
 * earphone's capability list, stores it on the fragment, and decides from the whitelist, phone
 * flags and capabilities whether to show the take-photo switch and the record section. When the
 * record section is shown, it re-runs the "soundRecord" filter so the record-mode category
 * visibility stays current.
 */
package app.headset.shoot;

import com.coloros.oppopods.R;

import app.devicecard.StringBuilderConsumer;

import config.FontScaleConfig;

import app.util.BitUtils;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;

import renmezo.filter.RenmeZoFilterHelper;



import java.util.List;
import java.util.Objects;

import util.AppContext;
import util.EarphoneUtils;
import util.Logger2;

import androidx.lifecycle.Observer;

public final class StateObserver implements Observer {
    /**
     * 0 for device status updates from onCreate and 1 for capability lists from
     * onCreatePreferences.
     */
    public final int mode;
    public final HeadSetShootFragment fragment;

    public StateObserver(HeadSetShootFragment headSetShootFragment, int mode) {
        this.mode = mode;
        this.fragment = headSetShootFragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.mode) {
            case 0:
                HeadSetShootFragment headSetShootFragment = this.fragment;
                HeadSetStatus headSetStatus = (HeadSetStatus) value;
                int i = HeadSetShootFragment.DEFAULT_FLAG;
                headSetShootFragment.onStatusChanged(headSetStatus);
                return;
            default:
                HeadSetShootFragment headSetShootFragment2 = this.fragment;
                List<Integer> list = (List) value;
                int i2 = HeadSetShootFragment.DEFAULT_FLAG;
                Objects.requireNonNull(headSetShootFragment2);
                // A null list leaves every preference as it was, including capabilityList.
                if (list == null) {
                    Logger2.debug("HeadSetShootFragment", "capability is null");
                    return;
                }
                StringBuilder sb = new StringBuilder("capability is ");
                // Builds the log text from every capability, but only prints it when debug logging
                // is on.
                list.forEach(new StringBuilderConsumer(sb, 2));
                if (Logger2.debugEnabled) {
                    Logger2.debug("HeadSetShootFragment", "capability change." + ((Object) sb));
                }
                headSetShootFragment2.capabilityList = list;
                // Take-photo needs a whitelist entry for either click-take-picture variant, the
                // font-scale check and capability 1039 in the new list; missing any one of them
                // removes the switch.
                boolean e = EarphoneUtils.isSupported(headSetShootFragment2.deviceInfo.getFunction().getClickTakePic()) || EarphoneUtils.isSupported(headSetShootFragment2.deviceInfo.getFunction().getClickTakePicNew());
                boolean z = e && FontScaleConfig.isTakePhotoAvailable(AppContext.context) && EarCapabilityUtils.hasCapability(headSetShootFragment2.capabilityList, 1039);
                if (!z) {
                    Logger2.info("HeadSetShootFragment", "updatePreference take pic not support");
                    headSetShootFragment2.getPreferenceScreen().removePreference(headSetShootFragment2.takePhotoPref);
                } else {
                    Logger2.info("HeadSetShootFragment", "updatePreference take pic support");
                    // Adding the switch back lets it reappear when a later capability list
                    // supports it after an earlier removal.
                    headSetShootFragment2.getPreferenceScreen().addPreference(headSetShootFragment2.takePhotoPref);
                    if (headSetShootFragment2.deviceInfo.getFunction() != null) {
                        headSetShootFragment2.takePhotoPref.setTitle(R.string.melody_ui_click_take_photo_title_new);
                        // Pinch support takes priority for the summary; otherwise type "N" gets
                        // the neck summary, and any other type keeps the XML summary.
                        if (EarphoneUtils.isSupported(headSetShootFragment2.deviceInfo.getFunction().getSupportPinch())) {
                            headSetShootFragment2.takePhotoPref.setSummary(R.string.melody_ui_click_take_photo_summary_pinch);
                        } else if (headSetShootFragment2.deviceInfo.getType().equals("N")) {
                            headSetShootFragment2.takePhotoPref.setSummary(R.string.melody_ui_click_take_photo_summary_neck);
                        }
                    }
                }
                // The record section needs both the whitelist entry and the phone flag; when
                // hidden, the mode category is hidden with it.
                if (!EarphoneUtils.isSupported(headSetShootFragment2.deviceInfo.getFunction().getHeadSetSoundRecord()) || !BitUtils.soundRecordSupported) {
                    Logger2.info("HeadSetShootFragment", "record not support");
                    headSetShootFragment2.recordCategory.setVisible(false);
                    headSetShootFragment2.recordModeCategory.setVisible(false);
                } else {
                    headSetShootFragment2.recordCategory.setVisible(true);
                    // The filter result goes to updateRecordModeVisibility together with the
                    // switch's current checked state.
                    RenmeZoFilterHelper.getInstance().needFilterAsync(headSetShootFragment2.address, "soundRecord", filtered -> headSetShootFragment2.updateRecordModeVisibility(headSetShootFragment2.binauralRecordPref.isChecked(), filtered));
                }
                return;
        }
    }
}
