/*
 * Draws a bitmap into a rounded-corner ARGB_8888 bitmap, optionally inset and outlined with a
 * colored stroke. equals, hashCode and b all depend only on radius, color and the border flag, so
 * transforms with the same settings compare equal and feed the same bytes into the digest. c
 * converts the input if needed, then paints it through a shader into a new bitmap while holding a
 * static lock. Finally it passes any converted intermediate to bitmapPool.c.
 */
package app.ui.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import cachekey.CharsetConstants;

import checks.HexUtils;

import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import n2.c_2;

import strings.LogBuilder;

import t2.d_2;

import util.AppContext;
import util.WindowColorUtils;

public class RoundBorderTransform extends d_2 {
    public int borderColor;
    public boolean hasBorder;
    public int roundingRadius;
    /**
     * This single static lock serializes the canvas drawing of every instance.
     */
    public static final Lock LOCK;

    static {
        "com.oplus.melody.ui.component.detail.dress.widget.RoundBorderTransform".getBytes(CharsetConstants.CHARSET);
        LOCK = new ReentrantLock();
    }

    public RoundBorderTransform(int roundingRadius, int borderColor, boolean hasBorder) {
        this.hasBorder = false;
        // A radius of zero or below is rejected here, and again in c before drawing.
        HexUtils.checkArgument(roundingRadius > 0, "roundingRadius must be greater than 0.");
        this.roundingRadius = roundingRadius;
        this.borderColor = borderColor;
        this.hasBorder = hasBorder;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RoundBorderTransform)) {
            return false;
        }
        RoundBorderTransform roundBorderTransform = (RoundBorderTransform) obj;
        return this.roundingRadius == roundBorderTransform.roundingRadius && this.borderColor == roundBorderTransform.borderColor && this.hasBorder == roundBorderTransform.hasBorder;
    }

    @Override
    public int hashCode() {
        // The border flag adds 0 when true and 1 when false. For example, radius 8, color 0 and a
        // border give 0 + 0 + 8000 + 527 + 1370454247 = 1370462774.
        return (this.hasBorder ? 0 : 1) + (this.borderColor * 100) + (this.roundingRadius * 1000) + 527 + 1370454247;
    }

    @Override
    public void b(MessageDigest messageDigest) {
        // The digest bytes join the class name with the three settings, so changing any setting
        // changes the key.
        messageDigest.update(LogBuilder.begin("com.oplus.melody.ui.component.detail.dress.widget.RoundBorderTransform").append(this.roundingRadius).append(this.borderColor).append(this.hasBorder).toString().getBytes(CharsetConstants.CHARSET));
    }

    @Override
    public Bitmap c(c_2 bitmapPool, Bitmap bitmap, int width, int height) {
        Bitmap source;
        RectF imageRect;
        RectF borderRect;
        int radius = this.roundingRadius;
        HexUtils.checkArgument(radius > 0, "roundingRadius must be greater than 0.");
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // An input already in ARGB_8888 is used directly; any other config is first copied into a
        // bitmap from bitmapPool.b.
        if (config.equals(bitmap.getConfig())) {
            source = bitmap;
        } else {
            source = bitmapPool.b(bitmap.getWidth(), bitmap.getHeight(), config);
            new Canvas(source).drawBitmap(bitmap, 0.0f, 0.0f, (Paint) null);
        }
        // The output takes the source's size, so the width and height arguments do not affect it.
        Bitmap result = bitmapPool.b(source.getWidth(), source.getHeight(), config);
        result.setHasAlpha(true);
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(bitmapShader);
        Paint borderPaint = new Paint();
        if (this.hasBorder) {
            // Inset the image so the border stroke is drawn around it
            float inset = WindowColorUtils.dpToPx(AppContext.instance, 3.0f);
            imageRect = new RectF(inset, inset, result.getWidth() - inset, result.getHeight() - inset);
            float strokeWidth = WindowColorUtils.dpToPx(AppContext.instance, 2.0f);
            borderPaint.setColor(this.borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setFlags(1);
            borderPaint.setDither(true);
            float halfStroke = strokeWidth / 2.0f;
            borderRect = new RectF(halfStroke, halfStroke, result.getWidth() - halfStroke, result.getHeight() - halfStroke);
        } else {
            imageRect = new RectF(0.0f, 0.0f, result.getWidth(), result.getHeight());
            borderRect = null;
        }
        LOCK.lock();
        try {
            Canvas canvas = new Canvas(result);
            // Clearing first stops old pixels in a reused bitmap from showing through the
            // transparent corners.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            float cornerRadius = radius;
            canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, shaderPaint);
            if (borderRect != null) {
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            }
            // This detaches the result so the canvas holds no reference to it.
            canvas.setBitmap(null);
        } catch (Throwable th) {
            LOCK.unlock();
            throw th;
        }
        LOCK.unlock();
        // source differs from the input only when a conversion copy was made, and only that copy
        // is passed to bitmapPool.c.
        if (!source.equals(bitmap)) {
            bitmapPool.c(source);
        }
        return result;
    }
}
