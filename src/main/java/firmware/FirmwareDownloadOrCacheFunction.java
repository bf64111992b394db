/*
 * Second stage of the auto-upgrade chain: takes the Optional produced by the cache check and
 * returns a future of the firmware File. A present value completes at once with the cached file.
 * An empty one starts a download verified against the expected SHA-256 and hands the downloaded
 * file to FirmwareFileFinalizer, which checks its size, moves it into the cache path and records
 * its hash.
 */
package firmware;

import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class FirmwareDownloadOrCacheFunction implements Function {
    public final String url;
    public final String sha256;
    public final long size;
    public final File file;
    public final String fileName;
    public final FirmwareDTO firmware;
    public final String address;

    public FirmwareDownloadOrCacheFunction(String url, String str2, long size, File file, String fileName, FirmwareDTO firmwareDTO, String address) {
        this.url = url;
        this.sha256 = str2;
        this.size = size;
        this.file = file;
        this.fileName = fileName;
        this.firmware = firmwareDTO;
        this.address = address;
    }

    @Override
    public final Object apply(Object obj) {
        String str = this.url;
        String str2 = this.sha256;
        long j = this.size;
        File file = this.file;
        String str3 = this.fileName;
        FirmwareDTO firmwareDTO = this.firmware;
        String str4 = this.address;
        Optional optional = (Optional) obj;
        // The firmware name doubles as the preference key for the stored hash, and the earphone
        // address is passed into the finalizer's productId slot, where it is used for the earphone
        // lookup.
        return optional.isPresent() ? CompletableFuture.completedFuture((File) optional.get()) : NetApiService.getInstance().downloadFile(str, str2, "SHA-256", null).thenApply(new FirmwareFileFinalizer(j, file, str3, str2, firmwareDTO, str4));
    }
}
