/*
 * Callbacks a bitmap pool asks before it keeps a bitmap and notifies after it puts one in or
 * releases it.
 */
package app.bitmappool

import android.graphics.Bitmap

/**
 * Decides which bitmaps a pool keeps and hears when one is put in or released (NullBitmapPool
 * keeps none). Written so the left-out NullBitmapPool compiles in the unbuilt profile.
 */
interface BitmapPoolListener {
    fun canPool(bitmap: Bitmap): Boolean

    fun onPut(bitmap: Bitmap)

    fun onRelease(bitmap: Bitmap, visibleOnScreen: Boolean)
}
