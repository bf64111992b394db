/*
 * Runs one of seven fixed actions, or a fallback action, on a single target object. The integer
 * type set at construction picks the action and also the class that the target is cast to. Types 0
 * to 6 copy a presenter's default white noise and music into storage, set a pause icon, refresh or
 * stop hearing-related UI, show the soft keyboard, or toast an error. Any other type hands a
 * SceneTaskSource to the shared executor. The branches share no state apart from the target
 * itself.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import app.briromex.HearingEnhancementDetectCompleteFragment;

import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.coloros.oppopods.R;
import com.garberex.appcompat.edittext.COUIEditText;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import com.oplus.melody.ui.component.finddevice.preference.FindDevicePreference;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import app.util.ByteArrays;

import java.io.File;
import java.util.Objects;

import telralor.TelraLorFragment;
import track.SceneTaskRegistry;
import app.cache.TimedQueueCache;
import app.report.SceneTaskSource;
import app.ui.zenmode.ZenResource;
import util.AppContext;
import util.FileUtils;
import util.Logger2;
import storage.StorageUtils;
import dispatch.SceneTaskExecutor;

/**
 * Runs one of several deferred tasks on {@code target}, selected by {@code type}.
 */
public final class TaskDispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); any value outside 0..6 falls to the default branch, so its
     * target must then be a SceneTaskSource or the cast fails.
     */
    public final int type;
    public final Object target;

    /**
     * Target and type must agree: for example, type 4 needs a HearingEnhancementActivity,
     * otherwise run() throws ClassCastException at the cast.
     */
    public TaskDispatchRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        int type = this.type;
        // Stays null unless a zen zip config is present, and is then passed to the music copy as
        // its source.
        File file = null;
        switch (type) {
            case 0:
                // Copy the default white noise and music of the scene into the storage directory.
                ZenModeScenePresenter presenter = (ZenModeScenePresenter) this.target;
                Objects.requireNonNull(presenter);
                // Destination name is built from product id and color, so id "A1" with color 2
                // gives "A1_2_-1.bin" in the storage directory.
                File file2 = new File(StorageUtils.getStorageDir(AppContext.context), presenter.productId + "_" + presenter.productColor + "_-1.bin");
                ZenResource zenResource = presenter.zenResource;
                ZenZipConfigDO zenZipConfigDO = zenResource.zenZipConfig;
                // The source is null when no zip config is loaded, and the copy call is still made
                // with that null source.
                FileUtils.copyFile((zenZipConfigDO == null ? null : ByteArrays.resolveFile(AppContext.context, zenZipConfigDO.getDefaultWhiteNoise(), zenResource.zenZipConfig.getRootPath())), file2);
                Logger2.debug("ZenModeScenePresenter", "createDefaultWhiteNoise " + file2);
                // Uses the same prefix as the .bin file but with an .mp3 extension, and checks the
                // presenter's config again before resolving the music.
                File file3 = new File(StorageUtils.getStorageDir(AppContext.context), presenter.productId + "_" + presenter.productColor + "_-1.mp3");
                ZenResource zenResource2 = presenter.zenResource;
                ZenZipConfigDO zenZipConfigDO2 = zenResource2.zenZipConfig;
                if (zenZipConfigDO2 != null) {
                    file = ByteArrays.resolveFile(AppContext.context, zenZipConfigDO2.getDefaultMusic(), zenResource2.zenZipConfig.getRootPath());
                }
                FileUtils.copyFile(file, file3);
                Logger2.debug("ZenModeScenePresenter", "createDefaultMusic " + file3);
                return;
            case 1:
                FindDevicePreference findDevicePreference = (FindDevicePreference) this.target;
                findDevicePreference.setIcon(findDevicePreference.getContext(), findDevicePreference.actionButton, R.drawable.melody_ui_finddevice_pause_button);
                return;
            case 2:
                // The target is a reference holder rather than the fragment, so the fragment is
                // read from it only when the task runs.
                TelraLorFragment telraLorFragment = ((TelraLorFragment.TelraLorFragmentRef) this.target).fragment;
                int initialState = TelraLorFragment.INITIAL_STATE;
                telraLorFragment.updateCompletePanel(null);
                return;
            case 3:
                HearingEnhancementDetectCompleteFragment hearingFragment = (HearingEnhancementDetectCompleteFragment) this.target;
                int defaultPage = HearingEnhancementActivity.DEFAULT_PAGE;
                hearingFragment.stopPlayback();
                return;
            case 4:
                ((HearingEnhancementActivity) this.target).refreshPage(false, null);
                return;
            case 5:
                EditText editText = (COUIEditText) this.target;
                float[] levels = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                ((InputMethodManager) editText.getContext().getSystemService("input_method")).showSoftInput(editText, 1);
                return;
            case 6:
                HearingEnhancementDetectCompleteFragment errorFragment = (HearingEnhancementDetectCompleteFragment) this.target;
                float[] errorLevels = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                if (errorFragment.isAdded()) {
                    // Duration 0 is Toast.LENGTH_SHORT; the toast appears only when isAdded() returns
                    // true.
                    Toast.makeText(errorFragment.getContext(), errorFragment.getString(R.string.melody_ui_hearing_enhancement_usage_error_tips), 0).show();
                }
                return;
            default:
                // Fallback for every type outside 0..6.
                SceneTaskSource sceneTaskSource = (SceneTaskSource) this.target;
                TimedQueueCache timedQueueCache = SceneTaskRegistry.cache;
                // Runs on the shared singleton executor, which is given the source's own context.
                SceneTaskExecutor.Holder.INSTANCE.execute(sceneTaskSource.context, sceneTaskSource);
                return;
        }
    }
}
