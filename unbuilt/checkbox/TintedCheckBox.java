package checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.b_2;

import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.internal.ViewUtils;
import com.oplus.anim.R;

import resources.ResourceUtils;

import color.HexUtils;

import btsdk.util.BtsdkUtils;

/**
 * If text is not present, {@link #setCenterIfNoTextEnabled} can be used to change whether the
 * checkbox should be centered within the view.
 */
public class TintedCheckBox extends AppCompatCheckBox {
    /**
     * Row order matters because a ColorStateList picks the first row that matches the view's
     * state. The colors built in getMaterialThemeColorsTintList are indexed 0 to 3 against these
     * rows.
     */
    public static final int[][] CHECK_STATE_SETS = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };

    public ColorStateList themeTintList;
    public boolean useMaterialThemeColors;
    public boolean centerIfNoText;


    public TintedCheckBox(Context context, AttributeSet attrs) {
        // The wrapped context goes to super, so getContext() below returns it and the attributes
        // are read against the overlay theme.
        super(
                theme.ThemeOverlay.wrap(
                        context, attrs, R.attr.checkboxStyle,
                        com.coloros.oppopods.R.style.Widget_MaterialComponents_CompoundButton_CheckBox),
                attrs,
                R.attr.checkboxStyle);

        Context themedContext = getContext();
        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        themedContext, attrs, BtsdkUtils.checkBoxAttrs, R.attr.checkboxStyle,
                        com.coloros.oppopods.R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
        // Indexes 0, 1 and 2 are positions in BtsdkUtils.checkBoxAttrs. Index 0 is used only when
        // present, so without it b_2.c is not called here.
        if (attributes.hasValue(0)) {
            b_2.c(this, ResourceUtils.getColorStateList(themedContext, attributes, 0));
        }
        this.useMaterialThemeColors = attributes.getBoolean(2, false);
        // Centering defaults to on and material theme colors to off when the attributes are
        // absent.
        this.centerIfNoText = attributes.getBoolean(1, true);
        // The TypedArray must not be read after recycle, so every read happens above.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once and cached. A later theme change is not picked up unless
        // themeTintList is set back to null.
        if (themeTintList == null) {
            int[][] states = CHECK_STATE_SETS;
            int[] colors = new int[states.length];
            int activatedColor = HexUtils.resolveColor(this, R.attr.colorControlActivated);
            int surfaceColor = HexUtils.resolveColor(this, com.coloros.oppopods.R.attr.colorSurface);
            int onSurfaceColor = HexUtils.resolveColor(this, com.coloros.oppopods.R.attr.colorOnSurface);
            // The ratio is 1.0 for enabled and checked, 0.54 for enabled and unchecked, and 0.38
            // for both disabled rows. The indexes follow CHECK_STATE_SETS.
            colors[0] = HexUtils.compositeColors(surfaceColor, activatedColor, 1.0F);
            colors[1] = HexUtils.compositeColors(surfaceColor, onSurfaceColor, 0.54F);
            colors[2] = HexUtils.compositeColors(surfaceColor, onSurfaceColor, 0.38F);
            colors[3] = HexUtils.compositeColors(surfaceColor, onSurfaceColor, 0.38F);
            this.themeTintList = new ColorStateList(this.CHECK_STATE_SETS, colors);
        }
        return themeTintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A flag that came from XML is acted on at attach time, and only while b_2.a(this) returns
        // null.
        if (useMaterialThemeColors && b_2.a(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // TextUtils.isEmpty treats null and "" alike, so both get centered.
        if (centerIfNoText && TextUtils.isEmpty(getText())) {
            Drawable buttonDrawable = androidx.core.widget.c_2.a(this);
            if (buttonDrawable != null) {
                // offset is the space between the actual visible left edge of the view (which may
                // be on either side depending on rtl/ltr) and the actual visible left edge of the
                // content.
                int offset = (getWidth() - buttonDrawable.getIntrinsicWidth()) / 2;
                // Example: a width of 100 and an intrinsic width of 32 give 34, or -34 in RTL.
                // Integer division drops the half pixel when the difference is odd.
                offset = ViewUtils.isLayoutRtl(this) ? -offset : offset;
                // Save and restore keep the translation to the button drawing only.
                int saveCount = canvas.save();
                canvas.translate(offset, 0);
                super.onDraw(canvas);
                canvas.restoreToCount(saveCount);
                if (getBackground() != null) {
                    // Fix the touch state area for the centered checkboxes applying the same offset
                    // as if it was painted on the buttonDrawable.
                    Rect bounds = buttonDrawable.getBounds();
                    // Without this shift, the touch feedback would stay at the uncentered
                    // position.
                    graphics.DrawableHelper.Hotspot.setHotspotBounds(getBackground(),
                            (int) (bounds.left + offset),
                            bounds.top,
                            (int) (bounds.right + offset),
                            bounds.bottom);
                }

                // Returning here keeps super.onDraw from running a second time without the offset.
                return;
            }
        }

        // This path covers centering off, non-empty text, or no button drawable.
        super.onDraw(canvas);
    }

    /**
     * Controls whether the checkbox should be centered within the view if there is no text. If
     * there is text, this setting is ignored.
     */
    public void setCenterIfNoTextEnabled(boolean useCenteredIfNoText) {
        centerIfNoText = useCenteredIfNoText;
    }

    /**
     * Sets whether to use theme colors for the checkbox.
     * <p>
     * <p>By default, this is false.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            // The cached list from the first enable is reused on later calls.
            b_2.c(this, getMaterialThemeColorsTintList());
        } else {
            b_2.c(this, null);
        }
    }
}
