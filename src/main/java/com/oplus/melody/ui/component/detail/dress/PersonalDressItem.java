/*
 * A detail-page row built entirely by DetailJumpItem from the personal dress title and the
 * /home/detail/dress route; this class adds only the ITEM_NAME constant.
 */
package com.oplus.melody.ui.component.detail.dress;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;

/** Opens the personal dress (themes) list of the product. */
public class PersonalDressItem extends DetailJumpItem {
    public static final String ITEM_NAME = "ObtaTix";

    public PersonalDressItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_personal_dress, "/home/detail/dress");
    }
}
