/*
 * Holds one codec row for display: its id, its texts and whether it is selected.
 */
package app.codec

data class CodecItem(
  @JvmField var codec: Int,
  @JvmField var title: String,
  @JvmField var summary: String,
  @JvmField var description: String,
  @JvmField var selected: Boolean
)
