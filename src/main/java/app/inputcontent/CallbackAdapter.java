/*
 * Routes many unrelated UI and data callbacks through one adapter. Each instance pairs a target
 * object with an integer type. Every callback method casts target to the class it expects, and
 * run, apply(Object), onActivityResult and onResult also switch on type to pick the action. The
 * other callbacks ignore type and always treat target as one fixed class, so an instance only
 * works for interfaces that match its target. commitContent turns content committed by an input
 * method into a ContentInfoCompat, offers it to a target View and reports whether the view
 * consumed it. Both fields are fixed at construction.
 */
package app.inputcontent;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.garberex.appcompat.preference.COUIRecommendedPreference;
import com.oplus.melody.common.widget.MelodyCOUISwitchPreference;
import com.oplus.melody.component.discovery.DiscoveryDialogViewModel;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.ui.component.control.guide.WelleVelActivity;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.FirmwareUpgradeActivity;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseCheckingDialog;
import com.oplus.melody.ui.component.detail.questiontips.QuestionTipsItem;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneFragment;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import app.detail.DetailMainFragment;
import app.click.ClickDispatcher;
import app.click.ViewClickListener;
import app.headset.shoot.HeadSetShootFragment;
import app.helper.MelodyPreferences;
import app.livedata.MessengerServerHelper;
import span.ApplierHost;
import btsdk.util.BtsdkUtils;
import app.zen.scene.ZenModeMainFragment;
import function.OneArgFunction;
import guide.GuideFragment;
import renmezo.filter.RenmeZoFilterHelper;
import multiselect.BaseMultiSelectDialog;
import navigation.MelodyUiManager;
import ui.dialog.StatementDialogHelper;
import util.Logger2;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import solvoRia.SolvoRiaFragment;

import java.util.List;
import java.util.Objects;

/**
 * A mismatched pairing of type, target and called method surfaces as a ClassCastException at that
 * method's cast, since nothing is checked up front.
 */
public final class CallbackAdapter implements Runnable, androidx.arch.core.util.Function, ApplierHost.Applier, BaseMultiSelectDialog.ChoiceCallback, COUIPageIndicator.OnIndicatorDotClickListener, NestedScrollView.OnScrollChangeListener, RenmeZoFilterHelper.ResultCallback, androidx.activity.result.ActivityResultCallback, PersonalNoiseCheckingDialog.CheckCallback, COUIRecommendedPreference.OnItemClickListener {
    /**
     * Branch selector read by the switching methods. A value that no case names falls through to
     * that method's default branch, so for example type 5 passed to run() navigates exactly like
     * type 0.
     */
    public final int type;

    /**
     * Object the callback acts on; it is never checked against type, only cast.
     */
    public final Object target;

    public CallbackAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Type 3 runs the statement dialog's action. Every other type opens the ear control detail
        // page for the zen mode fragment's device.
        switch (this.type) {
            case 3:
                StatementDialogHelper.handleAction((StatementDialogHelper) this.target);
                return;
            default:
                ZenModeMainFragment entryFragment = (ZenModeMainFragment) this.target;
                int entryDefault = ZenModeMainFragment.DEFAULT_VALUE;
                // Fails fast with a NullPointerException on a null target before any route is
                // built.
                Objects.requireNonNull(entryFragment);
                MelodyUiManager.Navigator buildRoute = MelodyUiManager.getInstance().buildRoute("/home/detail/ear_control");
                // The route carries the fragment's MAC and its view model's name, product id and
                // colour, plus the highlight argument as the string "18".
                buildRoute.withArgument("device_mac_info", entryFragment.deviceMac);
                buildRoute.withArgument("device_name", entryFragment.viewModel.deviceName);
                buildRoute.withArgument("product_id", entryFragment.viewModel.productId);
                buildRoute.withArgument("product_color", entryFragment.viewModel.productColor);
                buildRoute.withArgument("control_high_light", String.valueOf(18));
                // Navigation starts from whatever getActivity() returns at the time of the call.
                buildRoute.navigate(entryFragment.getActivity());
                return;
        }
    }

    /** As a link's click action (ApplierHost.Applier) it does what run() does. */
    @Override
    public final void apply() {
        run();
    }

    @Override
    public final Object apply(Object obj) {
        // Type 1 adapts a one-argument function into one returning a Bundle. Type 2 pushes a new
        // list into the discovery dialog model and passes the list on. Any other type resolves a
        // device from a String key through the earphone repository.
        switch (this.type) {
            case 1:
                OneArgFunction oneArgFunction = (OneArgFunction) this.target;
                MessengerServerHelper messengerServerHelper = MessengerServerHelper.INSTANCE;
                BtsdkUtils.requireNonNullArg(oneArgFunction, "$tmp0");
                // The function's result is cast to Bundle, so it must return a Bundle or null.
                return (Bundle) oneArgFunction.invoke(obj);
            case 2:
                DiscoveryDialogViewModel discoveryDialogViewModel = (DiscoveryDialogViewModel) this.target;
                List list = (List) obj;
                DiscoveryDialogViewModel.updateList(discoveryDialogViewModel, list);
                // Returning the same list unchanged makes this a pass-through mapping whose only
                // effect is updating the model.
                return list;
            default:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = (EarphoneRepositoryServerImpl) this.target;
                // obj must be a String here; any other type fails the cast.
                return EarphoneRepositoryServerImpl.resolveDevice(earphoneRepositoryServerImpl, (String) obj);
        }
    }

    /**
     * Target must be a View. Returns false when permission cannot be obtained, and otherwise true
     * only if the view consumed all of the content, so a false result lets the caller fall back to
     * default handling.
     */
    public final boolean commitContent(InputContentInfoCompat contentInfo, int flags, Bundle bundle) {
        View view = (View) this.target;
        boolean accepted = false;
        // Flag bit 1 asks for the content permission to be requested first
        if ((flags & 1) != 0) {
            // A failed permission request is logged and rejects the content without touching the
            // view.
            try {
                contentInfo.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // The caller's bundle is copied rather than changed, and a missing one becomes an
            // empty bundle, before the unwrapped platform object is stored under the input content
            // key.
            Parcelable parcelable = (Parcelable) contentInfo.unwrap();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        // Wraps the single content URI and its description in a ClipData; source 2 is
        // ContentInfoCompat's input method source.
        ClipData clipData = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clipData, 2);
        builder.setLinkUri(contentInfo.getLinkUri());
        builder.setExtras(bundle);
        // performReceiveContent returns the part the view left unhandled, so null means everything
        // was consumed; a non-null remainder leaves accepted false.
        if (ViewCompat.performReceiveContent(view, builder.build()) == null) {
            accepted = true;
        }
        return accepted;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // guideAccepted starts false and only the guide branch sets it; upgradeAccepted starts
        // true and only the firmware branch clears it, so each branch starts from the default its
        // own test needs.
        int guideAccepted = 0;
        int upgradeAccepted = 1;
        switch (this.type) {
            case 10:
                FirmwareUpgradeActivity firmwareUpgradeActivity = (FirmwareUpgradeActivity) this.target;
                ActivityResult activityResult = (ActivityResult) obj;
                BtsdkUtils.requireNonNullArg(firmwareUpgradeActivity, "this$0");
                Logger2.debug("FirmwareUpgradeActivity", "onActivityResult result = " + activityResult);
                // Only result code 1 counts as acceptance; a null result or any other code,
                // including RESULT_OK (-1), clears the flag.
                if (activityResult == null || activityResult.getResultCode() != 1) {
                    upgradeAccepted = 0;
                }
                // Fresh acceptance, or a statement already accepted in preferences, continues the
                // upgrade. For example, a null result with no stored acceptance finishes the
                // activity.
                if (upgradeAccepted != 0 || MelodyPreferences.isPrivacyStatementAccepted()) {
                    firmwareUpgradeActivity.onStatementAccepted();
                    return;
                } else {
                    firmwareUpgradeActivity.finish();
                    return;
                }
            case 13:
                CustomDressActivity customDressActivity = (CustomDressActivity) this.target;
                ActivityResult cropResult = (ActivityResult) obj;
                BtsdkUtils.requireNonNullArg(customDressActivity, "this$0");
                StringBuilder message = new StringBuilder("mCropLauncher resultCode:");
                message.append(cropResult != null ? Integer.valueOf(cropResult.getResultCode()) : null);
                Logger2.debug("CustomDressActivity", message.toString());
                // RESULT_OK (-1) means the crop finished. The cropped file's path comes from the
                // returned Intent's data URI, and a null Intent, URI or path ends the callback
                // with no further action.
                if (-1 == cropResult.getResultCode()) {
                    Intent data = cropResult.getData();
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String path = uri.getPath();
                            if (path != null) {
                                customDressActivity.onImageCropped(path);
                            }
                        }
                    }
                    return;
                }
                // Any other result code makes the pick and limit layouts visible again (0 is
                // View.VISIBLE). A view field that is still unset raises the uninitialized-field
                // error instead.
                View pickResLayout = customDressActivity.mPickResLayout;
                if (pickResLayout != null) {
                    pickResLayout.setVisibility(0);
                    View limitLayout = customDressActivity.mLimitLayout;
                    if (limitLayout != null) {
                        limitLayout.setVisibility(0);
                        return;
                    } else {
                        BtsdkUtils.throwUninitialized("mLimitLayout");
                        throw null;
                    }
                }
                BtsdkUtils.throwUninitialized("mPickResLayout");
                throw null;
            case 20:
                Fragment guideFragment = (GuideFragment) this.target;
                ActivityResult guideResult = (ActivityResult) obj;
                Objects.requireNonNull(guideFragment);
                Logger2.debug("GuideFragment", "onActivityResult result = " + guideResult);
                if (guideResult != null && guideResult.getResultCode() == 1) {
                    guideAccepted = 1;
                }
                // The acceptance rule matches the firmware upgrade case. A declined result calls
                // finish() on whatever getActivity() returns, and only when that is non-null.
                if (guideAccepted != 0 || MelodyPreferences.isPrivacyStatementAccepted()) {
                    Logger2.debug("GuideFragment", "onActivityResult accepted!");
                    return;
                } else if (guideFragment.getActivity() != null) {
                    guideFragment.getActivity().finish();
                    return;
                } else {
                    return;
                }
            default:
                HearingEnhancementActivity hearingEnhancementActivity = (HearingEnhancementActivity) this.target;
                Boolean bool = (Boolean) obj;
                int hearingDefault = HearingEnhancementActivity.DEFAULT_VALUE;
                Objects.requireNonNull(hearingEnhancementActivity);
                // The activity handles the permission result itself; here the flag is only logged.
                Logger2.info("HearingEnhancementActivity", "permission isGranted = " + bool);
                return;
        }
    }

    /**
     * Moves the pager to the page of the tapped indicator dot. An unset pager raises the
     * uninitialized-field error for mViewPager rather than ignoring the tap.
     */
    @Override
    public final void onClick(int position) {
        GuideConstants guideConstants = (GuideConstants) this.target;
        int pageDefault = GuideConstants.DEFAULT_VALUE;
        BtsdkUtils.requireNonNullArg(guideConstants, "this$0");
        ViewPager2 viewPager2 = guideConstants.viewPager;
        if (viewPager2 == null) {
            BtsdkUtils.throwUninitialized("mViewPager");
            throw null;
        }
        viewPager2.setCurrentItem(position);
    }

    public final void onEvent() {
        // The target must be a ZenModeSceneFragment. It is refreshed without a null
        // check.
        ZenModeSceneFragment zenModeSceneFragment = (ZenModeSceneFragment) this.target;
        zenModeSceneFragment.refreshScenes();
    }

    /**
     * Type 9 forwards the value to the auto firmware update item. In the other branches only
     * checked == true changes anything; false leaves the existing click handling as it is.
     */
    @Override
    public final void onResult(boolean checked) {
        switch (this.type) {
            case 9:
                AutoFirmwareUpdateItem.applyChecked((AutoFirmwareUpdateItem) this.target, checked);
                return;
            case 11:
                HeadSetShootFragment headSetShootFragment = (HeadSetShootFragment) this.target;
                int shootFlag = HeadSetShootFragment.DEFAULT_FLAG;
                Objects.requireNonNull(headSetShootFragment);
                if (checked) {
                    MelodyCOUISwitchPreference shootPreference = headSetShootFragment.binauralRecordPref;
                    // The dispatcher is stored on the preference in every checked case, but is
                    // attached to the row layout only when the layout exists and the preference
                    // allows clicks.
                    ClickDispatcher clickDispatcher = new ClickDispatcher(headSetShootFragment, 6);
                    shootPreference.clickListener = clickDispatcher;
                    LinearLayout shootLayout = shootPreference.itemLayout;
                    if (shootLayout != null && shootPreference.clickEnabled) {
                        shootLayout.setOnClickListener(clickDispatcher);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Any type other than 9 and 11 lands here and follows the type 11 pattern, using a
                // ViewClickListener in mode 8 on the channel switch preference.
                SolvoRiaFragment solvoRiaFragment = (SolvoRiaFragment) this.target;
                int wearDefault = SolvoRiaFragment.DEFAULT_VALUE;
                Objects.requireNonNull(solvoRiaFragment);
                Logger2.log("SolvoRiaFragment", "onCreate.canDisabled, mAddress = " + solvoRiaFragment.macAddress + ", canDisabled = " + checked, null);
                if (checked) {
                    MelodyCOUISwitchPreference wearPreference = solvoRiaFragment.channelSwitchPreference;
                    ViewClickListener viewClickListener = new ViewClickListener(solvoRiaFragment, 8);
                    wearPreference.clickListener = viewClickListener;
                    LinearLayout wearLayout = wearPreference.itemLayout;
                    if (wearLayout != null && wearPreference.clickEnabled) {
                        wearLayout.setOnClickListener(viewClickListener);
                        return;
                    }
                    return;
                }
                return;
        }
    }


    /**
     * Scroll listener of the detail page (type 8): the app bar divider follows the scroll
     * position.
     */
    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        ((DetailMainFragment) this.target).updateAppBarDivider(scrollY);
    }

    /**
     * Hands the clicked view to the tips item's static handler; type is ignored.
     */
    @Override
    public final void onItemClick(View view) {
        QuestionTipsItem.onTipsClicked((QuestionTipsItem) this.target, view);
    }
}
