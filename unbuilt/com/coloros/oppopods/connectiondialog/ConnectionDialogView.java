/*
 * Hosts one full-width dialog page that inflates a landscape or portrait layout, puts
 * subclass-built content and extra views into its two containers, and exposes setters that restyle
 * the title, subtitle, tips, bottom button and jump button. Touches on this view and on the bottom
 * button both go to one BottomButtonTouchListener, which is also given this view as its callback.
 * That listener drives the page through the DialogViewCallback methods, which move the page root
 * vertically by its translation. Every setter checks its target for null, because initViews leaves
 * all views unset when given a null context.
 */
package com.coloros.oppopods.connectiondialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.oppopods.utils.AccessibilityUtil;
import com.coloros.oppopods.utils.LogUtils;
import com.heytap.mydevices.sdk.R;

import java.lang.ref.WeakReference;

public abstract class ConnectionDialogView extends FrameLayout implements DialogViewCallback {
    private static final String TAG = "GuidedConnectionView";

    /**
     * Chosen once in the constructor and read by initViews and setBottomButtonTextEnable to pick
     * the layout and the button sizing rules.
     */
    protected Boolean landscape = false;

    protected View contentRoot = null;

    protected View contentView;

    protected TextView bottomButton;

    protected FrameLayout contentContainer;

    protected FrameLayout extraContainer;

    protected TextView bottomTextView;

    protected WeakReference<Context> contextRef;

    protected View extraContentView;

    private View rootView;

    protected View bottomLayout;

    protected TextView titleView;

    private TextView subtitleView;

    private TextView contentTextView;

    private TextView stateTipsView;

    protected BottomButtonTouchListener touchListener;

    private View jumpButton;

    /**
     * Custom enabled background from setButtonBackground, kept so that re-enabling the button
     * restores it instead of the default resource.
     */
    private Drawable buttonBackground;

    public ConnectionDialogView(Context context, boolean isLandscape) {
        super(context);
        landscape = isLandscape;
        // initViews runs inside this constructor, so a subclass's createContentView and
        // createExtraContentView are called before that subclass's own field initializers have
        // run.
        initViews(context);
    }

    private void initViews(Context context) {
        if (context == null) {
            return;
        }
        // Kept weakly so this view does not hold the context alive on its own.
        contextRef = new WeakReference<>(context);
        // The listener is built before the layout so it can be attached to the bottom button
        // below.
        touchListener = new BottomButtonTouchListener(context, this);
        if (landscape) {
            LogUtils.debug(TAG, "ConnectionDialogView landscape");
            contentRoot = LayoutInflater.from(context).inflate(2131493001, null);
        } else {
            LogUtils.debug(TAG, "ConnectionDialogView portrait");
            contentRoot = LayoutInflater.from(context).inflate(2131493002, null);
        }
        rootView = contentRoot.findViewById(R.id.page_root_view);
        contentContainer = contentRoot.findViewById(R.id.content_container);
        extraContainer = contentRoot.findViewById(R.id.extra_container);
        // Subclass content is added into the inflated containers before the text views are looked
        // up; both factories get the same orientation flag as the layout.
        contentView = createContentView(context, landscape);
        contentContainer.addView(contentView);
        extraContentView = createExtraContentView(context, landscape);
        extraContainer.addView(extraContentView);
        titleView = contentRoot.findViewById(R.id.title);
        subtitleView = contentRoot.findViewById(R.id.subtitle);
        stateTipsView = contentRoot.findViewById(R.id.state_tips);
        contentTextView = contentRoot.findViewById(R.id.content_text);
        bottomLayout = contentRoot.findViewById(R.id.bottom_button_layout);
        jumpButton = contentRoot.findViewById(R.id.buttom_jump_button);
        bottomButton = contentRoot.findViewById(R.id.bottom_button);
        bottomButton.setOnTouchListener(touchListener);
        // This looks up the same id as stateTipsView, so setBottomTextVisibility and
        // setStateTipsVisibility act on the same view.
        bottomTextView = contentRoot.findViewById(R.id.state_tips);
        // Only after this call is the inflated layout attached; until then the found views exist
        // but are not shown.
        addView(contentRoot);
    }

    protected abstract View createContentView(Context context, boolean landscape);

    protected abstract View createExtraContentView(Context context, boolean landscape);

    @Override
    public void updateViewPosition(int ty) {
        int currTY = (int) rootView.getTranslationY();
        LogUtils.debug(TAG, "updateViewPosition translationY zz= " + currTY + " ty =  " + ty);
        int ztrans = currTY - ty;
        if (ztrans <= 0) {
            return;
        }
        rootView.setTranslationY(ztrans);
    }

    @Override
    public void updateViewAnimPosition(int ty) {
        LogUtils.debug(TAG, "updateViewAnimPosition translationY = " + (int) rootView.getTranslationY() + " ty =  "
                + ty);
        rootView.setTranslationY(ty);
    }

    public TextView getBottomButton() {
        return bottomButton;
    }

    protected View getBottomLayout() {
        return bottomLayout;
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        LogUtils.debug("ScrollRelativeLayout", " event=" + event);
        return touchListener.handleTouchEvent(event);
    }

    public void setBottomButtonPressed(boolean pressed) {
        if (bottomButton != null) {
            bottomButton.setPressed(pressed);
        }
    }

    public void setBottomButtonText(String text) {
        if (bottomButton != null) {
            bottomButton.setText(text);
        }
    }

    /**
     * Restyles the button for its enabled or disabled state: background, text colour in
     * accessibility mode, typeface, force-dark flag and width or margins. Both layouts must place
     * the button in a RelativeLayout, because its layout params are cast to that type.
     */
    public void setBottomButtonTextEnable(boolean isEnable) {
        if (bottomButton != null) {
            bottomButton.setEnabled(isEnable);
            if (isEnable) {
                // A background stored by setButtonBackground wins over the default enabled
                // resource.
                if (buttonBackground != null) {
                    bottomButton.setBackground(buttonBackground);
                } else {
                    bottomButton.setBackgroundResource(2131231360);
                }
                // Accessibility mode replaces the chosen background and sets a fixed text colour,
                // overriding a custom background.
                if (AccessibilityUtil.isAccessibilityMode()) {
                    bottomButton.setBackgroundResource(2131231865);
                    bottomButton.setTextColor(getResources().getColor(2131100531, null));
                }
                bottomButton.setTypeface(
                        Typeface.create("sans-serif-medium", Typeface.NORMAL));
                bottomButton.setForceDarkAllowed(false);
            } else {
                bottomButton.setBackgroundColor(getResources().getColor(2131100363, null));
                if (AccessibilityUtil.isAccessibilityMode()) {
                    bottomButton.setTextColor(getResources().getColor(2131099721,
                            null));
                    bottomButton.setForceDarkAllowed(false);
                }
                bottomButton.setTypeface(
                        Typeface.create("sans-serif-regular", Typeface.NORMAL));
                // This runs last in the disabled branch, so force dark ends up allowed even after
                // the accessibility branch above turns it off.
                bottomButton.setForceDarkAllowed(true);
            }
            // Landscape changes the width (full when disabled, a fixed dimension when enabled);
            // portrait keeps full width and changes only the side margins (zero when disabled, a
            // dimension when enabled).
            if (landscape) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomButton.getLayoutParams();
                if (!isEnable) {
                    params.width = LayoutParams.MATCH_PARENT;
                } else {
                    params.width = (int) getResources().getDimension(2131165332);
                }
                bottomButton.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomButton.getLayoutParams();
                if (!isEnable) {
                    params.width = LayoutParams.MATCH_PARENT;
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                } else {
                    params.width = LayoutParams.MATCH_PARENT;
                    params.leftMargin = (int) getResources().getDimension(2131165926);
                    params.rightMargin = (int) getResources().getDimension(2131165926);
                }
                bottomButton.setLayoutParams(params);
            }
        }
    }

    public void setBottomButtonTextSize(float size) {
        if (bottomButton != null) {
            // The size is taken as raw pixels, not scaled units.
            bottomButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setBottomButtonVisibility(int visibility) {
        if (bottomButton != null) {
            bottomButton.setVisibility(visibility);
        }
    }

    public void setBottomTextVisibility(int visibility) {
        if (bottomTextView != null) {
            bottomTextView.setVisibility(visibility);
        }
    }

    public void setButtonBackground(Drawable background) {
        // Stored even when the button is disabled, so the next setBottomButtonTextEnable(true)
        // applies it.
        buttonBackground = background;
        if (bottomButton != null && bottomButton.isEnabled()) {
            bottomButton.setBackground(background);
        }
    }

    public void setJumpButtonClickListener(View.OnClickListener listener) {
        if (jumpButton != null) {
            jumpButton.setOnClickListener(listener);
        }
    }

    public void setJumpButtonVisibility(int visibility) {
        // In accessibility mode the jump button is always GONE, whatever visibility is asked for.
        boolean isAccessible = AccessibilityUtil.isAccessibilityMode();
        if (jumpButton != null) {
            jumpButton.setVisibility(isAccessible ? GONE : visibility);
        }
    }

    /**
     * Setting tips text also makes the tips view visible.
     */
    public void setStateTips(String tips) {
        if (stateTipsView != null) {
            stateTipsView.setText(tips);
            setStateTipsVisibility(View.VISIBLE);
        } else {
            setStateTipsVisibility(View.INVISIBLE);
        }
    }

    public void setStateTipsVisibility(int visibility) {
        if (stateTipsView != null) {
            stateTipsView.setVisibility(visibility);
        }
    }

    /**
     * Setting a subtitle also makes the subtitle view visible.
     */
    public void setSubtitle(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            setSubtitleVisibility(View.VISIBLE);
        } else {
            setSubtitleVisibility(View.GONE);
        }
    }

    public void setSubtitleColor(int color) {
        if (subtitleView != null) {
            subtitleView.setTextColor(color);
        }
    }

    public void setSubtitleVisibility(int visibility) {
        if (subtitleView != null) {
            subtitleView.setVisibility(visibility);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * Sets equal start and end title margins from one of two dimensions: the first when isNormal
     * is true, the second otherwise. Nothing changes if the title has no layout params yet.
     */
    public void setTitleMarginNormal(boolean isNormal) {
        if (titleView != null) {
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            if (titleParams != null) {
                int titleMargin = (int) getResources().getDimension(2131165185);
                if (!isNormal) {
                    titleMargin = (int) getResources().getDimension(2131165191);
                }
                titleParams.setMarginStart(titleMargin);
                titleParams.setMarginEnd(titleMargin);
                titleView.setLayoutParams(titleParams);
            }
        }
    }

    public void setTitleVisibility(int visibility) {
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }
}
