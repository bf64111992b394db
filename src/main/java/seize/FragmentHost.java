/*
 * Empty class whose single shared instance is created when the holder is first used.
 */
package seize;

public class FragmentHost {
    public FragmentHost() {
    }

    public static class FragmentHostHolder {
        public static final FragmentHost sInstance = new FragmentHost();
    }
}
