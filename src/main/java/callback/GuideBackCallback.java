/*
 * Forwards each system Back press to a guide fragment's navigateBack, so the fragment decides
 * which page comes next.
 */
package callback;

import androidx.activity.OnBackPressedCallback;

import com.oplus.melody.ui.component.control.guide.WelleVelActivity;
import com.oplus.melody.ui.component.control.guide.WelleVelFragment;

/**
 * Back handling of the control-guide pages: WelleVelFragment registers it on its activity's back
 * dispatcher and sets it as WelleVelActivity.container, so Back and Up both go one guide page
 * back (target.navigateBack()) instead of leaving the guide at once.
 */
public final class GuideBackCallback extends OnBackPressedCallback implements WelleVelActivity.WelleVelContainer {
    public final WelleVelFragment target;

    public GuideBackCallback(WelleVelFragment target) {
        // Passing true enables the callback from the start; a disabled callback is skipped by the
        // dispatcher and Back would then leave the activity.
        super(true);
        this.target = target;
    }

    @Override
    public void handleOnBackPressed() {
        this.target.navigateBack();
    }
}
