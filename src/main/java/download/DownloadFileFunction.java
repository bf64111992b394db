/*
 * Turns the result of one download stage into the target file, in one of two modes. Mode 0 ignores
 * its Throwable argument and yields the target file. Any other mode moves the downloaded file onto
 * the target and throws if the move fails.
 */
package download;

import app.livedata.MelodyException;

import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;

import util.FileUtils;

import java.io.File;
import java.util.function.Function;

public final class DownloadFileFunction implements Function {
    public final int mode;
    public final File targetFile;

    public DownloadFileFunction(File targetFile, int mode) {
        this.mode = mode;
        this.targetFile = targetFile;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                File file = this.targetFile;
                Throwable throwable = (Throwable) obj;
                return file;
            default:
                File target = this.targetFile;
                File downloaded = (File) obj;
                // The target is returned only when the move reports success; otherwise the chain
                // fails with an error naming the target.
                if (FileUtils.moveFile(downloaded, target)) {
                    return target;
                }
                throw MelodyException.create("Failed to download file " + target);
        }
    }
}
