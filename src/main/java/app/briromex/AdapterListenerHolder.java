/*
 * Holds a list fragment as the adapter's item-action and data-change listener; both listener
 * interfaces declare no methods.
 */
package app.briromex;

public final class AdapterListenerHolder implements BriroMexListAdapter.OnItemActionListener, BriroMexListAdapter.OnDataChangeListener {

    public final HearingEnhancementListFragment fragment;

    public AdapterListenerHolder(HearingEnhancementListFragment fragment) {
        this.fragment = fragment;
    }
}
