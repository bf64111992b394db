/*
 * Supplies one of three unrelated results, chosen by kind. Kind 0 looks up the stored earphone for
 * a discovery device's id. Kind 1 reads and parses the bundled model whitelist. Any other kind
 * closes the high-audio dialog and flags a pending reboot. Each branch casts target without
 * checking, so target must be the type its kind expects.
 */
package com.oplus.melody.component.discovery;

import android.content.Context;
import android.content.res.Resources;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import btsdk.util.BtsdkUtils;
import app.startup.AppConfig;
import app.codec.HighAudioDetailFragment;
import app.codec.SpatialDialogCallback;
import util.AppContext;
import util.FileUtils;
import util.JsonUtils;
import util.Logger2;
import util.DeviceCheck;
import app.zaldario.WhitelistConstants;
import app.zaldario.CompatConfig;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public final class ConfigSupplier implements Supplier {
    public final int kind;
    public final Object target;

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return EarphoneRepository.getInstance().getEarphoneByAddress(((DiscoveryDevice) this.target).getId());
            case 1: {
                WhitelistConstants whitelistConstants = (WhitelistConstants) this.target;
                BtsdkUtils.checkNotNull(whitelistConstants, "this$0");
                Context context = AppContext.context;
                // Resources cannot be read without the application context, so this branch stops
                // by throwing instead of going on.
                if (context == null) {
                    BtsdkUtils.throwUninitialized("context");
                    throw null;
                }
                // Non-release builds prefer the first staged whitelist found among the raw resources
                int identifier = R.raw.melody_model_whitelist_default;
                if (!AppConfig.getInstance().isRelease()) {
                    // Order decides the winner: alpha is checked before beta, and beta before rc.
                    // getIdentifier returns 0 for a missing name, so the first name that exists
                    // replaces the default, and if none exists the default stays.
                    List<String> names = Arrays.asList(new String[]{"melody_model_whitelist_alpha", "melody_model_whitelist_beta", "melody_model_whitelist_rc"});
                    Resources resources = context.getResources();
                    String packageName = context.getPackageName();
                    for (String name : names) {
                        int id = resources.getIdentifier(name, "raw", packageName);
                        if (id != 0) {
                            identifier = id;
                            break;
                        }
                    }
                }
                byte[] bytes = FileUtils.readRawResource(context, identifier);
                CompatConfig content;
                // If the resource yields no bytes or parsing returns null, content becomes null
                // and no version is set.
                if (bytes != null && (content = JsonUtils.parse(bytes, CompatConfig.class)) != null) {
                    // After conversion, the version code is overwritten with the installed app's
                    // version code, whatever the JSON held.
                    content.compatToContent();
                    content.setVersionCode(DeviceCheck.getVersionCode(context));
                    // For this one package name the version is raised by 100000000; for example,
                    // 123 becomes 100000123.
                    if ("com.example.headset".equals(context.getPackageName())) {
                        content.setVersionCode(content.getVersionCode() + 100000000);
                    }
                } else {
                    content = null;
                }
                // Logs "null" as the version when no content was produced.
                Logger2.debug("WhitelistRepository", "readDefaultWhiteListContent: ver=" + (content != null ? Integer.valueOf(content.getVersionCode()) : null));
                return content;
            }
            default: {
                SpatialDialogCallback callback = (SpatialDialogCallback) this.target;
                HighAudioDetailFragment highAudioDetailFragment = callback.fragment;
                // Dismisses the dialog, then shows the toast, then sets rebootPending on the
                // fragment; the branch itself always returns null.
                highAudioDetailFragment.applyDialog.dismiss();
                BtsdkUtils.showToast(callback.fragment.context, R.string.melody_common_high_audio_reboot_dialog_content);
                callback.fragment.rebootPending = true;
                return null;
            }
        }
    }

    public ConfigSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

}
