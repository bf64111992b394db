/*
 * Completion callback whose branch is fixed by the type given at construction. Type 0 ignores the
 * completion value and the error, loads the stored resource into the neck fragment's lottie view,
 * and fades it in. Other types treat the first value as a downloaded file. A null file marks the
 * load as failed. Otherwise the callback takes the usage-enhance data from the cache or starts
 * fetching it, drops the earphone entry, observes box status, and then either asks for the
 * record-audio permission or shows the statement dialog.
 */
package app.listener;

import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.model.zipdata.MelodyResourceDO;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import download.ExceptionHandlingFunction;

import app.earphone2.ConsumerDispatcher;

import app.briromex.HearingEnhancementViewModel;

import app.helper.MelodyPreferences;

import navigation.MelodyUiManager;

import app.livedata.MelodyThreads;

import util.DeviceCheck;
import util.Logger2;

import app.zenmode.StatusChangeListener;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

// Shared completion callback; type 0 shows the neck fragment's lottie resource, otherwise it handles hearing enhancement resource loading.
public final class HearingEnhancementCallback implements BiConsumer {
    /**
     * Only 0 is tested; any other value runs the hearing enhancement branch.
     */
    public final int type;
    public final Object target;
    public final Object argument;

    /**
     * target and argument are cast per branch: NeckZaldaRioFragment and MelodyResourceDO for type
     * 0, HearingEnhancementActivity and Bundle otherwise.
     */
    public HearingEnhancementCallback(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.type) {
            case 0: {
                NeckZaldaRioFragment neckZaldaRioFragment = (NeckZaldaRioFragment) this.target;
                MelodyResourceDO melodyResourceDO = (MelodyResourceDO) this.argument;
                Integer integer = (Integer) obj;
                Throwable th = (Throwable) obj2;
                // The Integer and Throwable are not read, so this load runs whatever the outcome
                // of the earlier stage.
                neckZaldaRioFragment.lottieView.loadResource(melodyResourceDO, neckZaldaRioFragment.resourceManager.getRootPath(), neckZaldaRioFragment.getView());
                ViewAnimHelper.fadeIn(300, neckZaldaRioFragment.lottieView);
                return;
            }
            default: {
                HearingEnhancementActivity hearingEnhancementActivity = (HearingEnhancementActivity) this.target;
                Bundle bundle = (Bundle) this.argument;
                File file = (File) obj;
                Throwable th = (Throwable) obj2;
                int initFlag = HearingEnhancementActivity.INIT_FLAG;
                // Only the file's presence is checked, not the throwable. A null file sets load
                // state 3, a present file sets state 1.
                if (file != null) {
                    hearingEnhancementActivity.setLoadState(1);
                    HearingEnhancementEntity hearingEnhancementEntity = hearingEnhancementActivity.viewModel.queryHearingEnhancementEntity().getValue();
                    // A cached entity is used only when it exists and its address equals the view
                    // model's address. A null entity, or one stored for another address, starts a
                    // fresh load.
                    if (hearingEnhancementEntity == null || !TextUtils.equals(hearingEnhancementEntity.getAddress(), hearingEnhancementActivity.viewModel.address)) {
                        Logger2.d("HearingEnhancementActivity", "local have no usage enhance entity data, start load data");
                        String str = hearingEnhancementActivity.viewModel.address;
                        // The fetched data is handled on the main serial executor by
                        // ConsumerDispatcher type 7, and failures go to ExceptionHandlingFunction
                        // type 5. Both receive the same bundle.
                        BriroMexRepository.getInstance().getUsageEnhanceFuture(str).thenAcceptAsync(new ConsumerDispatcher(hearingEnhancementActivity, bundle, 7), MelodyThreads.SerialExecutors.mainExecutor).exceptionally(new ExceptionHandlingFunction(hearingEnhancementActivity, bundle, 5));
                        if (hearingEnhancementActivity.viewModel.isSupportEarScan()) {
                            Logger2.d("HearingEnhancementActivity", "start to getUsageEarScanFuture-- ");
                            String str3 = hearingEnhancementActivity.viewModel.address;
                            // Started only when ear scan is supported; its returned future is not
                            // chained to anything here.
                            BriroMexRepository.getInstance().getUsageEarScanFuture(str3);
                        }
                    } else {
                        Logger2.d("HearingEnhancementActivity", "already have usage enhance entity");
                        HearingEnhancementViewModel briroMexViewModel = hearingEnhancementActivity.viewModel;
                        // With cached data, the repository copy for this address is removed before
                        // the content is shown from the bundle.
                        briroMexViewModel.removeBriroMexData(briroMexViewModel.address);
                        hearingEnhancementActivity.showContent(bundle);
                    }
                    String str2 = hearingEnhancementActivity.viewModel.address;
                    // Runs after both branches above, once the file is present.
                    EarphoneRepository.getInstance().removeEarphone(str2);
                    Objects.requireNonNull(hearingEnhancementActivity.viewModel);
                    EarphoneRepository.getInstance().observeBoxStatus().observe(hearingEnhancementActivity,  new StatusChangeListener(hearingEnhancementActivity, 10));
                    // checkSelfPermission returns 0 (PERMISSION_GRANTED) when granted, so this
                    // branch runs while the record-audio permission is still missing.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(hearingEnhancementActivity, "android.permission.RECORD_AUDIO") != 0) {
                        List<String> packageNames = DeviceCheck.PACKAGE_NAMES;
                        // The statement flags only gate the request in that package when
                        // MelodyUiManager reports no support. Everywhere else the permission is
                        // requested directly.
                        if ("com.heytap.headset".equals(hearingEnhancementActivity.getPackageName()) && !MelodyUiManager.getInstance().isSupported()) {
                            // Traced cases: accepted → request the permission. Not accepted and
                            // not checked → statement dialog with true. Not accepted but checked →
                            // the outer test fails and nothing happens.
                            if (MelodyPreferences.isPrivacyStatementAccepted() || !MelodyPreferences.isHearingEnhancementStatementChecked()) {
                                if (!MelodyPreferences.isPrivacyStatementAccepted() && !MelodyPreferences.isHearingEnhancementStatementChecked()) {
                                    hearingEnhancementActivity.showStatementDialog(true);
                                } else {
                                    hearingEnhancementActivity.requestRecordPermission();
                                }
                            }
                        } else {
                            hearingEnhancementActivity.requestRecordPermission();
                        }
                    } else {
                        List<String> packageNames = DeviceCheck.PACKAGE_NAMES;
                        // With the permission already granted, the dialog (false) opens only in
                        // that package, without MelodyUiManager support, and when neither flag is
                        // set.
                        if ("com.heytap.headset".equals(hearingEnhancementActivity.getPackageName()) && !MelodyUiManager.getInstance().isSupported() && !MelodyPreferences.isPrivacyStatementAccepted() && !MelodyPreferences.isHearingEnhancementStatementChecked()) {
                            hearingEnhancementActivity.showStatementDialog(false);
                        }
                    }
                } else {
                    hearingEnhancementActivity.setLoadState(3);
                }
                return;
            }
        }
    }
}
