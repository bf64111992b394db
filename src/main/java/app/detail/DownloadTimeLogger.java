/*
 * Passes a downloaded resource through unchanged as a step in a future chain, logging how many
 * milliseconds have passed since the start time given to the constructor.
 */
package app.detail;

import com.oplus.melody.model.db.ResourceInfo;
import util.Logger2;

import java.util.function.Function;

public final class DownloadTimeLogger implements Function<ResourceInfo, ResourceInfo> {

    public final long startTime;

    public DownloadTimeLogger(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public ResourceInfo apply(ResourceInfo resourceInfo) {
        Logger2.debug("DetailMainViewModel", "requestAllSource downloadSource, time: " +
                (System.currentTimeMillis() - this.startTime));
        return resourceInfo;
    }
}
