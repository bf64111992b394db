/*
 * Completion callback for an ObtaTix request. On success with data, it posts the result to the
 * view model's LiveData and then starts the series request for the same product and colour,
 * passing that result to SeriesRequestCallback. A throwable, a null result or null data is only
 * logged, and no series request follows.
 */
package app.detail;

import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import util.Logger2;

import java.util.function.BiConsumer;

public final class ObtaTixRequestCallback implements BiConsumer<ObtaTixDTO, Throwable> {

    public final DetailMainViewModel viewModel;

    public final long startTime;
    public final String productId;
    public final int colorId;

    public ObtaTixRequestCallback(DetailMainViewModel viewModel, long startTime, String productId, int colorId) {
        this.viewModel = viewModel;
        this.startTime = startTime;
        this.productId = productId;
        this.colorId = colorId;
    }

    @Override
    public void accept(ObtaTixDTO obtaTixRes, Throwable throwable) {
        // All three conditions must hold: a result whose data is null counts as a failure even
        // without a throwable.
        if (obtaTixRes != null && obtaTixRes.getObtaTixData() != null && throwable == null) {
            if (Logger2.debugEnabled) {
                Logger2.debug("DetailMainViewModel", "startRequestObtaTixDto ok, totalTime: "
                        + (System.currentTimeMillis() - this.startTime) + ", mObtaTixResSet: "
                        + obtaTixRes.getObtaTixData().size());
            }
            // postValue is used because it is allowed from any thread, unlike setValue.
            this.viewModel.obtaTixLiveData.postValue(obtaTixRes);
            // A fresh start time is taken here, so the series log measures only the second
            // request.
            long start = System.currentTimeMillis();
            ObtaTixRepository.getInstance().requestObtaTixSeries(this.productId, this.colorId, true)
                    .whenComplete(new SeriesRequestCallback(start, this.productId, this.colorId));
        } else {
            if (Logger2.debugEnabled) {
                Logger2.debug("DetailMainViewModel", "startRequestObtaTixDto failed, totalTime: "
                        + (System.currentTimeMillis() - this.startTime)
                        + ", error: " + throwable);
            }
        }
    }
}
