/*
 * Turns the outcome of an SPP connection attempt into the shared view model's apply state.
 * Connecting marks the apply as running and a failed result ends it. A success passes the theme to
 * applyTone or applyDress, which post the final state themselves.
 */
package obtatix.ui;

import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;

import renmezo.filter.RenmeZoSppConnector;
import util.Logger2;

/**
 * Applies a theme once SPP over LE is up (status 0). toneOnly applies just the tone, otherwise the
 * whole theme (NcConstants.applyObtaTix). A failed connection ends the apply as failed.
 */
public final class ObtaTixApplyCallback implements RenmeZoSppConnector.ConnectCallback {
    public final NcConstants fragment;
    public final ObtaTixDTO.ObtaTixData data;
    public final boolean toneOnly;

    public ObtaTixApplyCallback(NcConstants fragment, ObtaTixDTO.ObtaTixData data) {
        this(fragment, data, false);
    }

    public ObtaTixApplyCallback(NcConstants fragment, ObtaTixDTO.ObtaTixData data, boolean toneOnly) {
        this.fragment = fragment;
        this.data = data;
        this.toneOnly = toneOnly;
    }

    @Override
    public void onConnecting(String address) {
        // Only posts the running state; the view model's apply methods later post done or failed.
        fragment.mViewModel.updateApplyState(ObtaTixViewModel.APPLY_RUNNING);
    }

    @Override
    public void onConnectResult(String address, int status) {
        Logger2.info("ObtaTixDetailFragment", "connectSpp result " + status + " toneOnly=" + toneOnly);
        // Any non-zero status counts as failure, and nothing is sent to the earphone.
        if (status != 0) {
            fragment.mViewModel.updateApplyState(ObtaTixViewModel.APPLY_FAILED);
        } else if (toneOnly) {
            fragment.mViewModel.applyTone(data);
        } else {
            fragment.mViewModel.applyDress(data);
        }
    }
}
