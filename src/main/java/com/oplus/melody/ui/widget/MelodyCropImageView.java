/*
 * Keeps the picture's placement in a single Matrix and draws a dimmed mask with a white frame
 * (cropRect) on top. recalculateBounds fits cropRect into the view from the cropWidth:cropHeight
 * aspect. resetImage then clears the matrix and lets centerImage scale the picture up and shift it
 * until it covers cropRect. Every touch move rebuilds the matrix from savedMatrix, the snapshot
 * taken when the gesture began, and runs centerImage again, so a drag or pinch never leaves part
 * of the frame empty. cropBitmap maps the same matrix from view coordinates into an output bitmap.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture under a fixed crop frame. The picture is moved with one finger (state 1) and
 * zoomed with two (state 2); it always covers the frame. rotation counts quarter turns (the
 * crop activity's rotate button turns the picture and swaps cropWidth/cropHeight).
 */
public class MelodyCropImageView extends AppCompatImageView {
    private static final int STATE_NONE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_ZOOM = 2;

    /**
     * Maps the drawable's intrinsic pixels to view pixels; it is passed to setImageMatrix after
     * each change, which takes effect because the scale type is MATRIX.
     */
    public final Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix at the start of the current gesture; moves apply the total offset or
     * scale since then to it instead of adding up small steps.
     */
    public final Matrix savedMatrix = new Matrix();
    public int state = STATE_NONE;
    public int rotation;
    /** Frame size in view pixels before it is fitted into the view (only the aspect counts). */
    public int cropWidth = 1;
    public int cropHeight = 1;

    /**
     * Frame in view coordinates; it stays empty until recalculateBounds runs, and an empty frame
     * makes centerImage, onDraw and cropBitmap skip their frame work.
     */
    private final RectF cropRect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private float startX;
    private float startY;
    private float startDistance;
    private float midX;
    private float midY;

    public MelodyCropImageView(Context context) {
        this(context, null);
    }

    public MelodyCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Sets the frame aspect (the output size) and fits the picture to it. */
    public void setCropSize(int width, int height) {
        // Clamped to at least 1 so recalculateBounds never divides by zero.
        cropWidth = Math.max(1, width);
        cropHeight = Math.max(1, height);
        rotation = 0;
        // Before layout the width is 0; onSizeChanged fits frame and picture once the size is
        // known.
        if (getWidth() > 0) {
            recalculateBounds();
            resetImage();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A new picture always starts unrotated and is fitted from scratch, dropping any earlier
        // pan or zoom.
        rotation = 0;
        if (getWidth() > 0) {
            recalculateBounds();
            resetImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculateBounds();
        resetImage();
    }

    /** Fits the frame (cropWidth:cropHeight) into the view with a margin, centred. */
    public void recalculateBounds() {
        // Example: a 1080x1920 view at density 3 has a 72 px margin, so 936x1776 is available; a
        // 1:1 frame gets scale min(936, 1776) = 936 and becomes 936x936 at left 72, top 492.
        float margin = 24 * getResources().getDisplayMetrics().density;
        float availW = Math.max(1f, getWidth() - 2 * margin);
        float availH = Math.max(1f, getHeight() - 2 * margin);
        // The smaller of the two ratios keeps both sides inside the available area while keeping
        // the aspect.
        float scale = Math.min(availW / cropWidth, availH / cropHeight);
        float w = cropWidth * scale;
        float h = cropHeight * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
        invalidate();
    }

    private void resetImage() {
        // After the reset the picture sits at its natural size at the view's top-left corner;
        // centerImage only enlarges it and moves it onto the frame.
        matrix.reset();
        centerImage();
        setImageMatrix(matrix);
        // The next gesture starts from the fitted placement.
        savedMatrix.set(matrix);
    }

    /** Scales the picture up when it no longer covers the frame, then moves it over the frame. */
    public void centerImage() {
        RectF bounds = imageBounds();
        if (bounds == null || cropRect.isEmpty()) {
            return;
        }
        // The factor that makes both sides reach the frame; values of 1 or less are ignored, so a
        // picture larger than the frame is never shrunk.
        float scale = Math.max(cropRect.width() / bounds.width(), cropRect.height() / bounds.height());
        if (scale > 1f) {
            // Example: a 500x400 picture at the origin under a 936x936 frame at (72, 492) needs
            // max(1.872, 2.34) = 2.34; scaled around its centre it spans 1170x936 from (-335,
            // -268).
            matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
            bounds = imageBounds();
        }
        float dx = 0f;
        float dy = 0f;
        // The picture now covers the frame in both directions, so at most one edge per axis can
        // lie inside it. In the example, right 835 < 1008 gives dx 173 and bottom 668 < 1428 gives
        // dy 760, ending at left -162, top 492.
        if (bounds.left > cropRect.left) {
            dx = cropRect.left - bounds.left;
        } else if (bounds.right < cropRect.right) {
            dx = cropRect.right - bounds.right;
        }
        if (bounds.top > cropRect.top) {
            dy = cropRect.top - bounds.top;
        } else if (bounds.bottom < cropRect.bottom) {
            dy = cropRect.bottom - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns the drawable's rectangle after the current matrix, or null when there is no drawable
     * or it has no positive intrinsic size.
     */
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot and touch start for a one-finger drag.
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                state = STATE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // Fingers closer than 10 px are ignored so the later division by startDistance
                // stays well away from zero; the drag simply continues.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    // The pinch scales around the midpoint of the first two fingers as they were
                    // at the start, not as they move.
                    midX = (event.getX(0) + event.getX(1)) / 2f;
                    midY = (event.getY(0) + event.getY(1)) / 2f;
                    state = STATE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_DRAG) {
                    // Rebuilt from the snapshot on each move, so the offset is the total distance
                    // from the touch start.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                } else if (state == STATE_ZOOM && event.getPointerCount() >= 2) {
                    float scale = distance(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                }
                // Runs on every move whatever the state; it undoes a pinch that shrank the picture
                // below the frame and pulls back a drag past an edge.
                centerImage();
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting any finger ends the gesture, so a finger left down after a pinch moves
            // nothing until the next touch down.
            case MotionEvent.ACTION_POINTER_UP:
                state = STATE_NONE;
                savedMatrix.set(matrix);
                break;
            default:
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    private static float distance(MotionEvent event) {
        // With fewer than two pointers the distance is 0.
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        maskPath.reset();
        // With even-odd filling the inner rectangle becomes a hole, so only the area outside the
        // frame is dimmed.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(cropRect, framePaint);
    }

    /**
     * Renders what lies inside the frame into a width x height bitmap. The quarter turns are
     * undone, so the result keeps the picture's own orientation and the requested size.
     */
    public Bitmap cropBitmap(int width, int height) {
        // With an odd number of quarter turns the on-screen frame is the output turned sideways,
        // so it is rendered with width and height swapped and turned back afterwards.
        boolean swapped = (rotation & 1) != 0;
        int frameW = Math.max(1, swapped ? height : width);
        int frameH = Math.max(1, swapped ? width : height);
        Bitmap frame = Bitmap.createBitmap(frameW, frameH, Bitmap.Config.ARGB_8888);
        Drawable drawable = getDrawable();
        if (drawable != null && !cropRect.isEmpty()) {
            Canvas canvas = new Canvas(frame);
            Matrix toFrame = new Matrix(matrix);
            // Moves the frame's top-left corner to the origin, then stretches frame size to bitmap
            // size; a 936x936 frame and a 600x600 output give a factor of 600/936, about 0.64.
            toFrame.postTranslate(-cropRect.left, -cropRect.top);
            toFrame.postScale(frameW / cropRect.width(), frameH / cropRect.height());
            canvas.concat(toFrame);
            drawable.draw(canvas);
        }
        // Example: rotation 1 renders a height x width frame and turns it by -90 degrees, giving
        // width x height.
        int turns = rotation % 4;
        if (turns == 0) {
            return frame;
        }
        Matrix back = new Matrix();
        back.postRotate(-90f * turns);
        Bitmap result = Bitmap.createBitmap(frame, 0, 0, frameW, frameH, back, true);
        // createBitmap can hand back its source when nothing changes, so the source is recycled
        // only when a new bitmap was made.
        if (result != frame) {
            frame.recycle();
        }
        return result;
    }
}
