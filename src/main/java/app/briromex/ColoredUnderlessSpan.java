/*
 * Span that draws its text in one fixed color and turns the underline off; its drawing matches
 * ColoredLinkSpan, and ApplierHost carries the rest of the span.
 */
package app.briromex;

import android.content.Context;
import android.text.TextPaint;

import span.ApplierHost;

public class ColoredUnderlessSpan extends ApplierHost {
    public final int textColor;

    public ColoredUnderlessSpan(Context context, int color) {
        super(context);
        this.textColor = color;
    }

    @Override // spans.ApplierHost, android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(this.textColor);
        textPaint.setUnderlineText(false);
    }
}
