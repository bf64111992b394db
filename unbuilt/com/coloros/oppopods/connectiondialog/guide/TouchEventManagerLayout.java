/*
 * Hosts dialog content in a RelativeLayout that sends its touches to a BottomButtonTouchListener
 * created in init, and serves as that listener's DialogViewCallback so it can shift the layout
 * vertically or close the activity. onInterceptTouchEvent gives each DOWN to the handler and takes
 * over the gesture once movement beyond the touch slop is mainly vertical; onTouchEvent then
 * passes every event it receives to the handler. setActivity must be called before closeActivity
 * can finish anything.
 */
package com.coloros.oppopods.connectiondialog.guide;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.coloros.oppopods.connectiondialog.BottomButtonTouchListener;
import com.coloros.oppopods.connectiondialog.DialogViewCallback;
import com.coloros.oppopods.util.LogUtils;

import java.lang.ref.WeakReference;

public class TouchEventManagerLayout extends RelativeLayout implements DialogViewCallback {
    private static final String TAG = "TouchEventManagerLayout";

    /**
     * Weak so this layout doesn't keep the activity alive; the hosting activity sets it.
     */
    private WeakReference<Activity> activityRef;

    private int downX;

    private int downY;

    private Context context;

    /**
     * With tapPending below, tracks the current gesture: tapPending stays true until movement
     * first exceeds the slop, when isVerticalDrag records whether that movement was mainly
     * vertical.
     */
    private boolean isVerticalDrag;

    private boolean tapPending;

    private int touchSlop;

    protected BottomButtonTouchListener touchHandler;

    public TouchEventManagerLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TouchEventManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TouchEventManagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void closeActivity(boolean touchable) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finish();
        }
    }

    @Override
    public void updatePosition(int distance) {
        // Applies a relative step by subtracting distance from the current translation and skips
        // any step ending at or above zero, e.g. translation 50 and distance 20 give 30, while
        // distance 60 gives -10 and nothing moves.
        int translationY = (int) getTranslationY();
        LogUtils.debug(TAG, "updateViewPosition translationY zz= " + translationY + " ty =  " + distance);
        translationY -= distance;
        if (translationY <= 0) {
            return;
        }
        setTranslationY(translationY);
    }

    @Override
    public void updateAnimPosition(int i) {
        LogUtils.debug(TAG, "updateViewAnimPosition translationY zz=  ty =  " + i);
        // Sets an absolute translation, unlike updatePosition.
        setTranslationY(i);
    }

    @Override
    public void onSlideChanged(int state) {
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void setPressed(int pressed) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Parents are told not to intercept so this layout sees the whole gesture, and the
                // handler gets the DOWN here before children handle the rest.
                getParent().requestDisallowInterceptTouchEvent(true);
                isVerticalDrag = false;
                tapPending = true;
                touchHandler.handleTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();
                int xDiff = Math.abs(moveX - downX);
                int yDiff = Math.abs(moveY - downY);
                // Direction is decided once per gesture, e.g. with slop 16 and DOWN at (100,100),
                // a MOVE to (105,130) gives yDiff 30 against xDiff 5, so the drag is vertical and
                // interception starts.
                if (tapPending && (xDiff > touchSlop || yDiff > touchSlop)) {
                    tapPending = false;
                    if (yDiff > xDiff) {
                        isVerticalDrag = true;
                    } else {
                        isVerticalDrag = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                tapPending = true;
                isVerticalDrag = false;
                break;
            default:
        }
        // Updated only on DOWN, so the slop check compares against the initial DOWN position.
        if (action == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
        }
        // Returning true takes the remaining events away from children, after which onTouchEvent
        // passes them to the handler.
        return isVerticalDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.debug(TAG, "touchEventManagerLayout onTouchEvent ----------------------" + event);
        return touchHandler.handleTouchEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }

    private void init() {
        // Both must be ready before the first touch; the handler is given this layout as its
        // callback target.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchHandler = new BottomButtonTouchListener(context, this);
    }
}
