/*
 * Click handler for the hi-res apply button of HighAudioDetailFragment. It reads the fragment's
 * codec status and the spatial audio state for its MAC, then either shows the fragment's apply
 * dialog or first asks the user to close spatial audio.
 */
package app.codec;

import android.content.Context;
import android.view.View;

import app.melody.ConfirmDialogHelper;
import logging.LogBuilder;
import util.Logger2;

public class ApplyClickListener implements View.OnClickListener {
    public final HighAudioDetailFragment detailFragment;

    public ApplyClickListener(HighAudioDetailFragment fragment) {
        this.detailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        HighAudioDetailFragment fragment = detailFragment;
        int defaultInt = HighAudioDetailFragment.DEFAULT_INT;
        ConfirmDialogHelper confirmDialogHelper = ConfirmDialogHelper.INSTANCE;
        boolean isSpatialOpen = ConfirmDialogHelper.isSpatialOpen(fragment.macAddress);
        CodecStatus codecStatus = fragment.viewModel.codecStatus;
        Logger2.debug("HighAudioDetailFragment",
                LogBuilder.of("onSwitchChanged, isHiResOpened: ")
                        .append(codecStatus.hiResOpened)
                        .append(", isSpatialOpen: ")
                        .append(isSpatialOpen)
                        .toString());
        // The apply dialog opens directly unless hi-res is already on and spatial audio is on.
        // Only with both on does the close-spatial confirmation run instead, with
        // SpatialDialogCallback receiving its outcome.
        if (!codecStatus.hiResOpened || !isSpatialOpen) {
            fragment.applyDialog.show();
            return;
        }
        Context context = fragment.context;
        String macAddress = fragment.macAddress;
        ConfirmDialogHelper.confirmCloseSpatial(context, macAddress, false, new SpatialDialogCallback(fragment));
    }
}
