/*
 * Brings a view in from the side and from depth by translating a 3D Camera, with x going from -230
 * and z from -400 to zero over two seconds, and copies the camera matrix into each frame's
 * transformation. The projection centre is set from the parent's full size, not the view's.
 */
package ui.animation

import android.graphics.Camera
import android.graphics.Matrix
import android.view.animation.Animation
import android.view.animation.PathInterpolator
import android.view.animation.Transformation

class LeftFlipAnimation : Animation() {
    val camera = Camera()
    var pivotX = 0f
    var pivotY = 0f

    public override fun applyTransformation(interpolatedTime: Float, transformation: Transformation?) {
        var matrix: Matrix? = null
        if (transformation != null) {
            matrix = transformation.matrix
        }
        this.camera.save()
        this.camera.translate((-230.0f * (1.0f - interpolatedTime)).toFloat(), 0.0f, (-400.0f * (1.0f - interpolatedTime)).toFloat())
        this.camera.getMatrix(matrix)
        this.camera.restore()
        if (matrix != null) {
            val offset = this.pivotX
            // The centre lands at (pivotX, 1.2*pivotY), e.g. (1080, 2880) for a 1080x2400 parent,
            // below the parent's bottom edge.
            matrix.preTranslate(-offset, -1.2f * this.pivotY)
        }
        if (matrix != null) {
            val offset = this.pivotX
            matrix.postTranslate(offset, this.pivotY * 1.2f)
        }
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        duration = 2000
        fillAfter = true
        interpolator = PathInterpolator(0.1f, 0.0f, 0.3f, 1.0f)
        pivotX = parentWidth.toFloat()
        pivotY = parentHeight.toFloat()
    }
}
