/*
 * Registers DeviceDiscoveryPage as the discovery page class for DiscoveryDialogActivity, after the
 * base application setup has run.
 */
package com.coloros.oppopods;

import com.oplus.melody.BaseApplication;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;

import discovery.DeviceDiscoveryPage;

public final class PodsApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        DiscoveryDialogActivity.discoveryPageClass = DeviceDiscoveryPage.class;
    }
}
