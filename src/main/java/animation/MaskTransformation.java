/*
 * Glide bitmap transformation that copies the source bitmap into a pooled ARGB_8888 bitmap of the
 * target size. It then draws each drawable resource over it in array order, so later resources
 * paint on top of earlier ones.
 */
package animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.security.MessageDigest;
import java.util.Arrays;

import androidx.appcompat.content.res.AppCompatResources;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import logging.LogBuilder;
import util.AppContext;

public class MaskTransformation extends BitmapTransformation {
    public final int[] resourceIds;

    public MaskTransformation(int... resourceIds) {
        this.resourceIds = resourceIds;
    }

    @Override // com.bumptech.glide.load.Key
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The cache key joins a fixed prefix with the printed id list, so transformations with the
        // same ids in the same order share cached results, while a different order gives a
        // different key.
        messageDigest.update(LogBuilder.of("com.oplus.melody.ui.helper.MaskTransformation").append(Arrays.toString(this.resourceIds)).toString().getBytes(Key.CHARSET));
    }

    @Override // com.bumptech.glide.load.resource.bitmap.BitmapTransformation
    public Bitmap transform(BitmapPool pool, Bitmap bitmap, int width, int height) {
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The source is drawn unscaled at the origin, while each mask drawable is stretched to the
        // full width by height.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        for (int resourceId : this.resourceIds) {
            Drawable drawable = AppCompatResources.getDrawable(AppContext.context, resourceId);
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
        }
        canvas.setBitmap(null);
        return result;
    }
}
