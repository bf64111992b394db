/*
 * The page builds this row with its listener and view model. On attach the row observes the find
 * state with no lifecycle and, when a MAC is known, the earbuds' connection; on detach it removes
 * both observers. Each bind looks up the row's views and reapplies the stored state through
 * updateViewState. Taps go to the listener: the location link opens the map, and the action button
 * stops the tone while it plays and otherwise asks for permissions and then starts the tone.
 */
package com.oplus.melody.ui.component.finddevice.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUIPreference;

import app.earphone.ui.ChangeDispatcher;
import app.zenmode.StatusChangeListener;
import finddevice.FindDeviceFragment;
import finddevice.FindDeviceViewModel;
import findpreference.FindDeviceListener;
import util.Logger2;

/**
 * The earbuds row of the find-device page: shows the find state (connecting, playing, found,
 * not reachable), a play/stop button for the find tone and, when the page knows where the earbuds
 * were last connected, a link to the map. The find state is the view model's findModeState
 * (ChangeDispatcher case 12), the connection state comes from the earphone (StatusChangeListener
 * case 5).
 */
public class FindDevicePreference extends COUIPreference implements View.OnClickListener {
    private static final String TAG = "FindDevicePreference";

    /**
     * Only CONNECTING, PLAYING and NOT_REACHABLE change what updateViewState shows; every other
     * state gets the idle look: play icon, no summary, and the location link when a location is
     * known.
     */
    public static final int VIEW_STATE_IDLE = 0;
    public static final int VIEW_STATE_STOPPED = 1;
    public static final int VIEW_STATE_CONNECTING = 2;
    public static final int VIEW_STATE_PLAYING = 3;
    public static final int VIEW_STATE_FOUND_LOCATION = 4;
    public static final int VIEW_STATE_NOT_REACHABLE = 5;
    public static final int VIEW_STATE_FAILED = 6;

    /** Names of the view states, for logging. */
    public static final SparseArray<String> VIEW_STATE_NAMES = new SparseArray<>();

    static {
        VIEW_STATE_NAMES.put(VIEW_STATE_IDLE, "idle");
        VIEW_STATE_NAMES.put(VIEW_STATE_STOPPED, "stopped");
        VIEW_STATE_NAMES.put(VIEW_STATE_CONNECTING, "connecting");
        VIEW_STATE_NAMES.put(VIEW_STATE_PLAYING, "playing");
        VIEW_STATE_NAMES.put(VIEW_STATE_FOUND_LOCATION, "show_location");
        VIEW_STATE_NAMES.put(VIEW_STATE_NOT_REACHABLE, "not_reachable");
        VIEW_STATE_NAMES.put(VIEW_STATE_FAILED, "failed");
    }

    /**
     * When this is null, clicks are ignored and the location link stays hidden.
     */
    public FindDeviceListener listener;
    public final FindDeviceViewModel viewModel;
    /**
     * Last find state; it is reapplied on each bind and read on click to choose stop over start.
     */
    public int mViewState = VIEW_STATE_IDLE;
    /** Connection state of the earbuds (2 connected, 1 connecting, else disconnected). */
    public int mConnectionState = 0;

    public ImageView actionButton;
    public TextView summaryView;
    public TextView locationButton;
    public View loadingView;

    /**
     * Kept so onDetached removes the observer from the same LiveData it was added to; it is null
     * while detached or when no MAC is known.
     */
    private LiveData<Integer> connectionLiveData;
    /**
     * Both observers are created once in the constructor, so the exact instances added in
     * onAttached are the ones removed in onDetached.
     */
    private final Observer<Integer> viewStateObserver;
    private final Observer<Integer> connectionObserver;

    @SuppressWarnings("unchecked")
    public FindDevicePreference(Context context, FindDeviceListener listener, FindDeviceViewModel viewModel) {
        super(context);
        this.listener = listener;
        this.viewModel = viewModel;
        setLayoutResource(R.layout.melody_ui_find_device_item_layout);
        setSelectable(false);
        setPersistent(false);
        // deviceTitle wins, and deviceName is the fallback when it is null.
        String title = viewModel.deviceTitle != null ? viewModel.deviceTitle : viewModel.deviceName;
        setTitle(title);
        this.viewStateObserver = new ChangeDispatcher(this, 12);
        this.connectionObserver = new StatusChangeListener(this, 5);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // observeForever ignores lifecycles, so without the matching removeObserver in onDetached
        // the view model would keep this row alive.
        this.viewModel.findModeState.observeForever(this.viewStateObserver);
        // Without a MAC there is no connection source, and on a fresh row mConnectionState stays
        // 0, so binds treat the earbuds as disconnected.
        if (this.viewModel.deviceMac != null) {
            this.connectionLiveData = this.viewModel.observeConnectionState(this.viewModel.deviceMac);
            this.connectionLiveData.observeForever(this.connectionObserver);
        }
    }

    @Override
    public void onDetached() {
        this.viewModel.findModeState.removeObserver(this.viewStateObserver);
        if (this.connectionLiveData != null) {
            this.connectionLiveData.removeObserver(this.connectionObserver);
            // Cleared so a later attach starts a fresh subscription and a second detach does
            // nothing.
            this.connectionLiveData = null;
        }
        super.onDetached();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // View references are read again on every bind, because a recycled holder may give this
        // row different views.
        this.summaryView = (TextView) holder.findViewById(android.R.id.summary);
        this.locationButton = (TextView) holder.findViewById(R.id.melody_ui_find_device_location);
        this.actionButton = (ImageView) holder.findViewById(R.id.melody_ui_find_device_action);
        this.loadingView = holder.findViewById(R.id.melody_ui_find_device_loading);
        if (this.actionButton != null) {
            this.actionButton.setOnClickListener(this);
        }
        if (this.locationButton != null) {
            this.locationButton.setOnClickListener(this);
        }
        // Reapplies the stored state to the fresh views; only connection value 2 counts as
        // connected.
        updateViewState(this.mViewState, this.mConnectionState == 2);
    }

    @Override
    public void onClick(View view) {
        Logger2.debug(TAG, "onClick viewState = " + VIEW_STATE_NAMES.get(this.mViewState));
        FindDeviceListener findDeviceListener = this.listener;
        // With no listener, a tap does nothing.
        if (findDeviceListener == null) {
            return;
        }
        if (view == this.locationButton) {
            findDeviceListener.viewLocation();
        } else if (view == this.actionButton) {
            // While the tone plays the button stops it; otherwise it starts the find flow.
            if (this.mViewState == VIEW_STATE_PLAYING) {
                findDeviceListener.playOrStopVoiceTone(false);
            } else {
                findDeviceListener.requestPermissionsIfNeeded();
                findDeviceListener.playOrStopVoiceTone(true);
            }
        }
    }

    /** Shows the views of one find state; views not bound yet are skipped. */
    public void updateViewState(int viewState, boolean isConnected) {
        Logger2.debug(TAG, "updateViewState " + VIEW_STATE_NAMES.get(viewState) + ", connected = " + isConnected);
        // Example: state 2 (connecting) shows the spinner, disables the button, shows the
        // connecting summary and hides the location link.
        boolean connecting = viewState == VIEW_STATE_CONNECTING;
        boolean playing = viewState == VIEW_STATE_PLAYING;
        if (this.loadingView != null) {
            this.loadingView.setVisibility(connecting ? View.VISIBLE : View.GONE);
        }
        if (this.actionButton != null) {
            this.actionButton.setEnabled(!connecting);
            setIcon(getContext(), this.actionButton,
                    playing ? R.drawable.melody_ui_finddevice_pause_button : R.drawable.melody_ui_finddevice_play_button);
            this.actionButton.setContentDescription(getContext().getString(
                    playing ? R.string.melody_ui_find_device_stop : R.string.melody_ui_find_device_play));
        }
        if (this.summaryView != null) {
            // A value of 0 means this state has no text, so the summary is hidden, e.g. for FAILED
            // or FOUND_LOCATION.
            int summary = 0;
            if (connecting) {
                summary = R.string.melody_ui_find_device_connecting;
            } else if (playing) {
                summary = R.string.melody_ui_find_device_playing;
            } else if (viewState == VIEW_STATE_NOT_REACHABLE) {
                summary = R.string.melody_ui_find_device_play_prompt_fail_not_neer;
            }
            if (summary != 0) {
                this.summaryView.setText(summary);
                this.summaryView.setVisibility(View.VISIBLE);
            } else {
                this.summaryView.setVisibility(View.GONE);
            }
        }
        if (this.locationButton != null) {
            // The link shows only outside connecting and playing, and only when the listener is a
            // FindDeviceFragment that reports a valid location; any other listener hides it.
            boolean showLocation = !playing && !connecting
                    && this.listener instanceof FindDeviceFragment
                    && FindDeviceFragment.hasValidLocation((FindDeviceFragment) this.listener);
            this.locationButton.setVisibility(showLocation ? View.VISIBLE : View.GONE);
        }
    }

    /** Sets the image of a button of this row (an ImageView); other views are left as they are. */
    public void setIcon(Context context, View view, int resId) {
        // A null context or a view that is not an ImageView is left untouched.
        if (context == null || !(view instanceof ImageView)) {
            return;
        }
        Drawable drawable = context.getDrawable(resId);
        ((ImageView) view).setImageDrawable(drawable);
    }
}
