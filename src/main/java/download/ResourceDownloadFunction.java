/*
 * Two-mode function for resource downloads. Mode 0 turns a resource info response into a download
 * through downloadZenModeAudio; its result is that future, so it fits thenCompose. The default
 * mode handles a failure: it logs the error, tells the listener with code 0 and returns the
 * captured file as a fallback result.
 */
package download;

import app.livedata.MelodyException;

import com.oplus.melody.model.repository.zenmode.ZenModeListener;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;

import resource.ResourceInfoDTO;

import util.Logger2;
import util.JsonUtils;

import java.io.File;
import java.util.Objects;
import java.util.function.Function;

public final class ResourceDownloadFunction implements Function {
    public final int mode;
    public final Object target;
    public final String key;
    public final Object extra;

    public ResourceDownloadFunction(Object target, String key, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.key = key;
        this.extra = extra;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                DownloadRepository2 repository = (DownloadRepository2) this.target;
                String key = this.key;
                String type = (String) this.extra;
                ResourceInfoDTO info = (ResourceInfoDTO) obj;
                Objects.requireNonNull(repository);
                // A null response fails with a 404 instead of starting a download.
                if (info == null) {
                    throw MelodyException.createWithCode("NOT FOUND", 404);
                }
                // The JSON form of info is built only when debug logging is enabled.
                if (Logger2.debugEnabled) {
                    Logger2.debug("DownloadRepository", "downloadSingleResourceFromNetwork " + key + " info=" + JsonUtils.toJson(info));
                }
                String url = info.getUrl();
                // Control resources download the animation url, and every other type uses the main
                // url; the listener is null, so no progress events are sent.
                return repository.downloadZenModeAudio(key, "control".equals(type) ? info.getAnimUrl() : url, info.getSha256(), null);
            }
            default: {
                ZenModeListener zenModeListener = (ZenModeListener) this.target;
                String key = this.key;
                File file = (File) this.extra;
                Throwable throwable = (Throwable) obj;
                Logger2.log(6, "ZenModeRepository", "downloadZenModeAudioResource", throwable);
                zenModeListener.onDetailEvent(key, 0, "Download zenmode audio bin file fail!");
                return file;
            }
        }
    }
}
