package bitmap.transform

import android.graphics.Bitmap
import app.bitmappool.BitmapPool
import coil.size.Size

/**
 * A transformation applied to a [Bitmap].
 */
interface BitmapTransform {

    /**
     * Transforms [input] for the requested [size].
     */
    suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap

    /**
     * Key identifying this transformation.
     */
    fun cacheKey(): String
}
