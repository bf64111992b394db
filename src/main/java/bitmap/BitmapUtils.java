/*
 * Decodes an image file into a bitmap whose pixel count stays within a caller-given budget,
 * keeping the aspect ratio. A bounds-only decode reads the size, a power-of-two sample size
 * removes most of the excess during decoding, and a final bilinear resize trims the rest. All
 * state is local to the call.
 */
package bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import util.Logger2;

/**
 * Bitmap helpers: decoding an image file down to a pixel budget (thumbnails, dress icons).
 */
public final class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /**
     * Decodes the image at path so that width * height is at most maxPixels, keeping the aspect
     * ratio. Null when the file cannot be decoded or maxPixels is not positive.
     */
    public static Bitmap decodeScaled(String path, int maxPixels) {
        if (path == null || maxPixels <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A bounds-only decode loads no pixels, and a missing or non-image file leaves the size
        // non-positive, so nothing more is read.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Logger2.log(5, TAG, "decodeScaled not an image " + path);
            return null;
        }
        // Power-of-two subsampling first (cheap), then an exact scale to the budget.
        int sampleSize = 1;
        // The sample size doubles while the next halving would still leave at least maxPixels, so
        // the decode never falls below the budget. Example: for 4000x3000 with a budget of
        // 1,000,000, halving gives 2000x1500 = 3,000,000, so the loop goes on; the next halving
        // gives 1000x750 = 750,000, so sampleSize ends at 2. The long cast keeps the product from
        // overflowing.
        while ((long) (bounds.outWidth / (sampleSize * 2)) * (bounds.outHeight / (sampleSize * 2)) >= maxPixels) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
        if (pixels <= maxPixels) {
            return bitmap;
        }
        // Scaling each side by the square root of the pixel ratio scales the area by the ratio
        // itself. Continuing the example, sqrt(1,000,000 / 3,000,000) is about 0.577, which gives
        // 1154x866, just under the budget after truncation.
        double scale = Math.sqrt((double) maxPixels / pixels);
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the source itself, so the source is recycled only when a
        // new bitmap came back.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
