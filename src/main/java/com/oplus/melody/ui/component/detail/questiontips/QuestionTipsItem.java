package com.oplus.melody.ui.component.detail.questiontips;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;
import diagnosis.ProductConfig;
import util.DeviceCheck;
import util.Logger2;
import util.ReceiverRegistrar;

/**
 * The "having a problem?" row at the end of the page: it opens the Bluetooth settings of the phone.
 */
public class QuestionTipsItem extends DetailJumpItem {
    public static final String ITEM_NAME = "questionTips";
    private static final String TAG = "QuestionTipsItem";
    /** Bluetooth settings of the phone (the phone's own help page is not reachable from here). */
    public static final String ACTION_HELP = "android.settings.BLUETOOTH_SETTINGS";

    public QuestionTipsItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_question_tips, null);
        setSummary(R.string.melody_ui_detail_item_question_tips_summary);
    }

    /** Tips are shown for products with a function config on phones that are not limited. */
    public static boolean hasFunction(Context context, ProductConfig.FunctionConfig functionConfig) {
        return context != null && functionConfig != null && !DeviceCheck.isLimitedDevice(context);
    }

    @Override
    protected boolean isEnabledFor(EarphoneDTO earphone) {
        return true;
    }

    @Override
    protected void onItemClicked() {
        onTipsClicked(this, null);
    }

    public static void onTipsClicked(QuestionTipsItem item, View view) {
        handleTipClick(item, new Intent(ACTION_HELP), view);
    }

    /** Starts the help intent of a tip; a missing target is only logged. */
    public static void handleTipClick(QuestionTipsItem item, Intent intent, View view) {
        Logger2.debug(TAG, "handleTipClick " + intent);
        ReceiverRegistrar.startActivitySafely(item.mContext, intent);
    }
}
