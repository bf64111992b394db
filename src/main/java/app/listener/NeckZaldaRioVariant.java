/*
 * Base ZaldaRio fragment variant whose getZaldaRioType always returns 1.
 */
package app.listener;

public class NeckZaldaRioVariant extends BaseZaldaRioFragment {
    @Override
    public int getZaldaRioType() {
        return 1;
    }
}
