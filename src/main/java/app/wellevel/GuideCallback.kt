/*
 * Two hooks an implementer gets for detection starting and stopping.
 */
package app.wellevel

interface GuideCallback {
    fun onDetectStart()

    fun onDetectStop()
}
