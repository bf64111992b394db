/*
 * Tracks connected earphones whose support config lists game packages. For each one it sends
 * setDeviceIntPairAsync(address, 1, 1) when such a package comes to the foreground and (address,
 * 1, 0) when it leaves. init builds the watched package list, registers with the app-switch SDK
 * and observes device state. onGameEqualizerChanged maintains connectedAddresses, and if SDK
 * registration failed it starts or stops the ForeAppManager fallback listener. Both listeners feed
 * onAppEnter2 and onAppExit2, which share one pendingRequest.
 */
package com.oplus.melody.alive.component.gameeq

import android.content.Context
import app.headset.helper.GameEqHelper
import app.livedata.observeSafely
import app.support.SupportConfigManager
import com.oplus.melody.alive.component.gamesound.ForeAppManager
import com.oplus.melody.common.addon.MelodyAppEnterInfo
import com.oplus.melody.common.addon.MelodyAppExitInfo
import com.oplus.melody.common.addon.MelodyAppSwitchManager
import com.oplus.melody.common.addon.MelodyOnAppSwitchObserver
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import config.FontScaleConfig
import feature.AbstractFeatureManager
import livedata.LiveDataUtils
import androidx.lifecycle.MediatorLiveData as MediatorData
import app.earphone.event.DeviceInfoReceiver
import app.earphone.event.EarphoneDeviceState as GameEqualizerVO
import app.melody.eq.EqRepository
import app.bluetooth.service.BluetoothServiceBase
import util.Logger2
import java.util.concurrent.CompletableFuture

class GameEqualizerManager: AbstractFeatureManager() {
    /**
     * Set in init to the combined game package lists of all whitelist entries; duplicates are
     * kept.
     */
    private lateinit var observePkgList: List<String>
    private val equalizerRepo = EqRepository.getInstance()
    /**
     * Holds an address from its first qualifying connected event until it is reported
     * disconnected.
     */
    private val connectedAddresses = HashSet<String>()
    /**
     * False means SDK registration failed, so the ForeAppManager fallback delivers app switches.
     */
    private var sdkAvailable = false
    /**
     * Shared by all addresses and by enter and exit; each new request cancels the previous one,
     * whose callback then logs a CancellationException.
     */
    private var pendingRequest: CompletableFuture<SetCommandDTO>? = null

    companion object {
        private const val TAG = "GameEqualizerManager"
    }

    private val appSwitchObserver = object: MelodyOnAppSwitchObserver() {
        override fun onAppEnter(appEnterInfo: MelodyAppEnterInfo) {
            Logger2.log(TAG, "mAppObserver onAppEnter:"+appEnterInfo.targetName)
            onAppEnter2(appEnterInfo.targetName)
        }

        override fun onAppExit(appExitInfo: MelodyAppExitInfo) {
            Logger2.log(TAG, "mAppObserver onAppExit:"+appExitInfo.targetName)
            onAppExit2(appExitInfo.targetName)
        }

        // Activity-level switches are ignored; only whole-app enter and exit matter.
        override fun onActivityEnter(appEnterInfo: MelodyAppEnterInfo) { }

        override fun onActivityExit(appExitInfo: MelodyAppExitInfo) { }
    }

    /**
     * Used only when sdkAvailable is false.
     */
    private val appListener = object: ForeAppManager.AppSwitchListener {
        override fun onAppEnter(pkgName: String) {
            Logger2.log(TAG, "mAppListener onAppEnter:" + pkgName)
            onAppEnter2(pkgName)
        }

        override fun onAppExit(pkgName: String) {
            Logger2.log(TAG, "mAppListener onAppExit:" + pkgName)
            onAppExit2(pkgName)
        }
    }

    /**
     * 当有app被切换到前台时
     */
    fun onAppEnter2(pkgName: String) {
        connectedAddresses.forEach { address ->
            GameEqHelper.getGameEqPackages(address)?.firstOrNull { it == pkgName }?.let {
                Logger2.log(TAG, "enterApp address:${Logger2.formatAddress(address)} enter game eq")
                pendingRequest?.cancel(true)
                pendingRequest = EarphoneRepository.getInstance().setDeviceIntPairAsync(address, 1, 1)
                pendingRequest?.whenComplete(EnterResultCallback)
            }
        }
    }

    /**
     * 当有app被切换到后台时
     */
    fun onAppExit2(pkgName: String) {
        connectedAddresses.forEach { address ->
            GameEqHelper.getGameEqPackages(address)?.firstOrNull { it == pkgName }?.let {
                Logger2.log(TAG, "exitApp address:${Logger2.formatAddress(address)} exit game eq")
                pendingRequest?.cancel(true)
                pendingRequest = EarphoneRepository.getInstance().setDeviceIntPairAsync(address, 1, 0)
                pendingRequest?.whenComplete(ExitResultCallback)
            }
        }
    }

    /**
     * Whitelist entries with a null or empty gameEqPkgList are skipped before flattening.
     */
    override fun init(context: Context) {
        observePkgList = SupportConfigManager.getInstance().whitelist
            .filter { !it.function.gameEqPkgList.isNullOrEmpty() }
            .flatMap { it.function.gameEqPkgList }
            .toList()
        sdkAvailable = MelodyAppSwitchManager.registerAppSwitchObserver(context, appSwitchObserver, observePkgList, observePkgList)
        Logger2.log(TAG, "mSdkAvailable:$sdkAvailable  mObservePkgList:$observePkgList")
        val gameEqualizer = MediatorData<GameEqualizerVO>()
        // Each device state derived from Bluetooth receive data reaches onGameEqualizerChanged.
        gameEqualizer.addSource(BluetoothServiceBase.getInstance().getReceiveData(), DeviceInfoReceiver(gameEqualizer))
        LiveDataUtils.toEarphoneLiveData(gameEqualizer).observeSafely(this::onGameEqualizerChanged)
    }


    private fun onGameEqualizerChanged(gameEqualizerVO: GameEqualizerVO) {
        // Only the first connected event per address is handled; repeats while it is tracked are
        // skipped.
        if (gameEqualizerVO.connected && gameEqualizerVO.hasCapability && !connectedAddresses.contains(gameEqualizerVO.address)) {
            val supportE = SupportConfigManager.getInstance().findDeviceByAddress(gameEqualizerVO.address)
            val function = supportE?.function
            if (function != null && !function.gameEqPkgList.isNullOrEmpty()) {
                connectedAddresses.add(gameEqualizerVO.address)
                val foreground = FontScaleConfig.getTopComponentName()
                val pkgName = foreground?.packageName
                // Covers a game that is already in the foreground at connect time. This request is
                // not stored in pendingRequest, so later switches do not cancel it and its result
                // is not logged.
                if (GameEqHelper.getGameEqPackages(gameEqualizerVO.address)?.contains(pkgName) == true) {
                    Logger2.log(TAG, "address:${Logger2.formatAddress(gameEqualizerVO.address)} enter game eq")
                    EarphoneRepository.getInstance().setDeviceIntPairAsync(gameEqualizerVO.address, 1, 1)
                }
            }
        }
        // Disconnect only stops tracking; no exit command is sent.
        if (!gameEqualizerVO.connected && connectedAddresses.contains(gameEqualizerVO.address)) {
            connectedAddresses.remove(gameEqualizerVO.address)
            Logger2.log(TAG, "address:${Logger2.formatAddress(gameEqualizerVO.address)} disconnection")
        }
        // Runs on every device event, so the fallback runs exactly while at least one address is
        // tracked.
        if (!sdkAvailable) {
            if (connectedAddresses.size > 0) {
                ForeAppManager.Holder.INSTANCE
                    .startListener(appListener, observePkgList)
            } else {
                ForeAppManager.Holder.INSTANCE
                    .stopListener(appListener)
            }
        }
    }
}
