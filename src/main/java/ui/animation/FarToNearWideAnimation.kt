/*
 * Uses the same camera move, offsets, timing and curve as FarToNearAnimation, but puts the
 * projection centre one and a half parent widths right of the view's left edge instead of at the
 * midpoint.
 */
package ui.animation

import android.graphics.Camera
import android.graphics.Matrix
import android.view.animation.Animation
import android.view.animation.PathInterpolator
import android.view.animation.Transformation

class FarToNearWideAnimation : Animation() {
    val camera = Camera()
    var pivotX = 0f

    public override fun applyTransformation(interpolatedTime: Float, transformation: Transformation?) {
        var matrix: Matrix? = null
        if (transformation != null) {
            matrix = transformation.matrix
        }
        this.camera.save()
        this.camera.translate(0.0f, (335.0f * (1.0f - interpolatedTime)).toFloat(), (-600.0f * (1.0f - interpolatedTime)).toFloat())
        this.camera.getMatrix(matrix)
        this.camera.restore()
        if (matrix != null) {
            val offset = this.pivotX
            // The pre-shift by -1.5*pivotX and the post-shift back centre the projection at x =
            // 1.5*parentWidth, e.g. 1620 for a 1080 px parent.
            matrix.preTranslate(-1.5f * offset, 0.0f)
        }
        if (matrix != null) {
            val offset = this.pivotX
            matrix.postTranslate(offset * 1.5f, 0.0f)
        }
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        duration = 2000
        fillAfter = true
        interpolator = PathInterpolator(0.17f, 0.82f, 0.67f, 1.0f)
        // This stores the full parent width; the 1.5 factor is applied in applyTransformation.
        pivotX = parentWidth.toFloat()
    }
}
