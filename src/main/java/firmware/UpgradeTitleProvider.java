/*
 * Supplies the firmware upgrade title from the given Context's resources, looking the string up on
 * each invoke rather than once at construction.
 */
package firmware;

import android.content.Context;

import com.coloros.oppopods.R;

import function.NoArgFunction;

public final class UpgradeTitleProvider implements NoArgFunction {
    public final Context context;

    public UpgradeTitleProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Object invoke() {
        return this.context.getString(R.string.melody_common_firmware_upgrade_title);
    }
}
