/*
 * Work items supplied as Supplier values for asynchronous calls. Mode 0 reports whether feedback
 * is supported for the fragment's product. Mode 1 builds a looping player for a file and returns
 * it only once init succeeds. Other modes crop the activity's image to its output size, save it to
 * the output path and return that file.
 */
package app.detail;

import android.graphics.Bitmap;
import android.net.Uri;

import app.livedata.MelodyException;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.ui.widget.MelodyCropActivity;
import com.oplus.melody.ui.widget.MelodyCropImageView;
import util.FileUtils;
import util.MediaPlayerHolder;
import util.TextureRendererImpl;

import java.io.File;
import java.util.function.Supplier;

/**
 * The mode picks the task and the expected target type. Mode 0 needs a DetailMainFragment, 1 a File
 * and any other value a MelodyCropActivity. A mismatched target fails the cast with
 * ClassCastException.
 */
public final class TaskSupplier implements Supplier<Object> {

    public final int mode;
    public final Object target;

    public TaskSupplier(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                DetailMainViewModel detailMainViewModel = ((DetailMainFragment) this.target).viewModel;
                return Boolean.valueOf(detailMainViewModel.isFeedbackSupported(detailMainViewModel.productId, detailMainViewModel.productName));
            case 1:
                File file = (File) this.target;
                MediaPlayerHolder player = new TextureRendererImpl(Uri.fromFile(file), null);
                player.setLooping(true);
                // A failed init becomes a MelodyException with code 404, so the surrounding future
                // fails instead of receiving a player that can't play.
                if (player.init()) {
                    return player;
                }
                throw MelodyException.createWithCode("initPlayer " + file, 404);
            default:
                final MelodyCropActivity melodyCropActivity = (MelodyCropActivity) this.target;
                BtsdkUtils.requireNonNullArg(melodyCropActivity, "this$0");
                MelodyCropImageView melodyCropImageView = melodyCropActivity.mCropImv;
                if (melodyCropImageView == null) {
                    BtsdkUtils.throwUninitialized("mCropImv");
                    // If throwUninitialized returns, the throw null still ends this path with a
                    // NullPointerException.
                    throw null;
                }
                // The crop uses the activity's configured output width and height.
                Bitmap bitmap = melodyCropImageView.cropBitmap(melodyCropActivity.mOutWidth, melodyCropActivity.mOutHeight);
                String outPath = melodyCropActivity.mOutPath;
                if (outPath == null) {
                    BtsdkUtils.throwUninitialized("mOutPath");
                    throw null;
                }
                File outFile = new File(outPath);
                FileUtils.saveBitmap(outFile, bitmap);
                // The bitmap is recycled once saved, so only the returned File carries the result
                // onward.
                bitmap.recycle();
                return outFile;
        }
    }
}
