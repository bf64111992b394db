/*
 * Tracks firmware lookup, download and over-the-air upgrade for each earphone address, keeping one
 * FirmwareStatusHolder per address in mFirmwareStatusHolders; every accessor creates that holder
 * lazily. Firmware info requests are stored in mPendingTasks under a key built from device
 * identity and locale. Downloads go under the app's files directory after a path containment
 * check, and upgrades are handed to BtsdkUtils.startUpgrade. Start, progress and finish callbacks
 * post UpgradeStateInfo into the holder's live data, record tracking events and move the holder's
 * status. startAutoUpgradeInner and startAutoUpgradeAfterLoading read that status to decide
 * whether an automatic upgrade may begin, and handleMessage exposes the same operations to
 * messenger clients by numeric code.
 */
package firmware;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;
import com.oplus.melody.component.discovery.DiscoveryCompletionConsumer;
import com.oplus.melody.model.repository.earphone.DeviceVersionDTO;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.model.repository.zenmode.MessageZenModeListener;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;

import app.bluetooth.MiscUtils;
import btsdk.util.BtsdkUtils;
import app.util.ByteArrays;
import diagnosis.ProductConfig;
import app.earphone2.ConsumerDispatcher;
import download.ExceptionHandlingFunction;
import download.DownloadStatus;
import app.livedata.FutureWrapper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyException;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;
import livedata.EarphoneLiveData;
import logging.LogBuilder;
import app.track.AppTrackHelper;
import app.startup.AppConfig;
import util.AppContext;
import util.DeviceCheck;
import util.EarphoneUtils;
import util.JsonUtils;
import util.Logger2;
import util.NotificationHelper;
import app.zaldario.WhitelistRepository;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 固件升级仓库类。
 *
 */
public final class FirmwareRepository extends FirmwareUpgradeManager {
    /**
     * Matches names made of a number, an alphanumeric token and a number, with an optional fourth
     * numeric part, anchored only at the start: for "12_ab3_45_6" the groups are 12, ab3, 45 and
     * 6, while for "12_ab3_45" the fourth group is null.
     */
    public static final Pattern filePattern = Pattern.compile("^(\\d+)_([\\da-zA-Z]+)_(\\d+)(?:_(\\d+))?");
    /**
     * Firmware info requests, keyed by the comma-joined address, product, hardware, version,
     * vendor code and locale tag; see requestFirmwareInfo.
     */
    public final Map<String, TimedFuture> mPendingTasks = new ConcurrentHashMap<>();
    /**
     * One holder per earphone address; every accessor uses computeIfAbsent, so querying an unknown
     * address creates and keeps an empty holder with status 0.
     */
    public final Map<String, FirmwareStatusHolder> mFirmwareStatusHolders = new ConcurrentHashMap<>();

    /**
     * Records the type that the later start and finish callbacks read for their tracking events.
     */
    public void setUpgradeType(String address, int type) {
        this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new).setUpgradeType(type);
    }

    /**
     * Starts the automatic upgrade once the firmware file is ready, but only from status 1. The &&
     * chain tries the status swap last, so 1 becomes 2 only when the earphone exists, its auto
     * switch is supported and its connection state is 2. A concurrent second call fails the swap
     * and falls to the else branch, whose 1-to-4 swap also fails, so status 2 stays intact.
     */
    public final void startAutoUpgradeAfterLoading(String address, File file) {
        FirmwareStatusHolder holder = this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new);
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        if (earphone != null && isSupported(earphone.getAutoOTASwitch()) && earphone.getConnectionState() == 2 && holder.compareAndSetStatus(1, 2)) {
            Logger2.info("FirmwareRepository", LogBuilder.of("startAutoUpgradeAfterLoading address=").append(Logger2.mask(address)).toString());
            // Type 1 is stored before starting so onUpgradeStart and notifyUpgradeState track this
            // session with tracking type 1.
            holder.setUpgradeType(1);
            BtsdkUtils.startUpgrade(AppContext.context, 1, 1, address, file.getAbsolutePath());
        } else if (earphone == null) {
            Logger2.log(5, "FirmwareRepository", LogBuilder.of("startAutoUpgradeAfterLoading IGNORE earphone is null, address=").append(Logger2.maskAddress(address)).toString());
            // Marks the attempt as failed only if it is still in status 1, so an upgrade already
            // under way is not overwritten.
            holder.compareAndSetStatus(1, 4);
        } else {
            Logger2.log(5, "FirmwareRepository", LogBuilder.of("startAutoUpgradeAfterLoading ERROR status=").append(holder.getStatus()).append(" autoOtaSwitch=").append(earphone.getAutoOTASwitch()).append(" connectionState=").append(earphone.getConnectionState()).append(" address=").append(Logger2.mask(address)).toString());
            holder.compareAndSetStatus(1, 4);
        }
    }

    /**
     * Starts the automatic path: firmware info is fetched, AutoUpgradeFunction and
     * AutoUpgradeFileConsumer carry the result forward, and ExceptionHandlingFunction receives any
     * failure along the chain together with the holder and the value 1.
     */
    public final void startAutoUpgradeInner(String address) {
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        if (earphone == null || !isSupported(earphone.getAutoOTASwitch())) {
            Logger2.log(5, "FirmwareRepository", LogBuilder.of("startAutoUpgradeInner OFF ").append(Logger2.maskAddress(address)).toString());
            return;
        }
        FirmwareStatusHolder holder = this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new);
        int status = holder.getStatus();
        // Only status 0 (new or reset) or 4 (failed) may start an attempt. Any other value, such
        // as 2 while an upgrade runs or 3 after success, makes repeated triggers do nothing.
        if (status != 0 && status != 4) {
            Logger2.log(5, "FirmwareRepository", new StringBuilder().append("startAutoUpgradeInner oldStatus=").append(status).append(" address=").append(Logger2.maskAddress(address)).toString());
            return;
        }
        Logger2.info("FirmwareRepository", LogBuilder.of("m_spp_le.startAutoUpgradeInner ").append(earphone.getProductId()).append(" for ").append(Logger2.mask(address)).toString());
        // The status read above is passed into the chain, which uses it only after the firmware
        // request completes.
        requestFirmwareInfoForEarphone(earphone).thenComposeAsync(new AutoUpgradeFunction(this, address, earphone, holder, status)).thenAccept(new AutoUpgradeFileConsumer(this, address, holder, earphone)).exceptionally(new ExceptionHandlingFunction(address, holder, 1));
    }

    @Override
    public void cancelUpgrade(String address) {
        Logger2.info("FirmwareRepository", "start cancel Upgrade -----");
        Context context = AppContext.context;
        MiscUtils.startWithExtra(context, 4105, "param_address", address, context);
    }

    @Override
    public void notifyUpgradeState(UpgradeStateInfo upgradeStateInfo) {
        String address = upgradeStateInfo.mAddress;
        FirmwareStatusHolder valueHolder = getValueHolder(address);
        LiveDataExtensionsKt.postValueSafely(valueHolder.upgradeStateData, upgradeStateInfo);
        boolean success = upgradeStateInfo.mUpgradeFinishStatus == 0;
        StringBuilder builder = LogBuilder.of("finishUpgrade upgradeStatus=").append(upgradeStateInfo.mUpgradeFinishStatus).append(", address=").append(Logger2.mask(upgradeStateInfo.mAddress));
        builder.append(", upgradeType=");
        builder.append(valueHolder.upgradeType);
        Logger2.info("FirmwareRepository", builder.toString());
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        if (earphone != null) {
            EarphoneLiveData<FirmwareDTO> firmwareData = valueHolder.firmwareData;
            // Uses the software version from the cached firmware info if there is one, else an
            // empty string.
            String softwareVersion = firmwareData.getValue() != null ? firmwareData.getValue().getSoftwareVersion() : "";
            String productId = earphone.getProductId();
            String versionName = EarCapabilityUtils.getFirmwareVersion(earphone);
            // Holder type 0 is tracked as 2 and every other type as 1. The finish status is
            // shifted by 6, so a success (0) is tracked as 6 and finish status 1 as 7.
            int upgradeType = valueHolder.upgradeType == 0 ? 2 : 1;
            DownloadStatus status = DownloadStatus.UPGRADE_SUCCESS;
            AppTrackHelper.trackFirmwareOta(productId, address, versionName, upgradeType, upgradeStateInfo.mUpgradeFinishStatus + 6, softwareVersion);
        }
        valueHolder.setStatus(success ? 3 : 4);
        // The upgrade ended: its progress notification goes away.
        valueHolder.setNotification(null);
        if (!success && earphone != null && isSupported(earphone.getAutoOTASwitch())) {
            // 升级失败后 10 分钟再次尝试自动升级
            valueHolder.setAutoUpgradeRunnable(new RepositoryCallTask(this, address, 1), TimeUnit.MINUTES.toMillis(10L));
        } else {
            // On success, or when auto upgrade is off, any retry scheduled earlier is cancelled.
            valueHolder.setAutoUpgradeRunnable(null, 0L);
        }
    }

    @Override
    public EarphoneLiveData<FirmwareDTO> queryFirmware(String address) {
        return this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new).firmwareData;
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        switch (message.what) {
            case 16001:
                MessengerServerHelper.INSTANCE.startListen(message, queryFirmware(data.getString("arg1")));
                return true;
            case 16002:
                MessengerServerHelper.INSTANCE.startListen(message, queryUpgradeInfo(data.getString("arg1")));
                return true;
            case 16003:
                MessengerServerHelper.INSTANCE.complete(message, requestFirmwareInfo(data.getString("arg1"), data.getString("arg2"), data.getString("arg3"), data.getString("arg4"), data.getString("arg5")));
                return true;
            case 16004: {
                // The class loader must be set before getParcelable, or the Bundle cannot rebuild
                // FirmwareDTO from the parcel.
                data.setClassLoader(FirmwareRepository.class.getClassLoader());
                String address = data.getString("arg1");
                FirmwareDTO firmwareDTO = data.getParcelable("arg2");
                if (address != null && firmwareDTO != null) {
                    MessengerServerHelper.INSTANCE.complete(message, downloadFirmware(address, firmwareDTO, new MessageZenModeListener(message)));
                    return true;
                }
                break;
            }
            case 16006:
                startUpgrade(data.getString("arg1"));
                break;
            case 16009:
                setUpgradeStatus(data.getString("arg1"), data.getInt("arg2"));
                break;
            case 16010:
                setUpgradeType(data.getString("arg1"), data.getInt("arg2"));
                break;
            case 16012:
                data.setClassLoader(FirmwareRepository.class.getClassLoader());
                // The earphone arrives as JSON in arg2 and is decoded here before updateZalleDor
                // runs its whitelist check.
                updateZalleDor(data.getString("arg1"), JsonUtils.fromJson(data.getString("arg2"), EarphoneDTO.class));
                break;
            case 16013: {
                // 使用本地固件文件升级
                File file = new File(data.getString("arg3"));
                int type = data.getInt("arg1");
                String address = data.getString("arg2");
                Logger2.debug("FirmwareRepository", MiscUtils.buildMessage("startLocalUpgrade ", address, " type=", type, " file=").append(file).toString(), null);
                Map<String, FirmwareStatusHolder> holders = this.mFirmwareStatusHolders;
                java.util.function.Function<String, FirmwareStatusHolder> function = FirmwareStatusHolder::new;
                // Status 2 and the given type are stored before the upgrade starts. The start and
                // finish callbacks then see this session's type, and startAutoUpgradeInner will
                // not begin another attempt in the meantime.
                holders.computeIfAbsent(address, function).setStatus(2);
                this.mFirmwareStatusHolders.computeIfAbsent(address, function).setUpgradeType(type);
                BtsdkUtils.startUpgrade(AppContext.context, type, 1, address, file.getAbsolutePath());
                break;
            }
            case 16015:
                cancelUpgrade(data.getString("arg1"));
                break;
            case 16016: {
                data.setClassLoader(FirmwareRepository.class.getClassLoader());
                String address = data.getString("arg1");
                FirmwareDTO firmwareDTO = data.getParcelable("arg2");
                String extra = data.getString("arg3");
                if (address != null && firmwareDTO != null) {
                    MessengerServerHelper.INSTANCE.complete(message, upgradeFirmware(address, firmwareDTO, extra, new MessageZenModeListener(message)));
                    return true;
                }
                break;
            }
            case 16018:
                setUpgradeEnabled(data.getString("arg1"), data.getBoolean("arg2", false));
                break;
            default:
                break;
        }
        // Commands that produce no result are acknowledged with a null reply.
        MessengerServerHelper.INSTANCE.reply(message, null);
        return true;
    }

    @Override
    public androidx.lifecycle.LiveData<FirmwareStatus> queryUpgradeInfo(String address) {
        FirmwareStatusHolder holder = this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new);
        EarphoneLiveData<UpgradeStateInfo> upgradeStateData = holder.upgradeStateData;
        if (upgradeStateData.getValue() != null) {
            LiveDataExtensionsKt.postValueSafely(upgradeStateData, null);
        }
        return LiveDataExtensionsKt.mapOnMainThread(upgradeStateData, FirmwareStatus::of);
    }

    @Override
    public int getUpgradeProgress(String address) {
        return this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new).getStatus();
    }

    @Override
    public int getUpgradeState(String address) {
        return this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new).upgradeType;
    }

    @Override
    public boolean isUpgrading(String address) {
        return this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new).notificationEnabled;
    }

    @Override
    public boolean isUpgradeAvailable(String address) {
        int status = this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new).getStatus();
        return status == 1 || status == 2;
    }

    @Override
    public void onUpgradeStateChanged(UpgradeStateInfo upgradeStateInfo) {
        StringBuilder builder = LogBuilder.of("onUpgradeProgress percent=").append(upgradeStateInfo.mUpgradePercent).append(" address=");
        Logger2.debug("FirmwareRepository", builder.append(Logger2.maskAddress(upgradeStateInfo.mAddress)).toString());
        LiveDataExtensionsKt.postValueSafely(getValueHolder(upgradeStateInfo.mAddress).upgradeStateData, upgradeStateInfo);
    }

    @Override
    public void onUpgradeStart(UpgradeStateInfo upgradeStateInfo) {
        FirmwareStatusHolder valueHolder = getValueHolder(upgradeStateInfo.mAddress);
        LogBuilder.appendAndLog(LogBuilder.of("onUpgradeStart address=").append(Logger2.mask(upgradeStateInfo.mAddress)).append(", upgradeType="), valueHolder.upgradeType, "FirmwareRepository");
        LiveDataExtensionsKt.postValueSafely(valueHolder.upgradeStateData, upgradeStateInfo);
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(upgradeStateInfo.mAddress);
        if (earphone != null) {
            String productId = earphone.getProductId();
            String address = upgradeStateInfo.mAddress;
            String versionName = EarCapabilityUtils.getFirmwareVersion(earphone);
            int upgradeType = valueHolder.upgradeType == 0 ? 2 : 1;
            DownloadStatus status = DownloadStatus.UPGRADE_START;
            AppTrackHelper.trackFirmwareOta(productId, address, versionName, upgradeType, 5, "");
        }
    }

    @Override
    public CompletableFuture<FirmwareDTO> requestFirmwareInfo(String address, String productId, String hardware, String version, String vendorCode) {
        String clientTag = ByteArrays.getLocaleTag(AppContext.context);
        return this.mPendingTasks.compute(TextUtils.join(",", Arrays.asList(address, productId, hardware, version, vendorCode, clientTag)), new CachedFirmwareInfoRequest(productId, hardware, version, vendorCode, AppConfig.getInstance().flavorRegion, clientTag)).future.thenApply(new FirmwareInfoConverter(this, hardware, version, vendorCode, address));
    }

    @Override
    public void startUpgrade(String address) {
        Logger2.debug("FirmwareRepository", LogBuilder.of("reset ").append(Logger2.maskAddress(address)).toString());
        FirmwareStatusHolder holder = this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new);
        LiveDataExtensionsKt.postValueSafely(holder.upgradeStateData, null);
        holder.setUpgradeType(255);
        holder.setStatus(0);
        holder.setNotification(null);
        holder.setAutoUpgradeRunnable(null, 0L);
    }

    @Override
    public void setUpgradeEnabled(String address, boolean enabled) {
        FirmwareStatusHolder valueHolder = this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new);
        StringBuilder builder = new StringBuilder().append("setUpgradeNotificationEnabled ").append(enabled).append(" address=");
        Logger2.debug("FirmwareRepositoryValueHolder", builder.append(Logger2.maskAddress(valueHolder.address)).toString());
        valueHolder.notificationEnabled = enabled;
    }

    @Override
    public void updateZalleDor(String address, EarphoneDTO earphoneDTO) {
        ProductConfig productConfig = WhitelistRepository.getInstance().getWhitelistByKey(earphoneDTO.getProductId(), earphoneDTO.getName());
        if (productConfig == null || productConfig.getFunction() == null || !EarphoneUtils.isEnabled(productConfig.getFunction().getAutoFirmwareUpdate())) {
            Logger2.log(5, "FirmwareRepository", LogBuilder.of("startAutoUpgrade NOT_SUPPORT ").append(earphoneDTO.getProductId()).append(" for ").append(Logger2.mask(address)).toString());
            return;
        }
        Logger2.info("FirmwareRepository", LogBuilder.of("startAutoUpgrade ").append(earphoneDTO.getProductId()).append(" for ").append(Logger2.mask(address)).toString());
        CompletableFuture<FirmwareDTO> firmwareFuture = requestFirmwareInfoForEarphone(earphoneDTO);
        if (isSupported(earphoneDTO.getAutoOTASwitch())) {
            StringBuilder builder = LogBuilder.of("startAutoUpgrade ").append(earphoneDTO.getProductId()).append(" for ").append(Logger2.mask(address)).append(" initialDelay: ");
            builder.append(30);
            Logger2.log(5, "FirmwareRepository", builder.toString());
            this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new).setAutoUpgradeRunnable(new RepositoryCallTask(this, address, 0), TimeUnit.SECONDS.toMillis(30));
            return;
        }
        this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new).setAutoUpgradeRunnable(null, 0L);
        Context context = AppContext.context;
        if (!DeviceCheck.isRestricted(context) && NotificationHelper.hasPermission(context, "headset_channel")) {
            firmwareFuture.thenAccept(new ConsumerDispatcher(earphoneDTO, context, 2));
        }
    }

    @Override
    public CompletableFuture<Void> upgradeFirmware(String address, FirmwareDTO firmwareDTO, String extra, ZenModeListener zenModeListener) {
        return downloadFirmware(address, firmwareDTO, zenModeListener).thenAccept(new ConsumerDispatcher(this, address)).whenCompleteAsync(new DiscoveryCompletionConsumer(this, address, extra, 2), MelodyThreads.SerialExecutors.mainExecutor);
    }

    public CompletableFuture<File> downloadFirmware(String address, FirmwareDTO firmwareDTO, ZenModeListener zenModeListener) {
        // The file goes to files/melody-model-firmware/<productId>/<name>. Both parts come from
        // the firmware record, so the file must stay inside the product directory and that
        // directory inside the root. A name such as ../x fails the first check and a product id
        // such as .. fails the second, and either returns a failed future.
        long downloadSize = firmwareDTO.getDownloadSize();
        String downloadUrl = firmwareDTO.getDownloadUrl();
        String name = firmwareDTO.getName();
        File root = new File(AppContext.context.getFilesDir(), "melody-model-firmware");
        File dir = new File(AppContext.context.getFilesDir(), LogBuilder.of("melody-model-firmware").append(File.separator).append(firmwareDTO.getProductId()).toString());
        File file = new File(dir, name);
        if (!isInsideDirectory(dir, file) || !isInsideDirectory(root, file)) {
            return FutureWrapper.failedFuture(MelodyException.create(LogBuilder.of("Invalid firmware file path for ").append(Logger2.mask(address)).toString()));
        }
        // CachedFirmwareFileSupplier runs on the common ForkJoin pool because no executor is
        // given. Its result is then passed to ZenModeFirmwareDownloadFunction, which receives the
        // URL, expected size, target file and listener.
        return CompletableFuture.supplyAsync(new CachedFirmwareFileSupplier(name, null, file, downloadSize)).thenCompose(new ZenModeFirmwareDownloadFunction(downloadUrl, null, zenModeListener, downloadSize, file, name, firmwareDTO, address));
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended to the base so that /a/b10/f is not taken as inside /a/b1, and the
     * base itself does not count as inside. A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same lazy lookup as the other accessors; the upgrade callbacks use it.
     */
    public final FirmwareStatusHolder getValueHolder(String address) {
        return this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new);
    }

    /**
     * Builds a firmware request from the earphone's main device entry, found by its MAC address in
     * the version list (a null list is treated as empty). Without a main device the future fails
     * at once. A missing version, hardware or vendor code becomes an empty string so the request
     * key stays stable.
     */
    public final CompletableFuture<FirmwareDTO> requestFirmwareInfoForEarphone(EarphoneDTO earphoneDTO) {
        String macAddress = earphoneDTO.getMacAddress();
        List list = BtsdkUtils.nullToEmptyList(earphoneDTO.getDeviceVersionList());
        DeviceVersionDTO mainDevice = EarCapabilityUtils.findMainDevice(macAddress, list);
        if (mainDevice == null) {
            return FutureWrapper.failedFuture(MelodyException.create(LogBuilder.of("The main device not found ").append(Logger2.mask(macAddress)).toString()));
        }
        Logger2.info("FirmwareRepository", LogBuilder.of("requestFirmwareInfoForEarphone ").append(earphoneDTO.getProductId()).append(" for ").append(Logger2.mask(macAddress)).toString());
        String version = EarCapabilityUtils.getMainDeviceVersion(macAddress, list);
        if (version == null) {
            version = "";
        }
        String hardware = mainDevice.getHardware();
        if (hardware == null) {
            hardware = "";
        }
        String vendorCode = mainDevice.getVendorCode();
        return requestFirmwareInfo(macAddress, earphoneDTO.getProductId(), hardware, version, vendorCode != null ? vendorCode : "");
    }

    /**
     * Stores any status sent with message 16009 without checking the current value.
     */
    public void setUpgradeStatus(String address, int status) {
        this.mFirmwareStatusHolders.computeIfAbsent(address, FirmwareStatusHolder::new).setStatus(status);
    }
}
