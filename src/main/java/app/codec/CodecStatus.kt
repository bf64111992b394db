/*
 * Pairs a codec id with whether Hi-Res audio is on.
 */
package app.codec

data class CodecStatus(
  @JvmField var codec: Int,
  @JvmField var hiResOpened: Boolean
)
