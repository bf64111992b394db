/*
 * A container frame that shows one child at a time, chosen by an integer view type, and swaps it
 * when switchView is called. Types 1 to 6 map to the loading, connection, display-info, no-pic,
 * animation and guide views; each is created lazily on first request and cached for reuse. Type 0,
 * the starting type, and unknown types have no child. The landscape flag is read only when a child
 * is first created. The wave animation lives in the loading layout and is started and stopped
 * through this container.
 */
package com.coloros.oppopods.connectiondialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.coloros.oppopods.R;
import com.coloros.oppopods.connectiondialog.WaveAnimator.WaveLayout;
import com.coloros.oppopods.connectiondialog.guide.GuideDialogView;
import com.coloros.oppopods.util.LogUtils;

public class ConnectionDialogChildView extends FrameLayout {

    private static final String TAG = "ConnectionDialogChildView";
    private AnimationConnectionView animationConnectionView;
    private ChildConnectionView connectionView;
    private Context context;
    private ChildDisplayInfoView displayInfoView;
    private GuideDialogView guideDialogView;
    private boolean isLandSpace;
    private TwsNoPicConnectionView noPicConnectionView;
    private View resourceLoadingView;
    /**
     * Type of the child currently shown; it starts at 0 with no child.
     */
    private int viewType;
    private WaveLayout waveLayout;

    public ConnectionDialogChildView(Context context) {
        super(context);
        this.isLandSpace = false;
        this.viewType = 0;
        this.context = context;
        // Clipping is disabled so children can draw beyond this container's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        View childView = createViewForType(this.viewType);
        if (childView != null) {
            addView(childView);
        }
    }

    private View createViewForType(int type) {
        if (type == 1) {
            return getResourceLoadingView();
        }
        if (type == 2) {
            return ensureConnectionView();
        }
        if (type == 3) {
            return getDisplayInfoView();
        }
        if (type == 4) {
            return getNoPicConnectionView();
        }
        if (type == 5) {
            return ensureAnimationConnectionView();
        }
        if (type != 6) {
            return null;
        }
        return getGuideDialogView();
    }

    /**
     * Asking for the current type does nothing. An unknown type yields null, so the current child
     * and viewType stay as they are. For example, switchView(3) from 0 creates the display-info
     * view, removes all children, adds it and sets viewType to 3.
     */
    public void switchView(int i) {
        if (this.viewType == i) {
            return;
        }
        View tempView = createViewForType(i);
        if (tempView != null) {
            removeAllViews();
            addView(tempView);
            this.viewType = i;
        }
        LogUtils.d(TAG, "switchView " + this.viewType);
    }

    public void addView(View view, int i) {
        super.addView(view, i);
    }

    public GuideDialogView getGuideDialogView() {
        if (guideDialogView == null) {
            guideDialogView = new GuideDialogView(context);
        }
        return guideDialogView;
    }

    public TwsNoPicConnectionView getNoPicConnectionView() {
        if (noPicConnectionView == null) {
            noPicConnectionView = new TwsNoPicConnectionView(context);
            // The landscape flag is copied only when the view is first created; later changes do
            // not reach it.
            noPicConnectionView.setIsLandSpace(isLandSpace);
        }
        return noPicConnectionView;
    }

    public boolean isNoPicConnected() {
        if (noPicConnectionView != null) {
            return noPicConnectionView.isConnected();
        }
        return false;
    }

    public void refreshNoPicView() {
        if (noPicConnectionView != null) {
            noPicConnectionView.refresh();
        }
    }

    public AnimationConnectionView getAnimationConnectionView() {
        return animationConnectionView;
    }

    public ChildConnectionView getConnectionView() {
        return connectionView;
    }

    public ChildDisplayInfoView getDisplayInfoView() {
        if (displayInfoView != null) {
            return displayInfoView;
        }
        displayInfoView = new ChildDisplayInfoView(context, isLandSpace);
        return displayInfoView;
    }

    /**
     * Returns the cached view without creating one, so the result may be null.
     */
    public ChildDisplayInfoView getDisplayInfoViewNullable() {
        return displayInfoView;
    }

    public GuideDialogView getGuideisplayView() {
        return guideDialogView;
    }

    public TwsNoPicConnectionView getNoPicDisplayview() {
        return noPicConnectionView;
    }

    public View getResourceLoadingView() {
        if (resourceLoadingView == null) {
            // Inflated without a parent. The wave layout is looked up only at this first
            // inflation, so once stopWaveAnimation clears it, startWaveAnimation does nothing.
            resourceLoadingView = LayoutInflater.from(context).inflate(R.layout.view_dialog_loading, null);
            waveLayout = (WaveLayout) resourceLoadingView.findViewById(R.id.item_animation_loading_wave_layout);
        }
        return resourceLoadingView;
    }

    public int getViewType() {
        return viewType;
    }

    public void startWaveAnimation() {
        if (waveLayout != null) {
            // Posted so the start runs on the wave layout's message queue; the reference is
            // checked again because a stop may clear it before the post runs.
            waveLayout.post(() -> {
                if (waveLayout != null) {
                    waveLayout.startAnimation();
                }
            });
        }
    }

    public void stopWaveAnimation() {
        if (waveLayout != null) {
            waveLayout.stopAnimation();
            waveLayout = null;
        }
    }

    public void setDisplayNoPicState(int i) {
        if (noPicConnectionView != null) {
            noPicConnectionView.setState(i);
        }
    }

    public void addView(View view) {
        super.addView(view);
        // Redrawn after every add so the swapped child appears.
        invalidate();
    }

    public AnimationConnectionView ensureAnimationConnectionView() {
        if (animationConnectionView == null) {
            animationConnectionView = new AnimationConnectionView(context);
        }
        return animationConnectionView;
    }

    public ChildConnectionView ensureConnectionView() {
        if (connectionView != null) {
            return connectionView;
        }
        connectionView = new ChildConnectionView(context, isLandSpace);
        return connectionView;
    }

    public ConnectionDialogChildView(Context context, boolean isLandSpace) {
        this(context);
        // The flag is set after this(context); the type-0 constructor creates no child, so every
        // child built later sees it.
        this.isLandSpace = isLandSpace;
    }
}
