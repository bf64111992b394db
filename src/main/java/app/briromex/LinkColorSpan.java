/*
 * A click span that draws its text in the colour passed to the constructor and turns off the
 * underline that links get by default.
 */
package app.briromex;

import android.content.Context;
import android.text.TextPaint;

import span.ApplierHost;

public class LinkColorSpan extends ApplierHost {
    public final int linkColor;

    public LinkColorSpan(Context context, int color) {
        super(context);
        this.linkColor = color;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(this.linkColor);
        textPaint.setUnderlineText(false);
    }
}
