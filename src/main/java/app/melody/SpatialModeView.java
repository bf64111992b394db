/*
 * Builds one RadioButton per ModeItem in a vertical list and forwards taps by position to the
 * single listener. updateModeList replaces both the stored items and the rows, so the list and the
 * views match after each call.
 */
package app.melody;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The spatial modes of the spatial-audio page as a radio list (index = spatial type: closed,
 * fixed, head tracking). A tap reports the index; the page marks the selected item and calls
 * updateModeList.
 */
public class SpatialModeView extends LinearLayout {
    /** One mode row. */
    public static final class ModeItem {
        public final CharSequence title;
        public boolean selected;

        public ModeItem(CharSequence title) {
            this.title = title;
        }
    }

    /** Tap on the mode at position. */
    public interface OnModeClickListener {
        void onModeClick(int position);
    }

    public final List<ModeItem> modeList = new ArrayList<>();
    public OnModeClickListener listener;

    public SpatialModeView(Context context) {
        this(context, null);
    }

    public SpatialModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public List<ModeItem> getModeList() {
        return modeList;
    }

    /** Shows the given items (titles and selection). */
    public void updateModeList(List<ModeItem> items) {
        // Copies items first so that passing modeList itself still works; clearing it directly
        // would empty the source as well.
        List<ModeItem> copy = new ArrayList<>(items);
        modeList.clear();
        modeList.addAll(copy);
        removeAllViews();
        for (int i = 0; i < copy.size(); i++) {
            ModeItem item = copy.get(i);
            // The buttons are not in a RadioGroup, so a tap does not uncheck the others; the shown
            // selection follows only item.selected on the next update.
            RadioButton row = new RadioButton(getContext());
            row.setText(item.title);
            row.setChecked(item.selected);
            // Each row keeps its own index, so the listener gets the tapped position.
            final int position = i;
            row.setOnClickListener((View v) -> {
                if (listener != null) {
                    listener.onModeClick(position);
                }
            });
            addView(row);
        }
    }
}
