/*
 * Holds a fragment and the requested switch value as a ConfirmListener; the interface declares no
 * methods, so nothing here acts on them.
 */
package app.obveto;

public class SwitchConfirmListener implements SwitchConfirmDialogFragment.ConfirmListener {
    public final boolean enable;
    public final MultipleConnectionFragment fragment;

    public SwitchConfirmListener(MultipleConnectionFragment multipleConnectionFragment, boolean enable) {
        this.fragment = multipleConnectionFragment;
        this.enable = enable;
    }
}
