/*
 * Final step of two download chains, selected by the constructor used. The form taking a start
 * time handles dress resources (mode 0); the form starting with an expected size handles firmware
 * files (mode 1). Both modes move the downloaded file onto the target, record a hash in a named
 * preferences store and send a tracking event. Both throw if the move fails. The two modes share
 * fields, so the same field holds a checksum in one mode and a key in the other.
 */
package download;

import android.text.TextUtils;

import app.helper.MelodyPreferences;
import app.livedata.MelodyException;
import app.track.AppTrackHelper;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;

import firmware.FirmwareRepository;

import download.DownloadStatus;

import util.FileUtils;
import util.Logger2;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Pattern;

public final class FileMoveFunction implements Function {
    public final int mode;
    public final long amount;
    public final File targetFile;
    public final String checksumOrKey;
    public final String keyOrChecksum;
    public final Object extra;
    public final String nameOrAddress;

    public FileMoveFunction(File targetFile, String sha256, String shaKey, String hashKey, String trackName, long startNanos) {
        this.mode = 0;
        this.targetFile = targetFile;
        this.checksumOrKey = sha256;
        this.keyOrChecksum = shaKey;
        this.nameOrAddress = hashKey;
        this.extra = trackName;
        this.amount = startNanos;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                File targetFile = this.targetFile;
                String sha256 = this.checksumOrKey;
                String shaKey = this.keyOrChecksum;
                String hashKey = this.nameOrAddress;
                String trackName = (String) this.extra;
                long startNanos = this.amount;
                File downloaded = (File) obj;
                // The move must succeed before any preference is written, so a failed move leaves
                // the stored hashes unchanged.
                if (!FileUtils.moveFile(downloaded, targetFile)) {
                    throw MelodyException.create("Failed to downloadResourceFile file " + hashKey);
                }
                // When an expected sha256 is given, it is recorded as the file hash; only when it
                // is empty is the moved file hashed.
                String hash = TextUtils.isEmpty(sha256) ? FileUtils.computeHash(targetFile, "SHA-256") : sha256;
                // shaKey stores the expected sha256 exactly as given, which DressResourceSupplier
                // later compares with its own expected value.
                MelodyPreferences.getNamedPreferences("melody-model-dress").edit().putString(shaKey, sha256).putString(hashKey, hash).apply();
                Logger2.debug("DownloadRepository", "downloadDressResourceFile: success " + hashKey);
                // Elapsed time is converted from nanoseconds, so 2,500,000,000 ns since startNanos
                // is reported as 2500 ms.
                AppTrackHelper.trackDownloadRes(trackName, downloaded.length(), TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos));
                FileUtils.deleteFile(downloaded);
                return targetFile;
            }
            default: {
                long expectedSize = this.amount;
                File targetFile = this.targetFile;
                String key = this.checksumOrKey;
                String sha256 = this.keyOrChecksum;
                FirmwareDTO firmwareDTO = (FirmwareDTO) this.extra;
                String address = this.nameOrAddress;
                File downloaded = (File) obj;
                Pattern pattern = FirmwareRepository.filePattern;
                // An expected size of zero or less skips this check. With an expected 1024 and a
                // 1000-byte file, the step fails before anything is moved.
                if (expectedSize > 0L && expectedSize != downloaded.length()) {
                    throw MelodyException.create("Failed to check the file size expect " + expectedSize + " but " + downloaded.length());
                }
                if (!FileUtils.moveFile(downloaded, targetFile)) {
                    throw MelodyException.create("Failed to move the file " + key);
                }
                String hash = TextUtils.isEmpty(sha256) ? FileUtils.computeHash(targetFile, "SHA-256") : sha256;
                // The firmware store maps the key to the hash, either the given sha256 or the one
                // computed from the moved file.
                MelodyPreferences.getNamedPreferences("melody-model-firmware").edit().putString(key, hash).apply();
                String productId = firmwareDTO.getProductId();
                // The earphone found by address supplies the firmware version sent with the
                // tracking event.
                String earphoneModel = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(address));
                DownloadStatus downloadStatus = DownloadStatus.DOWNLOAD_SUCCESS;
                AppTrackHelper.trackFirmwareOta(productId, address, earphoneModel, 2, 3, "");
                return targetFile;
            }
        }
    }

    public FileMoveFunction(long expectedSize, File targetFile, String key, String sha256, FirmwareDTO firmwareDTO, String address) {
        this.mode = 1;
        this.amount = expectedSize;
        this.targetFile = targetFile;
        this.checksumOrKey = key;
        this.keyOrChecksum = sha256;
        this.extra = firmwareDTO;
        this.nameOrAddress = address;
    }
}
