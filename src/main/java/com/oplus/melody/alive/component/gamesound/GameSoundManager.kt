/*
 * Turns foreground changes of configured game apps into delayed, per-device sound updates. init
 * collects every package named in the whitelist's game sound lists and registers them with
 * MelodyAppSwitchManager, storing the result in mSdkAvailable. It also feeds earphone data from
 * BluetoothServiceBase through a MediatorLiveData into onGameSoundChanged. Both app switch
 * sources, mAppObserver and mAppListener for ForeAppManager, call onAppStateChanged. That method
 * looks up each address in gamePackages and hands matches to scheduleSoundUpdate, which keeps one
 * pending SoundUpdateRunnable per address and sound type.
 */
package com.oplus.melody.alive.component.gamesound

import android.content.Context
import android.media.AudioManager
import android.media.Spatializer
import android.os.Build
import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged
import com.oplus.melody.common.addon.MelodyAppEnterInfo
import com.oplus.melody.common.addon.MelodyAppExitInfo
import com.oplus.melody.common.addon.MelodyAppSwitchManager
import com.oplus.melody.common.addon.MelodyOnAppSwitchObserver
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import diagnosis.ProductConfig
import app.earphone.event.DeviceInfoReceiver
import event.GameModeCallback
import app.earphone.event.EarphoneDeviceState as GameSoundVO
import event.SoundUpdateRunnable
import feature.AbstractFeatureManager
import renmezo.filter.RenmeZoFilterHelper
import app.livedata.MelodyThreads
import app.livedata.observeSafely
import app.bluetooth.service.BluetoothServiceBase
import app.support.SupportConfigManager
import util.DeviceCheck
import util.Logger2
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

class GameSoundManager : AbstractFeatureManager() {
    val gamePackages = HashSet<String>()
    var mSdkAvailable = false
    lateinit var mObservePkgList: List<String>

    private var audioManager: AudioManager? = null
    var spatializer: Spatializer? = null

    private var mSpatializerSupported = false

    var setCommandFuture: CompletableFuture<SetCommandDTO>? = null

    /**
     * Maps the key built in scheduleSoundUpdate to the runnable still waiting on the main handler
     * for it.
     */
    val pendingRunnables = ConcurrentHashMap<String, Runnable>()

    private val mAppObserver = object : MelodyOnAppSwitchObserver() {
        // Activity level events are only logged. App level events below drive sound updates.
        override fun onActivityEnter(info: MelodyAppEnterInfo) {
            Logger2.log(
                "GameSoundManager",
                "onActivityEnter:${info.targetName}"
            )
        }

        override fun onActivityExit(info: MelodyAppExitInfo) {
            Logger2.log(
                "GameSoundManager",
                "onActivityExit:${info.targetName}"
            )
        }

        override fun onAppEnter(info: MelodyAppEnterInfo) {
            Logger2.log(
                "GameSoundManager",
                "mAppObserver onAppEnter:${info.targetName}"
            )
            onAppStateChanged(info.targetName, true)
        }

        override fun onAppExit(info: MelodyAppExitInfo) {
            Logger2.log(
                "GameSoundManager",
                "mAppObserver onAppExit:${info.targetName}"
            )
            onAppStateChanged(info.targetName, false)
        }
    }

    val mAppListener = object : ForeAppManager.AppSwitchListener {
        override fun onAppEnter(pkgName: String) {
            Logger2.log(
                "GameSoundManager",
                "mAppListener onAppEnter:$pkgName"
            )
            onAppStateChanged(pkgName, true)
        }

        override fun onAppExit(pkgName: String) {
            Logger2.log(
                "GameSoundManager",
                "mAppListener onAppExit:$pkgName"
            )
            onAppStateChanged(pkgName, false)
        }
    }

    private fun onAppStateChanged(pkg: String, enter: Boolean) {
        for (address in gamePackages) {
            val gameItems = getGameSounds(address)
            // Only the first matching item per address is used, so its type alone is scheduled.
            val pkgItem = gameItems?.firstOrNull { matchesPackage(it, pkg) }
            if (pkgItem != null) {
                scheduleSoundUpdate(address, pkgItem.type, enter)
            }
        }
    }

    /**
     * A null packageNameList counts as no match.
     */
    fun matchesPackage(item: ProductConfig.GameSoundItem, pkg: String): Boolean {
        return item.packageName == pkg ||
                item.packageNameList?.contains(pkg) == true
    }

    /**
     * Returns null when no device config matches the address or its game sound list is null.
     */
    fun getGameSounds(address: String): List<ProductConfig.GameSoundItem>? {
        return SupportConfigManager.getInstance().findDeviceByAddress(address)
            ?.function?.gameSoundList
    }

    fun scheduleSoundUpdate(
        address: String,
        soundType: Int,
        isAutomaticOn: Boolean
    ) {
        // The key joins address and type as text, for example "addr" and type 3 give "addr3".
        val key = address + soundType

        // Cancelling the earlier runnable leaves only the latest state within the 500 ms delay. An
        // exit followed by an enter 200 ms later runs just the enter update.
        pendingRunnables.remove(key)?.let { oldRunnable ->
            MelodyThreads.SerialExecutors.mainHandler.removeCallbacks(oldRunnable)
        }

        val newRunnable = SoundUpdateRunnable(address, soundType, isAutomaticOn, this)

        pendingRunnables[key] = newRunnable

        MelodyThreads.SerialExecutors.mainHandler.postDelayed(newRunnable, 500)
    }

    override fun init(context: Context) {
        DeviceCheck.cachedList
        val pkgName = context.packageName
        // In these two apps init returns before mObservePkgList is assigned and before any
        // observer is registered.
        if (pkgName == "com.heytap.headset") {
            return
        }
        if (pkgName == "com.oneplus.twspods") {
            return
        }

        Logger2.log("GameSoundManager", "init")

        // Only products with a non-empty game sound list take part.
        val productConfigs = SupportConfigManager.getInstance().getWhitelist()
            .filter {
                it.function.gameSoundList.isNullOrEmpty().not()
            }

        val gameItemList = productConfigs
            .flatMap {
                val function = it.function
                function.gameSoundList
            }

        // Each item adds its packageName if not empty, then all of packageNameList, without
        // removing repeats. An item with "a" and ["a", "b"] yields a, a, b.
        val observePkgList = gameItemList
            .flatMap {
                val arrayList = ArrayList<String>()
                if (TextUtils.isEmpty(it.packageName).not()) {
                    arrayList.add(it.packageName)
                }
                if (it.packageNameList.isNullOrEmpty().not()) {
                    arrayList.addAll(it.packageNameList)
                }
                arrayList
            }
            .toList()
        mObservePkgList = observePkgList

        // The same list is passed for both package arguments.
        mSdkAvailable = MelodyAppSwitchManager.registerAppSwitchObserver(
            context,
            mAppObserver,
            observePkgList,
            observePkgList
        )
        Logger2.log(
            "GameSoundManager",
            "mSdkAvailable:$mSdkAvailable  mObservePkgList:$mObservePkgList"
        )

        val viewModel = MediatorLiveData<GameSoundVO>()
        val holder = BluetoothServiceBase.getInstance()
        val earphoneLiveData = holder.getReceiveData()
        // DeviceInfoReceiver gets the mediator so it can post the device state derived from each
        // earphone update.
        viewModel.addSource(earphoneLiveData, DeviceInfoReceiver(viewModel))

        // Equal consecutive states are dropped, so onGameSoundChanged runs only when the state
        // changes.
        val gameSoundLiveData = viewModel.distinctUntilChanged()
        gameSoundLiveData.observeSafely(::onGameSoundChanged)

        // Spatializer needs API 32. On older versions both fields stay null.
        if (Build.VERSION.SDK_INT >= 32) {
            audioManager = context.getSystemService("audio") as? AudioManager

            spatializer = audioManager?.spatializer
        }
    }

    private fun onGameSoundChanged(gameSound: GameSoundVO) {
        // The filter check runs for the device address under the "gameMode" key. GameModeCallback
        // receives the state, this manager and 0.
        RenmeZoFilterHelper.getInstance().needFilterAsync(
            gameSound.address,
            "gameMode",
            GameModeCallback(gameSound, this, 0)
        )
    }

    /**
     * Used as a callback that logs the status of a game sound set command.
     */
    object SetCommandLogger : (SetCommandDTO) -> Unit {
        override fun invoke(result: SetCommandDTO) {
            Logger2.log(
                "GameSoundManager",
                "setGameSoundTypeEnable result:" + result.setCommandStatus
            )
        }
    }
}
