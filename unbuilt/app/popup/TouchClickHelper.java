/*
 * Turns a click on a view into a click at a position: touchListener stores the coordinates of each
 * ACTION_DOWN in touchPosition, and clickListener later hands them to the callback. When TalkBack
 * is among the enabled accessibility services and touch exploration is on, or no down event has
 * been recorded yet, the click is reported at the view's center instead. The constructor only
 * stores the view and callback, so the caller must set both listeners on the view for positions to
 * be recorded and reported.
 */
package app.popup;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import accessibility.AccessibilityServiceHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * It is down event record to get the real position on the view.
 */
public class TouchClickHelper {
    /*The position of the down event in the view's coordinate system*/
    public Float[] touchPosition = new Float[2];

    public View view;

    /**
     * Must be non-null before any click, since clickListener calls it in both branches.
     */
    public PositionClickListener callback;

    /**
     * Records the position of the down event in the view's coordinates.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchPosition[0] = motionEvent.getX();
                touchPosition[1] = motionEvent.getY();
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs and fires clickListener.
            return false;
        }
    };

    /**
     * Reports the click position, or the view's center while TalkBack touch exploration is on.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean talkBackOpened = false;
            Context context = v.getContext();
            Set<ComponentName> enableServices;
            // The secure setting lists enabled services; a null value means none, and entries that
            // cannot be parsed into a ComponentName are skipped.
            String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_accessibility_services");
            if (enabledServicesSetting == null) {
                enableServices = Collections.emptySet();
            } else {
                enableServices = new HashSet<>();
                TextUtils.SimpleStringSplitter splitter = AccessibilityServiceHelper.SERVICES_SPLITTER;
                splitter.setString(enabledServicesSetting);
                while (splitter.hasNext()) {
                    ComponentName componentName = ComponentName.unflattenFromString(splitter.next());
                    if (componentName != null) {
                        enableServices.add(componentName);
                    }
                }
            }
            if ((enableServices != null) && (enableServices.isEmpty() == false)) {
                for (ComponentName enableService : enableServices) {
                    if (TextUtils.equals(enableService.getPackageName(), "com.google.android.marvin.talkback")) {
                        talkBackOpened = true;
                        break;
                    }
                }
            }

            // check touch exploration enabled or not
            if (talkBackOpened) {
                // The service being enabled is not enough: touch exploration must also be on
                // before the center position is used.
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                talkBackOpened = am != null && am.isEnabled() && am.isTouchExplorationEnabled();
            }

            int x;
            int y;
            // Coordinates are view-relative floats truncated to int; touchPosition[0] stays null
            // until the first down event.
            if (!talkBackOpened && touchPosition.length > 0 && touchPosition[0] != null) {
                x = touchPosition[0].intValue();
                y = touchPosition[1].intValue();
                callback.onPositionClick(v, x, y);
            } else {
                // Center fallback; a 200 by 80 view reports (100, 40).
                x = v.getWidth() / 2;
                y = v.getHeight() / 2;
                callback.onPositionClick(v, x, y);
            }
        }
    };

    public TouchClickHelper(View view, PositionClickListener callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * Receives the position of a click on the view.
     */
    public interface PositionClickListener {

        /**
         * The callback of onClick event.
         */
        void onPositionClick(View view, int x, int y);
    }
}
