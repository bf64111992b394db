/*
 * Common contract for supplying the target size an image is loaded into.
 */
package app.sizeresolver

import coil.size.Size

interface SizeResolver {
    /**
     * Return the [Size] to load the image into.
     */
    suspend fun size(): Size
}
