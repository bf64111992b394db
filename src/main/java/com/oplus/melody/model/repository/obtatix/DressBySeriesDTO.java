/*
 * Adds a series id to the product, colour and theme list inherited from ObtaTixDTO, so that one
 * object names the series its themes belong to.
 */
package com.oplus.melody.model.repository.obtatix;

/**
 * The themes of one series of a product colour (SeriesDressFetcher builds it, in server order).
 */
public class DressBySeriesDTO extends ObtaTixDTO {
    private int seriesId;

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }
}
