package app.codec

/**
 * Holds a codec id together with the hi-res switch state.
 */
data class CodecStatus(
  var codec: Int,
  var hiResOpened: Boolean
)
