/*
 * Two deferred detail-screen tasks chosen by caseId: case 0 opens the multi-connect intro guide
 * through the router when getDialogState() is 0, and any other id requests the feedback unread
 * count when the product supports feedback.
 */
package app.detail;

import java.util.Objects;

import com.oplus.melody.ui.component.control.guide.GuideConstants;

import feedback.FeedbackRepository;

import navigation.MelodyUiManager;

import util.AppContext;
import util.Logger2;

public final class ObveToGuideRunnable implements Runnable {
    // Selects which of the merged runnable bodies runs.
    public final int caseId;
    public final DetailMainFragment fragment;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.caseId) {
            case 0:
                DetailMainFragment detailFragment = this.fragment;
                int defaultFlag = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailFragment);
                Logger2.debug("DetailMainFragment", "checkShowObveToGuide check show open multi connect guide. mViewModel.getDialogState() = " + detailFragment.viewModel.getDialogState());
                // Any nonzero dialog state skips navigation; nothing here retries it later.
                if (detailFragment.viewModel.getDialogState() == 0) {
                    // The route gets the device MAC, product id, name, the color id turned into
                    // text with String.valueOf, and the INTRO_OPEN_MULTI_CONNECT entrance mode.
                    MelodyUiManager.Navigator buildRoute = MelodyUiManager.getInstance().buildRoute("/home/guide_entrance");
                    buildRoute.withArgument("device_mac_info", detailFragment.deviceAddress);
                    buildRoute.withArgument("product_id", detailFragment.viewModel.productId);
                    buildRoute.withArgument("device_name", detailFragment.viewModel.deviceName);
                    buildRoute.withArgument("product_color", String.valueOf(detailFragment.viewModel.colorId));
                    buildRoute.withArgument("route_value", GuideConstants.EntranceMode.INTRO_OPEN_MULTI_CONNECT.name());
                    // Navigation uses the application context from AppContext rather than the
                    // fragment's.
                    buildRoute.navigate(AppContext.context);
                    return;
                }
                return;
            default:
                DetailMainFragment currentFragment = this.fragment;
                DetailMainViewModel detailMainViewModel = currentFragment.viewModel;
                // Support is checked against the product id and device name held by the view
                // model.
                if (detailMainViewModel.isFeedbackSupported(detailMainViewModel.productId, detailMainViewModel.deviceName)) {
                    Objects.requireNonNull(currentFragment.viewModel);
                    // The request goes to the shared FeedbackRepository singleton, whose
                    // unreadCountLiveData OptionsMenuUpdater case 0 observes.
                    FeedbackRepository.INSTANCE.requestUnreadCount();
                    return;
                }
                return;
        }
    }

    public ObveToGuideRunnable(DetailMainFragment detailFragment, int caseId) {
        this.caseId = caseId;
        this.fragment = detailFragment;
    }
}
