/*
 * Stores a finished tone-preview download in viewModel.mToneFileCache under themeId. A missing
 * file or any error leaves the cache as it was, and the callback always returns Unit.
 */
package obtatix.ui;

import java.io.File;

import function.TwoArgFunction;
import kotlin.Unit;

/**
 * Keeps a downloaded tone preview in the view model's cache so a second tap plays it at once.
 */
public final class PreviewToneSaveCallback implements TwoArgFunction<File, Throwable, Unit> {
    public final ObtaTixViewModel viewModel;
    public final String themeId;

    public PreviewToneSaveCallback(ObtaTixViewModel viewModel, String themeId) {
        this.viewModel = viewModel;
        this.themeId = themeId;
    }

    @Override
    public Unit invoke(File file, Throwable throwable) {
        // Both checks are needed, so neither a null file without an error nor a file that came
        // with an error is ever cached.
        if (file != null && throwable == null) {
            viewModel.mToneFileCache.put(themeId, file);
        }
        return Unit.INSTANCE;
    }
}
