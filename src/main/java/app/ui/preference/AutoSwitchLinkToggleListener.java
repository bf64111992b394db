/*
 * Adapts a boolean filter-helper result to an auto-switch link item: the stored kind picks which
 * static AutoSwitchLinkItemUi handler receives the item and the result.
 */
package app.ui.preference;

import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;

import renmezo.filter.RenmeZoFilterHelper;

public final class AutoSwitchLinkToggleListener implements RenmeZoFilterHelper.ResultCallback {
    public final int kind;
    public final AutoSwitchLinkItemUi ui;

    public AutoSwitchLinkToggleListener(AutoSwitchLinkItemUi autoSwitchLinkItemUi, int kind) {
        this.kind = kind;
        this.ui = autoSwitchLinkItemUi;
    }

    @Override
    public final void onResult(boolean result) {
        // Kind 0 goes to the check handler, and every other kind, not just 1, goes to the switch
        // handler.
        switch (this.kind) {
            case 0: {
                AutoSwitchLinkItemUi.handleCheckResult(this.ui, result);
                return;
            }
            default: {
                AutoSwitchLinkItemUi.handleSwitchResult(this.ui, result);
                return;
            }
        }
    }
}
