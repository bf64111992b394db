// Stand-in for the vendor account SDK agent that SdkAccountRepository loads by name: no account
// service is available here, so it always reports that no account is signed in.
package com.oplus.melody.account;

import android.util.Log;

public final class AccountSdkAgent {
    private static final String TAG = "AccountSdkAgent";
    private static final AccountSdkAgent INSTANCE = new AccountSdkAgent();
    private boolean initialized;

    private AccountSdkAgent() {
    }

    public static AccountSdkAgent getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    /** There is no sign-in service to open; the request is only logged. */
    public void requestSignInAccount() {
        Log.i(TAG, "requestSignInAccount: no account service (initialized=" + initialized + ")");
    }

    public boolean isLogin() {
        return false;
    }

    public String getAccountName() {
        return null;
    }

    public String getSsoid() {
        return null;
    }
}
