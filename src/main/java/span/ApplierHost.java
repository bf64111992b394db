/*
 * A ClickableSpan whose tap handler is the replaceable clickListener and whose look is set in
 * updateDrawState. The colour is looked up through AttrColorUtils on every redraw, so it follows
 * the context's current theme.
 */
package span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.coloros.oppopods.R;

import theme.AttrColorUtils;

/**
 * A link inside a text: drawn in the theme's primary colour without underline, and running
 * clickListener when tapped. Subclasses change only the colour.
 */
public class ApplierHost extends ClickableSpan {

    /**
     * What a tap on the link does.
     */
    public interface Applier {
        void apply();
    }

    public final Context context;
    public Applier clickListener;

    public ApplierHost(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // With no listener set, a tap does nothing.
        Applier applier = clickListener;
        if (applier != null) {
            applier.apply();
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(AttrColorUtils.getAttrColor(context, R.attr.couiColorPrimary));
        // Turns off the underline that ClickableSpan draws by default.
        textPaint.setUnderlineText(false);
    }
}
