/*
 * Completes several unrelated callbacks through one BiConsumer class, with the id choosing the
 * branch and the target and argument captured at construction. Id 0 filters wear-detect entries by
 * a changed preference key and queues work for the matching ones. Id 1 fans a device's feature
 * switches out to earphone callbacks. Id 2 loads a left-side animation. Id 3 and every higher id
 * settle a resource load on an activity. Those two share a guard: they do nothing unless the
 * context chain reaches an Activity that is neither finishing nor destroyed.
 */
package app.belnolor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;
import com.oplus.melody.alive.component.belnolor.BelnoLorManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.repository.earphone.EarWearDetectDTO;
import com.oplus.melody.model.repository.earphone.EarphoneCallback;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import com.oplus.melody.model.zipdata.MelodyResourceDO;
import com.oplus.melody.ui.component.control.guide.WelleVelActivity;
import com.oplus.melody.ui.component.control.guide.WelleVelFragment;

import app.dispatch2.DispatchTask;
import app.listener.ZaldaRioFragment;
import app.listener.ViewAnimHelper;
import app.livedata.MelodyThreads;
import app.zen.scene.ZenModeBaseActivity;

import java.util.Objects;
import java.util.function.BiConsumer;

import util.SolvoRiaHelper;
import btsdk.util.BtsdkUtils;
import util.Logger2;

/**
 * accept receives (key, value) pairs from Map.forEach or (result, error) pairs from an async
 * completion, depending on the branch; only obj2 is read for ids 0, 1 and 3.
 */
public final class ResultDispatcher implements BiConsumer {
    public final int id;
    public final Object target;
    public final Object argument;

    public ResultDispatcher(Object target, Object argument, int id) {
        this.id = id;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        switch (this.id) {
            case 0: {
                BelnoLorManager belnoLorManager = (BelnoLorManager) this.target;
                String key = (String) this.argument;
                EarWearDetectDTO detectDto = (EarWearDetectDTO) obj2;
                Objects.requireNonNull(belnoLorManager);
                // The changed preference key is compared with the key derived from each entry's
                // address, so a change touches only the detect entries for that one device; other
                // entries are skipped silently.
                if (Objects.equals(key, SolvoRiaHelper.toPreferenceKey(detectDto.getAddress()))) {
                    // The work is posted to the shared serial executor, so updates for successive
                    // preference changes run one at a time and in order.
                    MelodyThreads.SerialExecutors.serialExecutor.execute(new DispatchTask(belnoLorManager, detectDto, 6));
                }
                return;
            }
            case 1: {
                EarphoneRepositoryServerImpl server = (EarphoneRepositoryServerImpl) this.target;
                BluetoothReceiveDTO receiveDto = (BluetoothReceiveDTO) this.argument;
                EarphoneStatus status = (EarphoneStatus) obj2;
                Objects.requireNonNull(server);
                // Each switch entry taken from the DeviceInfo's feature switch info is handed to
                // an EarphoneCallback built with id 2, the server and the current status; the
                // payload must be a DeviceInfo or the cast throws.
                BtsdkUtils.switchInfoOf(((DeviceInfo) receiveDto.getData()).getFeatureSwitchInfo())
                        .forEach(new EarphoneCallback(server, status, 2));
                return;
            }
            case 2: {
                ZaldaRioFragment panel = (ZaldaRioFragment) this.target;
                MelodyResourceDO resource = (MelodyResourceDO) this.argument;
                // The resource is loaded into the left animation view first and then faded in, so
                // the view appears only after its content is set.
                panel.leftLottieView.loadResource(resource, panel.resourceManager.getRootPath(), panel.getView());
                ViewAnimHelper.fadeIn(300, panel.leftLottieView);
                return;
            }
            case 3: {
                WelleVelActivity guideActivity = (WelleVelActivity) this.target;
                Intent intent = (Intent) this.argument;
                Throwable error = (Throwable) obj2;
                Objects.requireNonNull(guideActivity);
                // Walk the context chain to find the hosting activity
                Activity activity = null;
                Context context = guideActivity;
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // If the activity is gone or closing, the result is dropped, so no state is set
                // and no fragment transaction is attempted on a dead activity.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // A null error means success: state 1 is set and the guide fragment is shown
                    // with the original intent's extras; any error sets state 3 instead.
                    if (error == null) {
                        guideActivity.setViewState(1);
                        Bundle extras = intent.getExtras();
                        Fragment fragment = guideActivity.getSupportFragmentManager().findFragmentByTag("WelleVelFragment");
                        // A new WelleVelFragment is created only when none is found for the
                        // tag. The same tag string is used again when it is added.
                        if (fragment == null) {
                            fragment = guideActivity.getSupportFragmentManager().getFragmentFactory()
                                    .instantiate(guideActivity.getClassLoader(), WelleVelFragment.class.getName());
                        }
                        fragment.setArguments(extras);
                        FragmentManager fragmentManager = guideActivity.getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.melody_ui_fragment_container, fragment, "WelleVelFragment").commit();
                    } else {
                        guideActivity.setViewState(3);
                    }
                }
                return;
            }
            // Catches id 4 and every higher id. Here obj is the loaded config and obj2 is the
            // error.
            default: {
                ZenModeBaseActivity zenActivity = (ZenModeBaseActivity) this.target;
                Intent intent = (Intent) this.argument;
                ZenZipConfigDO zipConfig = (ZenZipConfigDO) obj;
                Throwable error = (Throwable) obj2;
                Objects.requireNonNull(zenActivity);
                // Walk the context chain to find the hosting activity
                Activity activity = null;
                Context context = zenActivity;
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // The error is logged at level 5 on every call where the activity is alive,
                    // including when it is null.
                    Logger2.log(5, zenActivity.tag, "fetchResource", error);
                    // The outcome depends on whether a config arrived, not on the error: a
                    // non-null config is treated as success even if an error is also present.
                    if (zipConfig != null) {
                        zenActivity.setViewState(1);
                        Bundle extras = intent.getExtras();
                        // The intent may have no extras, so a fresh Bundle is used and the config
                        // can still be attached under "resZipConfig".
                        if (extras == null) {
                            extras = new Bundle();
                        }
                        extras.putParcelable("resZipConfig", zipConfig);
                        zenActivity.onResourceLoaded(extras);
                    } else {
                        zenActivity.setViewState(3);
                    }
                }
                return;
            }
        }
    }
}
