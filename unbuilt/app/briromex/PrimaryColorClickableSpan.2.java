package app.briromex;

import android.content.Context;
import android.text.TextPaint;

import com.coloros.oppopods.R;

import text.LinkClickableSpan;
import theme.ThemeColorUtils;

/**
 * @Description 文字颜色改变（保持主题色）的ClickableSpan
 */
public class PrimaryColorClickableSpan extends LinkClickableSpan {

    public final BriroMexPrepareDetectV2Fragment fragment;

    public PrimaryColorClickableSpan(BriroMexPrepareDetectV2Fragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Draws the link in the theme's primary color with no underline. It reads the fragment's
     * activity, so onViewCreated must have run first.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(ThemeColorUtils.getAttrColor(this.fragment.activity, R.attr.couiColorPrimary));
        textPaint.setUnderlineText(false);
    }
}
