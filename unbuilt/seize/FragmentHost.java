package seize;

import androidx.fragment.app.z0_2;

public class FragmentHost {
    public FragmentHost(z0_2 ignored) {
    }

    /**
     * Holder class defers creating the shared instance until first access.
     */
    public static class FragmentHostHolder {
        public static final FragmentHost sInstance = new FragmentHost(null);
    }
}
