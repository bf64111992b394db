/*
 * Completion callback for the series request. On success it logs the elapsed time and the series
 * count. It then schedules DispatchRunnable mode 6 with the result, product and colour to run one
 * second later on the shared scheduled executor. A null result or any throwable is only logged.
 */
package app.detail;

import app.bluetooth.DispatchRunnable;
import app.livedata.MelodyThreads;
import com.oplus.melody.model.repository.obtatix.DressSeriesDTO;
import util.Logger2;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public final class SeriesRequestCallback implements BiConsumer<DressSeriesDTO, Throwable> {

    public final long startTime;
    public final String productId;
    public final int colorId;

    public SeriesRequestCallback(long startTime, String productId, int colorId) {
        this.startTime = startTime;
        this.productId = productId;
        this.colorId = colorId;
    }

    @Override
    public void accept(DressSeriesDTO obtaTixRes, Throwable throwable) {
        if (obtaTixRes != null && throwable == null) {
            Logger2.debug("DetailMainViewModel", "startRequestObtaTixSeriesDto ok, totalTime: "
                    + (System.currentTimeMillis() - this.startTime) + ", seriesData: "
                    + obtaTixRes.getSeriesList().size());
            ((ScheduledThreadPoolExecutor) MelodyThreads.ScheduledExecutors.scheduledExecutor)
                    .schedule(new DispatchRunnable(obtaTixRes, this.productId, this.colorId, 6),
                            1000L, TimeUnit.MILLISECONDS);
        } else {
            Logger2.debug("DetailMainViewModel", "startRequestObtaTixSeriesDto failed, totalTime: "
                    + (System.currentTimeMillis() - this.startTime)
                    + ", error: " + throwable);
        }
    }
}
