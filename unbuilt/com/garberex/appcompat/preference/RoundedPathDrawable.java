/*
 * Fills its bounds with a rounded rectangle of one color and corner radius, using an anti-aliased
 * paint.
 */
package com.garberex.appcompat.preference;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.app.z;

import drawable.BaseRoundDrawable;
import shape.PathUtils;

public class RoundedPathDrawable extends BaseRoundDrawable {

    public float radius;
    public int color;
    public Paint paint;
    public Path path;

    public RoundedPathDrawable(float radius, int color) {
        this.radius = radius;
        this.color = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        // Only the constructor applies color to the paint; assigning the color field later does
        // not change what is drawn.
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        z pathHolder = z.a();
        // A new RectF is built from the current bounds on every draw, so bound changes are picked
        // up.
        RectF rectF = new RectF(getBounds());
        // The shared path instance is refilled with the rounded bounds
        Path sharedPath = (Path) pathHolder.i;
        PathUtils.addRoundRect(sharedPath, rectF, radius);
        // From here the field refers to the Path just drawn rather than the one created in the
        // constructor.
        path = sharedPath;
        canvas.drawPath(sharedPath, paint);
    }
}
