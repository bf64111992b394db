/*
 * Answers three yes/no questions about a headset's DeviceInfo: whether related-device support is
 * on, whether auto-switch-link is currently open, and whether the product supports
 * auto-switch-link. The support checks use the WhitelistRepository product config, looked up by
 * product id and device name; supportsRelated also needs the flag the headset reports. The open
 * check tests the headset's feature switches, a stored preference and the current account in turn,
 * and stops at the first that fails. All three return false for a null DeviceInfo.
 */
package sync.triangle;

import app.ui.PreferenceUtils;

import android.text.TextUtils;


import autoswitch.AccountBondManager;

import app.account.AccountRepository;
import app.zaldario.WhitelistRepository;
import app.helper.MelodyPreferences;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.btsdk.ota.FeatureSwitchInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;

import diagnosis.ProductConfig;

import java.util.List;
import java.util.regex.Pattern;

import logging.LogBuilder;

import util.EarphoneUtils;
import util.Logger2;

public class RelatedDeviceUtils {
    public static boolean supportsRelated(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            Logger2.log(6, "RelatedDeviceUtils", "supportRelated deviceInfo is null return");
            return false;
        }
        boolean configSupport = false;
        ProductConfig whitelistByType = WhitelistRepository.getInstance().getWhitelistByType(deviceInfo.getProductId(), deviceInfo.getDeviceName());
        // Config support needs a whitelist entry with a function block whose related value
        // EarphoneUtils.isEnabled accepts; a missing entry or block counts as unsupported rather
        // than failing.
        if (whitelistByType != null && whitelistByType.getFunction() != null && EarphoneUtils.isEnabled(whitelistByType.getFunction().getRelated())) {
            configSupport = true;
        }
        boolean supportRelated = deviceInfo.getSupportRelated();
        Logger2.debug("RelatedDeviceUtils", LogBuilder.build("supportRelated configSupport:", configSupport, " headsetSupport:", supportRelated, " address:").append(Logger2.maskAddress(deviceInfo.getDeviceAddress())).toString());
        // Both sides must agree, e.g. a whitelisted product whose headset reports
        // getSupportRelated false still returns false.
        return configSupport && supportRelated;
    }

    public static boolean isAutoSwitchLinkOpened(DeviceInfo deviceInfo) {
        boolean isOpened = false;
        if (deviceInfo == null) {
            return false;
        }
        // An empty address is treated as closed, since both the preference and the account lookup
        // below are keyed by it.
        if (TextUtils.isEmpty(deviceInfo.getDeviceAddress())) {
            return false;
        }
        List<FeatureSwitchInfo> featureSwitchInfo = deviceInfo.getFeatureSwitchInfo();
        if (BtsdkUtils.isEmptyOrNull(featureSwitchInfo)) {
            Logger2.log(6, "RelatedDeviceUtils", "isAutoSwitchLinkOpened featureSwitchInfoList is empty!");
            return false;
        }
        // read only to trigger class initialization of EarCapabilityUtils
        Pattern pattern = EarCapabilityUtils.PATTERN;
        // status of feature type 17, -1 when not reported
        int status = -1;
        for (FeatureSwitchInfo switchInfo : featureSwitchInfo) {
            // Only the first non-null entry with feature type 17 counts; null entries are skipped
            // and later duplicates are ignored.
            if (switchInfo != null && switchInfo.getFeatureType() == 17) {
                status = switchInfo.getStatus();
                break;
            }
        }
        // Any status other than 1, including the -1 default, means closed and skips both later
        // checks.
        isOpened = status == 1;
        PreferenceUtils.logBoolean("isAutoSwitchLinkOpened obveToState:", isOpened, "RelatedDeviceUtils");
        if (isOpened) {
            isOpened = MelodyPreferences.isAutoSwitchLink(deviceInfo.getDeviceAddress());
            PreferenceUtils.logBoolean("isAutoSwitchLinkOpened isAutoSwitchLinkOpened:", isOpened, "RelatedDeviceUtils");
        }
        if (isOpened) {
            String accountKey = deviceInfo.getAccountKey();
            String ssoid = AccountRepository.getInstance().getSsoid();
            // A blank account key or blank ssoid closes the link without asking
            // AccountBondManager.
            isOpened = (TextUtils.isEmpty(accountKey) || TextUtils.isEmpty(ssoid)) ? false : AccountBondManager.getInstance().isMatchCurrentAccountBykey(deviceInfo.getDeviceAddress(), accountKey, ssoid);
            PreferenceUtils.logBoolean("isAutoSwitchLinkOpened isMatchCurrentAccountBykey:", isOpened, "RelatedDeviceUtils");
        }
        Logger2.debug("RelatedDeviceUtils", new StringBuilder().append("isAutoSwitchLinkOpened isOpened:").append(isOpened).append(", address:").append(Logger2.maskAddress(deviceInfo.getDeviceAddress())).toString());
        return isOpened;
    }

    public static boolean supportsAutoSwitchLink(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        boolean supported = false;
        ProductConfig whitelistByType = WhitelistRepository.getInstance().getWhitelistByType(deviceInfo.getProductId(), deviceInfo.getDeviceName());
        // Unlike supportsRelated, only the product config decides here; nothing the headset
        // reports is consulted.
        if (whitelistByType != null) {
            ProductConfig.FunctionConfig function = whitelistByType.getFunction();
            if (function != null && EarphoneUtils.isEnabled(function.getAutoSwitchLink())) {
                supported = true;
            }
            return supported;
        }
        return false;
    }
}
