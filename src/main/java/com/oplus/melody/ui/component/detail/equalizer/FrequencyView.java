/*
 * Draws a multi-band equalizer display: one vertical track per band, a smooth curve through the
 * band points with a gradient fill below it, thumbs, and value labels. Callers first size the
 * arrays with setFrequencyNum, then fill the public fields (points, gains, labelValues, topY,
 * bottomY, and optionally gradient) before the view is drawn. onDraw turns the points into two
 * Bézier control points per segment in curvePoints, then paints layers in order: track, fill,
 * curve outline, highlight bars, thumbs, top labels and bubble labels. One shared Paint and Path
 * are reconfigured between layers, so the order of style and color changes matters.
 */
package com.oplus.melody.ui.component.detail.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.oppopods.R;

import theme.DarkModeUtils;

/**
 * All drawing state is in public fields that other code writes directly; onDraw only reads them,
 * apart from reusing curvePoints, path, paint and textBounds as scratch storage.
 */
public class FrequencyView extends View {
    /**
     * Share of the horizontal gap to the previous point used as the base length of each
     * control-point arm.
     */
    private static final float CURVE_CALCULATE_FACTOR = 0.6f;
    /**
     * Vertical pixel range of the band tracks: rounded caps are drawn at topY and bottomY, and the
     * top labels sit above topY.
     */
    public float bottomY;
    public Paint paint;
    public Rect textBounds;
    public float topY;
    /**
     * One point per band in view pixels; the curve math divides by x differences, so neighbouring
     * points need distinct x values.
     */
    public PointF[] points;
    public int[] labelValues;
    /**
     * Per-band emphasis, expected in 0..1: it sets alpha as gain*255 and grows bar and thumb sizes
     * by gain*strokeWidthBold.
     */
    public float[] gains;
    public int seekBarBgColor;
    public int primaryColor;
    public int labelBgColor;
    public Path path;
    /**
     * Holds 2*(n-1) Bézier control points for n bands; segment k ending at points[k+1] uses slots
     * 2k and 2k+1.
     */
    public PointF[] curvePoints;
    public RectF[] rects;
    public LinearGradient gradient = null;
    /**
     * Field initializers run after the View super constructor, so getResources() is already
     * available here.
     */
    public float thumbInRadius =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_thumb_in_radius);
    public float thumbOutRadius =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_thumb_out_radius);
    public float strokeWidth =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_stroke_width);
    public float strokeWidthBold =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_stroke_width_bold);
    public float labelDiffY =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_label_diff_y);
    public float labelWidth =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_label_width);
    public float labelHeight =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_label_height);
    public float labelCornerRadius =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_label_corner_radius);
    public float labelArrowWidth =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_label_arrow_width);
    public float labelArrowHeight =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_label_arrow_height);
    public int labelTextSize =
            getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_label_text_size);

    public FrequencyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        seekBarBgColor = context.getColor(R.color.melody_ui_custom_eq_seek_bar_bg);
        primaryColor = DarkModeUtils.getAttrColor(context, R.attr.couiColorPrimary);
        labelBgColor = context.getColor(R.color.melody_ui_custom_eq_label_bg);

        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(primaryColor);
        // The same text size serves both the row of values above the track and the values inside
        // the bubbles.
        paint.setTextSize(labelTextSize);
        textBounds = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without at least two points there is no segment to draw, and this also covers
        // setFrequencyNum never having been called.
        if (points == null || points.length <= 1) {
            return;
        }

        // calculate curve control points
        PointF previous = null;
        PointF current = points[0];
        PointF next = points[1];
        int j = 0;
        // Slides a window of previous/current/next over points; the first point writes one slot,
        // each inner point writes two, and the last point writes one, filling exactly 2*(n-1)
        // slots.
        for (int i = 0; i < points.length; i++) {
            if (previous == null && current != null) {
                curvePoints[j].x = current.x;
                curvePoints[j].y = current.y;
                j++;
            } else if (next != null || current == null) {
                if (current != null) {
                    // Example: previous (0,100), current (100,50), next (200,100): distance = 60,
                    // tangentAngle = atan(0) = 0, beforeDistance = |sin(atan(-0.5))|*60 ≈ 26.8, so
                    // the control points are (73.2,50) and (126.8,50), a flat tangent at the peak.
                    float distance = Math.abs((current.x - previous.x) * CURVE_CALCULATE_FACTOR);

                    // The tangent at current follows the line from previous to next; arm lengths
                    // shrink toward zero when the adjacent segment is flat, which keeps flat runs
                    // straight.
                    float tangentAngle =
                            (float) Math.atan((next.y - previous.y) / (next.x - previous.x));
                    float beforeDistance = (float) (Math.abs(Math.sin(
                            (float) Math.atan((current.y - previous.y) / (current.x - previous.x))))
                            * distance);
                    curvePoints[j].x = current.x - (float) Math.cos(tangentAngle) * beforeDistance;
                    curvePoints[j].y = current.y - (float) Math.sin(tangentAngle) * beforeDistance;
                    j++;

                    float afterDistance = (float) (Math.abs(Math.sin(
                            (float) Math.atan((next.y - current.y) / (next.x - current.x))))
                            * distance);
                    curvePoints[j].x =
                            (float) Math.cos(tangentAngle) * afterDistance + current.x;
                    curvePoints[j].y =
                            (float) Math.sin(tangentAngle) * afterDistance + current.y;
                    j++;
                }
            } else {
                // With exactly two points this branch and the first one both copy endpoints, so
                // the control points equal the ends and the segment is straight.
                curvePoints[j].x = current.x;
                curvePoints[j].y = current.y;
                j++;
            }

            previous = current;
            current = next;
            // Advance the window; next becomes null once the last point is current, which routes
            // that iteration to the else branch.
            next = i + 2 < points.length ? points[i + 2] : null;
        }

        // Draw track base
        paint.setColor(seekBarBgColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        path.reset();
        // Each track is a half-circle cap at each end joined by a line of strokeWidth, inset by
        // half the width so the line meets the caps.
        float halfStrokeWidth = strokeWidth / 2;
        for (int i = 0; i < points.length; i++) {
            canvas.drawArc(points[i].x - halfStrokeWidth, topY,
                    points[i].x + halfStrokeWidth, topY + halfStrokeWidth * 2,
                    -180, 180, true, paint);
            canvas.drawArc(points[i].x - halfStrokeWidth, bottomY - halfStrokeWidth * 2,
                    points[i].x + halfStrokeWidth, bottomY,
                    0, 180, true, paint);

            path.moveTo(points[i].x, topY + halfStrokeWidth);
            path.lineTo(points[i].x, bottomY - halfStrokeWidth);
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        // Draw filled area under the curve
        paint.setColor(primaryColor);
        paint.setStyle(Paint.Style.FILL);
        path.reset();
        // Starting at bottomY and returning to it after the curve closes a region under the curve,
        // which FILL paints with the gradient shader, or a flat primaryColor when gradient is
        // null.
        path.moveTo(points[0].x, bottomY);
        path.lineTo(points[0].x, points[0].y);
        for (int i = 0; i < curvePoints.length; i += 2) {
            path.cubicTo(
                    curvePoints[i].x, curvePoints[i].y,
                    curvePoints[i + 1].x, curvePoints[i + 1].y,
                    points[i / 2 + 1 - 1 + 1].x, points[i / 2 + 1 - 1 + 1].y);
        }
        path.lineTo(points[points.length - 1].x, bottomY);
        paint.setShader(gradient);
        canvas.drawPath(path, paint);

        // The shader is cleared so the curve outline is drawn in flat primaryColor at strokeWidth.
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(null);
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 0; i < curvePoints.length; i += 2) {
            path.cubicTo(
                    curvePoints[i].x, curvePoints[i].y,
                    curvePoints[i + 1].x, curvePoints[i + 1].y,
                    points[i / 2 + 1 - 1 + 1].x, points[i / 2 + 1 - 1 + 1].y
            );
        }
        canvas.drawPath(path, paint);

        // draw highlighted bars below the thumbs
        float maxGain = 0;
        for (int i = 0; i < points.length; i++) {
            if (gains[i] > maxGain) {
                maxGain = gains[i];
            }
        }
        if (maxGain > 0) {
            paint.setColor(primaryColor);
            paint.setShader(null);
            for (int i = 0; i < points.length; i++) {
                // All bars share one alpha from the largest gain, so one emphasized band also
                // fades in the base bars of the others.
                paint.setAlpha((int) (maxGain * 255));

                paint.setStyle(Paint.Style.FILL);
                if (gains[i] > 0) {
                    // Example: gain 0.5, strokeWidthBold 8, strokeWidth 4 gives a stroke of 8 and
                    // a bottom cap radius of 4.
                    float currStroke = gains[i] * strokeWidthBold;
                    paint.setStrokeWidth(strokeWidth + currStroke);
                    float currHalfStrokeWidth = (currStroke + strokeWidth) / 2;

                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(
                            points[i].x - currHalfStrokeWidth, bottomY - currHalfStrokeWidth * 2,
                            points[i].x + currHalfStrokeWidth, bottomY,
                            0, 180, true, paint);

                    paint.setStyle(Paint.Style.STROKE);
                    // The bar runs from just below the thumb's outer ring down to the top of the
                    // bottom cap, colouring the track under the curve.
                    canvas.drawLine(
                            points[i].x, points[i].y + thumbOutRadius,
                            points[i].x, bottomY - currHalfStrokeWidth,
                            paint);
                } else {
                    paint.setStrokeWidth(strokeWidth);

                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(
                            points[i].x - halfStrokeWidth, bottomY - halfStrokeWidth * 2,
                            points[i].x + halfStrokeWidth, bottomY,
                            0, 180, true, paint);

                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(
                            points[i].x, points[i].y + thumbOutRadius,
                            points[i].x, bottomY - halfStrokeWidth,
                            paint);
                }
            }
        }

        // Draw the thumbs, enlarged by their gain
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.length; i++) {
            PointF pointF = points[i];

            paint.setColor(primaryColor);
            // setColor resets alpha to the color's own value, so thumbs are not faded by the
            // earlier highlight alpha.
            float currThumbOutRadius = gains[i] * strokeWidthBold;
            canvas.drawCircle(pointF.x, pointF.y,
                    thumbOutRadius + currThumbOutRadius, paint);

            paint.setColor(Color.WHITE);
            canvas.drawCircle(pointF.x, pointF.y,
                    thumbInRadius, paint);
        }

        // Draw numerical values
        boolean showLabel = false;
        for (int i = 0; i < this.labelValues.length; i++) {
            if (this.labelValues[i] != 0 || gains[i] > 0) {
                showLabel = true;
                break;
            }
        }
        if (showLabel) {
            paint.setColor(primaryColor);
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < points.length; i++) {
                float tempx = points[i].x;
                paint.getTextBounds(String.valueOf(labelValues[i]), 0, String.valueOf(labelValues[i]).length(), textBounds);
                // Each value is centred horizontally on its band by half the measured text width.
                canvas.drawText(String.valueOf(labelValues[i]), tempx - (textBounds.right - textBounds.left) / 2.0f, topY - 18, paint);
            }
        }


        // Restores the normal stroke width and plain text that the highlight and top-label passes
        // changed.
        paint.setFakeBoldText(false);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        float labelDiffY = this.labelDiffY;
        for (int i = 0; i < points.length; i++) {
            if (gains[i] > 0) {
                float centerX = points[i].x;
                // centerY is the tip of the bubble's arrow, labelDiffY above the point; y2 is the
                // bubble's bottom edge and y1 its top.
                float centerY = points[i].y - labelDiffY;
                float x1 = centerX - labelWidth / 2;
                float y2 = centerY - labelArrowHeight;
                float y1 = y2 - labelHeight;
                float x2 = centerX + labelWidth / 2;
                // Draw the shape of the label
                path.reset();
                // Traced from the arrow tip, left along the bottom, round the four corners with
                // quadratic curves, then back through the right arrow edge to the tip.
                path.moveTo(centerX, centerY);
                path.lineTo(centerX - labelArrowWidth / 2, y2);
                path.lineTo(x1 + labelCornerRadius, y2);
                path.quadTo(x1, y2, x1, y2 - labelCornerRadius);
                path.lineTo(x1, y1 + labelCornerRadius);
                path.quadTo(x1, y1, x1 + labelCornerRadius, y1);
                path.lineTo(x2 - labelCornerRadius, y1);
                path.quadTo(x2, y1, x2, y1 + labelCornerRadius);
                path.lineTo(x2, y2 - labelCornerRadius);
                path.quadTo(x2, y2, x2 - labelCornerRadius, y2);
                path.lineTo(centerX + labelArrowWidth / 2, y2);
                path.lineTo(centerX, centerY);
                paint.setColor(labelBgColor);
                // Bubble opacity follows the band's own gain, so the bubble fades in as the gain
                // rises.
                paint.setAlpha((int) (gains[i] * 255));
                canvas.drawPath(path, paint);

                // Draw the values in the label
                paint.setColor(Color.WHITE);
                paint.getTextBounds(String.valueOf(labelValues[i]), 0, String.valueOf(labelValues[i]).length(), textBounds);
                // The baseline sits half the text height below the bubble's middle, which centres
                // the digits vertically.
                canvas.drawText(String.valueOf(labelValues[i]), centerX - (textBounds.right - textBounds.left) / 2.0f, (y1 + y2) / 2 + (textBounds.bottom - textBounds.top) / 2.0f, paint);
            }
        }
    }

    /**
     * Must be called before drawing; it allocates fresh zeroed arrays, discarding any earlier
     * points, gains and labels.
     */
    public void setFrequencyNum(int frequencyNum) {
        points = new PointF[frequencyNum];
        for (int i = 0; i < frequencyNum; i++) {
            points[i] = new PointF();
        }

        this.labelValues = new int[frequencyNum];
        this.gains = new float[frequencyNum];

        // With frequencyNum 1 this is empty and onDraw returns early; with 0 the size is negative
        // and the allocation throws NegativeArraySizeException.
        curvePoints = new PointF[(frequencyNum - 1) * 2];
        for (int i = 0; i < curvePoints.length; i++) {
            curvePoints[i] = new PointF();
        }

        rects = new RectF[frequencyNum];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = new RectF();
        }
    }
}
