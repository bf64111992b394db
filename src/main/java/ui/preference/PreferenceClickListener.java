/*
 * Handles a preference click by delegating to one of two static handlers, and returns that
 * handler's result. The constructor used fixes the target: a DetailMainViewModel sets type 0 and
 * routes to EarphoneControlsItem, while a HighAudioItem sets type 1 and routes to HighAudioItem.
 */
package ui.preference;

import android.content.Context;

import androidx.preference.Preference;

import com.oplus.melody.ui.component.detail.earphonefunctionsettings.EarphoneControlsItem;
import com.oplus.melody.ui.component.detail.highaudio.HighAudioItem;

import app.detail.DetailMainViewModel;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final Context context;
    public final Object target;
    public final int type;

    public PreferenceClickListener(DetailMainViewModel earphoneViewModel, Context context) {
        this.type = 0;
        this.target = earphoneViewModel;
        this.context = context;
    }

    public PreferenceClickListener(Context context, HighAudioItem highAudioItem) {
        this.type = 1;
        this.context = context;
        this.target = highAudioItem;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Only the constructors set type, to 0 or 1. Anything other than 0 takes the high-audio
        // branch.
        switch (this.type) {
            case 0:
                return EarphoneControlsItem.onControlsPreferenceClick((DetailMainViewModel) this.target, this.context, preference);
            default:
                return HighAudioItem.onHighAudioPreferenceClick(this.context, (HighAudioItem) this.target, preference);
        }
    }
}
