/*
 * Builds the text for a new-firmware-version message: a title string, a space, a version string, a
 * newline and a second message string. For supported product types with a non-empty current
 * firmware version, the version combines newVersion with the last segment of the current version.
 * Unsupported product types, and current versions without a usable '.', have newVersion formatted
 * by formatVersionByName instead.
 */
package firmware;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import util.EarphoneUtils;

import function.NoArgFunction;

public final class NewVersionMessageProvider implements NoArgFunction {
    public final Context context;
    public final EarphoneDTO earphone;
    public final String newVersion;

    public NewVersionMessageProvider(Context context, String newVersion, EarphoneDTO earphone) {
        this.context = context;
        this.newVersion = newVersion;
        this.earphone = earphone;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        String newVersion = this.newVersion;
        EarphoneDTO earphone = this.earphone;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(context.getString(R.string.melody_common_firmware_find_new_version_title));
        sb2.append(' ');
        String str2 = null;
        if (EarphoneUtils.isProductTypeSupported(earphone.getProductType())) {
            String rawVersion = EarCapabilityUtils.getFirmwareVersion(earphone);
            // An empty or null current version leaves the version part as null instead of falling
            // back to formatVersionByName.
            if (TextUtils.isEmpty(rawVersion)) {
                str2 = null;
            } else {
                // A '.' at index 0, or no '.' at all, falls back to formatVersionByName. Otherwise
                // the text is "<new>.<new>.<text after the last '.' of the old version>"; for
                // example, newVersion "007" and old version "1.2.37" give "007.007.37".
                int separatorIndex = rawVersion.lastIndexOf('.');
                str2 = separatorIndex > 0 ? newVersion + '.' + newVersion + '.' + rawVersion.substring(separatorIndex + 1) : EarCapabilityUtils.formatVersionByName(newVersion);
            }
        } else {
            str2 = EarCapabilityUtils.formatVersionByName(newVersion);
        }
        sb2.append(str2);
        sb2.append('\n');
        sb2.append(context.getString(R.string.melody_common_firmware_find_new_version_dialog_message2));
        return sb2.toString();
    }
}
