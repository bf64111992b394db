/*
 * Declares a bitmap pool that stores bitmaps, hands them out by size and config, and derives
 * string keys.
 */
package app.bitmappool

import android.graphics.Bitmap

interface BitmapPool {
    fun put(bitmap: Bitmap)

    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap

    fun removeLast(): Bitmap?

    fun keyOf(bitmap: Bitmap): String

    fun keyFor(width: Int, height: Int, config: Bitmap.Config?): String
}
