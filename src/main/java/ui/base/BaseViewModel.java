/*
 * Widens onCleared from protected to public. The body only delegates, so an override that skips
 * super also skips ViewModel's own clearing.
 */
package ui.base;

import androidx.lifecycle.ViewModel;

/**
 * Base of the app's view models. onCleared is public so a screen (or a test) can release the
 * model's resources when it is done with it.
 */
public abstract class BaseViewModel extends ViewModel {

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
