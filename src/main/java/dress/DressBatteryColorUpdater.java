/*
 * Runnable that shows a dress bitmap in CustomDressActivity and sets the battery labels' text
 * colour to match it. With useDefault it delegates to makeContrastTextView; otherwise it paints
 * the left, right and box battery labels with the summary text colour. A missing view is reported
 * through throwUninitialized and then a throw of null, which raises a NullPointerException.
 */
package dress;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import btsdk.util.BtsdkUtils;
import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import util.Logger2;

public final class DressBatteryColorUpdater implements Runnable {
    public final CustomDressActivity activity;
    public final Bitmap bitmap;
    /**
     * true selects contrast colours for the labels; false selects the summary text colour.
     */
    public final boolean useDefault;

    @Override
    public final void run() {
        final CustomDressActivity customDressActivity = this.activity;
        final Bitmap bitmap = this.bitmap;
        final boolean bl = this.useDefault;
        BtsdkUtils.requireNonNullArg(customDressActivity, "$activity");
        BtsdkUtils.requireNonNullArg(bitmap, "$it");
        ImageView imageView = customDressActivity.mImageResView;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            if (bl) {
                customDressActivity.makeContrastTextView();
                return;
            }
            int n = customDressActivity.getColor(R.color.melody_ui_common_text_color_summary);
            TextView textView = customDressActivity.mLeftBudsBatteryValueTv;
            if (textView != null) {
                // If the left label already has the summary colour, the other labels are left
                // untouched and the method returns early.
                if (textView.getCurrentTextColor() == n) return;
                Logger2.debug("CustomDressActivity", "makeNormalTextView");
                textView = customDressActivity.mLeftBudsBatteryValueTv;
                if (textView == null) {
                    BtsdkUtils.throwUninitialized("mLeftBudsBatteryValueTv");
                    throw null;
                }
                textView.setTextColor(n);
                textView = customDressActivity.mRightBudsBatteryValueTv;
                if (textView == null) {
                    BtsdkUtils.throwUninitialized("mRightBudsBatteryValueTv");
                    throw null;
                }
                textView.setTextColor(n);
                textView = customDressActivity.mBoxBatteryValueTv;
                if (textView != null) {
                    textView.setTextColor(n);
                    return;
                }
            } else {
                BtsdkUtils.throwUninitialized("mLeftBudsBatteryValueTv");
                throw null;
            }
        } else {
            BtsdkUtils.throwUninitialized("mImageResView");
            throw null;
        }
        // Reached only when mBoxBatteryValueTv is null, because every other path returns or throws
        // earlier.
        BtsdkUtils.throwUninitialized("mBoxBatteryValueTv");
        throw null;
    }

    public DressBatteryColorUpdater(CustomDressActivity customDressActivity, Bitmap bitmap, boolean bl) {
        this.activity = customDressActivity;
        this.bitmap = bitmap;
        this.useDefault = bl;
    }
}
