/*
 * Holds the device fields set by init and the live data every personal-dress screen observes.
 * Requests go to ObtaTixRepository as futures whose results are posted to live data from whatever
 * thread completes them. Failures only log and leave the previous value. The apply methods funnel
 * every outcome into one apply-state live data, so a screen watches a single value for running,
 * done or failed.
 */
package obtatix.ui;

import android.content.Context;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.oplus.melody.model.repository.earphone.EarToneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.obtatix.DressBySeriesDTO;
import com.oplus.melody.model.repository.obtatix.DressSeriesDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import app.track.AppTrackHelper;
import util.AppContext;
import util.Logger2;

/**
 * Shared view model of the personal-dress screens (list, series, detail) of one earphone.
 * Apply states: APPLY_IDLE, APPLY_DONE, APPLY_RUNNING, APPLY_FAILED.
 */
public class ObtaTixViewModel extends ViewModel {
    private static final String TAG = "ObtaTixViewModel";
    public static final int APPLY_IDLE = 0;
    public static final int APPLY_DONE = 1;
    public static final int APPLY_RUNNING = 2;
    public static final int APPLY_FAILED = 3;

    public final Context mContext = AppContext.context;
    public String address;
    public String productId;
    public String productName;
    public int colorId;
    /** Set once the earphone reports tone support (CapabilityObserver, SeriesCapabilityCallback, NcConstants, ObtaTixSeriesDetailFragment). */
    public boolean isCapabilityAvailable;
    /** Downloaded tone previews by theme id. */
    public final Map<String, File> mToneFileCache = new ConcurrentHashMap<>();
    /** The theme the detail screen shows. */
    public final MutableLiveData<ObtaTixDTO.ObtaTixData> mDressData = new MutableLiveData<>();
    /** The earphone's tones by tone id (EarToneCallback). */
    public final MutableLiveData<Map<String, EarToneDTO>> earToneMapLiveData = new MutableLiveData<>();

    private final MutableLiveData<ObtaTixDTO> obtaTixLiveData = new MutableLiveData<>();
    private final MutableLiveData<DressSeriesDTO> seriesLiveData = new MutableLiveData<>();
    /**
     * One live data per series id, created on first request and kept for the view model's
     * lifetime.
     */
    private final SparseArray<MutableLiveData<DressBySeriesDTO>> dressBySeries = new SparseArray<>();
    /**
     * Starts at APPLY_IDLE; because updates use postValue, a quick run of updates may reach
     * observers only as the last one.
     */
    private final MutableLiveData<Integer> applyStateLiveData = new MutableLiveData<>(APPLY_IDLE);

    /**
     * Must run before any request, since address, productId and colorId are read by the calls
     * below.
     */
    public void init(String address, String productId, String productName, int colorId) {
        this.address = address;
        this.productId = productId;
        this.productName = productName;
        this.colorId = colorId;
    }

    public LiveData<EarphoneDTO> getEarphoneLiveData() {
        return EarphoneRepository.getInstance().observeEarphone(address);
    }

    public LiveData<List<Integer>> getCapabilityLiveData() {
        // Each call builds a new chain. A null earphone maps to a null capability, and
        // distinctUntilChanged forwards only changes, so an unchanged capability list triggers no
        // rebuild.
        return Transformations.distinctUntilChanged(
                Transformations.map(getEarphoneLiveData(), earphone -> earphone == null ? null : earphone.getEarCapability()));
    }

    public boolean isSppConnected() {
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        // True only when the earphone is known and its connection state equals 2.
        return earphone != null && earphone.getConnectionState() == 2;
    }

    public LiveData<String> getCurrentPopThemeLiveData() {
        return ObtaTixRepository.getInstance().getCurrentPopThemeLiveData(address);
    }

    public LiveData<ObtaTixDTO> getObtaTixLiveData() {
        return obtaTixLiveData;
    }

    public void requestObtaTix() {
        // The callback runs on the future's thread, hence postValue; on failure dto is null and
        // the live data keeps its last value.
        ObtaTixRepository.getInstance().requestObtaTix(productId, colorId).whenComplete((dto, t) -> {
            if (dto != null) {
                obtaTixLiveData.postValue(dto);
            } else {
                Logger2.log(5, TAG, "requestObtaTix failed", t);
            }
        });
    }

    public LiveData<DressSeriesDTO> getSeriesLiveData() {
        return seriesLiveData;
    }

    public void requestSeries(boolean force) {
        ObtaTixRepository.getInstance().requestObtaTixSeries(productId, colorId, force).whenComplete((dto, t) -> {
            if (dto != null) {
                seriesLiveData.postValue(dto);
            } else {
                Logger2.log(5, TAG, "requestSeries failed", t);
            }
        });
    }

    /**
     * Synchronized around the SparseArray, which isn't thread-safe; repeated calls for one id
     * return the same instance.
     */
    public synchronized LiveData<DressBySeriesDTO> getDressBySeriesLiveData(int seriesId) {
        MutableLiveData<DressBySeriesDTO> liveData = dressBySeries.get(seriesId);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            dressBySeries.put(seriesId, liveData);
        }
        return liveData;
    }

    public void requestDressBySeriesSource(int seriesId) {
        // The cast holds because getDressBySeriesLiveData only ever stores MutableLiveData.
        MutableLiveData<DressBySeriesDTO> liveData = (MutableLiveData<DressBySeriesDTO>) getDressBySeriesLiveData(seriesId);
        // force is always false here.
        ObtaTixRepository.getInstance().requestDressBySeries(productId, colorId, seriesId, false).whenComplete((dto, t) -> {
            if (dto != null) {
                liveData.postValue(dto);
            } else {
                Logger2.log(5, TAG, "requestDressBySeries failed " + seriesId, t);
            }
        });
    }

    public LiveData<Integer> getApplyStateLiveData() {
        return applyStateLiveData;
    }

    public void updateApplyState(int state) {
        applyStateLiveData.postValue(state);
    }

    public CompletableFuture<File> loadPreviewAnim(String themeId, String previewAnim, String sha256) {
        return ObtaTixRepository.getInstance().downloadAnimPreview(mContext, previewAnim, sha256, themeId);
    }

    /** Chooses the theme as the earphone's pop-up theme. */
    public boolean applyPopTheme(ObtaTixDTO.ObtaTixData data) {
        boolean applied = ObtaTixRepository.getInstance().applyDress(address, data.getThemeId(), true, false);
        // Posts DONE or FAILED at once, since the repository call returns its result
        // synchronously.
        updateApplyState(applied ? APPLY_DONE : APPLY_FAILED);
        return applied;
    }

    /** Sends the theme's tone to the earphone (SPP must be connected). */
    public CompletableFuture<Boolean> applyTone(ObtaTixDTO.ObtaTixData data) {
        updateApplyState(APPLY_RUNNING);
        return ObtaTixRepository.getInstance().applyTone(address, data).handle((result, t) -> {
            // Success needs no exception, a result and a command status of 0; anything else posts
            // FAILED and resolves to false rather than failing the future.
            boolean ok = t == null && result != null && result.getSetCommandStatus() == 0;
            Logger2.info(TAG, "applyTone " + data.getThemeId() + " ok=" + ok + (t == null ? "" : " error=" + t));
            updateApplyState(ok ? APPLY_DONE : APPLY_FAILED);
            return ok;
        });
    }

    /** Applies what the theme offers: its pop-up animation, and its tone when SPP is connected. */
    public void applyDress(ObtaTixDTO.ObtaTixData data) {
        boolean pop = data.isPopSupported();
        // Tone is sent only when the theme has one and SPP is connected; otherwise a tone theme
        // gets only its pop-up part.
        boolean tone = data.isToneSupported() && isSppConnected();
        // The pop-up part runs first and synchronously; a theme without pop-up counts as pop-up
        // done.
        boolean popOk = !pop || applyPopTheme(data);
        if (tone) {
            applyTone(data).thenAccept(ok -> {
                // A failed pop-up overrides the tone result once the tone finishes: if the pop-up
                // fails and the tone succeeds, applyTone posts DONE, then FAILED is posted here,
                // so FAILED comes last.
                if (!popOk) {
                    updateApplyState(APPLY_FAILED);
                }
            });
        }
        // Neither part applies, so the apply fails at once; with pop-up only, the state set by
        // applyPopTheme stands.
        if (!pop && !tone) {
            updateApplyState(APPLY_FAILED);
        }
        // Tracking code 3 for both parts, 1 for pop-up only, otherwise 2, so a theme with neither
        // part is tracked as 2 as well.
        AppTrackHelper.trackPersonalTheme(productId, address, data.getThemeId(), pop && tone ? 3 : pop ? 1 : 2);
    }
}
