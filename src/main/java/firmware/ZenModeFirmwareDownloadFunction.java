/*
 * Counterpart of FirmwareDownloadOrCacheFunction that takes the Optional from a cache check and
 * returns a future of the firmware File. A present value completes at once with the cached file.
 * An empty one downloads from the stored URL, passing the ZenModeListener to downloadFile, and
 * hands the result to FileMoveFunction with the expected size, target file, file name, firmware
 * and address.
 */
package firmware;

import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;

import download.FileMoveFunction;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class ZenModeFirmwareDownloadFunction implements Function {
    public final String address;
    public final FirmwareDTO firmware;
    public final String fileName;
    public final long size;
    public final File targetFile;
    public final String url;
    public final ZenModeListener zenModeHelper;

    /**
     * Only the URL, listener, size, target file, name, firmware and address are kept; the second
     * argument plays no part in the download.
     */
    public ZenModeFirmwareDownloadFunction(String url, String str2, ZenModeListener zenModeListener, long size, File file, String fileName, FirmwareDTO firmwareDTO, String address) {
        this.url = url;
        this.zenModeHelper = zenModeListener;
        this.size = size;
        this.targetFile = file;
        this.fileName = fileName;
        this.firmware = firmwareDTO;
        this.address = address;
    }

    @Override
    public final Object apply(Object obj) {
        String str = this.url;
        ZenModeListener zenModeListener = this.zenModeHelper;
        long j = this.size;
        File file = this.targetFile;
        String str2 = this.fileName;
        FirmwareDTO firmwareDTO = this.firmware;
        String str3 = this.address;
        Optional optional = (Optional) obj;
        // Unlike the auto-upgrade path, no expected SHA-256 value goes to downloadFile, only the
        // algorithm name. FileMoveFunction is also given null in the position where
        // FirmwareFileFinalizer receives the expected hash.
        return optional.isPresent() ? CompletableFuture.completedFuture((File) optional.get()) : NetApiService.getInstance().downloadFile(str, null, "SHA-256", zenModeListener).thenApply(new FileMoveFunction(j, file, str2, null, firmwareDTO, str3));
    }
}
