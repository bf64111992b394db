/*
 * Runs when a tone-preview download finishes and either plays the file or ends the preview. It
 * first drops any result for a fragment that is detached, has no dress data or now shows another
 * theme, so a late download cannot play over a different page. On failure it logs, stops the
 * preview, and shows a toast unless the failure was a cancellation.
 */
package obtatix.ui;

import java.io.File;
import java.util.concurrent.CancellationException;

import btsdk.util.BtsdkUtils;
import com.coloros.oppopods.R;
import function.TwoArgFunction;
import kotlin.Unit;
import util.Logger2;

/**
 * Plays the tone preview once it is downloaded, if the page still shows the same theme; a failed
 * download ends the preview with a toast (a cancelled one quietly).
 */
public final class TonePreviewCallback implements TwoArgFunction<File, Throwable, Unit> {
    public final String themeId;
    public final NcConstants fragment;

    public TonePreviewCallback(String themeId, NcConstants fragment) {
        this.themeId = themeId;
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(File file, Throwable throwable) {
        // The isAdded check must come first because requireContext on a detached fragment throws.
        if (!fragment.isAdded() || fragment.mDressData == null || !themeId.equals(fragment.mDressData.getThemeId())) {
            return Unit.INSTANCE;
        }
        if (file != null && throwable == null) {
            fragment.playTonePreview(file);
        } else {
            Logger2.log(5, "ObtaTixDetailFragment", "tone preview failed " + themeId, throwable);
            fragment.stopTonePreview();
            // A cancellation counts both when thrown directly and when wrapped as the cause of
            // another exception; only other errors show the toast.
            if (!(throwable instanceof CancellationException) && !(throwable != null && throwable.getCause() instanceof CancellationException)) {
                BtsdkUtils.showToast(fragment.requireContext(), R.string.melody_ui_personal_dress_preview_failed);
            }
        }
        return Unit.INSTANCE;
    }
}
