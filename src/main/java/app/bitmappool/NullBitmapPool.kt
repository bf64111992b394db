/*
 * A listener that refuses every bitmap for pooling and does nothing on put or release.
 */
package app.bitmappool

import android.graphics.Bitmap

object NullBitmapPool : BitmapPoolListener {
    override fun canPool(bitmap: Bitmap): Boolean = false

    override fun onPut(bitmap: Bitmap) {
    }

    override fun onRelease(bitmap: Bitmap, visibleOnScreen: Boolean) {
    }
}
