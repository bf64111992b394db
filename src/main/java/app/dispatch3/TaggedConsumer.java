/*
 * Runs one of thirteen branches on each accepted value, chosen by the tag fixed at construction
 * and applied to the stored target. Each branch casts both the target and the value to the pair of
 * types it expects. Some branches fill cursor rows, run a data migration or hand a headset sync to
 * the common pool. Most of the rest react to command results for hearing-enhancement fragments:
 * status 0 takes the success path, and any other status is logged. Both fields are final, so an
 * instance always behaves the same way.
 */
package app.dispatch3;

import app.wellevel.TaskRunnable;
import app.detail.DetailMainFragment;
import app.dispatch.DispatchTask;
import app.briromex.HearingEnhancementDetectingFragment;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.briromex.HearingEnhancementListFragment;
import app.briromex.BriroMexPrepareDetectFragment;
import observer.SentinelLiveData;
import app.state.IntegerState;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.batteryinfo.BatteryInfoItem;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.component.hearingenhance.widget.VoiceWaveView;
import com.oplus.mydevices.sdk.device.DeviceInfo;

import data.migrate.AbsDataMigratePolicy;

import diagnosis.ProductConfig;
import diagnosis.ValueHolder;

import renmezo.filter.ActionRunnable;

import ui.base.BaseBluetoothFragment;

import util.JsonUtils;
import util.Logger2;
import util.MediaPlayerHolder;
import util.TextureRendererImpl;

import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

// Consumer whose behaviour is selected by the type tag given at construction.
public final class TaggedConsumer implements Consumer {
    /**
     * The type tag fixes how both target and the accepted value are cast, so a mismatched pair
     * throws ClassCastException inside accept. Any tag outside 0 to 11 reaches the default branch,
     * which expects a BriroMexPrepareDetectFragment target.
     */
    public final int type;
    /**
     * The object each branch acts on. Tag 4 is the only branch that checks it for null; the others
     * dereference it directly.
     */
    public final Object target;

    /**
     * The arguments come as target first, then tag, the reverse of the field order.
     */
    public TaggedConsumer(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        // The tag is read on every call. A tag of 12, or a negative tag, falls through to the
        // default branch.
        switch (this.type) {
            case 0:
                MatrixCursor matrixCursor = (MatrixCursor) this.target;
                ProductConfig productConfig = (ProductConfig) value;
                // Writes one row with the config's name and id and the whole config serialized as
                // JSON under content. RowBuilder.add matches columns by name, so a name the cursor
                // lacks gets no value.
                matrixCursor.newRow().add("name", productConfig.getName()).add("product_id", productConfig.getId()).add("content", JsonUtils.toJson(productConfig));
                return;
            case 1:
                DiscoveryDialogActivity discoveryDialogActivity = (DiscoveryDialogActivity) this.target;
                Object discoveryItem = value;
                // The activity's current state is read at the moment the item arrives and is
                // passed along with it.
                discoveryDialogActivity.handleDiscoveryItem(discoveryItem, discoveryDialogActivity.getCurrentState());
                return;
            case 2:
                SentinelLiveData sentinelLiveData = (SentinelLiveData) this.target;
                HearingEnhancementEntity hearingEnhancementEntity = (HearingEnhancementEntity) value;
                // Searches the list currently held by the live data for an entity matching the
                // incoming one. When nothing matches, nothing changes.
                HearingEnhancementEntity findMatchEntity = HearingEnhancementEntity.findMatchEntity((List) sentinelLiveData.getValue(), hearingEnhancementEntity);
                if (findMatchEntity != null) {
                    ((List) sentinelLiveData.getValue()).remove(findMatchEntity);
                    return;
                }
                return;
            case 3:
                Context context = (Context) this.target;
                AbsDataMigratePolicy absDataMigratePolicy = (AbsDataMigratePolicy) value;
                // The policy must be initialised with the context before migrate. Close runs only
                // if migrate returns normally, because there is no try/finally.
                absDataMigratePolicy.init(context);
                absDataMigratePolicy.migrate();
                absDataMigratePolicy.close();
                return;
            case 4:
                DeviceInfo deviceInfo = (DeviceInfo) this.target;
                List headsets = (List) value;
                // Stops early on a null device, a null list or an empty list. For example, an
                // empty list logs "...is null:false headsets is null:false return" and dispatches
                // nothing.
                if (deviceInfo == null || headsets == null || headsets.size() == 0) {
                    Logger2.debug("SyncExecutor", "syncHostTriangleVersionInfo multi hostDeviceInfo is null:" + (deviceInfo == null) + " headsets is null:" + (headsets == null) + " return");
                    return;
                }
                // The sync runs on the common ForkJoinPool, so the caller's thread does not wait
                // for it.
                ForkJoinPool.commonPool().execute(new DispatchTask(headsets, deviceInfo, 14));
                return;
            case 5:
                BaseBluetoothFragment baseBluetoothFragment = (BaseBluetoothFragment) this.target;
                ValueHolder integerState = (IntegerState) value;
                // Unboxes the state's value, so a null value throws NullPointerException here.
                int intValue = (Integer) integerState.value;
                // Only logs; the fragment serves solely as the source of the log tag.
                Logger2.debug(baseBluetoothFragment.getClass().getSimpleName(), "onNetworkChanged " + intValue);
                return;
            case 6:
                DetailMainFragment detailFragment = (DetailMainFragment) this.target;
                Boolean bool = (Boolean) value;
                // True handles the menu item the fragment saved earlier. False opens the user
                // statement screen instead.
                if (bool.booleanValue()) {
                    detailFragment.handleOptionsItem(detailFragment.selectedOptionsItem);
                    return;
                }
                Logger2.info("DetailMainFragment", "onOptionsItemSelected showUserStatement");
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.oplus.mydevices.action.USER_STATEMENT");
                    intent.setPackage("com.heytap.mydevices");
                    // The intent names an explicit package. If no activity resolves,
                    // ActivityNotFoundException skips the settings action below and is logged.
                    detailFragment.userStatementLauncher.launch(intent, null);
                    ForkJoinPool.commonPool().execute(ActionRunnable.SETTINGS_ACTION);
                    return;
                } catch (ActivityNotFoundException e) {
                    Logger2.log(6, "DetailMainFragment", "onOptionsItemSelected", e);
                    return;
                }
            case 7:
                BatteryInfoItem.dispatchObservedFlag((BatteryInfoItem) this.target, (Boolean) value);
                return;
            case 8:
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.target;
                MediaPlayerHolder textureRendererImpl = (TextureRendererImpl) value;
                // Wraps the texture in a new Surface and attaches it to the player before start,
                // so playback renders onto that texture.
                Surface surface = new Surface(surfaceTexture);
                textureRendererImpl.player.setSurface(surface);
                textureRendererImpl.start();
                return;
            case 9:
                HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment = (HearingEnhancementDetectingFragment) this.target;
                SetCommandDTO setCommandDTO = (SetCommandDTO) value;
                // Status 0 logs success and starts the wave animation only when the fragment's
                // wave view is non-null.
                if (setCommandDTO.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectingFragment", "switchCurrentNodeEnhancementInfo send success...");
                    VoiceWaveView voiceWaveView = hearingEnhancementDetectingFragment.voiceWaveView;
                    if (voiceWaveView != null) {
                        voiceWaveView.startWave();
                        return;
                    }
                    return;
                }
                // Any non-zero status is only logged; the wave is not started.
                Logger2.log(5, "HearingEnhancementDetectingFragment", "switchCurrentNodeEnhancementInfo send, setCommandState:" + Logger2.describe(setCommandDTO));
                return;
            case 10:
                HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = (HearingEnhancementDetectingFragment2) this.target;
                SetCommandDTO setCommandDTO2 = (SetCommandDTO) value;
                if (setCommandDTO2.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectingFragmentV2", "clickPrev pauseCurrentNode success.");
                    // On success, schedules a TaskRunnable tagged 12 on the fragment's handler
                    // with a 50 ms delay rather than running it at once.
                    hearingEnhancementDetectingFragment2.handler.postDelayed(new TaskRunnable(hearingEnhancementDetectingFragment2, 12), 50L);
                    return;
                }
                // A failed pause is only logged, and no follow-up task is scheduled.
                Logger2.log(5, "HearingEnhancementDetectingFragmentV2", "clickPrev pauseCurrentNode failed, setCommandState:" + Logger2.describe(setCommandDTO2));
                return;
            case 11:
                HearingEnhancementListFragment hearingEnhancementListFragment = (HearingEnhancementListFragment) this.target;
                Integer num = (Integer) value;
                // The toolbar reset, edit-mode toggle and adapter refresh happen only while at
                // least one item is checked; the count num is only logged.
                if (hearingEnhancementListFragment.mAdapter.getCheckedCount() > 0) {
                    hearingEnhancementListFragment.setNormalToolbar(false);
                    hearingEnhancementListFragment.toggleEditMode();
                    hearingEnhancementListFragment.mAdapter.notifyDataSetChanged();
                }
                Logger2.debug("HearingEnhancementListFragment", "deleteCurrentCheck, success num: " + num);
                return;
            default:
                // Catches every tag not listed above, so the target must be a
                // BriroMexPrepareDetectFragment.
                BriroMexPrepareDetectFragment briroMexPrepareDetectFragment = (BriroMexPrepareDetectFragment) this.target;
                SetCommandDTO setCommandDTO3 = (SetCommandDTO) value;
                if (setCommandDTO3.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementPrepareDetectFragment", "startHearingEnhancementDetection send success...");
                    // Clickable is set back to true on both success and failure, so the fragment's
                    // click handling is re-enabled whatever the result.
                    briroMexPrepareDetectFragment.clickable = true;
                    ((HearingEnhancementActivity) briroMexPrepareDetectFragment.mActivity).showDetectingPage();
                    return;
                }
                Logger2.log(6, "HearingEnhancementPrepareDetectFragment", "startHearingEnhancementDetection send fail, setCommandState:" + Logger2.describe(setCommandDTO3));
                briroMexPrepareDetectFragment.clickable = true;
                // The failing status code is passed to the tip, so the message can depend on it.
                briroMexPrepareDetectFragment.showInterruptTip(setCommandDTO3.getSetCommandStatus());
                return;
        }
    }
}
