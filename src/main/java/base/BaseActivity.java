/*
 * A shared screen frame for subclasses. onCreate inflates the base layout, installs the toolbar as
 * action bar with an up arrow, and wires the retry button. Subclasses call showFragment to fill
 * the container and setViewState to switch between content, loading and failure. The up arrow goes
 * through the back dispatcher, so it acts like the back key. refresh is the hook that retry
 * reaches, and the default one just shows the content again.
 */
package base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import ui.base.MelodyBaseActivity;
import util.Logger2;

/**
 * Host of one feature screen: a toolbar (with its divider line), the fragment container
 * (melody_ui_fragment_container) and a loading / load-failed view. View state 1 shows the content,
 * 2 the loading view and 3 the failure view, whose retry button calls onRetryClick (by default a
 * refresh()).
 */
public abstract class BaseActivity extends MelodyBaseActivity {
    public static final int VIEW_STATE_CONTENT = 1;
    public static final int VIEW_STATE_LOADING = 2;
    public static final int VIEW_STATE_ERROR = 3;

    /** Tag of the hosted fragment in the fragment manager. */
    public String fragmentTag = getClass().getSimpleName() + "_fragment";
    /**
     * Records the last state passed to setViewState; it starts at content.
     */
    public int viewState = VIEW_STATE_CONTENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melody_ui_activity_base);
        Toolbar toolbar = findViewById(R.id.melody_ui_toolbar);
        // Each view lookup is null-checked, so a layout without the toolbar or retry button does
        // not crash.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        View retry = findViewById(R.id.melody_ui_retry_button);
        if (retry != null) {
            retry.setOnClickListener(v -> onRetryClick());
        }
    }

    /** Shows the content (1), the loading view (2) or the failure view (3). */
    public void setViewState(int state) {
        // Any value other than 1, 2 or 3 hides all three views.
        viewState = state;
        View content = findViewById(R.id.melody_ui_fragment_container);
        View loading = findViewById(R.id.melody_ui_loading_view);
        View error = findViewById(R.id.melody_ui_error_view);
        if (content != null) {
            content.setVisibility(state == VIEW_STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (loading != null) {
            loading.setVisibility(state == VIEW_STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (error != null) {
            error.setVisibility(state == VIEW_STATE_ERROR ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The frame's own title text view is updated along with the window title.
        TextView titleView = findViewById(R.id.melody_ui_toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Puts the fragment of the given class into the container with the intent's extras as its
     * arguments, unless one is already there (after recreation). Returns the hosted fragment.
     */
    public Fragment showFragment(String className) {
        // The extras are copied so the fragment's arguments don't share the intent's bundle; with
        // no extras the fragment still gets an empty bundle, never null.
        Bundle extras = getIntent().getExtras();
        return showFragment(className, extras != null ? new Bundle(extras) : new Bundle());
    }

    /** As showFragment(className), with the given arguments. */
    public Fragment showFragment(String className, Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(fragmentTag);
        // An existing fragment is returned unchanged, so the arguments passed in this call are
        // then ignored.
        if (fragment != null) {
            return fragment;
        }
        fragment = manager.getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(args);
        // commit() runs later, so the returned fragment is not yet attached when this method
        // returns.
        manager.beginTransaction().replace(R.id.melody_ui_fragment_container, fragment, fragmentTag).commit();
        return fragment;
    }

    /** The retry button of the failure view. */
    public void onRetryClick() {
        Logger2.debug(tag, "onRetryClick");
        refresh();
    }

    /** Loads the screen's data again; screens that load something override it. */
    public void refresh() {
        // The default only shows the content; overrides load their data and set the view state
        // themselves.
        setViewState(VIEW_STATE_CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes up through the back dispatcher so registered back callbacks run, just as for
            // the back key.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
