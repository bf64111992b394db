/*
 * Detail row that opens the product's guide route; it stays enabled whatever the earphone's state.
 */
package com.oplus.melody.ui.component.detail.functionintroduction;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;

/** Opens the function guide of the product (pages that show how each gesture works). */
public class FunctionIntroductionItem extends DetailJumpItem {
    public static final String ITEM_NAME = "functionIntroduction";

    public FunctionIntroductionItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_function_introduction_title, "/home/detail/guide");
    }

    @Override
    protected boolean isEnabledFor(EarphoneDTO earphone) {
        return true;
    }
}
