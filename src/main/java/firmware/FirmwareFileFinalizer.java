/*
 * Moves a freshly downloaded firmware file to its cache location and registers it. It checks the
 * size when a positive size is expected, moves the file, and stores its hash in the
 * "melody-model-firmware" preferences under cacheKey, which is what the cache checkers later
 * compare against. It then records a download-success tracking event. The finally block deletes
 * the downloaded source file whatever the outcome.
 */
package firmware;

import android.text.TextUtils;

import app.livedata.MelodyException;
import app.helper.MelodyPreferences;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import app.track.AppTrackHelper;
import download.DownloadStatus;
import util.FileUtils;

import java.io.File;
import java.util.function.Function;

public final class FirmwareFileFinalizer implements Function {
    public final long expectedSize;
    public final File targetFile;
    public final String cacheKey;
    public final String sha256;
    public final FirmwareDTO firmware;
    /**
     * Despite its name, this value is passed to getEarphoneByAddress and as the address argument
     * of the tracking call.
     */
    public final String productId;

    public FirmwareFileFinalizer(long expectedSize, File file, String cacheKey, String str2, FirmwareDTO firmwareDTO, String productId) {
        this.expectedSize = expectedSize;
        this.targetFile = file;
        this.cacheKey = cacheKey;
        this.sha256 = str2;
        this.firmware = firmwareDTO;
        this.productId = productId;
    }

    @Override
    public final Object apply(Object obj) {
        long j = this.expectedSize;
        File file = this.targetFile;
        String str = this.cacheKey;
        String str2 = this.sha256;
        FirmwareDTO firmwareDTO = this.firmware;
        String str3 = this.productId;
        File file2 = (File) obj;
        try {
            // An expected size of 0 or less skips this check; for example, an expected 2048 bytes
            // against a 2000-byte download throws here, and the downloaded file is still deleted
            // by the finally block.
            if (j > 0 && j != file2.length()) {
                throw MelodyException.create("Failed to check the file size expect " + j + " but " + file2.length());
            } else if (FileUtils.moveFile(file2, file)) {
                // With no expected hash, the hash is computed from the moved file, so the
                // preferences always receive a value that the cache checkers can compare on the
                // next run.
                String computeHash = TextUtils.isEmpty(str2) ? FileUtils.computeHash(file, "SHA-256") : str2;
                MelodyPreferences.getNamedPreferences("melody-model-firmware").edit().putString(str, computeHash).apply();
                String productId2 = firmwareDTO.getProductId();
                String earphoneVersion = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(str3));
                DownloadStatus downloadStatus = DownloadStatus.DOWNLOAD_SUCCESS;
                AppTrackHelper.trackFirmwareOta(productId2, str3, earphoneVersion, 1, 3, "");
                return file;
            } else {
                throw MelodyException.create("Failed to move the file " + str);
            }
        } finally {
            // Runs both on success and on every throw above, so the downloaded copy never outlives
            // this step.
            FileUtils.deleteFile(file2);
        }
    }
}
