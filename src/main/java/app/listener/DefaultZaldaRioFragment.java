/*
 * Page fragment that the ear-control pager creates for both ears, reporting type 0.
 */
package app.listener;

public class DefaultZaldaRioFragment extends BaseZaldaRioFragment {
    @Override
    public int getZaldaRioType() {
        return 0;
    }
}
