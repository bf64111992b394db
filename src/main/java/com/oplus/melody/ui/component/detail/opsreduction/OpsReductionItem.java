/*
 * Noise control row that differs from NoiseReductionItem only in its title; the mode listing, the
 * dialog and the sending are all inherited.
 */
package com.oplus.melody.ui.component.detail.opsreduction;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.noisereduction.NoiseReductionItem;

import app.detail.DetailMainViewModel;

/**
 * Noise control of products configured with opsReduction: the same modes, offered as levels of
 * one noise control instead of separate modes.
 */
public class OpsReductionItem extends NoiseReductionItem {
    public static final String ITEM_NAME = "OpsReductionItem";

    public OpsReductionItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        // The protected constructor of NoiseReductionItem passes this title and a null route to
        // the base row.
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_ops_reduction);
    }
}
