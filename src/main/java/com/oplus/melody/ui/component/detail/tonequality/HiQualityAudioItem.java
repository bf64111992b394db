/*
 * Switch row for the high tone quality feature. A filter lookup started in the constructor may
 * mark the item as filtered, and after that it stays disabled. Otherwise enabling follows the
 * connection state carried by HiQualityAudioState. Switching off sends the command at once, while
 * switching on first shows a non-cancelable confirmation and sends only after the positive button.
 * Commands go through DetailItemSupport.setFeature with a RunnableDispatcher that carries the
 * requested value.
 */
package com.oplus.melody.ui.component.detail.tonequality;

import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailSwitchItem;

import app.callbacks.MultiCallback;
import app.detail.DetailMainViewModel;
import app.earphone2.RunnableDispatcher;
import app.helper.DialogClickListener;
import app.ui.preference.PreferenceChangeDispatcher;
import function.OneArgFunction;
import renmezo.filter.RenmeZoFilterHelper;
import tonequality.HiQualityAudioState;
import util.Logger2;

/**
 * High tone quality switch. Turning it on asks first (it uses more power); under LE audio the
 * function may be unavailable, then the row is disabled.
 */
public class HiQualityAudioItem extends DetailSwitchItem {
    public static final String ITEM_NAME = "HiQualityAudioItem";
    private static final String TAG = "HiQualityAudioItem";
    /**
     * Stays false until the asynchronous filter result arrives, so the row can be enabled briefly
     * before it is filtered.
     */
    private boolean mFiltered;

    public HiQualityAudioItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_hi_quality_audio, R.string.melody_ui_detail_item_hi_quality_audio_summary, DetailItemSupport.FEATURE_HIGH_TONE_QUALITY);
        setOnPreferenceChangeListener(new PreferenceChangeDispatcher(this, 6));
        // The filter is asked asynchronously, so the constructor returns before mFiltered is
        // known.
        RenmeZoFilterHelper.getInstance().needFilterAsync(viewModel.address, ITEM_NAME, new MultiCallback(this, 0));
    }

    @Override
    protected int getFeatureStatus(EarphoneDTO earphone) {
        return earphone.getHighToneQualityStatus();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        if (mFiltered) {
            // This only ever disables the row; re-enabling is left to onHiQualityAudioChanged.
            setEnabled(false);
        }
    }

    public static void onHiQualityAudioChanged(HiQualityAudioItem item, HiQualityAudioState state) {
        if (state != null) {
            // Both conditions must hold, so a filtered item stays disabled even when connected.
            item.setEnabled(!item.mFiltered && state.getConnectionState() == DetailItemSupport.STATE_CONNECTED);
            item.setChecked(state.isEnabled());
        }
    }

    public static boolean handlePreferenceChange(HiQualityAudioItem item, Preference preference, Object newValue) {
        boolean checked = Boolean.TRUE.equals(newValue);
        if (!checked) {
            // Switching off needs no confirmation.
            DetailItemSupport.setFeature(item.mViewModel, item.mFeature, false, new RunnableDispatcher(item, false, 5));
            // Returning true lets the switch move to off right away.
            return true;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(item.mContext);
        builder.setTitle(R.string.melody_ui_detail_item_hi_quality_audio);
        builder.setMessage(R.string.melody_ui_detail_item_hi_quality_audio_dialog);
        builder.setPositiveButton(R.string.melody_ui_detail_item_turn_on, new DialogClickListener(item, true));
        // Both buttons get the same listener with value true; onDialogClick tells them apart by
        // which.
        builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(item, true));
        // The user must pick a button, so the dialog cannot be closed without an answer.
        builder.setCancelable(false);
        builder.show();
        // Returning false keeps the switch off for now; only the positive button turns it on.
        return false;
    }

    /** A button of the "turn on" dialog; only the positive one sends the command. */
    public static void onDialogClick(HiQualityAudioItem item, boolean checked, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Sets the switch by hand, since the change was rejected earlier.
            item.setChecked(checked);
            DetailItemSupport.setFeature(item.mViewModel, item.mFeature, checked, new RunnableDispatcher(item, checked, 5));
        }
        // Either button closes the dialog.
        dialog.dismiss();
    }

    public static boolean handlePreferenceClick(HiQualityAudioItem item, Preference preference) {
        // Returning false leaves the click to the default switch behaviour.
        return false;
    }

    /** Whether the function is filtered for the device (true: not available under LE audio). */
    public static void handleResult(HiQualityAudioItem item, boolean filtered) {
        item.mFiltered = filtered;
        // A false result leaves the current enabled state as it is.
        if (filtered) {
            item.setEnabled(false);
        }
    }

    public static Void handleError(Throwable error) {
        Logger2.log(6, TAG, "set high tone quality", error);
        return null;
    }

    public static void onHiQualityChanged(OneArgFunction function, Object value) {
        function.invoke(value);
    }

    /** A fresh copy of the earphone; posted to the main thread by HiQualityAudioItemUpdater. */
    public void onEarphoneUpdate(EarphoneDTO earphone) {
        // Builds a fresh state from the earphone and applies both enabled and checked through
        // onHiQualityAudioChanged.
        onHiQualityAudioChanged(this, new HiQualityAudioState(earphone));
    }
}
