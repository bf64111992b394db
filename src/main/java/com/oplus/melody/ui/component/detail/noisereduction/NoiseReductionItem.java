/*
 * Detail row for noise control: each earphone update is wrapped in an EarphoneNoiseState, kept in
 * mNoiseReductionInfo and shown as the summary by updateNoiseReductionView. A tap lists that
 * state's modes in a single-choice dialog with the current mode selected. The choice goes to
 * NoiseReductionModeListener, which sends mode type and protocol index to EarphoneRepository and
 * keeps the returned future, so a newer choice can cancel an older one.
 */
package com.oplus.melody.ui.component.detail.noisereduction;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.NoiseReductionInfoDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.detail.DetailMainViewModel;
import com.oplus.melody.component.discovery.DiscoveryCallbackFunction;
import diagnosis.ProductConfig;
import noisereduction.EarphoneNoiseState;
import noisereduction.NoiseReductionCallback;
import util.Logger2;

/**
 * Noise control of the earphone: the row names the current mode, a tap offers the modes the
 * product has (noise reduction, transparency, off ...) and sends the chosen one.
 */
public class NoiseReductionItem extends DetailJumpItem {
    public static final String ITEM_NAME = "NoiseReductionItem";
    private static final String TAG = "NoiseReductionItem";
    /**
     * Null until the first earphone update; each later update replaces it with a fresh state
     * object.
     */
    private EarphoneNoiseState mNoiseReductionInfo;
    private View mContentView;
    /**
     * At most one mode command is outstanding; a new selection cancels the previous one.
     */
    private CompletableFuture<SetCommandDTO> mPendingCommand;

    public NoiseReductionItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        this(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_noise_reduction);
    }

    /**
     * Lets subclasses such as OpsReductionItem reuse all behaviour under their own title.
     */
    protected NoiseReductionItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner, int titleRes) {
        // A null route is passed; the onItemClicked override below shows the mode dialog and never
        // calls the base behaviour.
        super(context, viewModel, lifecycleOwner, titleRes, null);
    }

    /** Sends a mode chosen by the user; results go to NoiseReductionCallback, errors to the listener. */
    public static final class NoiseReductionModeListener {
        public final NoiseReductionItem item;

        public NoiseReductionModeListener(NoiseReductionItem item) {
            this.item = item;
        }

        public void onModeSelected(Context context, ProductConfig.NoiseReductionMode mode) {
            if (item.mPendingCommand != null) {
                // Cancelling completes the older future with a CancellationException, so its
                // NoiseReductionCallback never runs; the cancellation still reaches the
                // exceptionally stage chained to it.
                item.mPendingCommand.cancel(true);
            }
            item.mPendingCommand = EarphoneRepository.getInstance().setDeviceTwoValues(item.mViewModel.address, mode.getModeType(), mode.getProtocolIndex());
            // The repository may return no future; then nothing is chained and mPendingCommand
            // stays null.
            if (item.mPendingCommand == null) {
                return;
            }
            // thenAccept handles the earphone's answer; exceptionally catches a failed send, a
            // failure thrown inside the callback, and a cancellation.
            item.mPendingCommand.thenAccept(new NoiseReductionCallback(this, context, mode))
                    .exceptionally(new DiscoveryCallbackFunction(this, context, 5));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Keeps the real row view once bound, replacing any detached view that getContentView
        // created earlier.
        mContentView = holder.itemView;
    }

    public static View getAnchorView(NoiseReductionItem item) {
        return getContentView(item);
    }

    /** The row view once it is shown; before that a plain view that still runs posted work. */
    public static View getContentView(NoiseReductionItem item) {
        if (item.mContentView == null) {
            // The detached view uses the item's context and is kept, so repeated calls before
            // binding return the same view.
            item.mContentView = new View(item.mContext);
        }
        return item.mContentView;
    }

    public static EarphoneNoiseState getNoiseReductionInfo(NoiseReductionItem item) {
        return item.mNoiseReductionInfo;
    }

    public static int getCurrentMode(NoiseReductionItem item) {
        // -1 marks that no earphone data has arrived yet.
        return item.mNoiseReductionInfo != null ? item.mNoiseReductionInfo.getCurrentNoiseReductionModeIndex() : -1;
    }

    /** Shows the mode the earphone is in (the protocol index currentIndex) as the status line. */
    public static void updateNoiseReductionView(NoiseReductionItem item, int currentMode, List<ProductConfig.NoiseReductionMode> modes, NoiseReductionInfoDTO supportInfo, int currentIndex) {
        ProductConfig.NoiseReductionMode current = null;
        if (modes != null) {
            // The loop never stops early, so if two modes share a protocol index, the later one
            // names the summary.
            for (ProductConfig.NoiseReductionMode mode : modes) {
                if (mode.getProtocolIndex() == currentIndex) {
                    current = mode;
                }
            }
        }
        // With no match or no mode list the summary is cleared. Example: modes with protocol
        // indices 0, 1 and 2 and a currentIndex of 2 show the title of the third mode.
        item.setSummary(current != null ? item.getModeTitle(current) : null);
    }

    /** Title of a mode; modes without a known name are numbered. */
    protected CharSequence getModeTitle(ProductConfig.NoiseReductionMode mode) {
        switch (mode.getModeType()) {
            case 1:
                return mContext.getString(R.string.melody_mydevices_noise_reduction_action_close_reduction);
            case 2:
                return mContext.getString(R.string.melody_mydevices_noise_reduction_action_reduction);
            case 3:
                return mContext.getString(R.string.melody_common_lite_noise_reduction_title);
            case 4:
                return mContext.getString(R.string.melody_common_depth_noise_reduction_title);
            case 5:
                return mContext.getString(R.string.melody_mydevices_noise_reduction_action_pass_through_reduction);
            case 7:
                return mContext.getString(R.string.melody_common_intelligent_noise_reduction_title);
            case 8:
                return mContext.getString(R.string.melody_common_middle_noise_reduction_title);
            default:
                // Types without a case, such as 6 or anything above 8, get the generic title
                // formatted with the type number.
                return mContext.getString(R.string.melody_ui_detail_item_noise_mode, mode.getModeType());
        }
    }

    @Override
    protected void onItemClicked() {
        EarphoneNoiseState info = mNoiseReductionInfo;
        if (info == null || info.getNoiseReductionModeList() == null || info.getNoiseReductionModeList().isEmpty()) {
            Logger2.log(5, TAG, "onItemClicked without modes");
            return;
        }
        // The copy fixes the list the dialog indices refer to, even if an earphone update replaces
        // mNoiseReductionInfo while the dialog is open.
        List<ProductConfig.NoiseReductionMode> modes = new ArrayList<>(info.getNoiseReductionModeList());
        CharSequence[] titles = new CharSequence[modes.size()];
        int checked = -1;
        for (int index = 0; index < modes.size(); index++) {
            titles[index] = getModeTitle(modes.get(index));
            if (modes.get(index).getProtocolIndex() == info.getCurrentNoiseReductionModeIndex()) {
                // checked stays -1 when the current protocol index is not in the list, and the
                // dialog then preselects no row.
                checked = index;
            }
        }
        NoiseReductionModeListener listener = new NoiseReductionModeListener(this);
        AlertDialogBuilder builder = new AlertDialogBuilder(mContext);
        builder.setTitle(getTitle());
        builder.setSingleChoiceItems(titles, checked, (dialog, which) -> {
            // which is the row position, so it indexes the copied list directly; the dialog closes
            // right after the mode is sent.
            listener.onModeSelected(mContext, modes.get(which));
            dialog.dismiss();
        });
        // Cancel only closes the dialog; nothing is sent.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        // The summary is rebuilt on every update from the new state object.
        mNoiseReductionInfo = new EarphoneNoiseState(earphone);
        updateNoiseReductionView(this, getCurrentMode(this), mNoiseReductionInfo.getNoiseReductionModeList(),
                mNoiseReductionInfo.getSupportNoiseReductionInfo(), mNoiseReductionInfo.getCurrentNoiseReductionModeIndex());
    }
}
