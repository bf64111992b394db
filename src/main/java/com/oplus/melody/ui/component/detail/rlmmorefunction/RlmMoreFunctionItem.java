/*
 * Detail-page row with the "more function" title that points at the route /home/detail/about and
 * accepts every earphone.
 */
package com.oplus.melody.ui.component.detail.rlmmorefunction;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;

/**
 * "More functions" of products configured with rlmMoreFunction: they have no firmware row on the
 * page, so the row opens the device information page (version, licences and the rest).
 */
public class RlmMoreFunctionItem extends DetailJumpItem {
    public static final String ITEM_NAME = "rlmMoreFunctionItem";

    public RlmMoreFunctionItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        // The last argument is the route of the about page.
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_more_function, "/home/detail/about");
    }

    @Override
    protected boolean isEnabledFor(EarphoneDTO earphone) {
        // Any earphone counts as supported, whatever its state.
        return true;
    }
}
