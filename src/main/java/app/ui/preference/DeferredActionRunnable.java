/*
 * Wraps one deferred UI or file action as a Runnable. The constructor stores a target, an argument
 * and an integer kind, and run() switches on kind, casts target and argument to the types that
 * branch expects, and applies the action. The branches refresh earphone-driven items, resize a
 * list row, update bass and codec preferences, dismiss a loading dialog, refresh zen mode scenes
 * or delete their audio files, show a guide, and reset a hearing-detect screen. Each kind must be
 * paired with matching object types, or the casts in run() throw ClassCastException.
 */
package app.ui.preference;

import app.codec.CodecItem;
import app.codec.EarphoneCodecState;
import app.dialogs.RenmeZoDialogHelper;
import app.earphone.CustomEqFragment;
import app.gamesound.GameModeState;
import app.gamesound.GameSoundFragment;
import app.gamesound.GameSoundState;
import app.briromex.GoldHearingDetectFragment;
import app.briromex.HearingDetectChildFragment;
import app.briromex.BriroMexPrepareDetectV2Fragment;
import app.livedata.MelodyThreads;
import app.melody.eq.BassEngineState;
import storage.StorageUtils;
import app.zenmode.ZenModeFragment;
import app.zenmode.resource.ZenResourceType;
import app.zenmode.scene.ZenModeSceneAdapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import guide.GuideShowRunnable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import btsdk.util.BtsdkUtils;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeFileInfo;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;
import com.oplus.melody.ui.component.detail.diagnostic.DiagnosticItem;
import com.oplus.melody.ui.component.detail.gamemode.GameSetItem;
import com.oplus.melody.ui.component.detail.highaudio.HighAudioItem;
import com.oplus.melody.ui.component.detail.highaudio.HighAudioPreferenceFragment;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioItem;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneManager;
import com.oplus.melody.ui.widget.MelodyRadioPreference;

import guide.GuideController;
import guide.GuideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obtatix.ui.ObtaTixSeriesListAdapter;

import util.Logger2;

import solvoRia.SolvoRiaFragment;
import solvoRia.SolvoRiaVO;

/**
 * 延迟操作任务。
 */
public final class DeferredActionRunnable implements Runnable {

    /**
     * Selects the branch in run(). Kind 16 and any value outside 0 to 15 fall through to the
     * hearing-detect branch.
     */
    public final int kind;
    /**
     * The receiver of the action. Its runtime type must match the cast made by the branch that
     * kind selects.
     */
    public final Object target;
    /**
     * The data for the action, cast per branch. In kind 12 it may be null, and that branch then
     * does nothing.
     */
    public final Object argument;

    public DeferredActionRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AutoSwitchLinkItemUi.refreshItem((AutoSwitchLinkItemUi) this.target, (AutoSwitchLinkVO) this.argument);
                break;
            case 1:
                DiagnosticItem diagnosticItem = (DiagnosticItem) this.target;
                EarphoneDTO diagnosticEarphone = (EarphoneDTO) this.argument;
                // Kind 1 passes only the connection state of the DTO to the diagnostic item, not
                // the whole DTO.
                diagnosticItem.onEarphoneConnectionChanged(diagnosticEarphone.getConnectionState());
                break;
            case 2:
                ObtaTixSeriesListAdapter.SeriesViewHolder seriesViewHolder = (ObtaTixSeriesListAdapter.SeriesViewHolder) this.target;
                ObtaTixSeriesListAdapter obtaTixSeriesListAdapter = (ObtaTixSeriesListAdapter) this.argument;
                // Kind 2 sets the row height to the current width divided by the adapter's lazily
                // computed ratio. For example, a width of 300 px and a ratio of 1.5 give 200, and
                // the int cast truncates any fraction. A view that has not been laid out yet has
                // width 0 and therefore gets height 0.
                ViewGroup.LayoutParams layoutParams = seriesViewHolder.itemView.getLayoutParams();
                layoutParams.height = (int) ((float) seriesViewHolder.itemView.getWidth() / ((Number) obtaTixSeriesListAdapter.ratioLazy.getValue()).floatValue());
                // Passing the params back is what makes the view request a new layout; changing
                // the height field alone would not.
                seriesViewHolder.itemView.setLayoutParams(layoutParams);
                break;
            case 3:
                CustomEqFragment customEqFragment = (CustomEqFragment) this.target;
                BassEngineState bassEngineState = (BassEngineState) this.argument;
                // Kind 3 pushes the bass engine's min, max and current values to the seek bar,
                // then clears the fragment's pendingValue once the range is updated.
                customEqFragment.bassEngineSeekBar.updateRange(bassEngineState.getMinValue(), bassEngineState.getMaxValue(), bassEngineState.getCurrentValue());
                customEqFragment.pendingValue = null;
                break;
            case 4:
                GameSoundFragment gameSoundFragment = (GameSoundFragment) this.target;
                GameSoundState gameSoundState = (GameSoundState) this.argument;
                int gameSoundDefaultValue = GameSoundFragment.DEFAULT_VALUE;
                PreferenceGroup gameSoundCategory = gameSoundFragment.mGameSoundCategory;
                // Kind 4 enables or disables the children of the game sound category from
                // gameSoundEnabled. The count is read once, so children added during the loop are
                // not visited.
                int gameSoundCount = gameSoundCategory.getPreferenceCount();
                for (int index = 0; index < gameSoundCount; ++index) {
                    PreferenceGroup preferenceGroup = gameSoundFragment.mGameSoundCategory;
                    // Each child is fetched and type-checked twice, once as a radio preference and
                    // once as the other preference type. A child of both types gets the same
                    // setEnabled call twice, and a child of neither type is left untouched.
                    Preference preference = preferenceGroup.getPreference(index);
                    Preference radioPreference = preference instanceof MelodyRadioPreference ? (MelodyRadioPreference) preference : null;
                    if (radioPreference != null) {
                        radioPreference.setEnabled(gameSoundState.gameSoundEnabled());
                    }
                    PreferenceGroup preferenceGroup2 = gameSoundFragment.mGameSoundCategory;
                    Preference preference2 = preferenceGroup2.getPreference(index);
                    Preference couiPreference = preference2 instanceof COUIPreference ? (COUIPreference) preference2 : null;
                    if (couiPreference == null) continue;
                    couiPreference.setEnabled(gameSoundState.gameSoundEnabled());
                }
                break;
            case 5:
                GameSoundFragment gameSoundFragment2 = (GameSoundFragment) this.target;
                GameModeState gameModeState = (GameModeState) this.argument;
                int gameModeDefaultValue = GameSoundFragment.DEFAULT_VALUE;
                PreferenceGroup gameModeCategory = gameSoundFragment2.mGameSoundCategory;
                // Kind 5 walks the same category as kind 4, but takes the flag from the game mode
                // main switch instead of the game sound state.
                int gameModeCount = gameModeCategory.getPreferenceCount();
                for (int index = 0; index < gameModeCount; ++index) {
                    PreferenceGroup preferenceGroup = gameSoundFragment2.mGameSoundCategory;
                    Preference preference = preferenceGroup.getPreference(index);
                    Preference radioPreference = preference instanceof MelodyRadioPreference ? (MelodyRadioPreference) preference : null;
                    if (radioPreference != null) {
                        radioPreference.setEnabled(gameModeState.gameModeMainEnabled());
                    }
                    PreferenceGroup preferenceGroup3 = gameSoundFragment2.mGameSoundCategory;
                    Preference preference3 = preferenceGroup3.getPreference(index);
                    Preference couiPreference = preference3 instanceof COUIPreference ? (COUIPreference) preference3 : null;
                    if (couiPreference == null) continue;
                    couiPreference.setEnabled(gameModeState.gameModeMainEnabled());
                }
                break;
            case 6:
                GameSetItem gameSetItem = (GameSetItem) this.target;
                EarphoneDTO gameSetEarphone = (EarphoneDTO) this.argument;
                gameSetItem.onEarphoneDataChanged(gameSetEarphone.getConnectionState());
                break;
            case 7:
                HighAudioItem highAudioItem = (HighAudioItem) this.target;
                EarphoneDTO highAudioEarphone = (EarphoneDTO) this.argument;
                // Kind 7, like kinds 1 and 6, forwards only the connection state.
                highAudioItem.onConnectionChange(highAudioEarphone.getConnectionState());
                break;
            case 8:
                HighAudioPreferenceFragment highAudioPreferenceFragment = (HighAudioPreferenceFragment) this.target;
                EarphoneCodecState earphoneCodecState = (EarphoneCodecState) this.argument;
                int highAudioDefaultValue = HighAudioPreferenceFragment.DEFAULT_VALUE;
                // Kind 8 reconciles the codec radio entries with the codec list in two passes: it
                // reorders or creates an entry for each codec, then removes entries whose key
                // matches no codec.
                List<CodecItem> list = earphoneCodecState.getCodecList();
                PreferenceGroup preferenceGroup = highAudioPreferenceFragment.codecCategory;
                FragmentActivity activity = highAudioPreferenceFragment.getActivity();
                // Without an attached activity or a category no preference can be created, so the
                // refresh is skipped and only logged.
                if (activity != null && preferenceGroup != null) {
                    int codecCount = list.size();
                    for (int codecIndex = 0; codecIndex < codecCount; ++codecIndex) {
                        // The key is String.valueOf of the codec field, and this string is what
                        // links a CodecItem to its radio entry in both passes.
                        String key = String.valueOf(list.get(codecIndex).codec);
                        int preferenceCount = preferenceGroup.getPreferenceCount();
                        MelodyRadioPreference melodyRadioPreference = null;
                        for (int preferenceIndex = 0; preferenceIndex < preferenceCount; ++preferenceIndex) {
                            Preference preference = preferenceGroup.getPreference(preferenceIndex);
                            if (!BtsdkUtils.equalsNullSafe(key, preference.getKey())) continue;
                            // The order equals the codec's index in the list, so the third codec
                            // gets order 2 and the display follows the list order.
                            preference.setOrder(codecIndex);
                            // A child whose key matches a codec is cast to MelodyRadioPreference,
                            // so every keyed entry in this category must be of that type.
                            melodyRadioPreference = (MelodyRadioPreference) preference;
                        }
                        // Only codecs with no matching entry get a new radio preference. Existing
                        // entries keep their title, summary and checked state; only their order
                        // changes.
                        if (melodyRadioPreference == null) {
                            MelodyRadioPreference newPreference = new MelodyRadioPreference(activity, null);
                            newPreference.setTitle(list.get(codecIndex).title);
                            newPreference.setSummary(list.get(codecIndex).summary);
                            newPreference.setChecked(list.get(codecIndex).selected);
                            newPreference.setKey(key);
                            newPreference.setOrder(codecIndex);
                            // Not persistent, so the selection is not stored in shared
                            // preferences; changes are handled through the fragment's
                            // codecChangeListener.
                            newPreference.setPersistent(false);
                            newPreference.setOnPreferenceChangeListener(highAudioPreferenceFragment.codecChangeListener);
                            preferenceGroup.addPreference(newPreference);
                        }
                    }
                    // Removals are collected first and applied after the scan, because removing by
                    // position while indexing would shift later children and skip some of them.
                    ArrayList<Preference> toRemove = new ArrayList<>();
                    // The count is read after the additions, so new entries are scanned too, and
                    // they always find their codec.
                    int remainingCount = preferenceGroup.getPreferenceCount();
                    for (int preferenceIndex = 0; preferenceIndex < remainingCount; ++preferenceIndex) {
                        Preference preference = preferenceGroup.getPreference(preferenceIndex);
                        Iterator<CodecItem> iterator = list.iterator();
                        CodecItem matched;
                        // The do-while walks the codec list until a key matches, and leaves
                        // matched null when the list runs out.
                        do {
                            if (!iterator.hasNext()) {
                                matched = null;
                                break;
                            }
                            matched = iterator.next();
                        } while (!BtsdkUtils.equalsNullSafe(String.valueOf(matched.codec), preference.getKey()));
                        if (matched == null) {
                            toRemove.add(preference);
                        }
                    }
                    for (Preference preference : toRemove) {
                        preferenceGroup.removePreference(preference);
                    }
                } else {
                    String message = "refreshCodecList act==null:";
                    Logger2.log(6, "HighAudioPreferenceFragment", message + (activity == null));
                }
                break;
            case 9:
                Fragment fragment = (Fragment) this.target;
                final String address = (String) this.argument;
                // The dialog is dismissed only when the fragment's isAdded() check passes and the
                // loading dialog is still showing. Otherwise this is a no-op. The address is
                // logged masked.
                if (fragment.isAdded()) {
                    final RenmeZoDialogHelper renmeZoDialogHelper = RenmeZoDialogHelper.INSTANCE;
                    if (RenmeZoDialogHelper.isInitLoadingDialogShowing()) {
                        final StringBuilder sb2 = new StringBuilder();
                        sb2.append("checkAndShowInitLoadingDialog time out to dismiss, addr: ");
                        sb2.append(Logger2.hideAddress(address));
                        // The timeout dismissal is logged under the dialog helper's tag rather
                        // than the fragment's, with the address masked.
                        Logger2.log(5, "m_bt_le.RenmeZoDialogHelper", sb2.toString());
                        RenmeZoDialogHelper.dismissInitLoadingDialog();
                    }
                    break;
                }
                break;
            case 10:
                // Kind 10 hands the whole DTO to the spatial audio item's static handler.
                SpatialAudioItem.handleEarphoneChanged((SpatialAudioItem) this.target, (EarphoneDTO) this.argument);
                break;
            case 11:
                final SolvoRiaFragment solvoRiaFragment = (SolvoRiaFragment) this.target;
                final EarphoneDTO earphoneDTO = (EarphoneDTO) this.argument;
                int wearDefaultValue = SolvoRiaFragment.DEFAULT_VALUE;
                // Kind 11 wraps the DTO in a new SolvoRiaVO before passing it to the fragment's
                // wear-status handler.
                solvoRiaFragment.onWearStatusChanged(new SolvoRiaVO(earphoneDTO));
                break;
            case 12:
                final ZenModeFragment zenModeFragment = (ZenModeFragment) this.target;
                final ZenModeFileInfo fileInfo = (ZenModeFileInfo) this.argument;
                Boolean zenModeDefaultState = ZenModeFragment.readPhoneStateRationaleAfterReq;
                if (fileInfo != null) {
                    // The scene manager comes from getInstance(), so storing the file info here
                    // changes it for every other caller of that instance.
                    ZenModeSceneManager.getInstance().fileInfo = fileInfo;
                    Logger2.verbose("ZenModeFragment",
                            "refreshZenModePreferenceRunnable, information id: " + fileInfo.getFileId() + ", name: "
                            + fileInfo.getFileName() + ", well: " + fileInfo.isFileWell());
                    ZenModeSceneManager.getInstance().updateAssignment();
                    String assignment = ZenModeSceneManager.getInstance().assignment;
                    // The assignment is shown only when one exists and the file reports
                    // isFileWell(); otherwise the preference's assignment is cleared with null.
                    if (assignment != null && fileInfo.isFileWell()) {
                        zenModeFragment.soundScenePreference.setAssignment(assignment);
                    } else {
                        zenModeFragment.soundScenePreference.setAssignment(null);
                    }
                }
                break;
            case 13:
                // Kind 13 reverses the usual pairing: target is the resource id string and
                // argument is the resource type.
                final String id = (String) this.target;
                final ZenResourceType type = (ZenResourceType) this.argument;
                final StringBuilder sb3 = new StringBuilder();
                sb3.append("Delete overtimed audio file, id = ");
                sb3.append(id);
                Logger2.info("ZenModeResourcesUtils", sb3.toString());
                try {
                    // The type's ordinal picks the path: 0 uses the primary audio path, 1 the
                    // secondary, and any other ordinal throws, which the catch below turns into a
                    // log entry.
                    int ordinal = type.ordinal();
                    String filePath;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            throw new RuntimeException("UnSupport resource type.");
                        }
                        filePath = StorageUtils.getSecondaryAudioPath(id);
                    } else {
                        filePath = StorageUtils.getPrimaryAudioPath(id);
                    }
                    // A null or empty path, or a path that is not a regular file, such as a
                    // directory or a missing file, leads to no deletion.
                    if (!TextUtils.isEmpty(filePath)) {
                        final File file = new File(filePath);
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
                catch (Exception ex) {
                    final StringBuilder sb4 = new StringBuilder();
                    sb4.append("deleteLocalAudioFileIfExist ");
                    sb4.append(id);
                    // Any Exception from path lookup or deletion is logged with the id and does
                    // not propagate out of run().
                    Logger2.log(6, "ZenModeResourcesUtils", sb4.toString(), ex);
                }
                break;
            case 14:
                final ZenModeSceneAdapter.ZenModeSceneHolder sceneHolder = (ZenModeSceneAdapter.ZenModeSceneHolder) this.target;
                final String sceneFileId = (String) this.argument;
                // Kind 14: findPosition returns -1 when the file id is not in the adapter, and
                // that case is logged instead of indexing the item list.
                int position = ZenModeSceneAdapter.findPosition(sceneHolder.adapter, sceneFileId);
                if (position == -1) {
                    Logger2.log(6, "ZenModeSceneAdapter", "onCancel, position is invalid");
                } else {
                    // Clearing the loading flag and then notifying only that position rebinds just
                    // that one row.
                    sceneHolder.adapter.items.get(position).loading = false;
                    sceneHolder.adapter.notifyItemChanged(position);
                }
                break;
            case 15:
                final GuideController guideController = (GuideController) this.target;
                final FragmentManager manager = (FragmentManager) this.argument;
                // Kind 15: a null entrance mode gives a null name instead of calling name() on
                // null.
                final GuideConstants.EntranceMode entranceMode = guideController.entranceMode;
                String name;
                if (entranceMode != null) {
                    name = entranceMode.name();
                }
                else {
                    name = null;
                }
                if (BtsdkUtils.equalsNullSafe("INTRO_OPEN_MULTI_CONNECT", name)) {
                    // Only the INTRO_OPEN_MULTI_CONNECT mode gets route_value2, set to the
                    // needsRebootForObveTo result for deviceAddress, and it is written before the
                    // guide is posted.
                    guideController.arguments.putBoolean("route_value2", GuideUtils.needsRebootForObveTo(guideController.deviceAddress));
                }
                // The guide is shown by a separate runnable posted to the main handler, so it runs
                // on a later main-thread pass and after the argument above has been set.
                MelodyThreads.SerialExecutors.mainHandler.post(new GuideShowRunnable(guideController, 0));
                break;
            case 16:
            default:
                // Reached by kind 16 and every unknown kind. The argument must actually be a
                // GoldHearingDetectFragment, even though it is first held as a plain Fragment.
                BriroMexPrepareDetectV2Fragment briroMexPrepareDetectV2Fragment = (BriroMexPrepareDetectV2Fragment) this.target;
                Fragment fragment2 = (Fragment) this.argument;
                Fragment scrollableFragment = ((GoldHearingDetectFragment) fragment2).getCurrentChildFragment();
                // instanceof is false for null, so a missing child, or a child of another type,
                // skips the scroll reset.
                if (scrollableFragment instanceof HearingDetectChildFragment) {
                    ((HearingDetectChildFragment) scrollableFragment).resetScroll();
                }
                // The prepare fragment becomes clickable again whether or not a scroll reset
                // happened.
                briroMexPrepareDetectV2Fragment.clickable = true;
        }
    }

}
