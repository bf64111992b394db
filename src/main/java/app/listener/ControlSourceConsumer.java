package app.listener;

import app.model.card.DetailSourceInfo;

import app.helper.FileJsonReader;

import logging.LogBuilder;

import util.Logger2;

import java.io.File;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Parses the downloaded control file as DetailSourceInfo JSON and hands the result to the view
 * model's sourceLiveData, which ZaldaRioFragment observes.
 */
public final class ControlSourceConsumer implements Consumer {
    public final ZaldaRioViewModel viewModel;
    public final String sourceId;
    public final int colorId;

    @Override
    public final void accept(Object obj) {
        ZaldaRioViewModel zaldaRioViewModel = this.viewModel;
        String str = this.sourceId;
        int i10 = this.colorId;
        File file = (File) obj;
        Objects.requireNonNull(zaldaRioViewModel);
        DetailSourceInfo detailSourceInfo = FileJsonReader.readJson(file, DetailSourceInfo.class);
        // The log string is built only when Logger2.DEBUG is set.
        if (Logger2.DEBUG) {
            Logger2.d("ZaldaRioViewModel",
                    LogBuilder.build("requestControlSource.updateValue ", str, " colorId=", i10, ", source:").append(detailSourceInfo).toString());
        }
        zaldaRioViewModel.sourceLiveData.postValue(detailSourceInfo);
    }

    public ControlSourceConsumer(ZaldaRioViewModel zaldaRioViewModel, String sourceId, int colorId) {
        this.viewModel = zaldaRioViewModel;
        this.sourceId = sourceId;
        this.colorId = colorId;
    }
}
