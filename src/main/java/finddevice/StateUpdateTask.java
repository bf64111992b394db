/*
 * Runnable that updates the find mode of the fragment's view model according to type. Type 0 acts
 * only when the current find-mode state is 3, then picks mode 4 if the fragment has a valid
 * location or mode 5 otherwise. Any other type sets mode 2. Neither type does anything while the
 * view model is null.
 */
package finddevice;

public final class StateUpdateTask implements Runnable {
    public final int type;
    public final FindDeviceFragment.DressListener callback;

    public StateUpdateTask(FindDeviceFragment.DressListener dressListener, int type) {
        this.type = type;
        this.callback = dressListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                FindDeviceFragment.DressListener dressListener = this.callback;
                FindDeviceViewModel findDeviceViewModel = dressListener.fragment.viewModel;
                // getFindModeState is checked for null before intValue, so a missing state does
                // not fail on unboxing; with a null state or a value such as 2, type 0 changes
                // nothing.
                if (findDeviceViewModel != null && findDeviceViewModel.getFindModeState() != null && dressListener.fragment.viewModel.getFindModeState().intValue() == 3) {
                    if (FindDeviceFragment.hasValidLocation(dressListener.fragment)) {
                        dressListener.fragment.viewModel.updateFindMode(4);
                        return;
                    } else {
                        dressListener.fragment.viewModel.updateFindMode(5);
                        return;
                    }
                }
                return;
            default:
                FindDeviceViewModel findDeviceViewModel2 = this.callback.fragment.viewModel;
                if (findDeviceViewModel2 != null) {
                    findDeviceViewModel2.updateFindMode(2);
                    return;
                }
                return;
        }
    }
}
