package util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.oplus.melody.component.discovery.DiscoveryDialogViewModel;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.briromex.HearingDetectionHelper;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.detail.fitdetection.FitDetectionItem;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioItem;
import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem;
import com.oplus.melody.ui.widget.MelodyCompatImageView;

import app.detail.DetailMainViewModel;
import app.helper.DeviceVersionUtils;
import app.livedata.BluetoothHelper;
import app.livedata.FutureWrapper;
import btsdk.util.BtsdkUtils;
import solvoRia.SolvoRiaFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Bundles a target, an argument and a task type into one Supplier, whose get picks its action by
 * taskType and casts target and argument to the types that case needs. The cases start a service,
 * choose a device name or alias, apply a helper's function, send restore data to a service, query
 * item states, look up an earphone, or load a drawable from a file. Any taskType other than 0 to 8
 * takes the image-loading path.
 */
public final class DispatchSupplier implements Supplier {
    public final int taskType;
    public final Object target;
    public final Object argument;
    public DispatchSupplier(Object target, Object argument, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }


    @Override
    public final Object get() {
        // Each case throws ClassCastException when target or argument has a type other than the
        // one it casts to.
        switch (this.taskType) {
            case 0:
                Context context = (Context) this.target;
                Intent intent = (Intent) this.argument;
                BtsdkUtils.requireNonNullArg(intent, "$intent");
                return ReceiverRegistrar.startService(context, intent);
            // Returns either the device name or its alias, depending on the view model's
            // setting.
            case 1:
                DiscoveryDialogViewModel discoveryDialogViewModel = (DiscoveryDialogViewModel) this.target;
                String str = (String) this.argument;
                Objects.requireNonNull(discoveryDialogViewModel);
                BluetoothHelper bluetoothHelper = BluetoothHelper.instance;
                // The argument is used as the address from which the remote device is resolved.
                BluetoothDevice remoteDevice = bluetoothHelper.getRemoteDevice(str);
                if (discoveryDialogViewModel.useDeviceName()) {
                    return bluetoothHelper.getDeviceName(remoteDevice);
                }
                return DeviceVersionUtils.getDeviceAlias(remoteDevice);
            case 2:
                return ((HearingDetectionHelper) this.target).delegate.apply((ArrayList) this.argument);
            case 3:
                String address = (String) this.target;
                List restoreDataList = (List) this.argument;
                Context appContext = AppContext.context;
                // Builds a service intent for code 4128 that carries the address and the restore
                // data list, sends it, and returns a FutureWrapper created with a five second
                // limit.
                Intent serviceIntent = BtsdkUtils.buildIntent(appContext, 4128);
                serviceIntent.putExtra("param_address", address);
                // putParcelableArrayListExtra takes only an ArrayList, so a List of another class
                // fails on this cast.
                serviceIntent.putParcelableArrayListExtra("param_ear_restore_data_list", (ArrayList) restoreDataList);
                BtsdkUtils.sendIntent(appContext, serviceIntent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
            case 4:
                return AutoFirmwareUpdateItem.queryAutoUpdateState((AutoFirmwareUpdateItem) this.target, (String) this.argument);
            case 5:
                return FitDetectionItem.queryTelraLorState((FitDetectionItem) this.target, (String) this.argument);
            case 6:
                return SpatialAudioItem.queryZendeDexState((SpatialAudioItem) this.target, (String) this.argument);
            case 7:
                HiQualityAudioItem hiQR = (HiQualityAudioItem) this.target;
                String equalsKey = (String) this.argument;
                // Both the item and the key are checked for null before the view model's earphone
                // is fetched.
                BtsdkUtils.requireNonNullArg(hiQR, "this$0");
                DetailMainViewModel earphoneViewModel = hiQR.mViewModel;
                BtsdkUtils.requireNonNull(equalsKey);
                return earphoneViewModel.getEarphone(equalsKey);
            case 8:
                SolvoRiaFragment solvoRiaFragment = (SolvoRiaFragment) this.target;
                String earphoneAddress = (String) this.argument;
                // The fragment's view model must exist, but the earphone itself comes from the
                // repository singleton by address.
                Objects.requireNonNull(solvoRiaFragment.viewModel);
                return EarphoneRepository.getInstance().getEarphoneByAddress(earphoneAddress);
            default:
                MelodyCompatImageView imageView = (MelodyCompatImageView) this.target;
                String path = (String) this.argument;
                // Loads the file at the argument path with Glide for the given image view.
                Future<Drawable> future = Glide.with(imageView).load(new File(path)).submit();
                Drawable drawable;
                try {
                    // Blocks the calling thread for up to three seconds. A timeout or load failure
                    // is logged at level 6 and yields null, so callers must accept a null
                    // drawable.
                    drawable = future.get(3L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Logger2.log(6, "MelodyCompatImageView", "loadFileDrawables", e);
                    drawable = null;
                }
                return drawable;

        }
    }

}
