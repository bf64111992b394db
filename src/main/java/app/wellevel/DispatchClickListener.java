/*
 * Handles four unrelated click actions in one listener. An integer type code picks the action, and
 * the three untyped objects are cast to what that case needs. Code 0 dismisses the guide, stores a
 * flag for the device and tracks the click. Code 1 toggles a series summary between two lines and
 * full length. Code 2 opens an activity, adding device extras when the config allows. Any other
 * code saves a rename of a hearing detection record. Callers must pair each code with objects of
 * the cast types, or onClick throws ClassCastException.
 */
package app.wellevel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.helper.MelodyPreferences;
import app.briromex.HearingEnhancementDetectCompleteFragment;
import app.melody.ZendeDexFragment;
import app.track.AppTrackHelper;
import btsdk.util.BtsdkUtils;
import com.coloros.oppopods.R;
import com.garberex.appcompat.edittext.COUIEditText;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import com.oplus.melody.ui.widget.MelodyCompatRotateView;
import diagnosis.ProductConfig;
import java.util.Objects;
import obtatix.ui.ObtaTixSeriesDetailFragment;
import util.AppContext;
import util.Logger2;
import util.ReceiverRegistrar;

public final class DispatchClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0, 1 or 2, and any other value runs the rename-save branch.
     */
    public final int type;

    /**
     * The third argument becomes the data field. The objects must match the types cast in the
     * branch chosen by type, or onClick throws ClassCastException.
     */
    public DispatchClickListener(Object target, Object source, Object obj3, int type) {
        this.type = type;
        this.target = target;
        this.source = source;
        this.data = obj3;
    }

    public final Object target;
    public final Object source;
    public final Object data;

    @Override
    public final void onClick(View view) {
        // Cases 1 and 2 both use this as their computed condition: it starts true and is cleared
        // when the case's test fails.
        boolean flag = true;
        switch (this.type) {
            case 0:
                GuideConstants.GuideListener guideListener = (GuideConstants.GuideListener) this.target;
                GuideConstants.GuideDevice guideDevice = (GuideConstants.GuideDevice) this.source;
                Context context = (Context) this.data;
                // Only the listener is null-checked; guideDevice and context are dereferenced
                // directly, so both must be non-null.
                if (guideListener != null) {
                    guideListener.onDismiss();
                }
                // The flag for this address is stored before the toast and tracking calls, so it
                // is saved even if either of them throws.
                MelodyPreferences.setHashedFlag(guideDevice.getAddress(), true);
                BtsdkUtils.showToastText(context, context.getString(R.string.melody_common_control_guide_exit_toast));
                AppTrackHelper.trackWelleVel(guideDevice.getProductId(), guideDevice.getAddress(), 0, -1);
                return;
            case 1:
                ObtaTixSeriesDetailFragment obtaTixSeriesDetailFragment = (ObtaTixSeriesDetailFragment) this.target;
                MelodyCompatRotateView melodyCompatRotateView = (MelodyCompatRotateView) this.source;
                TextView textView = (TextView) this.data;
                int seriesFlag = ObtaTixSeriesDetailFragment.FLAG;
                BtsdkUtils.requireNonNullArg(obtaTixSeriesDetailFragment, "this$0");
                BtsdkUtils.requireNonNullArg(melodyCompatRotateView, "$mExpandIndicator");
                BtsdkUtils.requireNonNullArg(textView, "$mExpandTv");
                // The ellipsis count of the last line shows whether the summary is cut off at its
                // current line limit. getLayout() is null until the view has been laid out, so
                // this must run after layout.
                int ellipsisCount = obtaTixSeriesDetailFragment.summaryTv.getLayout().getEllipsisCount(obtaTixSeriesDetailFragment.summaryTv.getLineCount() - 1);
                TextView summaryTextView = obtaTixSeriesDetailFragment.summaryTv;
                // Example: a summary clipped at 2 lines has ellipsisCount > 0, so the lines become
                // unlimited, the indicator turns expanded and the label shows the fold text. The
                // next click finds no ellipsis, restores 2 lines and shows the expand text.
                if (ellipsisCount <= 0) {
                    flag = false;
                }
                summaryTextView.setMaxLines(flag ? Integer.MAX_VALUE : 2);
                melodyCompatRotateView.setExpanded(ellipsisCount > 0);
                textView.setText(obtaTixSeriesDetailFragment.getString(ellipsisCount > 0 ? R.string.melody_ui_personal_dress_series_summary_fold : R.string.melody_ui_personal_dress_series_summary_expand));
                return;
            case 2:
                Intent intent = (Intent) this.target;
                ProductConfig productConfig = (ProductConfig) this.source;
                ZendeDexFragment zendeDexFragment = (ZendeDexFragment) this.data;
                BtsdkUtils.requireNonNullArg(intent, "$intent");
                BtsdkUtils.requireNonNullArg(zendeDexFragment, "this$0");
                // Two fixed flags are added on every click, before the extras decision, so they
                // are present whichever way it goes.
                intent.addFlags(268435456);
                intent.addFlags(67108864);
                // Extras are attached only when the config, its function block and spatialVip == 1
                // are all present. A null at any level just skips the extras.
                if (productConfig == null || productConfig.getFunction() == null || productConfig.getFunction().getSpatialVip() != 1) {
                    flag = false;
                }
                if (flag) {
                    Logger2.info("ZendeDexContentFragment", "add params");
                    intent.putExtra("deviceAddress", zendeDexFragment.earbudsAddr);
                    intent.putExtra("deviceName", zendeDexFragment.deviceName);
                }
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached at click time.
                ReceiverRegistrar.startActivity(zendeDexFragment.requireActivity(), intent);
                return;
            default:
                HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment = (HearingEnhancementDetectCompleteFragment) this.target;
                COUIEditText editText = (COUIEditText) this.source;
                BriroMexDataDTO briroMexDataDTO = (BriroMexDataDTO) this.data;
                float[] frequencies = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(hearingEnhancementDetectCompleteFragment);
                // A missing or empty name returns at once, leaving the dialog open and the entity
                // and DTO untouched.
                if (editText.getText() == null || TextUtils.isEmpty(editText.getText().toString())) {
                    return;
                }
                String recordName = editText.getText().toString();
                // Order matters: the name goes into the DTO first, the DTO is then set on the
                // entity, and the entity is saved through the view model below.
                briroMexDataDTO.setRecordName(recordName);
                hearingEnhancementDetectCompleteFragment.detectionNameView.setText(recordName);
                hearingEnhancementDetectCompleteFragment.detectionEntity.setData(briroMexDataDTO);
                HearingEnhancementEntity hearingEnhancementEntity = hearingEnhancementDetectCompleteFragment.detectionEntity;
                // The prefix is the named-record format string with an empty argument, which gives
                // the fixed text that generated names begin with.
                String prefix = AppContext.context.getString(R.string.melody_ui_hearing_enhancement_display_named_prefix, "");
                int length = prefix.length();
                // Example with a prefix P: the name P12 gives local index 12. The name P alone,
                // P1a, or a name without the prefix all give null, which clears the index.
                String localIndex = (recordName.startsWith(prefix) && recordName.length() > length) ? recordName.substring(length) : null;
                if (localIndex == null || !TextUtils.isDigitsOnly(localIndex)) {
                    localIndex = null;
                }
                hearingEnhancementEntity.setLocalIndex(localIndex);
                hearingEnhancementDetectCompleteFragment.viewModel.updateDetection(hearingEnhancementDetectCompleteFragment.detectionEntity);
                // The dialog is closed only after updateDetection has been called. A null dialog
                // means there is nothing to dismiss.
                androidx.appcompat.app.AppCompatDialog dialog = hearingEnhancementDetectCompleteFragment.renameDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
        }
    }
}
