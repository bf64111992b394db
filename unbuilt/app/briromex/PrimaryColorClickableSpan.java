package app.briromex;

import android.content.Context;
import android.text.TextPaint;

import com.coloros.oppopods.R;

import span.ApplierHost;
import theme.AttrColorUtils;

public class PrimaryColorClickableSpan extends ApplierHost {
    public final BriroMexPrepareDetectFragment mFragment;

    public PrimaryColorClickableSpan(BriroMexPrepareDetectFragment fragment, Context context) {
        super(context);
        this.mFragment = fragment;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(AttrColorUtils.getAttrColor((Context) this.mFragment.activity, R.attr.couiColorPrimary));
        textPaint.setUnderlineText(false);
    }
}
