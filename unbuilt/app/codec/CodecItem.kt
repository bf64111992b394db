package app.codec

/**
 * selected is true when codec equals the earphone's codecType.
 */
data class CodecItem(
  var codec: Int,
  var title: String,
  var summary: String,
  var description: String,
  var selected: Boolean
)
