/*
 * Span that draws its text in one fixed color with no underline; ApplierHost carries the rest of
 * the span, including the click listener that SpannableHelper assigns.
 */
package app.briromex;

import android.content.Context;
import android.text.TextPaint;

import span.ApplierHost;

public class ColoredLinkSpan extends ApplierHost {
    /**
     * ARGB color int written into the paint on every draw.
     */
    public final int textColor;

    public ColoredLinkSpan(Context context, int color) {
        super(context);
        this.textColor = color;
    }

    @Override // spans.ApplierHost, android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(this.textColor);
        textPaint.setUnderlineText(false);
    }
}
