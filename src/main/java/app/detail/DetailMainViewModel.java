/*
 * Backs the device detail page with device identity, asynchronous resource requests and observable
 * earphone state. setAddress and setProductColor are fed by the page. setProductColor starts two
 * asynchronous chains, one for the header source and one for the dress list, whose results land in
 * detailSource and obtaTixLiveData. The get…LiveData methods each build a new mapping over
 * EarphoneRepository's observable earphone, so a caller should keep the returned LiveData instead
 * of calling again on every use. Dialog flags are one bitmask changed only through
 * updateDialogState.
 */
package app.detail;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.oplus.melody.component.discovery.DiscoverySourceFunction;
import com.oplus.melody.component.discovery.ZipConfigFunction;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;

import app.account.AccountRepository;
import app.detail2.DetailSourceDTO;
import app.detail2.ModelRepository;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import app.helper.MelodyPackageUtils;
import util.Logger2;
import zalledor.EarphoneStatus;

/**
 * View model of the device detail page, shared by DetailMainActivity, DetailMainFragment, its
 * preference child and the detail items. It holds the device identity, the header source (3D
 * model or picture), the dress list, and a set of dialog flags that keeps guides from opening on
 * top of other dialogs.
 */
public class DetailMainViewModel extends ViewModel {
    private static final String TAG = "DetailMainViewModel";

    /** Dialog flag: the page is paused. */
    public static final int STATE_PAUSED = 1;
    /** Dialog flag: the LE Audio hint dialog is showing. */
    public static final int STATE_RENMEZO_DIALOG = 2;
    /** Dialog flag: the rename panel is showing. */
    public static final int STATE_RENAME_PANEL = 4;
    /** Dialog flag: the account dialog is showing. */
    public static final int STATE_ACCOUNT_DIALOG = 8;

    public String address;
    public String productId;
    /** Earphone name used with productId for whitelist lookups. */
    public String productName;
    /**
     * -1 until setProductColor stores a real colour.
     */
    public int colorId = -1;
    /** Bluetooth name of the device as passed to the page. */
    public String deviceName;
    /** Name shown in the header and offered in the rename panel. */
    public String displayName;
    /**
     * Volatile, so a change written on one thread is seen by readers on other threads.
     */
    public volatile boolean isForeground;
    /** Manager that item panels are shown on; set by the hosting fragment while it is created. */
    public FragmentManager fragmentManager;

    public final MutableLiveData<String> routeFrom = new MutableLiveData<>();
    public final MutableLiveData<DetailSourceDTO> detailSource = new MutableLiveData<>();
    public final MutableLiveData<ObtaTixDTO> obtaTixLiveData = new MutableLiveData<>();
    /** Earphone of {@link #address}; replaced by setAddress when the address changes. */
    public LiveData<EarphoneDTO> earphoneData = new MutableLiveData<>();

    /**
     * Bitwise OR of the STATE_ flags. These are distinct powers of two, so several can be set at
     * once; for example 1 | 4 = 5 means paused with the rename panel open.
     */
    private int dialogState = 0;
    /**
     * Last product and colour pair for which requests were started; it guards against starting
     * them twice.
     */
    private String requestedSourceKey;

    public void setAddress(String address) {
        // The first call always replaces the MutableLiveData placeholder, even when the address
        // matches the current one (for example null). Later calls with an unchanged address keep
        // the existing observable.
        if (!TextUtils.equals(this.address, address) || this.earphoneData instanceof MutableLiveData) {
            this.address = address;
            this.earphoneData = EarphoneRepository.getInstance().observeEarphoneByAddress(address);
        }
    }

    /**
     * Stores the product and colour of the device and, the first time a pair is seen, requests
     * the header source and the dress list for it.
     */
    public void setProductColor(String productId, int colorId) {
        this.productId = productId;
        this.colorId = colorId;
        // "P1" with colour 3 gives "P1_3"; a null product gives "null_3".
        String key = productId + "_" + colorId;
        // productId and colorId are stored before this check, so a repeated pair still updates the
        // fields but starts no second request.
        if (TextUtils.equals(key, this.requestedSourceKey)) {
            return;
        }
        this.requestedSourceKey = key;
        requestAllSource(productId, colorId);
        requestObtaTix(productId, colorId);
    }

    /**
     * Cached entry first; if it needs a refresh the remote info is fetched and merged, then the
     * model or picture file is loaded, or the default picture is downloaded.
     */
    @SuppressWarnings("unchecked")
    public void requestAllSource(String productId, int colorId) {
        long startTime = System.currentTimeMillis();
        // startTime flows into the timing and discovery steps. Any failure along the chain is
        // handed to ErrorRecoveryFunction, and whatever it yields is posted as the source.
        ModelRepository.getInstance().queryDevice(productId, colorId)
                .thenCompose(new ZipConfigFunction(this, productId, colorId, 1))
                .thenApply(new DownloadTimeLogger(startTime))
                .thenCompose(new DiscoverySourceFunction(startTime, productId, colorId))
                .exceptionally(new ErrorRecoveryFunction(productId, colorId, 0))
                .thenAccept(source -> this.detailSource.postValue((DetailSourceDTO) source));
    }

    public void requestObtaTix(String productId, int colorId) {
        long startTime = System.currentTimeMillis();
        // The callback receives this view model together with the start time and the pair; the
        // result is delivered through it rather than returned.
        ObtaTixRepository.getInstance().requestObtaTix(productId, colorId)
                .whenComplete(new ObtaTixRequestCallback(this, startTime, productId, colorId));
    }

    public EarphoneDTO getEarphone(String address) {
        return EarphoneRepository.getInstance().getEarphoneByAddress(address);
    }

    /**
     * Asks the earphone for its versions again and refreshes the stored name after the page comes
     * back to the foreground.
     */
    public void reloadEarphone(String address, String productId, String deviceName) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        EarphoneDTO earphone = getEarphone(address);
        // The name precedence is the stored earphone's name, then the name passed in, then the
        // deviceName already held. For example, with no stored earphone and an empty argument, the
        // previous deviceName is kept.
        if (earphone != null && !TextUtils.isEmpty(earphone.getName())) {
            this.deviceName = earphone.getName();
        } else if (!TextUtils.isEmpty(deviceName)) {
            this.deviceName = deviceName;
        }
        // This uses the field, not the parameter, so the name chosen above is what gets logged.
        loadDeviceInfo(address, productId, this.deviceName);
    }

    /** Requests the version list; it arrives through {@link #getSettingLiveData}. */
    public void loadDeviceInfo(String address, String productId, String name) {
        Logger2.debug(TAG, "loadDeviceInfo pid: " + productId + ", name: " + Logger2.maskName(name));
        // The name is used only for the masked log line; the version request needs just the
        // address.
        EarphoneRepository.getInstance().requestDeviceVersion(address);
    }

    public LiveData<EarphoneSnapshot> getConnectionStateData(String address) {
        // Null while the repository knows no earphone for the address. Equal consecutive snapshots
        // are dropped by distinctUntilChanged, so observers fire only on a change.
        return Transformations.distinctUntilChanged(
                Transformations.map(EarphoneRepository.getInstance().observeEarphoneByAddress(address),
                        earphone -> earphone == null ? null : new EarphoneSnapshot(earphone)));
    }

    /** True while the earphone supports connecting to several devices at once. */
    public LiveData<Boolean> getConnectionLiveData(String address) {
        return Transformations.distinctUntilChanged(
                Transformations.map(EarphoneRepository.getInstance().observeEarphoneByAddress(address),
                        earphone -> earphone != null && earphone.getSupportMultiDeviceConnect()));
    }

    /** Firmware and version state of the earphone. */
    public LiveData<EarphoneStatus> getSettingLiveData(String address) {
        // Not filtered with distinctUntilChanged, so every earphone update produces a new
        // EarphoneStatus emission.
        return Transformations.map(EarphoneRepository.getInstance().observeEarphoneByAddress(address),
                earphone -> earphone == null ? null : new EarphoneStatus(earphone));
    }

    /** Address of each device whose LE Audio switch changed. */
    public LiveData<String> getFeatureLiveData() {
        return LeAudioRepository.getInstance().getSwitchStatusChanged();
    }

    /** Connection state of the earphone (2 = connected). */
    public LiveData<Integer> getDeviceState(String address) {
        return Transformations.distinctUntilChanged(
                Transformations.map(EarphoneRepository.getInstance().observeEarphoneByAddress(address),
                        earphone -> earphone == null ? 0 : earphone.getConnectionState()));
    }

    /** Wear state of both buds. */
    public LiveData<EarStatusDTO> getEarCheckState(String address) {
        // Null both for a missing earphone and for an earphone without ear status.
        return Transformations.map(EarphoneRepository.getInstance().observeEarphoneByAddress(address),
                earphone -> earphone == null ? null : earphone.getEarStatus());
    }

    public String getSsoid() {
        return AccountRepository.getInstance().getSsoid();
    }

    /**
     * Feedback is offered for whitelisted products in builds where the feedback page works (the
     * same gate FeedbackRepository applies to every entry point).
     */
    public boolean isFeedbackSupported(String productId, String name) {
        if (TextUtils.isEmpty(productId)) {
            return false;
        }
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(productId, name);
        // Both conditions must hold: a whitelist entry for the product/name pair and the package
        // check.
        return config != null && MelodyPackageUtils.isNonColorOsSupported();
    }

    public int getDialogState() {
        return this.dialogState;
    }

    /**
     * Sets the bits of mask to the bits of value, for example (4, 4) when the rename panel shows
     * and (4, 0) when it is dismissed.
     */
    public void updateDialogState(int mask, int value) {
        // Bits outside mask keep their value. From state 5 (paused and rename), the call (4, 0)
        // gives (5 & ~4) | 0 = 1, so only paused remains.
        this.dialogState = (this.dialogState & ~mask) | (value & mask);
        Logger2.debug(TAG, "updateDialogState mask: " + mask + ", value: " + value + ", state: " + this.dialogState);
    }

    @Override
    protected void onCleared() {
        // The fragment manager is dropped when the model is cleared so that it does not outlive
        // the page.
        this.fragmentManager = null;
        super.onCleared();
    }
}
