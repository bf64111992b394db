package app.obveto;

import androidx.lifecycle.ViewModel;

/**
 * View model of MultipleConnectionFragment. It holds no state of its own: the fragment reads the
 * earphone and the device store through their repositories, and keeps this instance so the data
 * survives configuration changes with the fragment.
 */
public class MultipleConnectionViewModel extends ViewModel {
}
