/*
 * Animates a view in from depth each frame by translating a 3D Camera and copying its matrix into
 * the transformation, with the projection centred on the parent's horizontal midpoint.
 */
package ui.animation

import android.graphics.Camera
import android.graphics.Matrix
import android.view.animation.Animation
import android.view.animation.PathInterpolator
import android.view.animation.Transformation

class FarToNearAnimation : Animation() {
    val camera = Camera()
    var pivotX = 0f

    public override fun applyTransformation(interpolatedTime: Float, transformation: Transformation?) {
        var matrix: Matrix? = null
        if (transformation != null) {
            matrix = transformation.matrix
        }
        this.camera.save()
        // Both offsets shrink linearly to zero: at interpolatedTime 0.5 they are 167.5 and -300,
        // and at 1 the camera is left untouched.
        this.camera.translate(0.0f, (335.0f * (1.0f - interpolatedTime)).toFloat(), (-600.0f * (1.0f - interpolatedTime)).toFloat())
        this.camera.getMatrix(matrix)
        this.camera.restore()
        if (matrix != null) {
            // Shifting by -pivotX before the camera matrix and by +pivotX after it moves the
            // projection centre to x = pivotX, e.g. 540 for a 1080 px parent.
            val offset = this.pivotX
            matrix.preTranslate(-offset, 0.0f)
        }
        if (matrix != null) {
            val offset = this.pivotX
            matrix.postTranslate(offset, 0.0f)
        }
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        duration = 2000
        fillAfter = true
        interpolator = PathInterpolator(0.17f, 0.82f, 0.67f, 1.0f)
        pivotX = parentWidth / 2.0f
    }
}
