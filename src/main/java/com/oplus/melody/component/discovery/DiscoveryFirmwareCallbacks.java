/*
 * Serves two unrelated callbacks that share three Object fields; what the fields hold depends on
 * which method is called. onComplete applies a dress to a presenter and tracks the theme with
 * state 9. onResult shows or hides the firmware hint on the connected-state view according to its
 * boolean. Each method casts the fields without checking, so the caller must fill owner, data and
 * clickType with the types that method expects.
 */
package com.oplus.melody.component.discovery;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;

import btsdk.util.BtsdkUtils;
import renmezo.filter.RenmeZoFilterHelper;
import diagnosis.BeanCopier;
import obtatix.ui.NcConstants;
import span.ApplierHost;
import state.CompactDialogState;
import logging.LogBuilder;
import app.track.AppTrackHelper;
import util.Logger2;

import java.util.Objects;

public final class DiscoveryFirmwareCallbacks implements RenmeZoFilterHelper.CompletionCallback, RenmeZoFilterHelper.ResultCallback {
    public final Object owner;
    public final Object data;
    public final Object clickType;

    @Override
    public void onComplete() {
        NcConstants obtaTixPresenter = (NcConstants) this.owner;
        ObtaTixDTO.ObtaTixData data = (ObtaTixDTO.ObtaTixData) this.data;
        CompactDialogState compactDialogState = (CompactDialogState) this.clickType;
        // Fails fast if any captured value is null, before any state is changed.
        BtsdkUtils.checkNotNull(obtaTixPresenter, "this$0");
        BtsdkUtils.checkNotNull(data, "$data");
        BtsdkUtils.checkNotNull(compactDialogState, "$clickType");
        // The dress is not applied to a finishing presenter, but the state becomes 9 and is tracked
        // either way.
        if (!obtaTixPresenter.isFinishing()) {
            obtaTixPresenter.applyDress(data);
        }
        compactDialogState.value = 9;
        AppTrackHelper.trackPersonalTheme(obtaTixPresenter.mViewModel.productId, obtaTixPresenter.mViewModel.address, data.getThemeId(), compactDialogState.value);
    }

    @Override
    public void onResult(boolean z) {
        DiscoveryDialogActivity.ConnectedViewState connectedViewState = (DiscoveryDialogActivity.ConnectedViewState) this.owner;
        FirmwareDTO firmwareDTO = (FirmwareDTO) this.data;
        DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.clickType;
        Objects.requireNonNull(connectedViewState);
        Logger2.debug("DiscoveryDialogActivity", "mFirmwareObserver.onChanged, canDisabled: " + z + ", show " + firmwareDTO);
        if (!z) {
            String string = connectedViewState.activity.getString(R.string.melody_common_discovery_firmware_click);
            // The info text embeds the clickable text. The clickable text must occur in it,
            // because its position is found with indexOf.
            String string2 = connectedViewState.activity.getString(R.string.melody_common_discovery_firmware_info, string);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string2);
            // The span covers exactly the embedded clickable text. For example, if it starts at
            // index 14 and is 8 long, the span runs from 14 to 22.
            spannableStringBuilder.setSpan(new ApplierHost(connectedViewState.activity), string2.indexOf(string), string.length() + string2.indexOf(string), 33);
            String string3 = ":" + firmwareDTO.getSoftwareVersion();
            String string4 = discoveryDevice.getProductId();
            String mac = discoveryDevice.getId();
            String deviceSwVersion = discoveryDevice.getSoftwareVersion();
            // The click is tracked with the device's product id, address and software version,
            // plus the firmware version prefixed with ":".
            AppTrackHelper.trackFunClick(string4, mac, deviceSwVersion, 42, LogBuilder.concat("3", string3));
            // An overridden hint keeps its own text, but the click listener and the visibility
            // handling below are still installed.
            if (!connectedViewState.hintOverridden) {
                connectedViewState.firmwareHintView.setText(spannableStringBuilder);
            }
            connectedViewState.firmwareHintView.setOnClickListener(new FirmwareClickListener(connectedViewState, discoveryDevice, string3, 0));
            // The hint is shown now only if the content view is on screen. The listener installed
            // next keeps the two views in step after that.
            if (connectedViewState.contentView.isShown()) {
                connectedViewState.firmwareHintView.setVisibility(View.VISIBLE);
            }
            connectedViewState.contentView.setOnViewVisibilityChangedListener(new VisibilityChangeListener(connectedViewState));
        } else {
            Logger2.debug("DiscoveryDialogActivity", "mFirmwareObserver.onChanged hide " + firmwareDTO);
            // Hiding is skipped too when the hint is overridden, so an overriding caller controls
            // it alone.
            if (!connectedViewState.hintOverridden) {
                connectedViewState.firmwareHintView.setVisibility(View.GONE);
            }
        }
    }

    public DiscoveryFirmwareCallbacks(Object owner, BeanCopier dto, Object clickType) {
        this.owner = owner;
        this.data = dto;
        this.clickType = clickType;
    }

}
