/*
 * Static helpers that a preference's bind step calls on its PreferenceViewHolder to show or hide
 * optional child views, choose icon alignment and margins from an estimated text line count and
 * icon size, set a round icon's border and corners, and make summary links clickable. Every method
 * looks views up by id and skips any view the row layout lacks, so one helper can serve several
 * layouts. adjustIconMargins reads measured text widths and the img_layout visibility that
 * bindWidgets copies from the icon, so its result depends on the row having been measured.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.R;
import com.garberex.appcompat.imageview.COUIRoundImageView;

/**
 * A helper class to bind preference views
 * {@link #adjustIconMargins(Context, PreferenceViewHolder)}
 */
public class PreferenceViewHelper {

    /** Binds widget views associated with the jump, icons, and status texts. */
    public static void bindWidgets(PreferenceViewHolder holder, Drawable jump, CharSequence statusText1,
                                   CharSequence assignment, int assignmentColor) {
        // Try binding jump
        final ImageView jumpView = (ImageView) holder.findViewById(R.id.coui_preference_widget_jump);
        // Each target view is optional; a null lookup means the row layout has no such view and
        // that step is skipped.
        if (jumpView != null) {
            if (jump != null) {
                jumpView.setImageDrawable(jump);
                jumpView.setVisibility(View.VISIBLE);
            } else {
                jumpView.setVisibility(View.GONE);
            }
        }
        final View icon = holder.findViewById(android.R.id.icon);
        final View imgLayout = holder.findViewById(R.id.img_layout);
        // The container follows the icon's own visibility, so hiding the icon also hides the
        // container and its margins; with no icon view the container is hidden.
        if (imgLayout != null) {
            if (icon != null) {
                imgLayout.setVisibility(icon.getVisibility());
            } else {
                imgLayout.setVisibility(View.GONE);
            }
        }
        final TextView statusTextView1 = (TextView) holder.findViewById(R.id.coui_statusText1);
        if (statusTextView1 != null) {
            // TextUtils.isEmpty treats null and an empty string alike, so either one hides the
            // status text.
            if (!TextUtils.isEmpty(statusText1)) {
                statusTextView1.setText(statusText1);
                statusTextView1.setVisibility(View.VISIBLE);
            } else {
                statusTextView1.setVisibility(View.GONE);
            }
        }

        final TextView assignmentView = (TextView) holder.findViewById(R.id.assignment);
        if (assignmentView != null) {
            if (!TextUtils.isEmpty(assignment)) {
                assignmentView.setText(assignment);
                assignmentView.setVisibility(View.VISIBLE);
                // Zero is taken as no color given, so the view keeps its existing text color.
                if (assignmentColor != 0) {
                    assignmentView.setTextColor(assignmentColor);
                }
            } else {
                assignmentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据文本行数和图标尺寸调整图标的对齐方式与边距
     *
     * @param context 上下文
     * @param holder  偏好项的ViewHolder
     */
    public static void adjustIconMargins(Context context, PreferenceViewHolder holder) {
        View messageLayout = holder.findViewById(R.id.messageLayout);
        boolean isMessageLayoutExists;
        // Whether messageLayout exists only decides below whether a visible assignment counts as
        // an extra text line.
        isMessageLayoutExists = messageLayout != null;
        View imgLayout = holder.findViewById(R.id.img_layout);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // Nothing changes when the icon container is absent or not visible.
        if (imgLayout != null && imgLayout.getVisibility() == View.VISIBLE) {

            int titleLineNumber = 0;
            int summaryLineNumber = 0;
            int methodLineNumber = 0;

            if (title != null && title.getVisibility() == View.VISIBLE) {
                // 计算行数
                String titleString = title.getText().toString();
                int availableTitleWidth = title.getMeasuredWidth() -
                        title.getPaddingLeft() - title.getPaddingRight();
                float titleLabelWidth = title.getPaint().measureText(titleString);
                // Line count is estimated as ceil(text width / usable width) on a single unwrapped
                // measure, e.g. 410px of text in a 200px box gives ceil(2.05) = 3; explicit line
                // breaks and word wrapping are not considered. With a zero usable width the float
                // division gives Infinity, which the int cast turns into Integer.MAX_VALUE.
                titleLineNumber = (int) Math.ceil(titleLabelWidth / availableTitleWidth);
            }

            if (summary != null && summary.getVisibility() == View.VISIBLE) {
                String summaryString = summary.getText().toString();
                int availableSummaryWidth = summary.getMeasuredWidth()
                        - summary.getPaddingLeft() - summary.getPaddingRight();
                float summaryLabelWidth = summary.getPaint().measureText(summaryString);
                summaryLineNumber =
                        (int) Math.ceil(summaryLabelWidth / availableSummaryWidth);
            }

            TextView assignment = (TextView) holder.findViewById(R.id.assignment);
            if (!isMessageLayoutExists && assignment != null
                    && assignment.getVisibility() == View.VISIBLE) {
                // Without a messageLayout, a visible assignment text counts as one more line.
                methodLineNumber = 1;
            }

            // Converts the icon drawable's intrinsic height from pixels to dp so it can match the
            // 50, 36, 32 or 24 cases below, e.g. a 108px drawable at density 3.0 gives 36. This
            // expects android.R.id.icon to exist, be an AppCompatImageView and hold a drawable.
            int iconHeight = Math.round(
                    ((AppCompatImageView) holder.findViewById(android.R.id.icon)).
                            getDrawable().getIntrinsicHeight() /
                            context.getResources().getDisplayMetrics().density);
            // For example title 1 + summary 2 + assignment 1 gives 4, which takes the top-aligned
            // branch.
            int lineNumbers = titleLineNumber + summaryLineNumber + methodLineNumber;
            LinearLayout.LayoutParams linearLayoutParams =
                    (LinearLayout.LayoutParams) imgLayout.getLayoutParams();
            //多行模式,图标居上
            if (lineNumbers > 2) {
                // In top mode only the top margin is written; the bottom margin keeps whatever
                // value the params already had.
                linearLayoutParams.gravity = Gravity.TOP;
                int marginTop = context.getResources().getDimensionPixelSize(
                        R.dimen.coui_preference_icon_margin_top);
                // coui_preference_icon_margin_top stays as the fallback for any icon height other
                // than 50, 36, 32 or 24 dp.
                switch (iconHeight) {
                    case 50:
                        marginTop = context.getResources().getDimensionPixelSize(
                                R.dimen.coui_preference_50icon_margin_top_multiline);
                        break;
                    case 36:
                        marginTop = context.getResources().getDimensionPixelSize(
                                R.dimen.coui_preference_36icon_margin_top_multiline);
                        break;
                    case 32:
                        marginTop = context.getResources().getDimensionPixelSize(
                                R.dimen.coui_preference_32icon_margin_top_multiline);
                        break;
                    case 24:
                        marginTop = context.getResources().getDimensionPixelSize(
                                R.dimen.coui_preference_24icon_margin_top_multiline);
                        break;
                    default:
                        break;
                }
                // Margins are written only when they differ, but setLayoutParams below still runs
                // in every case.
                if (linearLayoutParams.topMargin != marginTop) {
                    linearLayoutParams.topMargin = marginTop;
                }
            } else {
                //不超过两行时,图标居中
                linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                // The same top-margin dimension is the centered-mode default and is applied to
                // both top and bottom.
                int marginVertical =
                        context.getResources().getDimensionPixelSize(
                                R.dimen.coui_preference_icon_margin_top);
                switch (iconHeight) {
                    case 50:
                        marginVertical =
                                context.getResources().getDimensionPixelSize(
                                        R.dimen.coui_preference_50icon_margin_vertical_default);
                        break;
                    case 36:
                        // A 50dp icon uses one value whatever the line count, while 36, 32 and 24
                        // dp icons switch to their multiline top margin once the text reaches two
                        // lines.
                        if (lineNumbers <= 1) {
                            marginVertical = context.getResources().getDimensionPixelSize(
                                    R.dimen.coui_preference_36icon_margin_vertical_default);
                        } else {
                            marginVertical = context.getResources().getDimensionPixelSize(
                                    R.dimen.coui_preference_36icon_margin_top_multiline);
                        }
                        break;
                    case 32:
                        if (lineNumbers <= 1) {
                            marginVertical = context.getResources().getDimensionPixelSize(
                                    R.dimen.coui_preference_32icon_margin_vertical_default);
                        } else {
                            marginVertical = context.getResources().getDimensionPixelSize(
                                    R.dimen.coui_preference_32icon_margin_top_multiline);
                        }
                        break;
                    case 24:
                        if (lineNumbers <= 1) {
                            marginVertical = context.getResources().getDimensionPixelSize(
                                    R.dimen.coui_preference_24icon_margin_vertical_default);
                        } else {
                            marginVertical = context.getResources().getDimensionPixelSize(
                                    R.dimen.coui_preference_24icon_margin_top_multiline);
                        }
                        break;
                    default:
                        break;
                }
                // Top and bottom get the same value, keeping the spacing symmetric around the
                // centered icon.
                if (linearLayoutParams.topMargin != marginVertical ||
                        linearLayoutParams.bottomMargin != marginVertical) {
                    linearLayoutParams.topMargin = marginVertical;
                    linearLayoutParams.bottomMargin = marginVertical;
                }
            }
            // Setting the params again requests a new layout, so the gravity and margin changes
            // take effect.
            imgLayout.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * Only a COUIRoundImageView icon is configured; any other icon view, or none, is left
     * untouched.
     */
    public static void applyIconRadius(PreferenceViewHolder holder,
                                       Context context, int iconRadius, boolean hasBorder, int type, boolean isRectangle) {
        View iconPickView = holder.findViewById(android.R.id.icon);
        if (iconPickView != null && iconPickView instanceof COUIRoundImageView) {
            // Rectangle mode forces a zero corner radius and ignores iconRadius.
            if (isRectangle) {
                ((COUIRoundImageView) iconPickView).setHasBorder(hasBorder);
                ((COUIRoundImageView) iconPickView).setBorderRectRadius(0);
                ((COUIRoundImageView) iconPickView).setType(type);
            } else {
                Drawable drawable = ((COUIRoundImageView) iconPickView).getDrawable();
                // When iconRadius equals 14 it is replaced by one sixth of the drawable's
                // intrinsic height in pixels, clamped to the min and max radius dimensions; e.g. a
                // 100px drawable gives 100 / 6 = 16 by integer division, kept if within bounds.
                if (drawable != null
                        && iconRadius == 14) {
                    int radius = drawable.getIntrinsicHeight() / 6;
                    if (radius < context.getResources().getDimensionPixelOffset(
                            R.dimen.coui_preference_icon_min_radius)) {
                        radius = context.getResources().getDimensionPixelOffset(
                                R.dimen.coui_preference_icon_min_radius);
                    } else if (radius > context.getResources()
                            .getDimensionPixelOffset(R.dimen.coui_preference_icon_max_radius)) {
                        radius = context.getResources().getDimensionPixelOffset(
                                R.dimen.coui_preference_icon_max_radius);
                    }
                    iconRadius = radius;
                }
                ((COUIRoundImageView) iconPickView).setHasBorder(hasBorder);
                ((COUIRoundImageView) iconPickView).setBorderRectRadius(iconRadius);
                ((COUIRoundImageView) iconPickView).setType(type);
            }

        }

    }

    /**
     * Makes links in the summary clickable through LinkMovementMethod, makes the selection
     * highlight transparent, and adds a touch listener that drives the summary's pressed state.
     */
    public static void enableSummaryLinks(Context context, final PreferenceViewHolder holder) {
        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            summary.setMovementMethod(LinkMovementMethod.getInstance());
            summary.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(
                                View v,
                                MotionEvent event) {

                            boolean isClickOnURLSpan = false;
                            int action = event.getActionMasked();

                            int startIndex = summary.getSelectionStart();
                            int endIndex = summary.getSelectionEnd();
                            float x = event.getX();
                            float y = event.getY();
                            int textIndex = summary.getOffsetForPosition(x, y);
                            // The flag becomes true when the selection is empty or the touch
                            // offset lies on or outside its ends, e.g. with selection 5..12 a
                            // touch at offset 12 sets it.
                            if (startIndex == endIndex || textIndex <= startIndex || textIndex >= endIndex) {
                                isClickOnURLSpan = true;
                            }

                            switch (action) {
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    // Release or cancel clears the pressed state and schedules a
                                    // redraw 70 ms later.
                                    summary.setPressed(false);
                                    summary.postInvalidateDelayed(70);
                                    break;
                                case MotionEvent.ACTION_DOWN:
                                    // A down that sets the flag leaves the pressed state alone and
                                    // returns at once.
                                    if (isClickOnURLSpan) {
                                        return false;
                                    }
                                    summary.setPressed(true);
                                    summary.invalidate();
                                    break;
                            }
                            // Returning false in every case leaves the event to the TextView's own
                            // handling, so LinkMovementMethod still processes the touch.
                            return false;
                        }
                    }
            );
        }
    }

}
