package app.briromex;

import android.content.Context;
import android.text.TextPaint;

import com.coloros.oppopods.R;

import span.ApplierHost;
import theme.AttrColorUtils;

/**
 * @Description 文字颜色改变（保持主题色）的ClickableSpan
 * The link of the prepare pages (V1 and V2) that opens fit detection.
 */
public class PrimaryColorClickableSpan extends ApplierHost {

    public PrimaryColorClickableSpan(Context context) {
        super(context);
    }

    /**
     * Draws the link in the theme's primary color with no underline. The context is the host
     * fragment's activity, so onViewCreated must have run first.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(AttrColorUtils.getAttrColor(this.context, R.attr.couiColorPrimary));
        textPaint.setUnderlineText(false);
    }
}
