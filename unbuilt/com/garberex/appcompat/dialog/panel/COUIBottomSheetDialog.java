/*
 * Shows caller content as a bottom panel: the content is wrapped in a draggable layout that has a
 * maximum height, the window fills the screen edge to edge at bottom gravity with no window dim,
 * and the panel height and the dialog's own dim value animate together. The constructor resolves
 * the style and loads the drag-handle and background drawables. onCreate then configures the
 * behavior, the window and the views, in that order. setContentView sets sheetParent and
 * sheetContainer, which animatePanel and updateSheetWidth need and without which they return
 * early. onAttachedToWindow installs the insets, pre-draw, component and drag callbacks, and
 * onDetachedFromWindow releases most of them. dismiss goes through dismissWithAnimation, which
 * either closes at once, fades the dim and navigation bar, or slides the panel down.
 */
package com.garberex.appcompat.dialog.panel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garberex.appcompat.util.DarkModeUtils;
import com.garberex.appcompat.util.NavigationBarUtils;
import com.garberex.appcompat.util.PanelInsetsHelper;
import com.garberex.appcompat.util.ScreenUtils;
import com.garberex.appcompat.widget.COUIMaxHeightDraggableVerticalLinearLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import coui.support.appcompat.R;

import java.lang.ref.WeakReference;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    /**
     * The panel width used for full-width layouts (MATCH_PARENT)
     */
    private static final int DEFAULT_PANEL_WIDTH = -1;

    /**
     * Interpolator for panel exit animations
     */
    private static final Interpolator exitInterpolator = new PathInterpolator(0.0f, 0.0f, 1.0f, 1.0f);

    /**
     * Interpolator for panel enter animations
     */
    private static final Interpolator enterInterpolator = new PathInterpolator(0, 0, 0.15f, 1.0f);

    /**
     * Interpolator for panel animations
     */
    private static final Interpolator panelInterpolator = enterInterpolator;

    /**
     * Milliseconds used both by the hide animator set and by the navigation bar color animator.
     */
    private static final float NAV_BAR_ANIM_DURATION = 200f;

    /**
     * The base duration of panel enter animation
     */
    private static final float MAX_ENTER_ANIM_DURATION = 300f;

    /**
     * The base duration of panel exit animation
     */
    private static final float MAX_EXIT_ANIM_DURATION = 200f;

    /**
     * The dim amount when panel enter animation is done
     */
    private static final float DIM_NORMAL_AMOUNT = 0.6f;

    /**
     * Parent of the content view, captured in setContentView. updateSheetWidth rewrites its width,
     * and animatePanel uses its height as the exit end point.
     */
    ViewGroup sheetParent;

    /**
     * The maximum height of the panel
     */
    int maxPanelHeight = 0;

    /*package*/ View container;
    /*package*/ View panelOutside;
    /**
     * Read only by getSheetOffset.
     */
    private View coordinator;

    /*package*/ View sheetContainer;

    /*package*/ boolean isFullScreen;
    /*package*/ boolean shouldAnimateNavBar;
    /*package*/ int navBarAnimColor;
    /*package*/ boolean isAnimationCancelled;
    /**
     * Panel animation currently running, if any. animatePanel ends it before starting a new one,
     * and onDetachedFromWindow ends it too.
     */
    private AnimatorSet panelAnimator;
    /*package*/ int minPanelOffset;
    /*package*/ boolean needsInsetUpdate;
    /*package*/ boolean isDismissing;
    /**
     * Set from the configuration in setupViews. When it is false, designBottomSheet is given
     * WRAP_CONTENT width.
     */
    boolean isPortrait;

    /**
     * Supplies the window token for hideKeyboard, so hideKeyboard expects setupViews to have found
     * it.
     */
    View designBottomSheet;


    /*package*/ BottomSheetBehavior sheetBehavior;

    /*package*/ b.d.a.h springAnimator;

    /*package*/ InputMethodManager inputMethodManager;

    /**
     * When true, setContentView skips the draggable wrapper and setupViews clears the sheet
     * background. It only has effect if set before setContentView.
     */
    private boolean backgroundHidden = false;

    /**
     * Whether the dialog is cancelable.
     */
    boolean cancelable = true;

    /**
     * Callback listener for touch events outside the panel
     */
    private View.OnTouchListener outsideTouchListener;

    /**
     * Mirrors the super flag so code in this package can read it.
     */
    boolean canceledOnTouchOutside = true;
    /**
     * Controls whether a drag callback is installed on the behavior; onAttachedToWindow and
     * setDragEnabled both read it.
     */
    private boolean dragEnabled = true;

    /**
     * Reset to 0 each time startSpringAnimation runs.
     */
    int scrollOffset = 0;
    /*package*/ int navBarPadding = 0;
    /*package*/ int pullUpMaxOffset;

    /**
     * peekHeight, hideableEnabled and startCollapsed reach the behavior only in setupBehavior
     * during onCreate, so they must be set before the dialog is first shown. animatePanel also
     * reads peekHeight and startCollapsed.
     */
    private int peekHeight = 0;
    private boolean hideableEnabled = true;
    private boolean startCollapsed = false;
    /**
     * Start position of the exit height animation in animatePanel.
     */
    float dragStartHeight = 0;

    /**
     * Current dim level. createDimAnimator starts from it, so a reversal in mid-fade does not
     * jump.
     */
    float dimAmount = 0;

    COUIMaxHeightDraggableVerticalLinearLayout draggableLayout;
    private View panelContent;
    private b.d.a.h dismissSpring;

    /**
     * Held weakly. isLandscapeActivity treats a cleared reference as not landscape.
     */
    private WeakReference<Activity> activityRef;
    private Drawable dragViewDrawable;
    @ColorInt
    private int dragViewTint;
    private Drawable panelBackgroundDrawable;
    @ColorInt
    private int panelBackgroundTint;

    /**
     * RootInsets applier for handling window insets.
     */
    private View.OnApplyWindowInsetsListener insetsListener = null;

    /**
     * Created on each attach and released and cleared on detach.
     */
    PanelInsetsHelper insetsHelper;
    private BottomSheetCallback behaviorCallback = null;

    /**
     * PreDrawListener registered on the outside view
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new PanelPreDrawListener(this);

    /**
     * Registered on attach and unregistered on detach.
     */
    private ComponentCallbacks componentCallbacks = new PanelComponentCallbacks(this);

    /**
     * The theme goes through resolveDialogStyle first. Attributes are read with
     * couiBottomSheetDialogStyle as the default style attribute and the given theme as the default
     * style resource. A drawable that is missing falls back to a library default, and a color that
     * is missing falls back to a resource color.
     */
    public COUIBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, resolveDialogStyle(context, theme));
        TypedArray ta = context.obtainStyledAttributes(null,
                R.styleable.COUIBottomSheetDialog, R.attr.couiBottomSheetDialogStyle, theme);
        dragViewDrawable = loadDrawable(ta, R.styleable.COUIBottomSheetDialog_panelDragViewIcon, R.drawable.coui_panel_drag_view);
        dragViewTint = ta.getColor(R.styleable.COUIBottomSheetDialog_panelDragViewTintColor,
                context.getResources().getColor(R.color.coui_panel_drag_view_color));
        panelBackgroundDrawable = loadDrawable(ta, R.styleable.COUIBottomSheetDialog_panelBackground, R.drawable.coui_panel_bg_without_shadow);
        panelBackgroundTint = ta.getColor(R.styleable.COUIBottomSheetDialog_panelBackgroundTintColor,
                context.getResources().getColor(R.color.coui_panel_layout_tint));
        ta.recycle();
        // The background is tinted here once. The drag handle is tinted later, in
        // createDraggableLayout.
        if (panelBackgroundDrawable != null) {
            panelBackgroundDrawable.setTint(panelBackgroundTint);
        }
        // Only an Activity context is recorded, so landscape clamping in computePanelWidth applies
        // only to dialogs created from an Activity.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity)context);
        }
    }

    @Override
    public void dismiss() {
        // A dismiss spring still in motion is stopped before the animated dismissal starts.
        stopDismissSpring();
        dismissWithAnimation(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        insetsHelper = new PanelInsetsHelper();
        // Below API 30 the decor view gets this dialog's own insets listener. From API 30 on, none
        // is installed here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            installInsetsListener();
        }

        Window window = getWindow();
        if (window != null) {
            // Keeps the low four state bits of softInputMode and replaces the adjust bits with
            // ADJUST_RESIZE, so the panel is resized rather than panned when the keyboard opens.
            window.setSoftInputMode(
                    (window.getAttributes().softInputMode & 0x0f)
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            applyWindowFlags(window);
        }
        if (panelOutside != null) {
            // removePreDrawListener takes this listener off again.
            panelOutside.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        getContext().registerComponentCallbacks(componentCallbacks);
        if (sheetBehavior instanceof COUIBottomSheetBehavior) {
            // A null callback clears any earlier one, so the drag state follows dragEnabled on
            // every attach.
            behaviorCallback = dragEnabled ? createBehaviorCallback() : null;
            ((COUIBottomSheetBehavior)sheetBehavior).setDragCallback(behaviorCallback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupBehavior runs before setupViews, and both rely on the views that super.onCreate has
        // already built.
        super.onCreate(savedInstanceState);
        setupBehavior();
        setupWindow();
        setupViews();
    }

    @Override
    public void onDetachedFromWindow() {
        // Tear-down: the insets helper and the decor listener are dropped first, then any running
        // panel animation is ended, then the component and drag callbacks are removed, and super
        // runs last.
        if (insetsHelper != null) {
            insetsHelper.release();
            insetsHelper = null;
        }
        if (getWindow() != null) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
            insetsListener = null;
        }
        endAnimator(panelAnimator);
        if (componentCallbacks != null) {
            getContext().unregisterComponentCallbacks(componentCallbacks);
        }
        if (sheetBehavior instanceof COUIBottomSheetBehavior) {
            ((COUIBottomSheetBehavior)sheetBehavior).setDragCallback(null);
            behaviorCallback = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Stored so that setCanceledOnTouchOutside can apply the cancelable rule below.
        this.cancelable = cancelable;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Turning on touch-outside cancel also makes the dialog cancelable, so the two mirrored
        // flags cannot disagree with super.
        if (cancel && !cancelable) {
            cancelable = true;
        }
        canceledOnTouchOutside = cancel;
    }

    @Override
    public void setContentView(int layoutResId) {
        // The layout is inflated without a parent and passed to the View overload, so it gets the
        // same wrapping.
        View contentView = getLayoutInflater().inflate(layoutResId, null);
        setContentView(contentView);
    }

    /**
     * Returns a {@link ValueAnimator} for updating dim value.
     * @param show Whether to fade in the dim layer
     * @return the value animator for updating the dim value.
     */
    private ValueAnimator createDimAnimator(boolean show) {
        // Fades toward DIM_NORMAL_AMOUNT or toward 0 from the current value. For example, if
        // dimAmount is 0.3 when hiding starts, it animates 0.3 down to 0.
        ValueAnimator dimAnimator = ValueAnimator.ofFloat(dimAmount,
                show ? DIM_NORMAL_AMOUNT : 0);
        dimAnimator.addUpdateListener(new DimAnimatorListener(this));
        return dimAnimator;
    }

    /**
     * Returns a custom view for holding user-provided dialog content view.
     * @return The custom draggable view for dialog content view.
     */
    private COUIMaxHeightDraggableVerticalLinearLayout createDraggableLayout() {
        COUIMaxHeightDraggableVerticalLinearLayout contentLayout = new COUIMaxHeightDraggableVerticalLinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams;
        // Small screens get a full-width panel. Other screens get the width from
        // computePanelWidth, centered horizontally.
        if (ScreenUtils.isSmallScreen(getContext())) {
            layoutParams = new FrameLayout.LayoutParams(
                    DEFAULT_PANEL_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            int width = computePanelWidth();
            layoutParams = new FrameLayout.LayoutParams(
                    width, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        contentLayout.setLayoutParams(layoutParams);
        // The tint is applied again each time the layout is created, after any theme reload.
        if (dragViewDrawable != null) {
            dragViewDrawable.setTint(dragViewTint);
            contentLayout.setDragViewDrawable(dragViewDrawable);
        }
        contentLayout.setBackground(panelBackgroundDrawable);
        return contentLayout;
    }

    /**
     * Used when the sheet is already hidden, so only the dim, and the navigation bar color if
     * enabled, animate over a fixed 200 ms. The panel height does not change.
     */
    private void startHideAnimation() {
        hideKeyboard();
        ValueAnimator colorChanger = null;
        if (shouldAnimateNavBar) {
            colorChanger = createNavBarAnimator(navBarAnimColor);
        }
        AnimatorSet hidingAnimator = new AnimatorSet();
        hidingAnimator.setDuration((long) NAV_BAR_ANIM_DURATION);
        hidingAnimator.setInterpolator(panelInterpolator);
        hidingAnimator.addListener(new HideAnimationListener(this));
        if (colorChanger == null) {
            hidingAnimator.playTogether(createDimAnimator(false));
        } else {
            hidingAnimator.playTogether(createDimAnimator(false), colorChanger);
        }
        hidingAnimator.start();
    }

    /**
     * Slides the panel down through animatePanel. The listener receives the end of that animation.
     */
    private void startCollapseAnimation() {
        hideKeyboard();
        animatePanel(false, new DismissAnimationListener(this));
    }

    /**
     * Starts from the landscape-width dimension. In a landscape Activity it is capped at the
     * screen width converted from dp. For example, a 1000 px dimension with screenWidthDp 360 at
     * density 2 gives min(1000, 720) = 720.
     */
    private int computePanelWidth() {
        int width = (int) getContext().getResources().getDimension(R.dimen.coui_panel_landscape_width);
        if (isLandscapeActivity()) {
            Resources resource = getContext().getResources();
            int screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                resource.getConfiguration().screenWidthDp, resource.getDisplayMetrics());
            width = Math.min(width, screenWidth);
        }
        return width;
    }

    private BottomSheetCallback createBehaviorCallback() {
        return new SheetStateCallback(this);
    }

    /*package*/ final int getSheetOffset() {
        // Space above the sheet inside the coordinator, or 0 if either view is missing. For
        // example, a coordinator 2000 tall holding a sheet 1200 tall gives 800.
        if (coordinator == null || sheetContainer == null) return 0;
        return coordinator.getHeight() - sheetContainer.getHeight();
    }

    /*package*/ final void hideKeyboard() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(designBottomSheet.getWindowToken(), 0);
        }
    }

    private void setupBehavior() {
        // Only a COUIBottomSheetBehavior is configured. It starts EXPANDED unless
        // setStartCollapsed(true) was called before onCreate.
        sheetBehavior = getBehavior();
        if (sheetBehavior instanceof COUIBottomSheetBehavior) {
            ((COUIBottomSheetBehavior) sheetBehavior).setPeekHeight(peekHeight);
            ((COUIBottomSheetBehavior) sheetBehavior).setHideable(hideableEnabled);
            if (startCollapsed) {
                ((COUIBottomSheetBehavior) sheetBehavior).setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                ((COUIBottomSheetBehavior) sheetBehavior).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            pullUpMaxOffset = (int) getContext().getResources().getDimension(R.dimen.coui_panel_pull_up_max_offset);
            ((COUIBottomSheetBehavior) sheetBehavior).setPanelStateListener(new BehaviorStateListener(this));
        }
    }

    private void setupViews() {
        // Views are looked up by id in the dialog's layout and may be null, which is why each use
        // below is guarded.
        container = findViewById(R.id.container);
        panelOutside = findViewById(R.id.panel_outside);
        if (panelOutside != null) {
            if (outsideTouchListener != null) {
                panelOutside.setOnTouchListener(outsideTouchListener);
            }
            // Installed on every setup, whether or not a touch listener was given.
            panelOutside.setOnClickListener(new OutsideClickListener(this));
        }

        coordinator = findViewById(R.id.coordinator);
        Configuration configuration = getContext().getResources().getConfiguration();
        // isPortrait is fixed at onCreate and is not updated here on later configuration changes.
        isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;

        designBottomSheet = findViewById(R.id.design_bottom_sheet);
        if (designBottomSheet != null) {
            if (!isPortrait) {
                ViewGroup.LayoutParams layoutParams = designBottomSheet.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                designBottomSheet.setLayoutParams(layoutParams);
            }

            if (backgroundHidden) {
                designBottomSheet.setBackground(null);
            } else {
                designBottomSheet.setBackground(panelBackgroundDrawable);
            }
        }

        // Applies only when a draggable layout exists, which it does not when backgroundHidden
        // skipped the wrapper.
        if (isFullScreen && draggableLayout != null) {
            draggableLayout.applyFullScreenStyle();
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The window's own dim is zero. The dim level is instead tracked in dimAmount and animated
        // by createDimAnimator. The window fills the screen and is anchored to the bottom.
        window.setDimAmount(0f);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Installs a custom rootInsetsApplier for this panel.
     */
    /*package*/ final void installInsetsListener() {
        if (getWindow() == null) return;

        final View decorView = getWindow().getDecorView();
        // onDetachedFromWindow replaces this listener with null.
        insetsListener = new InsetsApplier(this);
        decorView.setOnApplyWindowInsetsListener(insetsListener);
    }

    /**
     * Returns whether the activity is in landscape mode.
     *
     * @return true If the window is in landscape mode
     */
    /*package*/ final boolean isLandscapeActivity() {
        return activityRef != null && activityRef.get() != null
                && ScreenUtils.isLandscape(activityRef.get());
    }

    /**
     * Removes the PreDrawListener
     */
    /*package*/ final void removePreDrawListener() {
        // No-op before setupViews has found panelOutside.
        if (panelOutside != null) {
            panelOutside.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
    }

    private void stopDismissSpring() {
        // Stops a dismiss spring that is still moving.
        if (dismissSpring != null && dismissSpring.c() != 0) {
            dismissSpring.f();
            dismissSpring = null;
        }
    }

    /*package*/ final void dismissDirectly() {
        // Skips all animation and closes through the super implementation.
        super.dismiss();
    }

    @Override
    public void setContentView(@NonNull View view) {
        // Normally the view is wrapped in a new draggable layout. With backgroundHidden the view
        // is set as is, and a null view is ignored.
        if (!backgroundHidden) {
            draggableLayout = createDraggableLayout();
            panelContent = view;
            draggableLayout.addView(panelContent);
            super.setContentView(draggableLayout);
            // BottomSheetDialog has placed the view into its sheet container by now, so its parent
            // is the sheet that later width and height changes act on.
            sheetParent = (ViewGroup) draggableLayout.getParent();
        } else if (view != null) {
            panelContent = view;
            super.setContentView(panelContent);
            sheetParent = (ViewGroup) view.getParent();
        }
        // setDraggableLayout may later point sheetContainer at a different parent.
        sheetContainer = sheetParent;
    }

    /**
     * Returns the caller's view, not the draggable wrapper.
     */
    public View getPanelContent() {
        return panelContent;
    }

    private ValueAnimator createNavBarAnimator(int color) {
        // Returns null when the navigation bar is not showing, when there is no window, or when
        // the current color already equals the target. startHideAnimation then fades only the dim.
        if (!NavigationBarUtils.isNavigationBarShowing(getContext()) || getWindow() == null) {
            return null;
        }

        Window window = getWindow();
        int currentColor = window.getNavigationBarColor();
        // A fully transparent target gets alpha 1, so 0x00FFFFFF becomes 0x01FFFFFF before the
        // comparison and the animation.
        if (Color.alpha(color) == 0) {
            color = Color.argb(
                    1, Color.red(color), Color.green(color), Color.blue(color));
        }
        if (currentColor != color) {
            ValueAnimator colorChanger = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, color);
            colorChanger.setDuration((long) NAV_BAR_ANIM_DURATION);
            colorChanger.addUpdateListener(new NavBarColorListener(this, window));
            return colorChanger;
        }
        return null;
    }

    public void setNavBarAnimated(boolean navBarAnimated) {
        // Read by startHideAnimation when choosing whether to animate the navigation bar color.
        shouldAnimateNavBar = navBarAnimated;
    }

    /*package*/ void setBackgroundHidden(boolean hidden) {
        // Must be set before setContentView to change how content is wrapped.
        backgroundHidden = hidden;
    }

    public void setHideable(boolean hideable) {
        hideableEnabled = hideable;
    }

    private void startSpringAnimation(int finalX) {
        // scrollOffset is cleared before the listener is attached, so each run starts counting
        // from zero.
        springAnimator = b.d.a.l.c().a();
        springAnimator.a(b.d.a.i.a(6.0, 42.0));
        scrollOffset = 0;
        springAnimator.a(new SpringValueListener(this));
        springAnimator.b(finalX);
    }

    public void setNavBarColor(int navBarColor) {
        navBarAnimColor = navBarColor;
    }

    public void setPeekHeight(final int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void applyThemeStyle() {
        // Does nothing before a draggable layout exists. Unlike the constructor, it re-reads
        // attributes from the current theme with DefaultBottomSheetDialog as the defaults.
        if (draggableLayout == null) {
            return;
        }
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(null,
                R.styleable.COUIBottomSheetDialog, 0, R.style.DefaultBottomSheetDialog);
        dragViewDrawable = loadDrawable(ta, R.styleable.COUIBottomSheetDialog_panelDragViewIcon, R.drawable.coui_panel_drag_view);
        dragViewTint = ta.getColor(R.styleable.COUIBottomSheetDialog_panelDragViewTintColor,
                getContext().getResources().getColor(R.color.coui_panel_drag_view_color));
        panelBackgroundDrawable = loadDrawable(ta, R.styleable.COUIBottomSheetDialog_panelBackground,
                R.drawable.coui_panel_bg_without_shadow);
        panelBackgroundTint = ta.getColor(R.styleable.COUIBottomSheetDialog_panelBackgroundTintColor,
                getContext().getResources().getColor(R.color.coui_panel_layout_tint));
        ta.recycle();

        if (dragViewDrawable != null) {
            dragViewDrawable.setTint(dragViewTint);
            draggableLayout.setDragViewDrawable(dragViewDrawable);
        }
        if (panelBackgroundDrawable != null) {
            panelBackgroundDrawable.setTint(panelBackgroundTint);
            draggableLayout.setBackground(panelBackgroundDrawable);
        }
    }

    public void setDragEnabled(boolean isDragEnable) {
        // Acts only on a change. Before onCreate there is no behavior, so only the flag is stored,
        // and onAttachedToWindow applies it.
        if (dragEnabled != isDragEnable) {
            dragEnabled = isDragEnable;
            if (sheetBehavior instanceof COUIBottomSheetBehavior) {
                behaviorCallback = dragEnabled ? createBehaviorCallback() : null;
                ((COUIBottomSheetBehavior)sheetBehavior).setDragCallback(behaviorCallback);
            }
        }
    }

    /*package*/ static int resolveDialogStyle(@NonNull Context context, int theme) {
        // The top byte of a resource id is nonzero for a real style, so such an id is used as
        // given. For example, a theme of 0 has a top byte of 0 and falls back to the
        // couiBottomSheetDialogStyle attribute, which gives resourceId 0 if the attribute is
        // unresolved.
        int alpha = (theme >>> 24) & 0x000000ff;
        if (alpha >= 0x01) return theme;

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.couiBottomSheetDialogStyle, typedValue, true);

        return typedValue.resourceId;
    }

    private Drawable loadDrawable(TypedArray ta, int attr, int defId) {
        // A null TypedArray or a missing attribute falls back to defId, resolved against the
        // current theme.
        Drawable drawable = ta != null ? ta.getDrawable(attr) : null;
        if (drawable == null) {
            //fallback to default drawable.
            drawable = getContext().getResources().getDrawable(defId, getContext().getTheme());
        }
        return drawable;
    }

    /*package*/ final void updateSheetWidth(boolean isFullScreen) {
        // Does nothing until both the wrapper and its parent exist.
        if (draggableLayout == null || sheetParent == null) {
            return;
        }
        FrameLayout.LayoutParams panelLayoutParams = (FrameLayout.LayoutParams) draggableLayout.getLayoutParams();
        CoordinatorLayout.LayoutParams sheetLayoutParams = (CoordinatorLayout.LayoutParams) sheetParent.getLayoutParams();
        if (panelLayoutParams == null || sheetLayoutParams == null) {
            return;
        }

        // The sheet and the panel always get the same width: MATCH_PARENT when full screen,
        // otherwise computePanelWidth.
        int width = isFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : computePanelWidth();
        sheetLayoutParams.width = width ;
        panelLayoutParams.width = width;
        sheetParent.setLayoutParams(sheetLayoutParams);
        draggableLayout.setLayoutParams(panelLayoutParams);
    }

    public void dismissWithAnimation(boolean withAnimation) {
        // It closes at once when the dialog is not showing, when animation is off, or when an exit
        // is already in progress, so a second dismiss during the exit closes immediately. A sheet
        // already HIDDEN only fades. Any other state slides down.
        if (!isShowing() || !withAnimation || isDismissing) {
            dismissDirectly();
        } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            startHideAnimation();
        } else {
            startCollapseAnimation();
        }
    }

    public void setStartCollapsed(boolean collapsed) {
        startCollapsed = collapsed;
        // Collapsed start and full screen exclude each other, so enabling collapse turns full
        // screen off.
        if (startCollapsed) {
            isFullScreen = false;
        }
    }

    /**
     * Animates the panel in or out together with the dim layer.
     *
     * @param visible Whether dim layer shall fade in or fade out.
     */
    private void animatePanel(boolean visible, Animator.AnimatorListener listener) {
        // A running animation is ended, not cancelled, and isAnimationCancelled lets its listeners
        // tell that ending apart from a natural finish.
        if (panelAnimator != null && panelAnimator.isRunning()) {
            isAnimationCancelled = true;
            panelAnimator.end();
        }
        // Full screen uses the maximum height. Otherwise the content's measured height is capped
        // by it, so a measured 900 with a maximum of 1500 gives 900. A height of zero or less
        // aborts the animation.
        maxPanelHeight = ScreenUtils.getPanelMaxHeight(getContext(), null);
        int panelHeight = isFullScreen ? maxPanelHeight
                : Math.min(panelContent.getMeasuredHeight(), maxPanelHeight);
        if (sheetParent == null || panelHeight <= 0){
            return;
        }
        // Entering runs from peekHeight, or from panelHeight when not collapsed, down to 0.
        // Exiting runs from dragStartHeight to peekHeight when the sheet is collapsed and started
        // collapsed, otherwise to the sheet height. The exit end is then reduced by navBarPadding.
        int startY = visible ? startCollapsed ? peekHeight : panelHeight : (int) dragStartHeight;
        int endY = visible ? 0 : (startCollapsed && sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) ?
                peekHeight : sheetParent.getHeight();

        panelAnimator = new AnimatorSet();
        // The duration grows with the distance the panel travels.
        float duration;
        if (visible) {
            // Base time plus a share scaled by distance over maxPanelHeight. Entering from 900 to
            // 0 with a maximum of 1500 takes 900 × 120 / 1500 + 300 = 372 ms. Exiting from 0 to
            // 900 takes 900 × 50 / 1500 + 200 = 230 ms.
            duration = Math.abs((startY - endY) * 120.0f / maxPanelHeight) + MAX_ENTER_ANIM_DURATION;
            panelAnimator.setDuration((long) duration);
            panelAnimator.setInterpolator(enterInterpolator);
        } else {
            endY -= navBarPadding;
            duration = Math.abs((startY - endY) * 50.0f / maxPanelHeight) + MAX_EXIT_ANIM_DURATION;
            panelAnimator.setDuration((long) duration);
            panelAnimator.setInterpolator(exitInterpolator);
        }
        if (listener != null) {
            panelAnimator.addListener(listener);
        }
        panelAnimator.playTogether(createHeightAnimator(startY, endY), createDimAnimator(visible));
        panelAnimator.start();
        // Set after start(), so it is true exactly while an exit animation is under way, and
        // dismissWithAnimation reads it.
        isDismissing = !visible;
    }

    private ValueAnimator createHeightAnimator(int startY, int endY) {
        // Animates float positions between the two offsets, and HeightAnimatorListener receives
        // each frame.
        ValueAnimator heightAnimator = ValueAnimator.ofFloat(startY, endY);
        heightAnimator.addUpdateListener(new HeightAnimatorListener(this));
        return heightAnimator;
    }

    public void setOutsideTouchListener(View.OnTouchListener outsideTouchListener) {
        // Kept in a field so that setupViews can install it if the views do not exist yet.
        this.outsideTouchListener = outsideTouchListener;
        if (panelOutside != null) {
            panelOutside.setOnTouchListener(this.outsideTouchListener);
        }
    }

    public void setDraggableLayout(COUIMaxHeightDraggableVerticalLinearLayout draggableLayout,
                                   boolean applyTheme) {
        // sheetContainer follows the new layout's parent. Widths are refreshed only when
        // needsInsetUpdate is set: full width on small screens, computePanelWidth otherwise.
        this.draggableLayout = draggableLayout;
        if (this.draggableLayout != null) {
            sheetContainer = (ViewGroup) draggableLayout.getParent();
        }
        if (needsInsetUpdate) {
            updateSheetWidth(ScreenUtils.isSmallScreen(getContext()));
        }
        if (applyTheme) {
            applyThemeStyle();
        }
    }

    private void applyWindowFlags(Window window) {
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout extends under the status bar, which is made transparent. Night mode
            // clears the light status and navigation bar flags. Otherwise API 23 and above adds
            // LAYOUT_STABLE, and below that the light navigation flag is set.
            int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (DarkModeUtils.isNightMode(getContext())) {
                flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    private void endAnimator(Animator animator) {
        // end() jumps to the final values, so end listeners still run. An animator that is not
        // running is left alone.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

}
