/*
 * Routes several kinds of asynchronous callbacks to the screen objects that own them, using one
 * class that implements four listener interfaces. Each instance holds an untyped target and data
 * object plus a mode. Each callback method casts them to the types it expects. Only onResult
 * branches on mode, and both of its branches refresh the headset recording switch and the
 * HD/immersive mode marks of HeadSetShootFragment. The other three methods ignore mode and forward
 * to a tips item, a dress-apply call or a hearing-detection result handler.
 */
package app.headset.shoot;

import android.content.Intent;
import android.view.View;

import androidx.preference.Preference;

import app.briromex.HearingEnhancementDetectCompleteFragment;
import app.briromex.BriroMexUtils;
import app.briromex.ValueCallback;

import com.garberex.appcompat.preference.COUIRecommendedPreference;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.ui.component.detail.questiontips.QuestionTipsItem;

import app.helper.MelodyPreferences;

import renmezo.filter.RenmeZoFilterHelper;

import obtatix.ui.NcConstants;

import java.util.Objects;

import util.Logger2;

public final class FragmentCallback implements RenmeZoFilterHelper.ResultCallback, RenmeZoFilterHelper.CompletionCallback, COUIRecommendedPreference.OnItemClickListener, ValueCallback {
    /**
     * Read only by onResult: 0 means data is the Boolean new value of the binaural switch, and any
     * other value means data is a HeadSetStatus.
     */
    public final int mode;
    /**
     * Stored as Object, so a constructor call whose target or data does not match the type the
     * invoked callback casts to fails with ClassCastException only when that callback runs.
     */
    public final Object target;
    public final Object data;

    public FragmentCallback(Object target, Object obj2, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = obj2;
    }

    @Override
    public void onResult(boolean z) {
        // z is the result of the "soundRecord" filter check; when it is true,
        // updateRecordModeVisibility hides the mode category.
        switch (this.mode) {
            case 0:
                HeadSetShootFragment headSetShootFragment = (HeadSetShootFragment) this.target;
                Boolean bool = (Boolean) this.data;
                int i = HeadSetShootFragment.DEFAULT_FLAG;
                Objects.requireNonNull(headSetShootFragment);
                // The short-circuit means that when the switch was turned off,
                // updateRecordModeVisibility is not called here and the category visibility is
                // left as it was.
                if (bool.booleanValue() && headSetShootFragment.updateRecordModeVisibility(bool, z)) {
                    int headsetRecordMode = MelodyPreferences.getHeadsetRecordMode(headSetShootFragment.address);
                    // Stored mode 0 or 1 selects the HD mark and 2 selects immersive; any other
                    // stored value leaves both marks untouched. For example, a stored 2 leaves HD
                    // unchecked and immersive checked.
                    if (headsetRecordMode == 0 || headsetRecordMode == 1) {
                        headSetShootFragment.hdModePref.setChecked(true);
                        headSetShootFragment.immersiveModePref.setChecked(false);
                        return;
                    } else if (headsetRecordMode != 2) {
                        return;
                    } else {
                        headSetShootFragment.hdModePref.setChecked(false);
                        headSetShootFragment.immersiveModePref.setChecked(true);
                        return;
                    }
                } else {
                    return;
                }
            default:
                HeadSetShootFragment headSetShootFragment2 = (HeadSetShootFragment) this.target;
                HeadSetStatus headSetStatus = (HeadSetStatus) this.data;
                // With z true the switch is shown off, and it is clickable only while the device
                // is connected; with z false it is never clickable and mirrors whether the device
                // reports recording as open.
                if (z) {
                    headSetShootFragment2.binauralRecordPref.clickEnabled = headSetStatus.isDeviceConnected();
                    headSetShootFragment2.binauralRecordPref.setChecked(false);
                } else {
                    headSetShootFragment2.binauralRecordPref.clickEnabled = false;
                    headSetShootFragment2.binauralRecordPref.setChecked(headSetStatus.isSoundRecordOpened());
                }
                // A missing mode category skips the visibility and mark refresh entirely, although
                // the switch state above is still applied.
                Preference preference = headSetShootFragment2.recordModeCategory;
                if (preference != null) {
                    preference.setEnabled(headSetStatus.isDeviceConnected());
                    // Reads the switch state set just above, so the setChecked calls must run
                    // before this visibility check.
                    if (headSetShootFragment2.updateRecordModeVisibility(headSetShootFragment2.binauralRecordPref.isChecked(), z)) {
                        int headsetRecordMode2 = MelodyPreferences.getHeadsetRecordMode(headSetShootFragment2.address);
                        if (headsetRecordMode2 == 0 || headsetRecordMode2 == 1) {
                            headSetShootFragment2.hdModePref.setChecked(true);
                            headSetShootFragment2.immersiveModePref.setChecked(false);
                            return;
                        } else if (headsetRecordMode2 != 2) {
                            return;
                        } else {
                            headSetShootFragment2.hdModePref.setChecked(false);
                            headSetShootFragment2.immersiveModePref.setChecked(true);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    @Override
    public void onComplete() {
        // Ignores mode; the instance must be built with an NcConstants target and ObtaTixData
        // data.
        NcConstants ncConstants = (NcConstants) this.target;
        ObtaTixDTO.ObtaTixData obtaTixData = (ObtaTixDTO.ObtaTixData) this.data;
        int i = NcConstants.DEFAULT_VALUE;
        ncConstants.applyDress(obtaTixData);
    }

    @Override
    public void onItemClick(View view) {
        // Ignores mode and hands the stored Intent and the clicked view to the tip item's static
        // click handler.
        QuestionTipsItem.handleTipClick((QuestionTipsItem) this.target, (Intent) this.data, view);
    }

    @Override
    public void accept(Object obj) {
        // Ignores mode; obj is the Integer description id delivered by the value callback.
        HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment = (HearingEnhancementDetectCompleteFragment) this.target;
        BriroMexDataDTO briroMexDataDTO = (BriroMexDataDTO) this.data;
        Integer num = (Integer) obj;
        float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
        Objects.requireNonNull(hearingEnhancementDetectCompleteFragment);
        // The id is stored on the fragment first because the description lookup below reads it
        // back from that field.
        hearingEnhancementDetectCompleteFragment.restoreDescId = num;
        Logger2.debug("HearingEnhancementDetectCompleteFragment", "initEnhancementDescribeTip, enhanceTypeDec = " + num);
        hearingEnhancementDetectCompleteFragment.setDescriptionText(BriroMexUtils.getDescription(hearingEnhancementDetectCompleteFragment.restoreDescId, hearingEnhancementDetectCompleteFragment.viewModel.isSupportEarScan()));
        // The DTO receives the same id and the fragment's detect list before the view model is
        // told to update with the detection entity.
        briroMexDataDTO.setRestoreDesId(hearingEnhancementDetectCompleteFragment.restoreDescId);
        briroMexDataDTO.setHearingEnhancementList(hearingEnhancementDetectCompleteFragment.detectInfoList);
        hearingEnhancementDetectCompleteFragment.viewModel.updateDetection(hearingEnhancementDetectCompleteFragment.detectionEntity);
    }
}
