/*
 * Builds the rows of a popup list in which each item row is followed by a divider row, so for n
 * items the adapter reports 2n − 1 positions: even position 2k shows item k and odd position 2k +
 * 1 is the divider below it. The constructor reads dimensions, font scale and colors once, and
 * getView then asks getItemViewType which of three row kinds to build. Item rows are inflated once
 * per recycled view, given a ViewHolder with a press-color animator, and rebound from their
 * PopupItem on every call. Divider rows are either inset under the item above or full width when
 * groupPositions marks the next item as a group start.
 */
package app.popup;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import com.coloros.oppopods.R;
import com.garberex.appcompat.reddot.COUIHintRedDot;

import app.util.ByteArrays;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.content.ContextCompat;
import ripple.RippleAnimator;
import ripple.RippleEndListener;
import ripple.RippleStartListener;
import ripple.RippleUpdateListener;
import theme.DarkModeUtils;

import java.util.List;

/**
 * The adapter for popup.
 */
public class PopupListAdapter extends BaseAdapter {
    /**
     * View type of item rows; odd positions use TYPE_NORMAL + 1 for ordinary dividers and 2 for
     * group dividers.
     */
    public static final int TYPE_NORMAL;

    private static final String TAG = "DefaultAdapter";

    /**
     * Backing items; row position 2k maps to index k, so the list is indexed by position / 2
     * throughout.
     */
    public List<PopupItem> items;

    public Context context;

    /**
     * Default title colors, taken from a fixed light color resource rather than from the styled
     * attributes read in the constructor.
     */
    public ColorStateList textColorStateList;

    public int verticalPadding;

    public int itemPadding;

    public int itemMinHeight;

    public int dividerHeight;

    public int contentMinWidthWithCheckbox;

    public int titleMarginLeft;

    public int horizontalMargin;

    public float titleTextSize;

    /**
     * When true, titles use a fixed 16 dp size and ignore fontScale.
     */
    public boolean useFixedTextSize = false;

    public int groupDividerHeight;

    /**
     * Item indices that start a new group; the divider directly above each such item becomes a
     * full-width group divider. Null means no group dividers.
     */
    public int[] groupPositions;

    /**
     * Font scale captured once in the constructor and applied to every title that does not use the
     * fixed size.
     */
    public float fontScale;

    /**
     * Set on every item checkbox that the layout provides; see the constructor.
     */
    public View.AccessibilityDelegate accessibilityDelegate;

    /**
     * Color used for the title and the checkbox tint of a checked item.
     */
    public int selectedTextColor;

    static {
        TYPE_NORMAL = 0;
    }

    /**
     * Reads all sizes once so getView only binds; the context is kept for inflating rows, loading
     * icons and resolving colors.
     */
    public PopupListAdapter(Context context, List<PopupItem> items) {
        this.context = context;
        this.items = items;
        Resources res = context.getResources();
        verticalPadding = res.getDimensionPixelSize(R.dimen.coui_popup_list_padding_vertical);
        itemPadding = res.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_padding_top_and_bottom);
        itemMinHeight = res.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_min_height);
        // getDimensionPixelOffset truncates toward zero, while getDimensionPixelSize rounds and
        // keeps any nonzero size at least one pixel.
        contentMinWidthWithCheckbox = res.getDimensionPixelOffset(R.dimen.coui_popup_list_window_content_min_width_with_checkbox);
        titleMarginLeft = context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_left);
        // Read as whole pixels and later scaled by fontScale in getView.
        titleTextSize = context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_text_size);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_divider_height);
        groupDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_group_divider_height);
        horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.coui_popup_list_window_margin_horizontal);
        fontScale = context.getResources().getConfiguration().fontScale;
        // Keeps the default node info but overwrites the class name, so accessibility services do
        // not receive the CheckBox class for the checkbox this delegate is set on.
        accessibilityDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName("");
            }
        };
        TypedArray textColor = context.obtainStyledAttributes(
                new int[]{R.attr.couiPopupListWindowTextColor, R.attr.couiColorPrimaryTextOnPopup});

        textColorStateList = ContextCompat.getColorStateList(this.context, R.color.coui_popup_list_window_text_color_light);
        // Index 1 supplies the selected text color; the default argument applies when the theme
        // leaves that attribute unset.
        selectedTextColor = textColor.getColor(1,
                this.context.getResources().getColor(R.color.coui_popup_list_selected_text_color));

        // The TypedArray must be recycled after its last read, so this stays after the getColor
        // call.
        textColor.recycle();
    }

    /**
     * Even positions are item rows and odd positions are dividers; with three items, positions 0,
     * 2 and 4 are items and 1 and 3 are dividers.
     */
    public static final boolean isItemPosition(int position) {
        if (position % 2 == 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds a divider only when there is no view to recycle: a LinearLayout holding one View of
     * the given height with the given start and end margins. A recycled view is returned as it is,
     * keeping the height and margins it was first built with.
     */
    public final View createDividerView(View convertView, int height, int startMargin, int endMargin) {
        if (convertView == null) {
            LinearLayout linearLayout = new LinearLayout(this.context);
            convertView = linearLayout;
            View view = new View(this.context);
            // Opts the divider out of the system force-dark recoloring, since its color already
            // comes from the theme's divider attribute.
            view.setForceDarkAllowed(false);
            view.setBackgroundColor(DarkModeUtils.getAttrColor(this.context, R.attr.couiColorDivider));
            // -1 is MATCH_PARENT, so the line spans the row width minus the two margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, height);
            layoutParams.setMarginStart(startMargin);
            layoutParams.setMarginEnd(endMargin);
            linearLayout.addView(view, layoutParams);
        }
        return convertView;
    }

    /**
     * Position p is a group divider when p == 2g − 1 for some g in groupPositions, which is the
     * divider directly above item g. Example: groupPositions {3} makes position 5, between item 2
     * at 4 and item 3 at 6, a group divider; a group position of 0 maps to −1 and never matches.
     */
    public boolean isGroupDividerPosition(int position) {
        if (groupPositions == null) {
            return false;
        }
        for (int pos : groupPositions) {
            if ((pos * 2 - 1) == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // n items plus n − 1 dividers, with no divider after the last item; 4 items give 7 rows.
        return items.size() * 2 - 1;
    }

    @Override
    public Object getItem(int position) {
        // Divider rows return the item above them, because odd position 2k + 1 also divides down
        // to k.
        return items.get(position / 2);
    }

    @Override
    public long getItemId(int position) {
        // The row position itself serves as the id, so item and divider ids never collide.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Item rows, ordinary dividers and group dividers; the count must cover every type
        // getItemViewType returns so ListView recycles each kind separately.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (isItemPosition(position)) {
            return TYPE_NORMAL;
        }

        if (groupPositions != null && isGroupDividerPosition(position)) {
            return 2;
        }

        // Ordinary divider between two items of the same group.
        return TYPE_NORMAL + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            // Item row.
            case 0: {
                ViewHolder viewHolder = null;
                // Despite its name, this is the item index k for row 2k, used for every items
                // lookup below.
                int dividerPosition = position / 2;
                // A new row is inflated and wired once; a recycled row reuses the ViewHolder
                // stored in its tag and goes straight to binding.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.
                            coui_popup_list_window_item, parent, false);
                    viewHolder.icon = convertView.findViewById(R.id.popup_list_window_item_icon);
                    viewHolder.title = convertView.findViewById(R.id.popup_list_window_item_title);
                    convertView.setClickable(true);
                    int safeLocation[] = new int[2];
                    viewHolder.title.getLocationInWindow(safeLocation);

                    LinearLayout content = (LinearLayout) convertView.findViewById(com.oplus.anim.R.id.content);
                    viewHolder.redDot = (COUIHintRedDot) convertView.findViewById(R.id.red_dot);
                    viewHolder.checkBox = convertView.findViewById(com.oplus.anim.R.id.checkbox);
                    viewHolder.arrow = convertView.findViewById(R.id.arrow);

                    // The checkbox may be absent from the inflated layout, so the delegate and
                    // background are set only when it is found.
                    if (null != viewHolder.checkBox) {
                        viewHolder.checkBox.setAccessibilityDelegate(accessibilityDelegate);
                        viewHolder.checkBox.setBackground(null);
                    }
                    // add some animator for popup list view
                    RippleAnimator rippleHelper = new RippleAnimator();
                    viewHolder.rippleHelper = rippleHelper;
                    // Set before the release animator is built, which reads it in setDuration
                    // below; 0 makes the background snap back to transparent on release.
                    rippleHelper.releaseDuration = 0;
                    int pressColor = DarkModeUtils.getAttrColor(convertView.getContext(), R.attr.couiColorPressBackground);
                    rippleHelper.feedbackEnabled = true;
                    rippleHelper.targetView = convertView;
                    rippleHelper.pressColor = pressColor;
                    rippleHelper.normalColor = 0;
                    // Any animator already running on this helper is ended and dropped before new
                    // ones replace it.
                    if (rippleHelper.pressAnimator != null && rippleHelper.pressAnimator.isRunning()) {
                        rippleHelper.pressAnimator.end();
                        rippleHelper.pressAnimator = null;
                    }
                    if (rippleHelper.releaseAnimator != null && rippleHelper.releaseAnimator.isRunning()) {
                        rippleHelper.releaseAnimator.end();
                        rippleHelper.releaseAnimator = null;
                    }
                    // Press fades the row background from transparent to pressColor over 150 ms
                    // and release runs the reverse; ArgbEvaluator is needed because ofInt alone
                    // would interpolate the packed color int and pass through unrelated hues.
                    rippleHelper.pressAnimator = ObjectAnimator.ofInt(convertView, "backgroundColor", new int[]{0, pressColor});
                    rippleHelper.releaseAnimator = ObjectAnimator.ofInt(convertView, "backgroundColor", new int[]{pressColor, 0});
                    rippleHelper.pressAnimator.setDuration(150L);
                    rippleHelper.pressAnimator.setInterpolator(rippleHelper.pressInterpolator);
                    rippleHelper.pressAnimator.setEvaluator(new ArgbEvaluator());
                    rippleHelper.pressAnimator.addListener(new RippleStartListener(rippleHelper));
                    rippleHelper.releaseAnimator.setDuration(rippleHelper.releaseDuration);
                    rippleHelper.releaseAnimator.setInterpolator(rippleHelper.releaseInterpolator);
                    rippleHelper.releaseAnimator.setEvaluator(new ArgbEvaluator());
                    rippleHelper.releaseAnimator.addUpdateListener(new RippleUpdateListener(rippleHelper));
                    rippleHelper.releaseAnimator.addListener(new RippleEndListener(rippleHelper));
                    // targetView was assigned above, so this check passes here; the touch listener
                    // may be attached only after that setup.
                    View targetView = viewHolder.rippleHelper.targetView;
                    if (targetView == null) {
                        throw new IllegalArgumentException("Must be called after the init method");
                    }
                    targetView.setOnTouchListener(viewHolder.rippleHelper.touchListener);
                    viewHolder.rippleHelper.pressed = false;

                    // The tag is how recycled rows, and the popup's dismiss listener that clears
                    // the press state, find this ViewHolder.
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Outer vertical padding goes only on the edges of the whole list: a lone item
                // gets it above and below, the first item above, the last item below, middle items
                // none. With verticalPadding 8, itemPadding 12 and itemMinHeight 48, a lone item
                // gets min height 64 and padding 20/20, the first item 56 and 20/12, a middle item
                // 48 and 12/12.
                if (items.size() == 1) {
                    convertView.setMinimumHeight(itemMinHeight + verticalPadding * 2);
                    convertView.setPadding(convertView.getPaddingStart(), (verticalPadding + itemPadding),
                            convertView.getPaddingEnd(), (verticalPadding + itemPadding));
                } else if (dividerPosition == 0) { // first item
                    convertView.setMinimumHeight(itemMinHeight + verticalPadding);
                    convertView.setPadding(convertView.getPaddingStart(), (verticalPadding + itemPadding),
                            convertView.getPaddingEnd(), itemPadding);
                } else if (dividerPosition == items.size() - 1) { // last item
                    convertView.setMinimumHeight(itemMinHeight + verticalPadding);
                    convertView.setPadding(convertView.getPaddingStart(), itemPadding,
                            convertView.getPaddingEnd(), (verticalPadding + itemPadding));
                } else {
                    convertView.setMinimumHeight(itemMinHeight);
                    convertView.setPadding(convertView.getPaddingStart(), itemPadding,
                            convertView.getPaddingEnd(), itemPadding);
                }

                // The red dot is updated only for enabled items.
                convertView.setEnabled(items.get(dividerPosition).enabled);
                if (items.get(dividerPosition).enabled) {
                    final PopupItem popup = items.get(dividerPosition);
                    final COUIHintRedDot redDot = viewHolder.redDot;
                    // A non-empty pointText takes precedence over pointNumber and is shown in mode
                    // 2.
                    if (!TextUtils.isEmpty(popup.pointText)) {
                        redDot.setPointMode(2);
                        redDot.setVisibility(View.VISIBLE);
                        redDot.setPointText(popup.pointText);
                    } else {
                        redDot.setPointNumber(popup.pointNumber);
                        // -1 sets mode 0 without touching visibility; 0 shows mode 1; any other
                        // number shows mode 2 with that number.
                        switch (popup.pointNumber) {
                            case -1:
                                redDot.setPointMode(0);
                                break;
                            case 0:
                                redDot.setPointMode(1);
                                redDot.setVisibility(View.VISIBLE);
                                break;
                            default:
                                redDot.setPointMode(2);
                                redDot.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }

                ImageView icon;
                TextView title;
                icon = viewHolder.icon;
                title = viewHolder.title;
                final PopupItem item = items.get(dividerPosition);
                LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                // The icon is hidden only when neither a resource id nor a drawable is set, and a
                // set drawable takes precedence over iconResId. The title's start margin is
                // changed only in the visible branch.
                if ((item.iconResId == 0) && (item.icon == null)) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    titleLayoutParams.setMarginStart(titleMarginLeft);
                    Drawable drawable = item.icon;
                    if (drawable == null) {
                        icon.setImageDrawable(context.getResources().getDrawable(item.iconResId));
                    } else {
                        icon.setImageDrawable(drawable);
                    }
                }
                title.setLayoutParams(titleLayoutParams);

                title = viewHolder.title;
                final PopupItem tempItem = items.get(dividerPosition);
                title.setEnabled(tempItem.enabled);
                // Applied before the color and size below, because a text appearance can also set
                // both and would otherwise overwrite them.
                title.setTextAppearance(R.style.couiTextAppearanceBodyL);
                title.setText(tempItem.title);
                // -1 means no fixed color. The adapter's state list then applies unless the item
                // supplies its own state list or a positive titleColorRes resource id.
                if (tempItem.textColor != -1) {
                    title.setTextColor(tempItem.textColor);
                } else {
                    title.setTextColor(textColorStateList);
                    if (tempItem.titleColorStateList != null) {
                        title.setTextColor(tempItem.titleColorStateList);
                    } else if (tempItem.titleColorRes > 0) {
                        title.setTextColor(ContextCompat.getColorStateList(context, tempItem.titleColorRes));
                    }
                }

                if (useFixedTextSize) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                } else {
                    // Otherwise the resource pixel size is passed with fontScale and 5 to
                    // ByteArrays.scaleFontSize and the result applied in pixels.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ByteArrays.scaleFontSize(this.titleTextSize, fontScale, 5));
                }

                // The inflated root itself is the content layout whose minimum width is adjusted
                // below.
                LinearLayout content = (LinearLayout) convertView;
                CheckBox checkBox = viewHolder.checkBox;
                ImageView arrow = viewHolder.arrow;
                title = viewHolder.title;
                final PopupItem checkItem = items.get(dividerPosition);
                boolean hasSubItems = checkItem.hasSubItems();
                // Checkbox items get a wider minimum width; comparing first means the width is set
                // only when it changes.
                if (checkItem.showCheckBox) {
                    if (content.getMinimumWidth() != contentMinWidthWithCheckbox) {
                        content.setMinimumWidth(contentMinWidthWithCheckbox);
                    }
                    // An item with sub items, or marked expandable, shows the arrow in place of
                    // the checkbox.
                    if (hasSubItems) {
                        arrow.setVisibility(View.VISIBLE);
                        checkBox.setVisibility(View.GONE);
                    } else {
                        arrow.setVisibility(View.GONE);
                        // The checkbox is visible only while checked, so an unchecked item shows
                        // neither checkbox nor arrow.
                        if (checkItem.checked) {
                            checkBox.setVisibility(View.VISIBLE);
                        } else {
                            checkBox.setVisibility(View.GONE);
                        }
                        if (checkItem.checkDrawable != null) {
                            checkBox.setButtonDrawable(checkItem.checkDrawable);
                        }
                        checkBox.setChecked(checkItem.checked);
                        checkBox.setEnabled(tempItem.enabled);
                        // A checked item overrides the title color chosen above with
                        // selectedTextColor and tints the checkbox button the same; mutate() keeps
                        // the tint from reaching other views that share the drawable's state.
                        if (checkItem.checked) {
                            title.setTextColor(selectedTextColor);
                            Drawable drawable = CompoundButtonCompat.getButtonDrawable(checkBox);
                            ColorStateList colorStateList = ColorStateList.valueOf(selectedTextColor);
                            DrawableCompat.setTintList(drawable.mutate(), colorStateList);
                        }
                    }
                } else {
                    // Resets the width only when this recycled row carried the checkbox width,
                    // leaving any other minimum alone.
                    if (content.getMinimumWidth() == contentMinWidthWithCheckbox) {
                        content.setMinimumWidth(0);
                    }
                    checkBox.setVisibility(View.GONE);
                    // Items without a checkbox can still show the arrow for sub items.
                    arrow.setVisibility(hasSubItems ? View.VISIBLE : View.GONE);
                }
                break;
            }
            // Ordinary divider: (position − 1) / 2 is the item above it, and the start margin
            // grows when that item has an icon so the line starts under the title. With
            // horizontalMargin 24, titleMarginLeft 16 and a 24 px wide icon, the start margin is
            // 64 and the end margin 24.
            case 1:
                int paddingStart = horizontalMargin;
                PopupItem item = items.get((position - 1) / 2);
                int paddingEnd = horizontalMargin;
                if ((item.iconResId != 0) || (item.icon != null)) {
                    Drawable drawable = item.icon;
                    if (drawable == null) {
                        drawable = context.getResources().getDrawable(item.iconResId);
                    }
                    paddingStart += titleMarginLeft + drawable.getIntrinsicWidth();
                }
                convertView = createDividerView(convertView, dividerHeight, paddingStart, paddingEnd);
                break;
            // Group divider: full width with no margins and its own height.
            case 2:
                convertView = createDividerView(convertView, groupDividerHeight, 0, 0);
                break;
            // Reached only if getItemViewType returns a type outside 0 to 2; it logs and returns
            // null.
            default:
                Log.e(TAG, "viewType error");
                convertView = null;
                break;
        }
        return convertView;
    }

    /**
     * Per-row cache of child views stored as the row's tag; rippleHelper drives the row's press
     * background color and is also reached by the popup's dismiss listener to clear the pressed
     * state.
     */
    public static class ViewHolder {
        public ImageView icon;

        public TextView title;

        public COUIHintRedDot redDot;

        public ImageView arrow;

        public CheckBox checkBox;

        public RippleAnimator rippleHelper;
    }
}
