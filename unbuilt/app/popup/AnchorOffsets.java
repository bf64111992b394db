package app.popup;

import android.view.View;

import java.util.EnumMap;
import java.util.Map;

/**
 * Extra offsets of a popup from its anchor, one per side, and the test for the toolbar view the
 * spacing of a position is measured against.
 */
public class AnchorOffsets {
    public enum AnchorPosition {
        TOP, BOTTOM, START, END, NAVIGATION, TOOLBAR
    }

    public final Map<AnchorPosition, Integer> values = new EnumMap<>(AnchorPosition.class);

    /**
     * The view the spacing is measured from: a toolbar (either kind), or for the navigation
     * position the window's root content view.
     */
    public boolean isToolbarView(View view, AnchorPosition position) {
        if (view instanceof androidx.appcompat.widget.Toolbar || view instanceof android.widget.Toolbar) {
            return true;
        }
        return position == AnchorPosition.NAVIGATION && view.getId() == android.R.id.content;
    }
}
