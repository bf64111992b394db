/*
 * Turns server firmware info into a future that yields a local firmware file. It only does so when
 * the offered version is newer than the device's main version and the status holder moves from the
 * expected status to 1. After recording a tracking event, it chains CachedFirmwareFileChecker,
 * which looks for a valid cached copy, with FirmwareDownloadOrCacheFunction, which either reuses
 * that copy or downloads a new one. The result is itself a future, so callers compose it rather
 * than map it.
 */
package firmware;

import app.livedata.MelodyException;
import app.track.AppTrackHelper;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import app.util.ByteArrays;
import download.DownloadStatus;
import util.AppContext;
import util.Logger2;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class AutoUpgradeFunction implements Function {
    public final FirmwareRepository repository;
    public final String address;
    public final EarphoneDTO earphone;
    public final FirmwareStatusHolder callback;
    /**
     * Status the holder must currently hold for a download to begin; it is swapped atomically for
     * 1 in the apply step.
     */
    public final int expectedStatus;

    public AutoUpgradeFunction(FirmwareRepository firmwareRepository, String address, EarphoneDTO earphoneDTO, FirmwareStatusHolder firmwareStatusHolder, int expectedStatus) {
        this.repository = firmwareRepository;
        this.address = address;
        this.earphone = earphoneDTO;
        this.callback = firmwareStatusHolder;
        this.expectedStatus = expectedStatus;
    }

    @Override
    public final Object apply(Object obj) {
        FirmwareRepository firmwareRepository = this.repository;
        String str = this.address;
        EarphoneDTO earphoneDTO = this.earphone;
        FirmwareStatusHolder firmwareStatusHolder = this.callback;
        int i = this.expectedStatus;
        FirmwareDTO firmwareDTO = (FirmwareDTO) obj;
        Objects.requireNonNull(firmwareRepository);
        String softwareVersion = firmwareDTO.getSoftwareVersion();
        String deviceVersion = EarCapabilityUtils.getMainDeviceVersion(str, earphoneDTO.getDeviceVersionList());
        // A comparison result of zero or below means the server version is not newer, so an equal
        // version also aborts here with code 304 and nothing is downloaded or tracked.
        if (ByteArrays.compareVersions(softwareVersion, deviceVersion) <= 0) {
            throw MelodyException.createWithCode("startAutoUpgradeInner: not modified new=" + softwareVersion + " old=" + deviceVersion, 304);
        } else if (firmwareStatusHolder.compareAndSetStatus(i, 1)) {
            // Tracking needs the earphone the repository currently knows; a null lookup only skips
            // the tracking event, and the download still proceeds.
            EarphoneDTO earphoneByAddress = EarphoneRepository.getInstance().getEarphoneByAddress(str);
            if (earphoneByAddress != null) {
                String productId = earphoneByAddress.getProductId();
                String macAddress = earphoneByAddress.getMacAddress();
                String earphoneVersion = EarCapabilityUtils.getFirmwareVersion(earphoneByAddress);
                DownloadStatus downloadStatus = DownloadStatus.FOUND_NEW_UPDATE;
                AppTrackHelper.trackFirmwareOta(productId, macAddress, earphoneVersion, 1, 2, "");
            }
            Logger2.info("FirmwareRepository", "startAutoUpgradeInner download " + softwareVersion + " for " + Logger2.maskAddress(str));
            long downloadSize = firmwareDTO.getDownloadSize();
            String downloadUrl = firmwareDTO.getDownloadUrl();
            String name = firmwareDTO.getName();
            String downloadSha256 = firmwareDTO.getDownloadSha256();
            // Cached firmware lives under the app's files directory in
            // melody-model-firmware/<productId>/<name>, so the same product id and file name
            // always map to the same path and cache entry.
            File file = new File(AppContext.context.getFilesDir(), "melody-model-firmware" + File.separator + firmwareDTO.getProductId());
            File file2 = new File(file, name);
            // supplyAsync without an executor runs the checker, which hashes the file, on the
            // common ForkJoinPool; thenCompose flattens the inner download future so the caller
            // gets a future of the File itself.
            return CompletableFuture.supplyAsync(new CachedFirmwareFileChecker(name, downloadSha256, file2, downloadSize)).thenCompose(new FirmwareDownloadOrCacheFunction(downloadUrl, downloadSha256, downloadSize, file2, name, firmwareDTO, str));
        } else {
            throw MelodyException.create("startAutoUpgradeInner autoOTA expect status " + i + " but " + firmwareStatusHolder.getStatus());
        }
    }
}
