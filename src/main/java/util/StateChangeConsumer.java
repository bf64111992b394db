/*
 * Serves as the action of a loop over a series list. Each accept fires one asynchronous theme
 * request for productId, colorId and the series id, and attaches a logger that receives the start
 * time taken just before the request. Nothing is returned or awaited, so the loop never blocks on
 * the request.
 */
package util;

import com.oplus.melody.model.repository.obtatix.DressSeriesDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;

import java.util.function.Consumer;

import app.startup.InitLogConsumer;

/**
 * Per-series step run over a DressSeriesDTO's series list. Mode 1 (the detail page, 1 s after the
 * dress series arrived): requests the themes of each series for the product and colour, so the
 * theme pages open from the repository's cache; the result is only logged (InitLogConsumer kind 1,
 * "startRequestDressBySeriesDto", wall-clock start time).
 */
public final class StateChangeConsumer implements Consumer<DressSeriesDTO.SeriesData> {
    public final String productId;
    public final int colorId;
    public final int mode;

    public StateChangeConsumer(String productId, int colorId, int mode) {
        this.productId = productId;
        this.colorId = colorId;
        this.mode = mode;
    }

    @Override
    public void accept(DressSeriesDTO.SeriesData series) {
        // A null entry or a missing product id requests nothing.
        if (series == null || productId == null) {
            return;
        }
        // The time is read when the request is issued, so the logged span covers the whole
        // request.
        ObtaTixRepository.getInstance().requestDressBySeries(productId, colorId, series.getId(), false)
                .whenComplete(new InitLogConsumer(System.currentTimeMillis(), 1));
    }
}
