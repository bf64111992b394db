/*
 * Shows a tooltip bubble in a PopupWindow next to an anchor view, with an optional arrow pointing
 * at the anchor. applyStyle reads the themed attributes, inflates the content layout and builds
 * the FrameLayout container that later holds the content and the arrow. showAtAnchor turns the
 * requested side into a direction and captures the anchor and display bounds in screen
 * coordinates. It then runs measurePopup, computePosition, addArrow and computeArrowPosition in
 * turn, each reading fields the previous step wrote, and shows the window with a scale-and-fade
 * entry. While the tip is shown, a layout listener on the root view repeats the measure and
 * position steps, and every dismissal removes that listener.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garberex.appcompat.util.DarkModeUtils;
import com.oplus.anim.EffectiveAnimationView;

import coui.support.appcompat.R;

public class COUIToolTips extends PopupWindow {

    /**
     * applyStyle treats 0 as the floating style; any other value takes the detail-floating style
     * attributes, but only 1 hides the icon.
     */
    public static final int TIP_TYPE_FLOATING = 0; // default type : floating small tooltips
    public static final int TIP_TYPE_DETAIL_FLOATING = 1;

    // Where the popup is placed relative to the anchor view.
    private static final int TOP = 4;
    private static final int RIGHT = 8;
    private static final int LEFT = 16;
    /**
     * START and END are only accepted by showAtAnchor, which turns them into LEFT or RIGHT from
     * the anchor's layout direction, so the other methods never see them.
     */
    private static final int START = 32;
    private static final int END = 64;
    private static final int BOTTOM = 128;

    private final Context context;
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    private Drawable arrowLeftDrawable;
    private Drawable arrowRightDrawable;
    /**
     * Pixels added to each arrow margin computed as padding minus arrow size, which shifts the
     * arrow inward so it overlaps the content edge by that amount.
     */
    private int arrowOverflowOffset;

    /**
     * Fractions of the popup size used as the scale pivot in startEnterAnimation;
     * computeArrowPosition writes them after the popup has been placed.
     */
    private float arrowPivotX;
    private float arrowPivotY;

    private ScrollView scrollView;
    private TextView contentText;
    private ViewGroup contentLayout;
    private Interpolator interpolator;

    /**
     * Screen-space bounds for sizing and placing; showAtAnchor sets it to the window's visible
     * display frame intersected with the root view's visible rect.
     */
    private Rect displayFrame = new Rect();
    private Rect anchorRect;
    private Rect rootRect;
    private boolean arrowFlipped = false;
    private int arrowDirection = TOP;
    /**
     * Scratch array shared by getLocationOnScreen and getLocationInWindow, so each result is
     * copied into locals before the next call overwrites it.
     */
    private final int[] rootScreenLocation = new int[2];
    /**
     * The root window's origin on screen; subtracting it turns screen coordinates into the window
     * coordinates used by showAtLocation, addArrow and computeArrowPosition.
     */
    private int[] rootWindowOffset = new int[2];
    /**
     * Final popup position in window coordinates, clamped to zero or more by computePosition.
     */
    private final Point popupOffset = new Point();
    private View rootView;
    private int tipsType;

    ViewGroup container;
    View anchorView;
    private ImageView arrowView;
    /**
     * Style insets with start and end already resolved to left and right; they enlarge the size
     * used for placement and shift the final position up and left.
     */
    private Rect viewportOffset;

    /**
     * Repeats the measure, position and pivot steps when the root view is laid out again, reusing
     * the anchorRect and displayFrame captured at show time; the arrow margins from addArrow are
     * left as they were.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            measurePopup();
            computePosition(anchorRect);
            computeArrowPosition();
            // update popup width, height, location due to root view layout changed
            update((int) popupOffset.x, (int) popupOffset.y, getOffsetWidth(), getOffsetHeight());
        }

    };

    /**
     * Runs on every dismissal, including ones PopupWindow starts itself, so the root view never
     * keeps the layout listener after the tip closes.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            detachLayoutListener();
        }
    };

    EffectiveAnimationView tipsIcon;
    boolean instantDismiss;

    /**
     * All setup happens in applyStyle, so the context must carry the theme that holds the tooltip
     * style attributes.
     */
    public COUIToolTips(Context context, int type) {
        this.context = context;
        applyStyle(type);
    }

    /**
     * Popup height grown by the bottom inset and reduced by the top inset; for example, height 100
     * with top 8 and bottom 12 gives 104.
     */
    private int getOffsetHeight() {
        return getHeight() - viewportOffset.top + viewportOffset.bottom;
    }

    private int getOffsetWidth() {
        return getWidth() - viewportOffset.left + viewportOffset.right;
    }

    /**
     * Measure the popup.
     * Use ScrollView to wrap the contentLayout to control its max height.
     * Reference to the content text view width. When the width over max width, limit the width more.
     * The height is base on the contentLayout.
     */
    private void measurePopup() {
        // The width limit includes horizontal padding so that, once padding is subtracted below,
        // the text limit equals the dimension itself.
        int tipMaxWidth = context.getResources().getDimensionPixelSize(
                R.dimen.tool_tips_max_width) + contentLayout.getPaddingLeft() + contentLayout.getPaddingRight();

        // Side placements are also limited to the room between the anchor and the display edge;
        // with display right 1080, anchor right 900 and a limit of 600, RIGHT gives 180.
        if (arrowDirection == RIGHT) {
            tipMaxWidth = Math.min(displayFrame.right - anchorRect.right, tipMaxWidth);
        } else if (arrowDirection == LEFT) {
            tipMaxWidth = Math.min(anchorRect.left - displayFrame.left, tipMaxWidth);
        }
        FrameLayout.LayoutParams scrollViewParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        // The text limit leaves out padding and the scroll view margins, so wrapped text keeps the
        // measured content within tipMaxWidth.
        contentText.setMaxWidth(tipMaxWidth - contentLayout.getPaddingLeft() - contentLayout.getPaddingRight() - scrollViewParams.leftMargin - scrollViewParams.rightMargin);

        // MeasureSpec.UNSPECIFIED is the zero spec, so the layout reports its natural size, which
        // the width limit then caps.
        contentLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(Math.min(contentLayout.getMeasuredWidth(), tipMaxWidth));
        setHeight(contentLayout.getMeasuredHeight());

        // Bottom edge the popup would have if centred on the anchor as the side placement does;
        // anchor centre 1500, offset height 400 and equal paddings give 1700. The check runs for
        // every direction, so BOTTOM can also become TOP.
        int tipHeight = anchorRect.centerY() - (getOffsetHeight() + contentLayout.getPaddingTop() - contentLayout.getPaddingBottom()) / 2 + getOffsetHeight();
        // the tip would reach past the bottom of the display frame, so change the direction parameter to top
        if (tipHeight >= displayFrame.bottom) {
            arrowDirection = TOP;

            // TOP placement is not bound by the side space, so the content is measured again with
            // the full maximum width.
            tipMaxWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.tool_tips_max_width) + contentLayout.getPaddingLeft() + contentLayout.getPaddingRight();
            contentText.setMaxWidth(tipMaxWidth - contentLayout.getPaddingLeft() - contentLayout.getPaddingRight() - scrollViewParams.leftMargin - scrollViewParams.rightMargin);
            contentLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            setWidth(Math.min(contentLayout.getMeasuredWidth(), tipMaxWidth));
            setHeight(contentLayout.getMeasuredHeight());
        }
    }

    private void detachLayoutListener() {
        rootView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Removing first keeps repeated shows from registering the same listener twice.
     */
    private void attachLayoutListener() {
        detachLayoutListener();
        rootView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * By default it fades for 200 ms and dismisses when the animation ends. With instantDismiss
     * set it closes at once, clears the flag so only the next dismissal is instant, and resets the
     * icon to its first frame.
     */
    @Override
    public void dismiss() {
        if (!instantDismiss) {
            fadeOut();
        } else {
            dismissImmediately();
            instantDismiss = false;
            tipsIcon.setProgress(0f);
        }
    }

    /**
     * Compute the popup offset based on the arrow direction.
     * !!! Important !!!
     * The bottom parameter must be set when performing setHeight.
     *
     * @param anchorRect Anchor view coordinates
     */
    private void computePosition(Rect anchorRect) {
        // Sets popupOffset and rootWindowOffset from the current width, height and arrowDirection,
        // and may shrink the height; callers must measure first and must read getHeight only after
        // this returns.
        int x;
        int y;
        if (arrowDirection == TOP) {
            // Centres the popup on the anchor but keeps its right edge inside the display frame; a
            // negative left edge is clamped to zero at the end.
            x = Math.min(anchorRect.centerX() - getOffsetWidth() / 2, displayFrame.right - getOffsetWidth());

            int availableTopSpace = anchorRect.top - displayFrame.top;
            int availableBottomSpace = displayFrame.bottom - anchorRect.bottom;

            int offsetHeight = getOffsetHeight();
            // Above is preferred, then below; if neither fits, the larger side is used and the
            // height shrinks to it. For example, anchor top 300 with frame top 80 leaves 220, so a
            // 250-pixel popup goes below when the bottom side has room.
            if (availableTopSpace >= offsetHeight) {
                y = anchorRect.top - offsetHeight;
            } else if (availableBottomSpace >= offsetHeight) {
                y = anchorRect.bottom;
            } else {
                if (availableTopSpace > availableBottomSpace) {
                    y = displayFrame.top;
                    setHeight(availableTopSpace);
                } else {
                    y = anchorRect.bottom;
                    setHeight(availableBottomSpace);
                }
            }
        } else if (arrowDirection == BOTTOM) {
            x = Math.min(anchorRect.centerX() - getOffsetWidth() / 2, displayFrame.right - getOffsetWidth());

            int availableTopSpace = anchorRect.top - displayFrame.top;
            int availableBottomSpace = displayFrame.bottom - anchorRect.bottom;

            int offsetHeight = getOffsetHeight();
            // Mirror of the TOP case: below is preferred, then above.
            if (availableBottomSpace >= offsetHeight) {
                y = anchorRect.bottom;
            } else if (availableTopSpace >= offsetHeight) {
                y = anchorRect.top - offsetHeight;
            } else {
                if (availableTopSpace > availableBottomSpace) {
                    y = displayFrame.top;
                    setHeight(availableTopSpace);
                } else {
                    y = anchorRect.bottom;
                    setHeight(availableBottomSpace);
                }
            }
        } else {
            // LEFT puts the popup's right edge on the anchor's left edge, and the other directions
            // put its left edge on the anchor's right edge. Subtracting half the padding
            // difference centres the area inside the padding, not the padded box, on the anchor.
            x = arrowDirection == LEFT ? anchorRect.left - getOffsetWidth() : anchorRect.right;
            y = anchorRect.centerY() - (getOffsetHeight() + contentLayout.getPaddingTop() - contentLayout.getPaddingBottom()) / 2;
        }

        // Find displayed location and window location of the root view
        // making sure to account for the root view's offset
        rootView.getLocationOnScreen(rootScreenLocation);
        // Screen and window locations differ by the window's own origin; a root at (0, 100) on
        // screen and (0, 0) in its window gives an offset of (0, 100).
        int displayX = rootScreenLocation[0];
        int displayY = rootScreenLocation[1];

        rootView.getLocationInWindow(rootScreenLocation);
        int windowX = rootScreenLocation[0];
        int windowY = rootScreenLocation[1];

        // The screen-based x and y minus this offset and the left and top insets give the window
        // position; for example, y 700 with offset 100 and top inset 8 becomes 592.
        rootWindowOffset[0] = displayX - windowX;
        rootWindowOffset[1] = displayY - windowY;

        // Final adjustment for offsets due to the root view being translated
        popupOffset.set(Math.max(0, x - rootWindowOffset[0] - viewportOffset.left),
                Math.max(0, y - rootWindowOffset[1] - viewportOffset.top));
    }

    /**
     * Compute the actual pivot location based on the actual position of the popup
     * and the position of the anchor view.
     */
    private void computeArrowPosition() {
        // Only TOP takes this branch; every other direction, BOTTOM included, uses the side
        // formula below.
        if (arrowDirection == TOP) {
            // The pivot is the anchor centre's distance from the popup's left edge as a fraction
            // of width; centre 540 and popup x 340 with width 400 give 0.5. It is capped at 1 past
            // the right edge, and zero width falls back to 0.5 to avoid dividing by zero.
            if (anchorRect.centerX() - rootWindowOffset[0] - popupOffset.x >= getOffsetWidth()) {
                arrowPivotX = 1f;
            } else if (getOffsetWidth() != 0) {
                int pivotOffsetX = anchorRect.centerX() - rootWindowOffset[0] - popupOffset.x;
                arrowPivotX = (float) (pivotOffsetX > 0 ? pivotOffsetX : -pivotOffsetX) / getOffsetWidth();
            } else {
                arrowPivotX = 0.5f;
            }

            // A popup that starts at or below the anchor top sits below it, so it grows from its
            // top edge; otherwise it grows from its bottom edge.
            if (popupOffset.y >= anchorRect.top - rootWindowOffset[1]) {
                arrowPivotY = 0f;
            } else {
                arrowPivotY = 1f;
            }
        } else {
            // LEFT grows from the right edge, next to the anchor. The vertical pivot is the anchor
            // centre's offset from the popup top divided by the height.
            arrowPivotX = arrowDirection == LEFT ? 1f : 0f;
            int pieOffsetY = anchorRect.centerY() - popupOffset.y - rootWindowOffset[1];
            arrowPivotY = (float) pieOffsetY / getOffsetHeight();
        }
    }

    /**
     * super.dismiss also fires dismissListener, so the listener removal runs twice, and removing
     * an absent listener does nothing. Emptying the container lets the next show add contentLayout
     * to it again.
     */
    final void dismissImmediately() {
        super.dismiss();
        detachLayoutListener();
        container.removeAllViews();
    }

    /**
     * Set popup style based on the given type.
     *
     * @param type Popup tips type, TIP_TYPE_FLOATING or TIP_TYPE_DETAIL_FLOATING.
     */
    public void applyStyle(int type) {
        // Each call inflates a new content layout and container, so text set earlier through
        // setContentText is lost; style first, then set text.
        tipsType = type;

        int defStyleAttr;
        int defStyleRes;
        if (tipsType == TIP_TYPE_FLOATING) {
            defStyleAttr = R.attr.couiToolTipsStyle;
            defStyleRes = R.style.COUIToolTips;
        } else {
            defStyleAttr = R.attr.couiToolTipsDetailFloatingStyle;
            defStyleRes = R.style.COUIToolTips_DetailFloating;
        }
        // With a null attribute set, every value comes from the theme attribute or, failing that,
        // from the fallback style; absent dimensions default to 0.
        TypedArray a = this.context.obtainStyledAttributes(null, R.styleable.COUIToolTips,
                defStyleAttr, defStyleRes);
        Drawable background = a.getDrawable(R.styleable.COUIToolTips_couiToolTipsBackground);
        arrowUpDrawable = a.getDrawable(R.styleable.COUIToolTips_couiToolTipsArrowUpDrawable);
        arrowDownDrawable = a.getDrawable(R.styleable.COUIToolTips_couiToolTipsArrowDownDrawable);
        arrowLeftDrawable = a.getDrawable(R.styleable.COUIToolTips_couiToolTipsArrowLeftDrawable);
        arrowRightDrawable = a.getDrawable(R.styleable.COUIToolTips_couiToolTipsArrowRightDrawable);
        arrowOverflowOffset = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsArrowOverflowOffset, 0);
        int minWidth = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsMinWidth, 0);
        int contentLayoutGravity = a.getInt(R.styleable.COUIToolTips_couiToolTipsContainerLayoutGravity, 0);
        int contentLayoutMarginStart = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginStart, 0);
        int contentLayoutTop = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginTop, 0);
        int contentLayoutMarginEnd = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginEnd, 0);
        int contentLayoutBottom = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginBottom, 0);
        ColorStateList contentTextColor = a.getColorStateList(R.styleable.COUIToolTips_couiToolTipsContentTextColor);
        int offsetStart = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsViewportOffsetStart, 0);
        int offsetTop = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsViewportOffsetTop, 0);
        int offsetEnd = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsViewportOffsetEnd, 0);
        int offsetBottom = a.getDimensionPixelSize(R.styleable.COUIToolTips_couiToolTipsViewportOffsetBottom, 0);
        a.recycle();

        // The same curve is used for the entry animation and the fade-out.
        interpolator = new PathInterpolator(0.3f, 0f, 0f, 1f);
        contentLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.coui_tool_tips_layout, null);
        contentLayout.setBackground(background);
        contentLayout.setMinimumWidth(minWidth);

        container = createContainer(context);
        DarkModeUtils.setForceDarkAllow(container, false);
        contentText = contentLayout.findViewById(R.id.contentTv);
        scrollView = contentLayout.findViewById(R.id.scrollView);
        tipsIcon = contentLayout.findViewById(R.id.tips_icon);
        // Only the detail-floating type hides the icon; other types load the named animation
        // asset, which startEnterAnimation plays.
        if (type == TIP_TYPE_DETAIL_FLOATING) {
            tipsIcon.setVisibility(View.GONE);
        } else {
            tipsIcon.setAnimation("coui_tool_tips_icon.json");
        }

        FrameLayout.LayoutParams scrollViewlayoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        scrollViewlayoutParams.gravity = contentLayoutGravity;
        // setMargins writes absolute left and right margins; the start and end margins set next
        // are resolved against layout direction, so in RTL the start margin lands on the right.
        scrollViewlayoutParams.setMargins(contentLayoutMarginStart, contentLayoutTop,
                contentLayoutMarginEnd, contentLayoutBottom);
        scrollViewlayoutParams.setMarginStart(contentLayoutMarginStart);
        scrollViewlayoutParams.setMarginEnd(contentLayoutMarginEnd);
        scrollView.setLayoutParams(scrollViewlayoutParams);

        float fontScale = context.getResources().getConfiguration().fontScale;
        // The dimension is scaled by the current font scale through TextSizeUtils and applied in
        // pixels, so TextView does not scale it a second time.
        int contentTextSize = (int) com.garberex.appcompat.util.TextSizeUtils.scaleTextSize(
                context.getResources().getDimensionPixelSize(R.dimen.tool_tips_content_text_size), fontScale, 4);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        contentText.setTextColor(contentTextColor);

        // The style's start and end insets become left and right from the content layout's
        // direction, because the placement math works in left and right only.
        if (!isRtl(contentLayout)) {
            viewportOffset = new Rect(offsetStart, offsetTop, offsetEnd, offsetBottom);
        } else {
            viewportOffset = new Rect(offsetEnd, offsetTop, offsetStart, offsetBottom);
        }

        // Clipping off lets the window extend past the screen edge, and animation style 0 leaves
        // only the container's own view animations.
        setClippingEnabled(false);
        setAnimationStyle(0);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOnDismissListener(dismissListener);
    }

    /**
     * Fade the popup out before dismissing it.
     */
    private void fadeOut() {
        // The window is dismissed in onAnimationEnd, so isShowing stays true for the whole 200 ms
        // fade.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setInterpolator(interpolator);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(alphaAnimation);
    }

    /**
     * Init the attached_container view to show the attached view.
     *
     * @return The root attached_container view.
     */
    private static ViewGroup createContainer(Context context) {
        // Wrap-content frame holding the content layout and, when shown, the arrow ImageView
        // layered over it.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(params);
        return container;
    }

    /**
     * Show popup next to the given anchor view with an arrow.
     *
     * @param anchorView The anchor view.
     */
    public void showAt(View anchorView, int gravity) {
        // Always draws the arrow.
        showAtAnchor(anchorView, gravity, true);
    }

    /**
     * Show popup at the given position.
     *
     * @param anchorView The anchor view.
     * @param gravity    Popup direction: TOP, BOTTOM, LEFT, RIGHT, START or END.
     * @param showArrow  Show arrow.
     */
    public void showAtAnchor(View anchorView, int gravity, boolean showArrow) {
        // A call while the tip is showing, including during the fade-out, does nothing; dismiss
        // must finish before the tip can be placed again.
        if (isShowing()) {
            return;
        }

        // The gravity is compared with the private direction constants, and any other value falls
        // into the RIGHT handling in the later steps.
        arrowDirection = gravity;
        rootView = anchorView.getRootView();
        // In LTR START becomes LEFT and END becomes RIGHT; in RTL the two are swapped.
        if (arrowDirection == START || arrowDirection == END) {
            if (isRtl(anchorView)) {
                arrowDirection = arrowDirection == START ? RIGHT : LEFT;
            } else {
                arrowDirection = arrowDirection == START ? LEFT : RIGHT;
            }
        }
        this.anchorView = anchorView;
        rootView.getWindowVisibleDisplayFrame(displayFrame);
        attachLayoutListener();
        anchorRect = new Rect();
        // getGlobalVisibleRect gives root-relative coordinates; adding the root's screen origin
        // puts the anchor, the root and the display frame in screen coordinates.
        anchorView.getGlobalVisibleRect(anchorRect);
        rootRect = new Rect();
        rootView.getGlobalVisibleRect(rootRect);
        int[] rootOrigin = new int[2];
        rootView.getLocationOnScreen(rootOrigin);
        anchorRect.offset(rootOrigin[0], rootOrigin[1]);
        rootRect.offset(rootOrigin[0], rootOrigin[1]);
        // Intersects the display frame with the root's visible area so that placement stays inside
        // the root view.
        displayFrame.left = Math.max(displayFrame.left, rootRect.left);
        displayFrame.top = Math.max(displayFrame.top, rootRect.top);
        displayFrame.right = Math.min(displayFrame.right, rootRect.right);
        displayFrame.bottom = Math.min(displayFrame.bottom, rootRect.bottom);

        // The order of the following fuctions are important.
        // 1.measurePopup
        // 2.computePosition
        // 3.setContainerContent
        // 4.computeArrowPosition
        measurePopup();
        // measurePopup sets the size and may switch arrowDirection to TOP; computePosition reads
        // that size, may shrink the height and writes popupOffset; addArrow and
        // computeArrowPosition read popupOffset and the final size; startEnterAnimation reads the
        // pivots.
        computePosition(anchorRect);
        setContainerContent(anchorRect, showArrow);
        setContentView(container);
        computeArrowPosition();
        // The view animation is set before the window appears and starts when the container is
        // first drawn.
        startEnterAnimation();

        // popupOffset is already in window coordinates, so NO_GRAVITY places the window at exactly
        // that point.
        showAtLocation(rootView, Gravity.NO_GRAVITY, popupOffset.x, popupOffset.y);
    }

    /**
     * Show the arrow and set the content view.
     *
     * @param anchorRect The anchor view coordinate
     * @param showArrow  Show arrow.
     */
    private void setContainerContent(Rect anchorRect, boolean showArrow) {
        // Clearing first drops the previous arrow; contentLayout must have no other parent before
        // it is added.
        container.removeAllViews();
        container.addView(contentLayout);
        if (showArrow) {
            addArrow(anchorRect);
        }
    }

    /**
     * Add arrow into container layout.
     *
     * @param anchorRect The anchor view coordinate.
     */
    private void addArrow(Rect anchorRect) {
        arrowView = new ImageView(context);
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (arrowDirection == TOP || arrowDirection == BOTTOM) {
            rootView.getLocationOnScreen(rootScreenLocation);
            int displayX = rootScreenLocation[0];
            rootView.getLocationInWindow(rootScreenLocation);
            int windowX = rootScreenLocation[0];
            int rootOffsetX = displayX - windowX;
            // Centres the arrow on the anchor's centre relative to the popup's left edge, using
            // the up-arrow width for both arrow kinds; anchor centre 540, popup x 340 and arrow
            // width 40 give a margin of 180. The right margin is whatever width remains.
            arrowParams.leftMargin = anchorRect.centerX() - popupOffset.x - rootOffsetX - arrowUpDrawable.getIntrinsicWidth() / 2;
            arrowParams.rightMargin = getWidth() - arrowParams.leftMargin - arrowUpDrawable.getIntrinsicWidth();

            int arrowLeft = anchorRect.top - rootWindowOffset[1];
            // A popup at or below the anchor top points up from its top edge; the margin puts the
            // arrow's base on the content's top padding line, moved inward by the overflow offset.
            // Otherwise a down arrow is pinned to the bottom the same way.
            if (popupOffset.y >= arrowLeft) {
                arrowView.setBackground(arrowUpDrawable);
                arrowFlipped = true;
                arrowParams.topMargin = contentLayout.getPaddingTop() - arrowUpDrawable.getIntrinsicHeight() + arrowOverflowOffset;
            } else {
                arrowView.setBackground(arrowDownDrawable);
                arrowParams.gravity = Gravity.BOTTOM;
                arrowParams.bottomMargin = contentLayout.getPaddingBottom() - arrowDownDrawable.getIntrinsicHeight() + arrowOverflowOffset;
            }
        } else if (arrowDirection == LEFT) {
            // A popup left of the anchor gets a right-pointing arrow on its right edge, vertically
            // centred on the anchor.
            arrowFlipped = true;
            arrowParams.rightMargin = contentLayout.getPaddingRight() - arrowRightDrawable.getIntrinsicWidth() + arrowOverflowOffset;
            arrowParams.leftMargin = getWidth() - arrowParams.rightMargin - arrowRightDrawable.getIntrinsicWidth();
            arrowParams.topMargin = anchorRect.centerY() - popupOffset.y - rootWindowOffset[1] - arrowRightDrawable.getIntrinsicHeight() / 2;
            arrowParams.bottomMargin = getHeight() - arrowParams.topMargin - arrowRightDrawable.getIntrinsicHeight();
            arrowView.setBackground(arrowRightDrawable);
        } else {
            // RIGHT, and any other direction, gets a left-pointing arrow on the popup's left edge.
            arrowParams.leftMargin = contentLayout.getPaddingLeft() - arrowLeftDrawable.getIntrinsicWidth() + arrowOverflowOffset;
            arrowParams.rightMargin = getWidth() - arrowParams.leftMargin - arrowLeftDrawable.getIntrinsicWidth();
            arrowParams.topMargin = anchorRect.centerY() - popupOffset.y - rootWindowOffset[1] - arrowRightDrawable.getIntrinsicHeight() / 2;
            arrowParams.bottomMargin = getHeight() - arrowParams.topMargin - arrowRightDrawable.getIntrinsicHeight();
            arrowView.setBackground(arrowLeftDrawable);
        }
        container.addView(arrowView, arrowParams);
    }

    /**
     * Set the text content of the popup.
     *
     * @param content The text of popup content.
     */
    public void setContentText(CharSequence content) {
        // The popup is sized only when it is shown or the root is laid out again, so text changed
        // while it is showing does not resize the window.
        contentText.setText(content);
    }

    /**
     * Do animation when show popup.
     */
    private void startEnterAnimation() {
        // Grows from 90% to full size around the pivot fractions while fading in over 200 ms; when
        // it finishes, the icon plays if it is visible.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, arrowPivotX, Animation.RELATIVE_TO_SELF, arrowPivotY);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(interpolator);
        set.setDuration(200);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tipsIcon != null && tipsIcon.getVisibility() == View.VISIBLE) {
                    tipsIcon.playAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(set);
    }

    /**
     * Set the popup touchable or untouchable.When false, the popup will not focusable and
     * touch others views outside popup.
     *
     * @param interactive interactive
     */
    public void setInteractive(boolean interactive) {
        // False turns off focus and outside touches but leaves touchability as it was; update()
        // applies the flags to a window that is already showing.
        if (interactive) {
            setTouchable(true);
            setFocusable(true);
            setOutsideTouchable(true);
        } else {
            setFocusable(false);
            setOutsideTouchable(false);
        }
        update();
    }

    public boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
