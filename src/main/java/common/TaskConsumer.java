/*
 * A target and a kind are fixed at construction, and accept casts the target according to the
 * kind. A target of the wrong type for its kind therefore throws ClassCastException. Only kind 8
 * is handled; any other kind is just logged.
 */
package common;

import java.util.function.Consumer;

import app.detail.DetailMainFragment;
import util.Logger2;

/**
 * Consumer of an async result applied to a page on the main executor; kind picks the page:
 * 8 DetailMainFragment: the device's alias (DeviceVersionUtils.getDeviceIdentifier, the name the
 * user gave it or its Bluetooth name) becomes the page view model's displayName (the rename panel
 * starts from it) and the page's title.
 */
public final class TaskConsumer implements Consumer<Object> {
    private static final String TAG = "TaskConsumer";
    public final Object target;
    public final int kind;

    public TaskConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 8:
                DetailMainFragment fragment = (DetailMainFragment) this.target;
                // Without a view model, nothing is stored or logged.
                if (fragment.viewModel == null) {
                    return;
                }
                // A null value is still stored, but the title is left unchanged.
                fragment.viewModel.displayName = (String) value;
                // getActivity is null once the fragment is detached, so the title is skipped then.
                if (value != null && fragment.getActivity() != null) {
                    fragment.getActivity().setTitle((String) value);
                }
                Logger2.debug("DetailMainFragment", "refreshDeviceInfo displayName = " + value);
                return;
            default:
                // Unknown kinds are only logged; accept has no other effect for them.
                Logger2.log(5, TAG, "unknown kind " + this.kind);
        }
    }
}
