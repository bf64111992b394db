/*
 * Maps MIME type strings to a media category and to a file extension. Extension lookup is exact
 * and case-sensitive, so only the six listed types get a real extension.
 */
package dress

import java.util.Locale

object MimeUtils {
    @JvmField
    val mimeToExtension = mapOf(
        "image/png" to ".png",
        "image/jpeg" to ".jpg",
        "image/x-ms-bmp" to ".bmp",
        "image/gif" to ".gif",
        "video/mp4" to ".mp4",
        "video/avi" to ".avi"
    )

    // Part of the MIME type before the '/', lower-cased (e.g. "image").
    @JvmStatic
    fun getMediaType(type: String): String {
        // A string without '/' returns itself lower-cased.
        return type.split(Regex("/")).toTypedArray()[0].lowercase(Locale.ROOT)
    }

    @JvmStatic
    fun getExtension(mimeType: String): String {
        return mimeToExtension[mimeType] ?: ".temp"
    }
}
