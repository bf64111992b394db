/*
 * Supplies whether feedback is supported for the fragment's product, as decided by the view model
 * from its product ID and name. In the non-zero mode it first recomputes the fragment's account
 * menu state as a side effect. The account item flag is reset, then set only when filtering
 * doesn't apply, the device supports binding, the user is logged in and an SSO id exists. Callers
 * should read those fragment fields after get() returns.
 */
package app.detail;

import android.text.TextUtils;

import app.account.AccountRepository;
import autoswitch.AccountBondManager;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoFilterHelper;
import util.Logger2;

import java.util.Objects;
import java.util.function.Supplier;

public final class MenuStateSupplier implements Supplier {

    public final int mode;
    public final DetailMainFragment host;

    public MenuStateSupplier(DetailMainFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                DetailMainViewModel detailMainViewModel = this.host.viewModel;
                return Boolean.valueOf(detailMainViewModel.isFeedbackSupported(detailMainViewModel.productId, detailMainViewModel.productName));
            default:
                DetailMainFragment host = this.host;
                // With an empty address no account state changes, not even the reset of
                // shouldShowAccountItem.
                if (!TextUtils.isEmpty(host.deviceAddress)) {
                    EarphoneDTO earphoneDTO = host.viewModel.getEarphone(host.deviceAddress);
                    // It is reset first, so any failed check below leaves the account item hidden.
                    host.shouldShowAccountItem = false;
                    if (earphoneDTO != null) {
                        // The stored account key is refreshed from the latest earphone record
                        // before the checks.
                        host.accountKey = earphoneDTO.getAccountKey();
                        FilterFunctionParser.GameModeType autoSwitchLink = FilterFunctionParser.GameModeType.AUTO_SWITCH_LINK;
                        // When needFilter reports AutoSwitchLink for this address, account binding
                        // is treated as unavailable.
                        boolean canDisabled = RenmeZoFilterHelper.getInstance().needFilter(host.deviceAddress, "AutoSwitchLink");
                        Logger2.debug("DetailMainFragment", "updateOptionsMenu earphoneDTO.getSupportBindAccount() = " + earphoneDTO.getSupportBindAccount() + ", canDisabled = " + canDisabled);
                        if (!canDisabled && AccountBondManager.getInstance().isSupportBindAccount(host.deviceAddress, earphoneDTO.getSupportBindAccount(), earphoneDTO.getProductId(), earphoneDTO.getName())) {
                            Objects.requireNonNull(host.viewModel);
                            if (AccountRepository.getInstance().isLoggedIn()) {
                                DetailMainViewModel detailMainViewModel2 = host.viewModel;
                                if (!TextUtils.isEmpty(detailMainViewModel2.getSsoid())) {
                                    host.shouldShowAccountItem = true;
                                    boolean isMatch = false;
                                    if (!TextUtils.isEmpty(host.accountKey)) {
                                        DetailMainViewModel detailMainViewModel3 = host.viewModel;
                                        String address = host.deviceAddress;
                                        String accountKey = host.accountKey;
                                        isMatch = AccountBondManager.getInstance().isMatchCurrentAccountBykey(address, accountKey, detailMainViewModel3.getSsoid());
                                    }
                                    Logger2.debug("DetailMainFragment", "updateOptionsMenu mAccountKey = " + Logger2.maskKey(host.accountKey) + ", addr = " + Logger2.maskAddress(host.deviceAddress) + ", isMatchCurrentAccountBykey = " + isMatch);
                                    // Binding is offered when no key is stored or the key doesn't
                                    // match the current account. For example, a present, matching
                                    // key gives false and an empty key gives true.
                                    host.showBindAccount = TextUtils.isEmpty(host.accountKey) || !isMatch;
                                }
                            }
                        }
                    }
                }
                DetailMainViewModel detailMainViewModel4 = host.viewModel;
                return Boolean.valueOf(detailMainViewModel4.isFeedbackSupported(detailMainViewModel4.productId, detailMainViewModel4.productName));
        }
    }
}
