/*
 * Runnable tasks for the detail fragment held in owner, chosen by mode. Mode 0 ends the tone
 * preview, but only while the fragment is still added, so a task that runs after the fragment is
 * removed does nothing. Any other mode makes the preview play icon and the preview image visible.
 */
package obtatix.ui;

import android.widget.ImageView;

import btsdk.util.BtsdkUtils;

public final class PreviewRunnable implements Runnable {
    public final int mode;
    public final NcConstants owner;

    public PreviewRunnable(NcConstants obtaTixDetailFragment, int mode) {
        this.mode = mode;
        this.owner = obtaTixDetailFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                NcConstants obtaTixDetailFragment = this.owner;
                int ignored = NcConstants.DEFAULT_STATE;
                BtsdkUtils.checkParameterNotNull(obtaTixDetailFragment, "this$0");
                if (obtaTixDetailFragment.isAdded()) {
                    obtaTixDetailFragment.stopTonePreview();
                    return;
                }
                return;
            default:
                NcConstants obtaTixDetailFragment2 = this.owner;
                BtsdkUtils.checkParameterNotNull(obtaTixDetailFragment2, "this$0");
                ImageView imageView = obtaTixDetailFragment2.mAnimPreviewPlay;
                if (imageView != null) {
                    // 0 is View.VISIBLE; both views must already be bound, or the run fails naming
                    // the missing field.
                    imageView.setVisibility(0);
                    ImageView imageView2 = obtaTixDetailFragment2.mAnimPreviewImageView;
                    if (imageView2 != null) {
                        imageView2.setVisibility(0);
                        return;
                    } else {
                        BtsdkUtils.throwUninitialized("mAnimPreviewImageView");
                        throw null;
                    }
                } else {
                    BtsdkUtils.throwUninitialized("mAnimPreviewPlay");
                    throw null;
                }
        }
    }
}
