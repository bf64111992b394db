/*
 * Radio button that can tint its button with colors derived from the current theme. The
 * constructor wraps the context with a default radio button style, then reads two styled
 * attributes: index 0 is an explicit button tint and index 1 is the use-theme-colors flag. When
 * the flag is set and no tint has been applied, onAttachedToWindow installs a ColorStateList that
 * is built once and cached. Passing false to setUseMaterialThemeColors removes the button tint
 * entirely.
 */
package ui.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;
import com.oplus.anim.R;

import resources.MaterialResources;

import color.HexUtils;

import theme.ThemeEnhancer;

import btsdk.util.BtsdkUtils;

public class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Four combinations of two view states, each either required (positive id) or required absent
     * (negative id). The row order must match the order of the colors built below.
     */
    public static final int[][] COLOR_STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public ColorStateList materialTintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        // The wrapped context supplies the default style, so getContext() on the next line returns
        // the themed context.
        super(ThemeEnhancer.wrap(context, attributeSet, R.attr.radioButtonStyle, com.coloros.oppopods.R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet, R.attr.radioButtonStyle);
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, BtsdkUtils.compoundButtonAttrs, R.attr.radioButtonStyle, com.coloros.oppopods.R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // The tint is set only when the attribute is present, so otherwise the inherited tint
        // stays.
        if (attributes.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, 0));
        }
        // The flag defaults to false; it is only stored here, and the tint is applied later on
        // attach.
        this.useMaterialThemeColors = attributes.getBoolean(1, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once per view and reused; theme colors that change later are not
        // picked up.
        if (this.materialTintList == null) {
            int colorControlActivated = HexUtils.resolveThemeColor(this, R.attr.colorControlActivated);
            int colorOnSurface = HexUtils.resolveThemeColor(this, com.coloros.oppopods.R.attr.colorOnSurface);
            int colorSurface = HexUtils.resolveThemeColor(this, com.coloros.oppopods.R.attr.colorSurface);
            int[][] states = COLOR_STATES;
            int[] colors = new int[states.length];
            // The first state row gets colorControlActivated at full strength over the surface
            // color. The second gets onSurface at 0.54, and the last two share onSurface at 0.38.
            colors[0] = HexUtils.blendColors(colorSurface, colorControlActivated, 1.0f);
            colors[1] = HexUtils.blendColors(colorSurface, colorOnSurface, 0.54f);
            colors[2] = HexUtils.blendColors(colorSurface, colorOnSurface, 0.38f);
            colors[3] = HexUtils.blendColors(colorSurface, colorOnSurface, 0.38f);
            this.materialTintList = new ColorStateList(states, colors);
        }
        return this.materialTintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An explicit tint, such as one from the index 0 attribute, takes precedence over the
        // theme colors.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off clears the tint instead of restoring any tint set earlier.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
