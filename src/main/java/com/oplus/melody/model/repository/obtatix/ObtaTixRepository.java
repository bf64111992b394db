/*
 * Singleton repository for downloadable earphone themes and tones. It fetches theme lists, series
 * and per-series themes from NetApiService, merges them on MelodyThreads' serial executor, and
 * keeps merged themes in dressMap, stored as a JSON file by DressStore. The constructor starts
 * syncThread to load that file. requestObtaTix and queryDress join syncThread first, so they never
 * work on a half-loaded map. Per-address choices live in SharedPreferences, and LiveData objects
 * publish the chosen pop-up theme, the custom dress ids and the tone transfer state.
 */
package com.oplus.melody.model.repository.obtatix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;
import com.oplus.melody.model.db.MelodyDatabase;
import com.oplus.melody.model.db.ObtaTixEntity;
import com.oplus.melody.model.db.ObtaTixSeries;
import com.oplus.melody.model.db.ObtaTixSeriesDao;
import com.oplus.melody.model.net.ApiResponse;
import com.oplus.melody.model.net.DeviceQueryFunction;
import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import app.livedata.MelodyThreads;
import app.obtatix.ObtaTixUpdater;
import app.repository.base.BaseRepository;
import app.util.ByteArrays;
import bean.SeriesRecord;
import theme.ThemeInfoDTO;
import util.AppContext;
import util.FileUtils;
import util.JsonUtils;
import util.Logger2;
import util.SolvoRiaHelper;

/**
 * Personal dress (pop-up themes and tones): the server theme lists per product colour, the theme
 * series, the pop-up theme chosen per earphone and the tone applied on it. Repository code 17000.
 */
public class ObtaTixRepository extends BaseRepository {
    private static final String TAG = "ObtaTixRepository";
    /**
     * Used as the SharedPreferences file name and also as the directory under filesDir that holds
     * personal_dress.json.
     */
    private static final String PREFS = "melody-model-dress";
    /** NetApiService list type of the personal-dress themes. */
    public static final int TYPE_THEME = 4;
    /**
     * requestObtaTixSeries asks only for page 1 with this page size.
     */
    private static final int SERIES_PAGE_SIZE = 50;
    /**
     * Gson needs the full generic type at runtime, so this anonymous TypeToken subclass captures
     * ApiResponse<List<ThemeInfoDTO>> once, and both theme-list requests share it.
     */
    private static final Type THEME_LIST_TYPE = new TypeToken<ApiResponse<List<ThemeInfoDTO>>>() {
    }.getType();

    /**
     * Must be volatile for the double-checked locking in getInstance: it makes sure a thread that
     * sees a non-null reference also sees a fully built instance.
     */
    private static volatile ObtaTixRepository sInstance;

    /** Merged themes by buildKey(themeId, productId, colorId). */
    public final Map<String, ObtaTixEntity> dressMap = new ConcurrentHashMap<>();
    /** Stores dressMap; the database of this version has no personal_dress table. */
    public final DressStore dao;
    public final ObtaTixSeriesDao seriesDao;
    /** Loads the stored themes; requests that merge into dressMap join it first. */
    public final Thread syncThread;
    /**
     * Starts as an immutable empty list. Being volatile, a new list assigned on one thread is seen
     * by readers on other threads.
     */
    public volatile List<ObtaTixDTO> obtaTixList = Collections.emptyList();
    /**
     * getDressSeries scans this list. Until series are loaded it is empty, so every lookup returns
     * null.
     */
    public volatile List<DressSeriesDTO> seriesDtoList = Collections.emptyList();
    /** Completes once the stored series were read (ChangeObserver case 8). */
    public final CompletableFuture<Void> loadFuture = new CompletableFuture<>();

    /**
     * One LiveData serves all addresses. Each posted ToneStateInfoDTO carries its own address, so
     * observers must filter on it.
     */
    private final MutableLiveData<ToneStateInfoDTO> toneStateLiveData = new MutableLiveData<>();
    /**
     * One LiveData per address, made lazily by getCurrentPopThemeLiveData. applyDress posts only
     * to entries that already exist.
     */
    private final Map<String, MutableLiveData<String>> popThemeLiveData = new ConcurrentHashMap<>();
    /**
     * Holds the id list from the most recent reloadCustomDress, whatever dress version and path
     * that call used.
     */
    private final MutableLiveData<List<String>> customDressLiveData = new MutableLiveData<>();

    /**
     * Construction has side effects: it opens the database and starts syncThread at once. When
     * MelodyDatabase.getInstance gives null, seriesDao stays null and loadStoredDresses completes
     * loadFuture with no series.
     */
    public ObtaTixRepository() {
        super(17000);
        Context context = AppContext.context;
        dao = new DressStore(new File(new File(context.getFilesDir(), PREFS), "personal_dress.json"));
        MelodyDatabase database = MelodyDatabase.getInstance(context);
        seriesDao = database == null ? null : database.obtaTixSeriesDao();
        syncThread = new Thread(this::loadStoredDresses, "ObtaTixRepository-sync");
        syncThread.start();
    }

    /**
     * The first, unlocked read keeps later calls lock-free. The second read inside the lock stops
     * two threads that both saw null from each building an instance, and so from starting two load
     * threads.
     */
    public static ObtaTixRepository getInstance() {
        if (sInstance == null) {
            synchronized (ObtaTixRepository.class) {
                if (sInstance == null) {
                    sInstance = new ObtaTixRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on syncThread. Stored themes are keyed with buildKey exactly as elsewhere, so a later
     * entry with the same product, colour and theme replaces an earlier one. observeForever has to
     * be called on the main thread, so it is posted there.
     */
    private void loadStoredDresses() {
        for (ObtaTixEntity entity : dao.load()) {
            dressMap.put(buildKey(entity.getThemeId(), entity.getMProductId(), entity.getMColorId()), entity);
        }
        Logger2.debug(TAG, "loadStoredDresses size=" + dressMap.size());
        if (seriesDao == null) {
            loadFuture.complete(null);
        } else {
            MelodyThreads.runOnMainThread(() -> seriesDao.getAll().observeForever(new app.headset.ChangeObserver(this, 8)));
        }
    }

    /**
     * join returns at once once loadStoredDresses has finished, so only early callers wait. On
     * interrupt it stops waiting and sets the interrupt flag again for callers further up.
     */
    private void joinSync() {
        try {
            syncThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Example: themeId "12", productId "P1", colorId 3 gives "P1_3_12". A null part shows up as
     * the text "null".
     */
    public String buildKey(String themeId, String productId, int colorId) {
        return productId + "_" + colorId + "_" + themeId;
    }

    /**
     * The same prefix as buildKey without the theme, e.g. "P1_3". It is the entry stored in the
     * tone_enabled set, and refresh and syncEarTone use it to treat earphones of one product
     * colour as one.
     */
    public String buildToneKey(String productId, int colorId) {
        return productId + "_" + colorId;
    }

    private static String languageTag() {
        return ByteArrays.getLocaleTag(AppContext.context);
    }

    private static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The address of a known earphone of this product and colour, "" when there is none. */
    private static String findAddress(String productId, int colorId) {
        // Returns the first match in getDeviceAddresses order. requestObtaTix passes the result to
        // ObtaTixUpdater, which may therefore receive "".
        EarphoneRepository repository = EarphoneRepository.getInstance();
        for (String address : repository.getDeviceAddresses()) {
            EarphoneDTO earphone = repository.getEarphoneByAddress(address);
            if (earphone != null && TextUtils.equals(earphone.getProductId(), productId) && earphone.getColorId() == colorId) {
                return address;
            }
        }
        return "";
    }

    // ---- server lists ----

    /** Fetches the theme list of a product colour and merges it (ObtaTixUpdater). */
    public CompletableFuture<ObtaTixDTO> requestObtaTix(String productId, int colorId) {
        // The parse stage runs on whichever thread completed the fetch. The merge stage runs on
        // the serial executor, and a null data list is merged as empty. joinSync comes first in
        // the merge because the updater works against dressMap, which must already hold the stored
        // themes.
        NetApiService service = NetApiService.getInstance();
        ObtaTixUpdater updater = new ObtaTixUpdater(this, productId, colorId, findAddress(productId, colorId), languageTag());
        return service.fetchList(productId, String.valueOf(colorId), TYPE_THEME)
                .thenApply(json -> service.extractData(JsonUtils.<ApiResponse<List<ThemeInfoDTO>>>fromJson(json, THEME_LIST_TYPE)))
                .thenApplyAsync(list -> {
                    joinSync();
                    return updater.invoke(list == null ? Collections.emptyList() : list);
                }, MelodyThreads.SerialExecutors.serialExecutor);
    }

    /** The theme series of a product colour; without force the stored list is used when present. */
    public CompletableFuture<DressSeriesDTO> requestObtaTixSeries(String productId, int colorId, boolean force) {
        // The language is read once up front, so the stored check, the fetch and the sync all use
        // one tag even if the locale changes in between.
        String language = languageTag();
        // Without force, a stored non-empty series list is returned without any network call. An
        // empty stored list counts as missing.
        if (!force) {
            DressSeriesDTO stored = getDressSeries(colorId, productId);
            if (stored != null && !stored.getSeriesList().isEmpty()) {
                return CompletableFuture.completedFuture(stored);
            }
        }
        NetApiService service = NetApiService.getInstance();
        SeriesInfoSyncLambda sync = new SeriesInfoSyncLambda(this, colorId, productId, force, language);
        // DeviceQueryFunction(service, 0) turns the page reply into the value
        // SeriesInfoSyncLambda.invoke takes, and invoke runs on the serial executor.
        return service.fetchPage(productId, String.valueOf(colorId), 1, SERIES_PAGE_SIZE)
                .thenApply(new DeviceQueryFunction(service, 0))
                .thenApplyAsync(records -> (DressSeriesDTO) sync.invoke(records), MelodyThreads.SerialExecutors.serialExecutor);
    }

    /** The themes of one series (SeriesDressFetcher). */
    public CompletableFuture<DressBySeriesDTO> requestDressBySeries(String productId, int colorId, int seriesId, boolean force) {
        // Works like requestObtaTix, but for one series id and without joinSync. The fetcher
        // receives an empty list when the reply carries no data.
        NetApiService service = NetApiService.getInstance();
        SeriesDressFetcher fetcher = new SeriesDressFetcher(this, colorId, productId, seriesId, force, languageTag());
        return service.fetchItem(productId, String.valueOf(colorId), seriesId)
                .thenApply(json -> service.extractData(JsonUtils.<ApiResponse<List<ThemeInfoDTO>>>fromJson(json, THEME_LIST_TYPE)))
                .thenApplyAsync(list -> fetcher.invoke(list == null ? Collections.emptyList() : list),
                        MelodyThreads.SerialExecutors.serialExecutor);
    }

    /** Re-reads the theme list of every known earphone's product colour. */
    public void refresh() {
        // requested holds buildToneKey values, so several earphones of the same product colour
        // cause only one request. Failures are only logged, and the method returns without waiting
        // for any request.
        EarphoneRepository repository = EarphoneRepository.getInstance();
        Set<String> requested = new HashSet<>();
        for (String address : repository.getDeviceAddresses()) {
            EarphoneDTO earphone = repository.getEarphoneByAddress(address);
            if (earphone == null || TextUtils.isEmpty(earphone.getProductId())) {
                continue;
            }
            if (requested.add(buildToneKey(earphone.getProductId(), earphone.getColorId()))) {
                requestObtaTix(earphone.getProductId(), earphone.getColorId()).exceptionally(t -> {
                    Logger2.log(5, TAG, "refresh failed", t);
                    return null;
                });
            }
        }
    }

    /** The stored series of a product colour, or null. */
    public DressSeriesDTO getDressSeries(int colorId, String productId) {
        // A linear scan of the current list; the first entry with a matching colour and product id
        // wins.
        for (DressSeriesDTO dto : seriesDtoList) {
            if (dto.getColor() == colorId && TextUtils.equals(dto.getProductId(), productId)) {
                return dto;
            }
        }
        return null;
    }

    /**
     * The name and summary maps start with one entry for the given language. Null server text
     * becomes "" so that entry always exists. A null record id becomes 0, and the theme id list
     * starts empty.
     */
    public ObtaTixSeries buildSeriesEntity(String language, String productId, int colorId, SeriesRecord record) {
        ObtaTixSeries entity = new ObtaTixSeries();
        entity.setMProductId(productId);
        entity.setMColorId(colorId);
        entity.setId(record.getId() == null ? 0 : record.getId());
        entity.setIdentifyId(record.getIdentifyId());
        Map<String, String> name = new HashMap<>();
        name.put(language, record.getSeriesName() == null ? "" : record.getSeriesName());
        entity.setSeriesName(name);
        Map<String, String> summary = new HashMap<>();
        summary.put(language, record.getSummary() == null ? "" : record.getSummary());
        entity.setSummary(summary);
        entity.setPriority(record.getPriority());
        entity.setThemeCount(record.getThemeCount());
        entity.setBannerImgUrl(record.getBannerImgUrl());
        entity.setCreateTime(record.getCreateTime());
        entity.setUpdateTime(record.getUpdateTime());
        entity.setBottomColor(record.getBottomColor());
        entity.setThemeIdList(new ArrayList<>());
        return entity;
    }

    /** Copies one server theme into the screen DTO; language only labels the log. */
    public void fillDressData(ObtaTixDTO.ObtaTixData data, ThemeInfoDTO theme, String language) {
        // A missing id becomes "-1". Numeric fields go through intOf, so a null server value
        // becomes 0 instead of throwing when unboxed into the int setters.
        data.setId(theme.getId() == null ? "-1" : theme.getId());
        data.setThemeId(theme.getThemeIdentifier());
        data.setTitle(theme.getTitle());
        data.setSummary(theme.getSummary());
        data.setAnimUrl(theme.getAnimUrl());
        data.setAnimSHA256(theme.getAnimSHA256());
        data.setAnimSize(intOf(theme.getAnimSize()));
        data.setAnimStatic(intOf(theme.getAnimType()));
        data.setDarkAnimUrl(theme.getDarkAnimUrl());
        data.setDarkAnimSHA256(theme.getDarkAnimSHA256());
        data.setDarkAnimSize(intOf(theme.getDarkAnimSize()));
        data.setPreviewAnim(theme.getPreviewAnim());
        data.setPreviewAnimSHA256(theme.getPreviewAnimSHA256());
        data.setPreviewAnimSize(intOf(theme.getPreviewAnimSize()));
        data.setDarkPreviewAnim(theme.getDarkPreviewAnim());
        data.setDarkPreviewAnimSHA256(theme.getDarkPreviewAnimSHA256());
        data.setDarkPreviewAnimSize(intOf(theme.getDarkPreviewAnimSize()));
        data.setPreviewDetailImgUrl(theme.getPreviewDetailImgUrl());
        data.setPreviewListImgUrl(theme.getPreviewListImgUrl());
        data.setToneUrl(theme.getToneUrl());
        data.setToneSHA256(theme.getToneSHA256());
        data.setToneSize(intOf(theme.getToneSize()));
        data.setTonePreviewUrl(theme.getPreviewToneUrl());
        data.setTonePreviewSHA256(theme.getPreviewToneSHA256());
        data.setTonePreviewSize(intOf(theme.getPreviewToneSize()));
        data.setMaterialType(intOf(theme.getMaterialType()));
        data.setPublishStatus(intOf(theme.getPublishStatus()));
        data.setPriority(intOf(theme.getPriority()));
        data.setTags(theme.getTags());
        data.setCardZipUrl(theme.getCardZipUrl());
        data.setCardZipSHA256(theme.getCardZipSHA256());
        data.setDownloadCount(intOf(theme.getDownloadCount()));
        data.setActivity(Boolean.TRUE.equals(theme.getActivity()));
        Logger2.debug(TAG, "fillDressData " + language + " " + data.logMessage());
    }

    private static int intOf(Integer value) {
        return value == null ? 0 : value;
    }

    // ---- stored dresses ----

    /** A merged theme by its buildKey, or null. */
    public ObtaTixEntity queryDress(String key) {
        // Blocks until syncThread has loaded the stored themes. A null key returns null before the
        // map is touched, since ConcurrentHashMap rejects null keys.
        joinSync();
        return key == null ? null : dressMap.get(key);
    }

    /** The pop-up theme applied on the earphone at address, or null for the default theme. */
    public ObtaTixEntity getDressEntity(String address) {
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        if (earphone == null) {
            return null;
        }
        // The theme id comes from prefs and is "1" when none was chosen, so the default theme is
        // looked up like any other. The result is null when dressMap has no entry under that key.
        return queryDress(buildKey(getPopTheme(address), earphone.getProductId(), earphone.getColorId()));
    }

    /** The title of getDressEntity in the current language, or null. */
    public String getDressName(String address) {
        ObtaTixEntity entity = getDressEntity(address);
        if (entity == null) {
            return null;
        }
        // The stored title is JSON parsed into a Bundle keyed by language tag. An unparseable
        // title or a missing tag gives null.
        Bundle titles = JsonUtils.parseBundle(entity.getTitle());
        return titles == null ? null : titles.getString(languageTag());
    }

    // ---- pop-up theme ----

    /** The pop-up theme id chosen for address; "1" is the default theme. */
    public String getPopTheme(String address) {
        // The key is "pop_theme_" plus the address, so a null address reads the key
        // "pop_theme_null".
        return prefs().getString("pop_theme_" + address, "1");
    }

    public LiveData<String> getCurrentPopThemeLiveData(String address) {
        // String.valueOf turns a null address into "null", which keeps null out of the map. The
        // first value is posted rather than set, so it reaches observers later on the main thread,
        // and getValue may still be null right after this returns.
        return popThemeLiveData.computeIfAbsent(String.valueOf(address), key -> {
            MutableLiveData<String> liveData = new MutableLiveData<>();
            liveData.postValue(getPopTheme(key));
            return liveData;
        });
    }

    /**
     * Chooses the pop-up theme of the earphone at address. custom marks a user-made dress (its id is
     * the directory suffix under custom-dress). userAction records the choice as the user's own,
     * not a fall-back. Returns false for an empty address or theme.
     */
    public boolean applyDress(String address, String themeId, boolean userAction, boolean custom) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(themeId)) {
            return false;
        }
        // The three preferences go into one editor and change together. apply writes to disk in
        // the background and returns at once.
        prefs().edit().putString("pop_theme_" + address, themeId)
                .putBoolean("pop_theme_custom_" + address, custom)
                .putBoolean("pop_theme_user_" + address, userAction).apply();
        Logger2.info(TAG, "applyDress " + Logger2.mask(address) + " theme=" + themeId + " custom=" + custom);
        // Only an existing LiveData is updated. One created later starts from the stored
        // preference, so the choice still shows.
        MutableLiveData<String> liveData = popThemeLiveData.get(address);
        if (liveData != null) {
            liveData.postValue(themeId);
        }
        return true;
    }

    public boolean isCustomDress(String address) {
        return prefs().getBoolean("pop_theme_custom_" + address, false);
    }

    /** Lists the user-made dresses of a dress version and resource path (directory suffixes). */
    public void reloadCustomDress(String dressVersion, String resourcePath) {
        // Example: dressVersion "2" and resourcePath "a" give prefix "popup-2-a-", so an entry
        // "popup-2-a-x7" yields id "x7". dir.list() is null when the directory is missing, which
        // posts an empty list. Ids sort as strings, so "10" comes before "9".
        File dir = new File(AppContext.context.getFilesDir(), "custom-dress");
        String prefix = "popup-" + dressVersion + "-" + resourcePath + "-";
        List<String> ids = new ArrayList<>();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                if (name.startsWith(prefix)) {
                    ids.add(name.substring(prefix.length()));
                }
            }
        }
        Collections.sort(ids);
        customDressLiveData.postValue(ids);
    }

    public LiveData<List<String>> getCustomDressLiveData() {
        return customDressLiveData;
    }

    // ---- tone ----

    /** Whether new tones of this product colour are offered (set by ObtaTixUpdater). */
    public void setToneEnabled(String productId, int colorId, boolean enabled) {
        // The set from getStringSet is copied before it is changed, because SharedPreferences does
        // not allow changes to the set it returns. Prefs are written only when add or remove
        // actually changed the set.
        Set<String> set = new HashSet<>(prefs().getStringSet("tone_enabled", Collections.emptySet()));
        String key = buildToneKey(productId, colorId);
        if (enabled ? set.add(key) : set.remove(key)) {
            prefs().edit().putStringSet("tone_enabled", set).apply();
        }
    }

    public boolean isToneEnabled(String productId, int colorId) {
        // Reads the set without copying because nothing is changed. A product colour never enabled
        // gives false.
        return prefs().getStringSet("tone_enabled", Collections.emptySet()).contains(buildToneKey(productId, colorId));
    }

    /** Marks this earphone's product colour as tone-capable and reads its tones. */
    public void syncEarTone(String address) {
        EarphoneRepository repository = EarphoneRepository.getInstance();
        EarphoneDTO earphone = repository.getEarphoneByAddress(address);
        if (earphone != null) {
            Context context = AppContext.context;
            // Uses the same copy-then-write pattern on SolvoRiaHelper's preferences under
            // "connected_tone_set". A product colour already in the set causes no write.
            Set<String> connected = new HashSet<>(SolvoRiaHelper.getConnectedSet(context));
            if (connected.add(buildToneKey(earphone.getProductId(), earphone.getColorId()))) {
                SolvoRiaHelper.getPreferences(context).edit().putStringSet("connected_tone_set", connected).apply();
            }
        }
        // Runs even when the address is unknown. The outcome, tones or error, is only logged.
        repository.getEarTonesAsync(address).whenComplete((tones, t) ->
                Logger2.debug(TAG, "syncEarTone " + Logger2.mask(address) + " tones=" + tones + " error=" + t));
    }

    /** The default tone was restored on the earphone at address. */
    public void onToneRecovered(String address) {
        // Resets the stored tone choice to "1" before reading the tones from the earphone again.
        prefs().edit().putString("tone_theme_" + address, "1").apply();
        syncEarTone(address);
    }

    /** Downloads the theme's tone, then asks the earphone to take it (the transfer reports through onDress*). */
    public CompletableFuture<SetCommandDTO> applyTone(String address, ObtaTixDTO.ObtaTixData data) {
        String themeId = data.getThemeId();
        // One file per theme under filesDir/melody-model-tone. download reuses it when its SHA-256
        // already matches.
        File file = new File(new File(AppContext.context.getFilesDir(), "melody-model-tone"), themeId + ".tone");
        return download(data.getToneUrl(), data.getToneSHA256(), file).thenCompose(tone -> {
            int toneId;
            try {
                // The id sent to the earphone is the theme id read as an integer. A non-numeric
                // theme id fails the returned future with IllegalArgumentException, and nothing is
                // stored or sent.
                toneId = Integer.parseInt(themeId);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("tone id " + themeId, e);
            }
            // The verify info carries the id, the file length, the CRC32 of the downloaded file
            // and the theme id. The choice is saved in prefs before the upload starts, so it stays
            // recorded whatever the upload returns.
            ToneFileVerifyInformationDTO info = new ToneFileVerifyInformationDTO(toneId, (int) tone.length(), crc32(tone), themeId);
            prefs().edit().putString("tone_theme_" + address, themeId).apply();
            return EarphoneRepository.getInstance().uploadToneFileAsync(address, info);
        });
    }

    /**
     * One shared LiveData fed by the three onDress* callbacks through postToneState.
     */
    public LiveData<ToneStateInfoDTO> getToneStateLiveData() {
        return toneStateLiveData;
    }

    public void onDressStateChanged(UpgradeStateInfo info) {
        postToneState(info, "state");
    }

    public void onDressProgressChanged(UpgradeStateInfo info) {
        postToneState(info, "progress");
    }

    public void onDressFinished(UpgradeStateInfo info) {
        postToneState(info, "finished");
    }

    /**
     * Copies the four fields into a new object for observers. A null address becomes "". postValue
     * delivers on the main thread, and when several posts come before delivery, only the last is
     * seen.
     */
    private void postToneState(UpgradeStateInfo info, String what) {
        ToneStateInfoDTO dto = new ToneStateInfoDTO();
        dto.mAddress = info.mAddress == null ? "" : info.mAddress;
        dto.mUpgradeState = info.mUpgradeState;
        dto.mUpgradePercent = info.mUpgradePercent;
        dto.mUpgradeFinishStatus = info.mUpgradeFinishStatus;
        Logger2.debug(TAG, "tone " + what + " " + Logger2.mask(dto.mAddress) + " state=" + dto.mUpgradeState
                + " percent=" + dto.mUpgradePercent + " finish=" + dto.mUpgradeFinishStatus);
        toneStateLiveData.postValue(dto);
    }

    /** Downloads a tone preview once; a cached file with the right SHA-256 is reused. */
    public CompletableFuture<File> downloadTonePreview(Context context, String url, String sha256, String themeId) {
        // Kept under the cache directory, which the system may clear; download then fetches the
        // file again.
        File file = new File(new File(context.getCacheDir(), "melody-tone-preview"), themeId);
        return download(url, sha256, file);
    }

    /** Downloads an animation preview the same way. */
    public CompletableFuture<File> downloadAnimPreview(Context context, String url, String sha256, String themeId) {
        File file = new File(new File(context.getCacheDir(), "melody-anim-preview"), themeId);
        return download(url, sha256, file);
    }

    /**
     * Downloads url through the cloud client (its privacy gate; relative urls resolve against its
     * base address), checked against sha256, onto target. A target that already matches is reused.
     */
    private CompletableFuture<File> download(String url, String sha256, File target) {
        // The cache check reads the whole file on the common ForkJoinPool, not on the caller's
        // thread. A missing or mismatching file is downloaded and moved onto target, and a failed
        // move fails the future. sha256 must be non-null, because equalsIgnoreCase is called on
        // it.
        return CompletableFuture.supplyAsync(() -> target.isFile() && sha256.equalsIgnoreCase(sha256Of(target)))
                .thenCompose(cached -> cached ? CompletableFuture.completedFuture(target)
                        : NetApiService.getInstance().downloadFile(url, sha256, "SHA-256", null).thenApply(file -> {
                            if (!FileUtils.moveFile(file, target)) {
                                throw new IllegalStateException("cannot move " + file);
                            }
                            return target;
                        }));
    }

    /**
     * Any failure, including a missing file, returns an empty string, which compares unequal to a
     * real digest, so download fetches the file.
     */
    static String sha256Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lower-case hex digits per byte, formatted with Locale.ROOT so the digits are
                // ASCII in every locale; 32 digest bytes give 64 characters.
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike sha256Of, a read failure throws IllegalStateException. Inside applyTone's thenCompose
     * that fails the returned future.
     */
    static long crc32(File file) {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The value lies between 0 and 2^32 - 1, held in a long.
        return crc.getValue();
    }

    /** Keeps the merged themes in a JSON file (insert, update and delete work on the whole set). */
    public final class DressStore {
        /**
         * Reads go through load and writes through save, both synchronized on this store, so a
         * read never overlaps a write.
         */
        private final File file;

        DressStore(File file) {
            this.file = file;
        }

        /**
         * Reads the whole file into one array sized from file.length(), and stops early if the
         * file turns out shorter. A missing file, a read error or JSON that parses to null each
         * give an empty list.
         */
        synchronized List<ObtaTixEntity> load() {
            if (!file.isFile()) {
                return Collections.emptyList();
            }
            try (InputStream in = new FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
                List<ObtaTixEntity> list = JsonUtils.fromJson(new String(bytes, 0, off, "UTF-8"),
                        new TypeToken<List<ObtaTixEntity>>() {
                        }.getType());
                return list == null ? Collections.emptyList() : list;
            } catch (IOException e) {
                Logger2.log(5, TAG, "DressStore load failed", e);
                return Collections.emptyList();
            }
        }

        public void insert(ObtaTixEntity entity) {
            // insert puts the entity into dressMap itself before saving.
            dressMap.put(buildKey(entity.getThemeId(), entity.getMProductId(), entity.getMColorId()), entity);
            save();
        }

        /**
         * update and delete write only what dressMap already holds. Their argument is not used.
         */
        public void update(ObtaTixEntity entity) {
            save();
        }

        public void delete(ObtaTixEntity entity) {
            save();
        }

        /** Writes the current dressMap; callers change the map before or after, both are caught by the next write. */
        private synchronized void save() {
            // The directory is created on first save. If mkdirs fails, opening the file throws an
            // IOException, which is logged below.
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            // FileOutputStream truncates the file first. The values are copied into a list, so
            // changes made to the map during serialisation do not reach Gson.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(JsonUtils.toJson(new ArrayList<>(dressMap.values())).getBytes("UTF-8"));
            } catch (IOException e) {
                Logger2.log(5, TAG, "DressStore save failed", e);
            }
        }
    }
}
