/*
 * Receives a device name and sets the ready dialog's title from it, formatted with the state's
 * title format if there is one and wrapped in an account-binding message when the product and the
 * two captured flags allow it.
 */
package com.oplus.melody.component.discovery;

import com.coloros.oppopods.R;
import logging.LogBuilder;
import util.Logger2;

import java.util.Locale;
import java.util.function.Consumer;

public final class ReadyStateTextConsumer implements Consumer {
    public final DiscoveryDialogActivity.ReadyViewState viewState;
    public final boolean accountBindable;
    public final boolean boundToOther;

    public ReadyStateTextConsumer(DiscoveryDialogActivity.ReadyViewState readyViewState, boolean accountBindable, boolean boundToOther) {
        this.viewState = readyViewState;
        this.accountBindable = accountBindable;
        this.boundToOther = boundToOther;
    }

    @Override
    public final void accept(Object obj) {
        DiscoveryDialogActivity.ReadyViewState viewState = this.viewState;
        boolean accountBindable = this.accountBindable;
        boolean boundToOther = this.boundToOther;
        String name = (String) obj;
        String format = viewState.getTitleFormat();
        String title;
        // A null format shows the raw name; for example, format "Connect %s" with name "Buds"
        // gives "Connect Buds".
        if (format != null) {
            title = String.format(Locale.getDefault(), format, name);
        } else {
            title = name;
        }
        // The name is masked in the log, and the title's visibility is logged in hex.
        Logger2.debug("DiscoveryDialogActivity",
                LogBuilder.of("ReadyViewState getCompatibleDeviceName '").append(Logger2.maskName(name)).append("' titleVisibility=")
                        .append(Integer.toHexString(viewState.titleView.getVisibility())).toString());
        // Products supporting either account-bind version get the bound-to-other or can-bind
        // message, chosen by boundToOther, whenever binding is allowed.
        if (accountBindable && (DiscoveryDialogViewModel.supportsAccountBind(viewState.productInfo)
                || DiscoveryDialogViewModel.supportsAccountBindV2(viewState.productInfo))) {
            if (boundToOther) {
                viewState.titleView.setText(viewState.activity.getString(R.string.melody_common_has_bind_other_account, title));
            } else {
                viewState.titleView.setText(viewState.activity.getString(R.string.melody_common_can_bind_account, title));
            }
        } else if (accountBindable && boundToOther && DiscoveryDialogViewModel.supportsBoundCheck(viewState.productInfo)) {
            viewState.titleView.setMaxLines(1);
            viewState.titleView.setText(viewState.activity.getString(R.string.melody_common_has_bind_other_account, title));
        } else {
            viewState.titleView.setText(title);
        }
    }
}
