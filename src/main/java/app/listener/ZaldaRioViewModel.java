/*
 * Shared state for the ear-control screen. requestColorSource downloads the control file, and
 * ControlSourceConsumer posts the parsed DetailSourceInfo into sourceLiveData. getZaldaRioVO
 * builds a fresh MediatorLiveData that merges the whitelist-derived chain with the device's stored
 * data when that device is found. getEarphone is a direct lookup in the earphone repository by
 * address.
 */
package app.listener;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import ui.base.BaseViewModel;

import app.callbacks.MultiCallback;

import app.model.card.DetailSourceInfo;

import com.oplus.melody.component.discovery.DiscoveryListObserver;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import app.dispatch4.ObserverDispatcher;

import download.DownloadRepository;

import firmware.CallbackHandler;

import observer.SentinelLiveData;

import app.ui.PreferenceUtils;

import logging.LogBuilder;

import app.livedata.LiveDataExtensionsKt;

import util.Logger2;

import app.zaldario.ZaldaRioTask;
import app.zaldario.WhitelistRepository;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds the control source and color for ZaldaRioFragment, which observes both LiveData fields.
 */
public class ZaldaRioViewModel extends BaseViewModel {
    /**
     * Written with postValue from the download continuation, so updates may come from a background
     * thread.
     */
    public final SentinelLiveData<DetailSourceInfo> sourceLiveData = new SentinelLiveData<>();
    /** The selected action (its noise-control dialog is open); the fragments show its picture. */
    public final MutableLiveData<Integer> colorLiveData = new MutableLiveData<>();
    public FragmentManager fragmentManager;

    /**
     * Returns null for an empty MAC. Otherwise it builds a new mediator on each call, so every
     * call sets up its own source chain.
     */
    public androidx.lifecycle.LiveData<ZaldaRioVO> getZaldaRioVO(String productId, String deviceMac, String deviceName) {
        if (TextUtils.isEmpty(deviceMac)) {
            return null;
        }
        androidx.lifecycle.MediatorLiveData<ZaldaRioVO> zaldaRioViewModel = new androidx.lifecycle.MediatorLiveData<>();
        WhitelistRepository whitelistRepository = WhitelistRepository.getInstance();
        // The whitelist LiveData is mapped twice on the main thread, first by ZaldaRioTask with
        // the product and name, then by ZaldaRioTask with this mediator and the MAC.
        androidx.lifecycle.LiveData map = LiveDataExtensionsKt.mapOnMainThread(LiveDataExtensionsKt.mapOnMainThread(whitelistRepository.getWhitelistLiveData(), new ZaldaRioTask(whitelistRepository, productId, deviceName, 0)), new ZaldaRioTask(this, zaldaRioViewModel, deviceMac));
        // An empty MAC has already returned above, so this is null only when PreferenceUtils finds
        // no device.
        androidx.lifecycle.LiveData findDevice = TextUtils.isEmpty(deviceMac) ? null : PreferenceUtils.findDevice(deviceMac);
        Logger2.debug("ZaldaRioViewModel", LogBuilder.of("getZaldaRioVO: earphoneDTOLiveData==null:").append(findDevice == null).toString());
        androidx.lifecycle.LiveData mapOnMainThread = null;
        if (findDevice != null) {
            if (Logger2.DEBUG) {
                Logger2.d("ZaldaRioViewModel", LogBuilder.of(" EarphoneDTO:").append(findDevice.getValue()).toString());
            }
            mapOnMainThread = LiveDataExtensionsKt.mapOnMainThread(findDevice, new MultiCallback(zaldaRioViewModel, 4));
        }
        // The whitelist chain always feeds the mediator; the device chain is added only when the
        // device was found.
        zaldaRioViewModel.addSource(map, new ObserverDispatcher(zaldaRioViewModel, 12));
        if (mapOnMainThread != null) {
            zaldaRioViewModel.addSource(mapOnMainThread, new DiscoveryListObserver(zaldaRioViewModel, 1));
        }
        return zaldaRioViewModel;
    }

    public EarphoneDTO getEarphone(String str) {
        return EarphoneRepository.getInstance().getEarphoneByAddress(str);
    }

    public void requestColorSource(String str, int i10) {
        // thenAcceptAsync without an executor runs the parser on the default async executor, which
        // is why the consumer posts its value. Download or parse failures both reach
        // CallbackHandler type 6.
        DownloadRepository.getInstance().downloadControl(str, i10).thenAcceptAsync(new ControlSourceConsumer(this, str, i10)).exceptionally(new CallbackHandler(this, 6));
    }
}
