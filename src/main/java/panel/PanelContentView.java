/*
 * Builds the privacy panel in code as a vertical LinearLayout of title, scrollable statement,
 * agree Button and exit text. Both buttons forward clicks to one ButtonCallback held in a field.
 * The setters change the title, statement and button texts after construction, and getAppStatement
 * returns the statement view itself for changes the setters don't cover.
 */
package panel;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.coloros.oppopods.R;

/**
 * Body of the privacy statement panel: a title, the scrollable statement text (which may hold a
 * clickable link) and two buttons, "agree" at the bottom and a text button to leave.
 */
public class PanelContentView extends LinearLayout {
    /** What the two buttons do. */
    public interface ButtonCallback {
        void onBottomButtonClick();

        void onExitButtonClick();
    }

    private final TextView titleView;
    private final TextView appStatement;
    private final Button bottomButton;
    private final TextView exitButton;
    /**
     * Null until setButtonListener is called. The click lambdas read it at click time, so clicks
     * do nothing before then and it can be replaced later.
     */
    private ButtonCallback buttonCallback;

    public PanelContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // dp converts using the current display density, so at density 3.0 the 24 dp side padding
        // is 72 px.
        int pad = dp(24);
        setPadding(pad, dp(16), pad, dp(24));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        appStatement = new TextView(context);
        appStatement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        appStatement.setLineSpacing(0f, 1.2f);
        // WRAP_CONTENT height inside the ScrollView lets long text grow past the visible area and
        // scroll.
        scroll.addView(appStatement, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the scroll area whatever height the title and buttons
        // leave. Long text then scrolls instead of pushing the buttons off the panel.
        LayoutParams scrollLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        scrollLp.topMargin = dp(16);
        scrollLp.bottomMargin = dp(16);
        addView(scroll, scrollLp);

        bottomButton = new Button(context);
        // This is the default label, and setButtonText replaces it.
        bottomButton.setText(R.string.melody_common_agree);
        bottomButton.setOnClickListener(v -> {
            if (buttonCallback != null) {
                buttonCallback.onBottomButtonClick();
            }
        });
        addView(bottomButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        exitButton = new TextView(context);
        exitButton.setGravity(Gravity.CENTER);
        // The padding sits inside the exit view, so the 12 dp above and 4 dp below the text also
        // respond to clicks.
        exitButton.setPadding(0, dp(12), 0, dp(4));
        exitButton.setText(R.string.melody_ui_common_exit);
        exitButton.setOnClickListener(v -> {
            if (buttonCallback != null) {
                buttonCallback.onExitButtonClick();
            }
        });
        addView(exitButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // applyDimension returns a float, and the cast truncates instead of rounding. 12 dp at
        // density 2.625 is 31.5, which becomes 31 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getAppStatement() {
        return appStatement;
    }

    public void setAppStatement(CharSequence statement) {
        appStatement.setText(statement);
    }

    public void setButtonText(CharSequence text) {
        bottomButton.setText(text);
    }

    public void setExitButtonText(CharSequence text) {
        exitButton.setText(text);
    }

    public void setButtonListener(ButtonCallback callback) {
        this.buttonCallback = callback;
    }
}
