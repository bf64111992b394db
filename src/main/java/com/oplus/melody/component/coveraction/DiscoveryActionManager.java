/*
 * Base class for the discovery action managers. getInstance lazily builds one instance per process
 * and keeps it in the volatile mInstance: EarphoneDiscoveryManager in the main process,
 * RemoteDiscoveryActionManager in any other. Subclasses supply the three abstract discovery hooks
 * and share an atomic counter whose changes pass through setCount. Static helpers decide account
 * binding. The hasBind checks reject an empty address, key or signed-in ssoid before asking
 * AccountBondManager. The shouldBind checks run a filter, count cap, support and existing-binding
 * chain and return false at the first test that fails.
 */
package com.oplus.melody.component.coveraction;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.account.AccountRepository;
import autoswitch.AccountBondManager;
import ble.rssi.EarphoneDevice;
import app.discovery.EarphoneDiscoveryManager;
import app.discovery.RemoteDiscoveryActionManager;
import app.helper.BrandUtils;
import app.helper.MelodyPreferences;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoFilterHelper;
import logging.LogBuilder;
import app.process.ProcessUtils;
import app.repository.base.BaseRepository;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DiscoveryActionManager extends BaseRepository {
    /**
     * Published by getInstance; volatile so a thread reading it outside the lock sees a fully
     * constructed instance under double-checked locking.
     */
    public static volatile DiscoveryActionManager mInstance;
    /**
     * Shared count driven by incrementAndGet and decrementAndGet; it starts at zero and nothing
     * stops it going negative if decrements outnumber increments.
     */
    public final AtomicInteger counter = new AtomicInteger(0);

    public abstract boolean isDiscoveryShowing();

    public abstract void onNewDeviceDiscovery(EarphoneDevice earphoneDevice);

    public abstract void setIsHeyScanFragmentShowing(boolean showing);

    public DiscoveryActionManager() {
        super(20000);
    }

    /**
     * Overwrites the counter outright; the increment and decrement helpers call it with the value
     * they just produced, so a subclass overriding it sees each change made through them.
     */
    public void setCount(int count) {
        this.counter.set(count);
    }

    /**
     * Returns the new value, for example 0 becomes 1 and 1 is returned; setCount then stores that
     * same value again.
     */
    public final int incrementAndGet() {
        int count = this.counter.incrementAndGet();
        setCount(count);
        return count;
    }

    /**
     * Mirror of incrementAndGet: from 1 it stores and returns 0.
     */
    public final int decrementAndGet() {
        int count = this.counter.decrementAndGet();
        setCount(count);
        return count;
    }

    public static DiscoveryActionManager getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from building two managers.
        if (mInstance == null) {
            synchronized (DiscoveryActionManager.class) {
                if (mInstance == null) {
                    Context appContext = AppContext.context;
                    // The process check picks the concrete type once; later calls in the same
                    // process return that same object.
                    if (ProcessUtils.isMainProcess(appContext)) {
                        mInstance = new EarphoneDiscoveryManager(appContext);
                    } else {
                        mInstance = new RemoteDiscoveryActionManager();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * True only when address, key and the current account's ssoid are all non-empty and
     * AccountBondManager matches the key to that ssoid; any empty input gives false without
     * calling it.
     */
    public static boolean hasBindToCurrentAccountByKey(String adr, String accountKey) {
        if (TextUtils.isEmpty(adr)) {
            Logger2.debug("DiscoveryActionManager", "hasBindToCurrentAccountByKey adr is empty");
            return false;
        }
        if (TextUtils.isEmpty(accountKey)) {
            Logger2.debug("DiscoveryActionManager", "hasBindToCurrentAccountByKey accountKey is empty");
            return false;
        }
        String ssoid = AccountRepository.getInstance().getSsoid();
        if (TextUtils.isEmpty(ssoid)) {
            Logger2.debug("DiscoveryActionManager", "hasBindToCurrentAccountByKey ssoid is empty");
            return false;
        }
        return AccountBondManager.getInstance().isMatchCurrentAccountBykey(adr, accountKey, ssoid);
    }

    /**
     * Same gate as hasBindToCurrentAccountByKey, but it matches an account key filter rather than
     * a key.
     */
    public static boolean hasBindToCurrentAccountByFilter(String adr, String accountKeyFilter) {
        if (TextUtils.isEmpty(adr)) {
            Logger2.log(5, "DiscoveryActionManager", "hasBindToCurrentAccountByFilter adr is empty");
            return false;
        }
        if (TextUtils.isEmpty(accountKeyFilter)) {
            Logger2.log(5, "DiscoveryActionManager", "hasBindToCurrentAccountByFilter accountKeyFilter is empty");
            return false;
        }
        String ssoid = AccountRepository.getInstance().getSsoid();
        if (TextUtils.isEmpty(ssoid)) {
            Logger2.log(5, "DiscoveryActionManager", "hasBindToCurrentAccountByFilter ssoid is empty");
            return false;
        }
        return AccountBondManager.getInstance().isMatchCurrentAccountByFilter(adr, accountKeyFilter, ssoid);
    }

    /**
     * Returns false for an empty address, key or ssoid; otherwise asks AccountBondManager whether
     * the key matches an invalid account for this ssoid and logs the result with the address.
     */
    public static boolean hasBindToInvalidAccountByKey(String adr, String accountKey) {
        if (TextUtils.isEmpty(adr)) {
            Logger2.debug("DiscoveryActionManager", "hasBindToInvalidAccountByKey adr is empty");
            return false;
        }
        if (TextUtils.isEmpty(accountKey)) {
            Logger2.debug("DiscoveryActionManager", "hasBindToInvalidAccountByKey accountKey is empty");
            return false;
        }
        String ssoid = AccountRepository.getInstance().getSsoid();
        if (TextUtils.isEmpty(ssoid)) {
            Logger2.debug("DiscoveryActionManager", "hasBindToInvalidAccountByKey ssoid is empty");
            return false;
        }
        boolean MatchInvalidAccountBykey = AccountBondManager.getInstance().isMatchInvalidAccountBykey(adr, accountKey, ssoid);
        Logger2.log(5, "DiscoveryActionManager", "hasBindToInvalidAccountByKey result = " + MatchInvalidAccountBykey + ", adr = " + adr);
        return MatchInvalidAccountBykey;
    }

    /**
     * Filter counterpart of hasBindToInvalidAccountByKey, with the same empty-input rules and
     * result logging.
     */
    public static boolean hasBindToInvalidAccountByFilter(String adr, String accountKeyFilter) {
        if (TextUtils.isEmpty(adr)) {
            Logger2.log(5, "DiscoveryActionManager", "hasBindToInvalidAccountByFilter adr is empty");
            return false;
        }
        if (TextUtils.isEmpty(accountKeyFilter)) {
            Logger2.log(5, "DiscoveryActionManager", "hasBindToInvalidAccountByFilter accountKeyFilter is empty");
            return false;
        }
        String ssoid = AccountRepository.getInstance().getSsoid();
        if (TextUtils.isEmpty(ssoid)) {
            Logger2.log(5, "DiscoveryActionManager", "hasBindToInvalidAccountByFilter ssoid is empty");
            return false;
        }
        boolean MatchInvalidAccountByFilter = AccountBondManager.getInstance().isMatchInvalidAccountByFilter(adr, accountKeyFilter, ssoid);
        Logger2.log(5, "DiscoveryActionManager", "hasBindToInvalidAccountByFilter result = " + MatchInvalidAccountByFilter + ", adr = " + adr);
        return MatchInvalidAccountByFilter;
    }

    /**
     * Checks run in order and the first failing one returns false: device filtered for
     * AutoSwitchLink, bind count cap, bind support, then an existing binding to this account.
     */
    public static boolean shouldBindAccountByKey(String adr, boolean isGofEarbuds, String accountKey, String gattVersion, String dfuVersion, boolean isCheckMaxCount) {
        RenmeZoFilterHelper filterHelper = RenmeZoFilterHelper.getInstance();
        FilterFunctionParser.GameModeType gameModeType = FilterFunctionParser.GameModeType.AUTO_SWITCH_LINK;
        boolean needFilter = filterHelper.needFilter(adr, "AutoSwitchLink");
        if (needFilter) {
            Logger2.debug("DiscoveryActionManager", "shouldBindAccountByKey lea is on!");
            return false;
        }
        // The cap applies only when isCheckMaxCount is set: a stored count of 3 or more stops
        // here, while 2 passes on.
        if (isCheckMaxCount && MelodyPreferences.getBindAccountCount(adr) >= 3) {
            Logger2.debug("DiscoveryActionManager", "shouldBindAccountByKey bind account exceed max count!");
            return false;
        }
        boolean isSupportBindAccount = AccountBondManager.getInstance().isSupportBindAccount(adr, isGofEarbuds, gattVersion, dfuVersion);
        if (!isSupportBindAccount) {
            Logger2.debug("DiscoveryActionManager", "shouldBindAccountByKey isSupportBindAccount is false!");
            return false;
        }
        // An empty accountKey skips this test, so a device with no key is treated as not yet bound
        // and can reach true.
        if (!TextUtils.isEmpty(accountKey) && hasBindToCurrentAccountByKey(adr, accountKey)) {
            Logger2.debug("DiscoveryActionManager", "shouldBindAccountByKey hasBindToCurrentAccountByKey!");
            return false;
        }
        return true;
    }

    /**
     * Same chain as shouldBindAccountByKey, but it tests the existing binding by filter and logs
     * the filter when it returns true.
     */
    public static boolean shouldBindAccountByFilter(String adr, boolean isGofEarbuds, String accountKeyFilter, String gattVersion, String dfuVersion, boolean isCheckMaxCount) {
        RenmeZoFilterHelper filterHelper = RenmeZoFilterHelper.getInstance();
        FilterFunctionParser.GameModeType gameModeType = FilterFunctionParser.GameModeType.AUTO_SWITCH_LINK;
        boolean needFilter = filterHelper.needFilter(adr, "AutoSwitchLink");
        if (needFilter) {
            Logger2.debug("DiscoveryActionManager", "shouldBindAccountByFilter lea is on!");
            return false;
        }
        if (isCheckMaxCount && MelodyPreferences.getBindAccountCount(adr) >= 3) {
            Logger2.debug("DiscoveryActionManager", "shouldBindAccountByFilter bind account exceed max count!");
            return false;
        }
        boolean isSupportBindAccount = AccountBondManager.getInstance().isSupportBindAccount(adr, isGofEarbuds, gattVersion, dfuVersion);
        if (!isSupportBindAccount) {
            Logger2.debug("DiscoveryActionManager", "shouldBindAccountByFilter isSupportBindAccount is false!");
            return false;
        }
        if (!TextUtils.isEmpty(accountKeyFilter) && hasBindToCurrentAccountByFilter(adr, accountKeyFilter)) {
            Logger2.debug("DiscoveryActionManager", "shouldBindAccountByFilter hasBindToCurrentAccountByFilter!");
            return false;
        }
        LogBuilder.log("shouldBindAccountByFilter return true! accountKeyFilter = ", accountKeyFilter, "DiscoveryActionManager");
        return true;
    }

    /**
     * True only on a supported device of the matching brand running API level 30 or lower; for
     * example, API 31 on a matching supported device gives false.
     */
    public static boolean shouldNavToHeyDiscoveryJumpActivity() {
        boolean isSupportedDevice = DeviceCheck.isSupportedDevice(AppContext.context);
        boolean result = false;
        // Unsupported devices return before the brand is checked.
        if (!isSupportedDevice) {
            return false;
        }
        boolean isMatchingBrand = BrandUtils.isMatchingBrand();
        if (isMatchingBrand && Build.VERSION.SDK_INT <= 30) {
            result = true;
        }
        return result;
    }
}
