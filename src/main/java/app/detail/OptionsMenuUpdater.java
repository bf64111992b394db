/*
 * BiConsumer callbacks for a Boolean feedback-enabled result, chosen by caseId. Case 0 subscribes
 * a ConnectStateObserver to the feedback unread count for the fragment's view lifecycle. Any other
 * id rebuilds the options menu from scratch: clear, inflate, then remove or retitle the rename,
 * account and feedback items from fragment flags and the Boolean, and finally call
 * updateMenuItems.
 */
package app.detail;

import android.app.Activity;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

import com.coloros.oppopods.R;

import java.util.Objects;
import java.util.function.BiConsumer;

import feedback.FeedbackRepository;

import util.Logger2;

public final class OptionsMenuUpdater implements BiConsumer {
    // Selects which of the merged consumer bodies runs.
    public final int caseId;
    public final DetailMainFragment fragment;

    @Override // java.util.function.BiConsumer
    public final void accept(Object result, Object throwable) {
        switch (this.caseId) {
            case 0:
                DetailMainFragment detailFragment = this.fragment;
                // The throwable is not inspected; result must be a non-null Boolean since it is
                // unboxed below.
                Boolean enabled = (Boolean) result;
                Throwable error = (Throwable) throwable;
                int defaultFlag = DetailMainFragment.DEFAULT_FLAG;
                // Subscribes only when the view exists and feedback is enabled, so no observer is added
                // otherwise.
                if (detailFragment.getView() != null && enabled.booleanValue()) {
                    Objects.requireNonNull(detailFragment.viewModel);
                    Objects.requireNonNull(FeedbackRepository.INSTANCE);
                    // Observing with getViewLifecycleOwner() removes the observer when the
                    // fragment's view is destroyed.
                    FeedbackRepository.INSTANCE.unreadCountLiveData.observe(detailFragment.getViewLifecycleOwner(), new ConnectStateObserver(detailFragment, 1));
                    return;
                }
                return;
            default:
                DetailMainFragment currentFragment = this.fragment;
                Boolean feedbackEnabled = (Boolean) result;
                Throwable menuError = (Throwable) throwable;
                // Clearing first means each call starts from an empty menu, so repeated calls
                // never duplicate inflated items.
                currentFragment.optionsMenu.clear();
                Activity activity = currentFragment.getActivity();
                if (activity == null || !currentFragment.isAdded()) {
                    Logger2.log(6, "DetailMainFragment", "updateOptionsMenu activity is null! or not added!");
                    return;
                }
                activity.getMenuInflater().inflate(R.menu.melody_ui_detailmain_menu, currentFragment.optionsMenu);
                Menu menu = currentFragment.optionsMenu;
                if (menu == null) {
                    Logger2.log(6, "DetailMainFragment", "updateOptionsMenu mMenu is null!");
                    return;
                }
                // On API level 31 and above the rename item is removed regardless of other flags.
                if (Build.VERSION.SDK_INT >= 31) {
                    menu.removeItem(R.id.rename);
                }
                Logger2.debug("DetailMainFragment", "updateOptionsMenu mShouldShowAccountItem = " + currentFragment.shouldShowAccountItem + ", mShowBindAccount = " + currentFragment.showBindAccount);
                // The account item is removed when shouldShowAccountItem is false; otherwise its
                // title follows showBindAccount, e.g. false gives
                // melody_common_menu_unbind_account.
                if (!currentFragment.shouldShowAccountItem) {
                    currentFragment.optionsMenu.removeItem(R.id.bindOrUnbindAccount);
                } else {
                    MenuItem findItem = currentFragment.optionsMenu.findItem(R.id.bindOrUnbindAccount);
                    if (findItem != null) {
                        if (currentFragment.showBindAccount) {
                            findItem.setTitle(R.string.melody_common_bind_account);
                        } else {
                            findItem.setTitle(R.string.melody_common_menu_unbind_account);
                        }
                    }
                }
                // When feedback is enabled, setupFeedbackMenu configures the item; when disabled,
                // the item is removed.
                if (feedbackEnabled.booleanValue()) {
                    currentFragment.setupFeedbackMenu();
                } else {
                    currentFragment.optionsMenu.removeItem(R.id.feedback);
                }
                // updateMenuItems runs last so it sees the final set of items.
                currentFragment.updateMenuItems();
                return;
        }
    }

    public OptionsMenuUpdater(DetailMainFragment detailFragment, int caseId) {
        this.caseId = caseId;
        this.fragment = detailFragment;
    }
}
