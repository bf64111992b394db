/*
 * Key listener that, for any key event, logs the key code, dismisses owner.outer's permission tips
 * and returns true to consume the event. It does not check the action, so a press and its release
 * each call dismissPermissionTips.
 */
package ge;

import android.view.KeyEvent;
import android.view.View;

import java.util.Objects;

import util.Logger2;

public final class PermissionKeyListener implements View.OnKeyListener {
    // owner: PermissionTipsHolder
    public final PermissionTipsHolder owner;

    public PermissionKeyListener(PermissionTipsHolder owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        PermissionTipsHolder owner = this.owner;
        Objects.requireNonNull(owner);
        Logger2.debug("RuntimePermissionHelper", "showPermissionTips keyCode " + keyCode);
        owner.outer.dismissPermissionTips();
        return true;
    }

}
