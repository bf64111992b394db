/*
 * Turns earphone state into the values and view models that observers consume, and also drives two
 * view behaviours of a discovery screen. Each constant carries a type code, and apply switches on
 * that code to pick one projection of an EarphoneDTO: either a single field or a new view-model
 * object built from it. The same class also acts as a ViewPager2 page transformer that scales,
 * shifts and fades pages by position. It is also a visibility listener that restores a view's
 * tagged visibility after a delay. Which role runs depends only on which interface method the
 * caller invokes.
 */
package app.event;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.coloros.oppopods.R;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneStateHelper;

import app.ui.preference.AutoSwitchLinkVO;
import app.codec.EarphoneCodecState;
import control.ControlStateVO;
import app.discovery.DeviceDiscoveryAction;
import app.earphone.RecommendState;
import feature.FeatureSwitchVO;
import finddevice.FindDeviceVO;
import app.gamesound.GameModeState;
import tonequality.HiQualityAudioState;
import util.Logger2;
import overview.EarphoneOverviewVO;
import settings.EarphoneSettingsVO;
import app.ui.zendedex.ZendeDexState;
import summary.EarphoneSummaryVO;
import visibility.OnViewVisibilityChangedListener;
import vocalenhance.VocalEnhanceState;

public final class EarphoneDisplayMapper implements androidx.arch.core.util.Function, ViewPager2.PageTransformer, OnViewVisibilityChangedListener {
    public static final EarphoneDisplayMapper CONNECTION_STATE = new EarphoneDisplayMapper(0);
    public static final EarphoneDisplayMapper SPINE_HEADSET_INFO = new EarphoneDisplayMapper(1);
    public static final EarphoneDisplayMapper SPINE_RANGE = new EarphoneDisplayMapper(2);
    public static final EarphoneDisplayMapper PAGE_TRANSFORMER = new EarphoneDisplayMapper(3);
    public static final EarphoneDisplayMapper VISIBILITY_LISTENER = new EarphoneDisplayMapper(4);
    public static final EarphoneDisplayMapper HI_QUALITY_AUDIO = new EarphoneDisplayMapper(5);
    public static final EarphoneDisplayMapper AUTO_SWITCH_LINK = new EarphoneDisplayMapper(6);
    public static final EarphoneDisplayMapper CONNECTION_STATE_ALT = new EarphoneDisplayMapper(7);
    public static final EarphoneDisplayMapper FEATURE_SWITCH = new EarphoneDisplayMapper(8);
    public static final EarphoneDisplayMapper SAVE_LOG_STATUS = new EarphoneDisplayMapper(9);
    public static final EarphoneDisplayMapper LISTENER_MAPPER = new EarphoneDisplayMapper(10);
    public static final EarphoneDisplayMapper VOCAL_ENHANCE = new EarphoneDisplayMapper(11);
    public static final EarphoneDisplayMapper MULTI_DEVICE_CONNECT = new EarphoneDisplayMapper(12);
    public static final EarphoneDisplayMapper INIT_CMD_COMPLETED = new EarphoneDisplayMapper(13);
    public static final EarphoneDisplayMapper ACCOUNT_KEY = new EarphoneDisplayMapper(14);
    public static final EarphoneDisplayMapper EARPHONE_SUMMARY = new EarphoneDisplayMapper(15);
    public static final EarphoneDisplayMapper EARPHONE_SETTINGS = new EarphoneDisplayMapper(16);
    public static final EarphoneDisplayMapper CONTROL_STATE = new EarphoneDisplayMapper(17);
    public static final EarphoneDisplayMapper EARPHONE_OVERVIEW = new EarphoneDisplayMapper(18);
    public static final EarphoneDisplayMapper CONNECTION_STATE_TWO = new EarphoneDisplayMapper(19);
    public static final EarphoneDisplayMapper RECOMMEND_STATE = new EarphoneDisplayMapper(20);
    public static final EarphoneDisplayMapper GAME_MODE_STATE = new EarphoneDisplayMapper(21);
    public static final EarphoneDisplayMapper CODEC_STATE = new EarphoneDisplayMapper(22);
    public static final EarphoneDisplayMapper SPATIAL_SOUND_STATUS = new EarphoneDisplayMapper(23);
    public static final EarphoneDisplayMapper HEADSET_SPATIAL_TYPE = new EarphoneDisplayMapper(24);
    public static final EarphoneDisplayMapper SPATIAL_AUDIO = new EarphoneDisplayMapper(25);
    public static final EarphoneDisplayMapper BOTH_IN_EAR = new EarphoneDisplayMapper(26);
    public static final EarphoneDisplayMapper EARPHONE_STATE = new EarphoneDisplayMapper(27);
    public static final EarphoneDisplayMapper EAR_STATUS = new EarphoneDisplayMapper(28);
    public static final EarphoneDisplayMapper FIND_DEVICE = new EarphoneDisplayMapper(29);

    /**
     * Selects the branch taken by apply; transformPage and onVisibilityChanged ignore it, so any
     * instance behaves the same in those two roles.
     */
    public final int type;

    public EarphoneDisplayMapper(int type) {
        this.type = type;
    }

    /**
     * Undoes a visibility change that does not match the value stored in the view's tag by setting
     * the tagged value back after 200 ms. When the tag is absent or not an Integer, nothing is
     * done.
     */
    @Override
    public void onVisibilityChanged(View view, int visibility) {
        // The tag holds the visibility recorded for this view.
        Object tag = view.getTag(R.id.melody_ui_tag_view_visibility);
        // Equal values need no reset; for example a tag of View.VISIBLE with a new value of
        // View.GONE schedules a reset to VISIBLE.
        if (tag instanceof Integer && ((Integer) tag).intValue() != visibility) {
            // The lambda uses the tag read now, so a tag changed during the 200 ms delay does not
            // alter this reset.
            view.postDelayed(() -> view.setVisibility(((Integer) tag).intValue()), 200L);
        }
    }

    /**
     * Every branch casts the input to EarphoneDTO, so any other type fails with
     * ClassCastException. Codes without a case, including 3, 4 and anything above 28, reach
     * default and build a FindDeviceVO.
     */
    @Override
    public Object apply(Object o) {
        // Several codes share a projection: 0, 7 and 19 all return the connection state, and 10
        // and 20 both build a RecommendState.
        switch (this.type) {
            case 0:
                return ((EarphoneDTO) o).getConnectionState();
            case 1:
                return new SpineHeadsetInfo((EarphoneDTO) o);
            case 2:
                return new DeviceDiscoveryAction((EarphoneDTO) o);
            case 5:
                return new HiQualityAudioState((EarphoneDTO) o);
            case 6:
                return new AutoSwitchLinkVO((EarphoneDTO) o);
            case 7:
                return ((EarphoneDTO) o).getConnectionState();
            case 8:
                return new FeatureSwitchVO((EarphoneDTO) o);
            case 9:
                return ((EarphoneDTO) o).getSaveLogStatus();
            case 10:
                return new RecommendState((EarphoneDTO) o);
            case 11:
                return new VocalEnhanceState((EarphoneDTO) o);
            case 12:
                return ((EarphoneDTO) o).getSupportMultiDeviceConnect();
            case 13:
                return ((EarphoneDTO) o).isInitCmdCompleted();
            case 14:
                return ((EarphoneDTO) o).getAccountKey();
            case 15:
                return new EarphoneSummaryVO((EarphoneDTO) o);
            case 16:
                return new EarphoneSettingsVO((EarphoneDTO) o);
            case 17: {
                EarphoneDTO earphoneDTO = (EarphoneDTO) o;
                // Rejects a null DTO with NullPointerException before the view model is built;
                // cases 18, 21 and 22 check the same way.
                java.util.Objects.requireNonNull(earphoneDTO);
                return new ControlStateVO(earphoneDTO);
            }
            case 18: {
                EarphoneDTO earphoneDTO = (EarphoneDTO) o;
                java.util.Objects.requireNonNull(earphoneDTO);
                return new EarphoneOverviewVO(earphoneDTO);
            }
            case 19:
                return ((EarphoneDTO) o).getConnectionState();
            case 20:
                return new RecommendState((EarphoneDTO) o);
            case 21: {
                EarphoneDTO earphoneDTO = (EarphoneDTO) o;
                java.util.Objects.requireNonNull(earphoneDTO);
                return new GameModeState(earphoneDTO);
            }
            case 22: {
                EarphoneDTO earphoneDTO = (EarphoneDTO) o;
                java.util.Objects.requireNonNull(earphoneDTO);
                return new EarphoneCodecState(earphoneDTO);
            }
            case 23:
                // Normalises the status to 0 or 1: a status of 1 maps to 1 and any other value,
                // such as 0 or 2, maps to 0.
                return Integer.valueOf(((EarphoneDTO) o).getSpatialSoundStatus() == 1 ? 1 : 0);
            case 24:
                return ((EarphoneDTO) o).getHeadsetSpatialType();
            case 25:
                return new ZendeDexState((EarphoneDTO) o);
            case 26: {
                EarStatusDTO earStatus = ((EarphoneDTO) o).getEarStatus();
                // A missing ear status counts as not both in ear, so this case returns false
                // instead of failing on null.
                return Boolean.valueOf(earStatus != null && earStatus.bothInEar());
            }
            case 27:
                return EarphoneStateHelper.resolve((EarphoneDTO) o);
            case 28:
                return ((EarphoneDTO) o).getEarStatus();
            default:
                return new FindDeviceVO((EarphoneDTO) o);
        }
    }

    /**
     * At position 0 a page is full size, opaque and unshifted. Toward -1 or 1 it shrinks to the
     * ratio of the two item sizes, fades and moves sideways.
     */
    public void transformPage(View view, float position) {
        View[] itemViews = DiscoveryDialogActivity.ITEM_VIEWS;
        // Clamping keeps pages beyond one step at the edge values instead of shrinking or fading
        // further.
        float clampedPosition = Math.min(1.0f, Math.max(-1.0f, position));
        // Both sizes are held at least 1 so the ratio below never divides by zero.
        int minItemSize = Math.max(1, view.getResources().getDimensionPixelSize(R.dimen.melody_app_discovery_recycle_item_size_min));
        int itemSize = Math.max(1, view.getResources().getDimensionPixelSize(R.dimen.melody_app_discovery_recycle_item_size));
        float sizeRatio = (((float) minItemSize) * 1.0f) / ((float) itemSize);
        // Interpolates linearly from 1 at the centre to sizeRatio at the edges; with a min size of
        // 60 and an item size of 100, sizeRatio is 0.6, so position 0.5 gives 0.5 * 0.4 + 0.6 =
        // 0.8.
        float scale = ((1.0f - Math.abs(clampedPosition)) * (1.0f - sizeRatio)) + sizeRatio;
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Shifts the page against its offset by the view width less the integer mean of the two
        // sizes; with width 300 and sizes 60 and 100 that is 220, so position 0.5 gives -110
        // pixels.
        float translationX = -clampedPosition * (view.getWidth() - (itemSize + minItemSize) / 2);
        view.setTranslationX(translationX);
        // Alpha falls linearly by about 0.2 per unit of offset, from 1 at the centre to about 0.8
        // at either edge.
        view.setAlpha(1.0f - (Math.abs(clampedPosition) * 0.19999999f));
        if (Logger2.isDebugEnabled()) {
            Logger2.debug("DiscoveryDialogActivity", "transformPage " + clampedPosition + " transX=" + translationX + " scale=" + scale);
        }
    }
}
