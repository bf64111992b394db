/*
 * Supports placing a popup next to an anchor view. getAnchorPosition walks up from the anchor to
 * classify where it sits, and isToolbarView tells whether a given view is the one spacing is
 * measured from. transformPoint turns the anchor's centre into screen coordinates through every
 * ancestor's transform, and the values map starts empty.
 */
package app.popup;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import java.util.EnumMap;
import java.util.Map;

/**
 * Extra offsets of a popup from its anchor, one per side, and the test for the toolbar view the
 * spacing of a position is measured against.
 */
public class AnchorOffsets {
    /**
     * Where an anchor sits. NAVIGATION comes second: CouiPopupWindow.calculateSpacing measures
     * bottom edges for it (a bottom navigation bar) and top edges for the others. NONE (an anchor
     * in the content) has no stored offset.
     */
    public enum AnchorPosition {
        TOOLBAR, NAVIGATION, TOP, BOTTOM, START, END, NONE
    }

    /**
     * EnumMap keyed by position; a position without an entry has no stored offset, and get returns
     * null for it.
     */
    public final Map<AnchorPosition, Integer> values = new EnumMap<>(AnchorPosition.class);

    /**
     * The view the spacing is measured from: a toolbar (either kind), or for the navigation
     * position a bottom navigation bar or, failing that, the window's root content view.
     */
    public boolean isToolbarView(View view, AnchorPosition position) {
        // Both the AndroidX and the platform Toolbar class count here, whatever position is
        // passed.
        if (view instanceof androidx.appcompat.widget.Toolbar || view instanceof android.widget.Toolbar) {
            return true;
        }
        return position == AnchorPosition.NAVIGATION
                && (view.getId() == android.R.id.content || isNavigationBar(view));
    }

    private static boolean isNavigationBar(View view) {
        return view instanceof com.google.android.material.navigation.NavigationBarView;
    }

    /** TOOLBAR inside a toolbar, NAVIGATION inside a bottom navigation bar, else NONE. */
    public AnchorPosition getAnchorPosition(View anchor) {
        View view = anchor;
        // The first toolbar or navigation bar met on the way up wins, so a toolbar nested in a
        // navigation bar yields TOOLBAR; the walk stops at the first parent that is not a View.
        while (view != null) {
            if (view instanceof androidx.appcompat.widget.Toolbar || view instanceof android.widget.Toolbar) {
                return AnchorPosition.TOOLBAR;
            }
            if (isNavigationBar(view)) {
                return AnchorPosition.NAVIGATION;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return AnchorPosition.NONE;
    }

    /**
     * Writes to center the screen position of the anchor's centre, following the scale, rotation
     * and translation of the anchor and its ancestors. topLeft is the anchor's on-screen top-left
     * (its visible rectangle); it is used as is, plus half the size, when the anchor is detached.
     */
    public void transformPoint(int[] topLeft, int[] center, View anchor) {
        float[] point = {anchor.getWidth() / 2.0f, anchor.getHeight() / 2.0f};
        View view = anchor;
        View root = anchor.getRootView();
        // A detached anchor, or one that is its own root, has no ancestor chain to walk, so the
        // given top-left plus half the size is used, halved with integer division.
        if (root == null || root == anchor || !anchor.isAttachedToWindow()) {
            center[0] = topLeft[0] + anchor.getWidth() / 2;
            center[1] = topLeft[1] + anchor.getHeight() / 2;
            return;
        }
        // Each step maps the point through the view's own matrix, shifts it by the view's position
        // in its parent, then subtracts the parent's scroll. Example: the centre (50, 20) of a
        // 100x40 anchor at left 10, top 30 in a parent scrolled down 15 becomes (60, 35).
        while (view != root) {
            Matrix matrix = view.getMatrix();
            if (!matrix.isIdentity()) {
                matrix.mapPoints(point);
            }
            point[0] += view.getLeft();
            point[1] += view.getTop();
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            view = (View) parent;
            point[0] -= view.getScrollX();
            point[1] -= view.getScrollY();
        }
        int[] rootOnScreen = new int[2];
        root.getLocationOnScreen(rootOnScreen);
        center[0] = Math.round(point[0]) + rootOnScreen[0];
        center[1] = Math.round(point[1]) + rootOnScreen[1];
    }
}
