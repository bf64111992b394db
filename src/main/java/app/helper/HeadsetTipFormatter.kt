/*
 * Renders a nullable list of headset-tip clean records as one debug string. Each element goes
 * through formatItem, which masks the address through Logger2 and formats the time with the shared
 * dateFormat; a null list or element becomes the text null.
 */
package app.helper

import com.oplus.melody.model.repository.headsettip.HeadsetTipCleanDTO
import java.text.SimpleDateFormat
import java.util.Locale
import util.Logger2

object HeadsetTipFormatter {
    private val dateFormat = SimpleDateFormat("(yyyy-MM-dd HH:mm:ss.SSS)", Locale.US)

    @JvmStatic
    fun format(list: List<HeadsetTipCleanDTO?>?): String {
        return if (list == null) {
            "null"
        } else {
            val sb = StringBuilder("[")
            val size = list.size
            for (i in 0 until size) {
                sb.append(formatItem(list[i]))
                // A comma goes only between elements, so two items give [{...},{...}] and an empty
                // list gives [].
                if (i < list.size - 1) {
                    sb.append(",")
                }
            }
            sb.append("]").toString()
        }
    }

    @JvmStatic
    fun formatItem(headsetTipCleanDTO: HeadsetTipCleanDTO?): String {
        if (headsetTipCleanDTO == null) {
            return "null"
        }
        // Fields are separated by a space rather than a comma, so the text only resembles JSON.
        return StringBuilder("{\"address\":")
            .append(Logger2.maskAddress(headsetTipCleanDTO.address))
            .append(" \"enable\":")
            .append(headsetTipCleanDTO.enable)
            .append(" \"time\":")
            .append(dateFormat.format(headsetTipCleanDTO.time))
            .append('}')
            .toString()
    }
}
