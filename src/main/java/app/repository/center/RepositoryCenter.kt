/*
 * Maps a message code to the repository that serves it and caches one instance for each block of a
 * thousand codes. getRepository reads the cache under the object lock, and on a miss it resolves
 * the instance outside the lock, either from a getInstance call or by reflection. Some blocks are
 * resolved only for a certain package name, outside the export region, or when a feature check
 * passes. The result is stored even when it is null, and any exception during resolution is logged
 * and turns into null.
 */
package app.repository.center

import android.util.Log
import android.util.SparseArray
import app.account.AccountRepository
import app.bluetooth.service.BluetoothServiceBase
import app.detail2.ModelRepository
import app.devicestate.DeviceState
import app.device.control.DeviceStore
import app.devices.DeviceRepository
import app.zaldario.WhitelistRepository
import app.livedata.ClassLoaderHelper
import app.livedata.MelodyException
import app.melody.eq.EqRepository
import app.prefs.PreferencesRepository
import app.repository.base.BaseRepository
import app.startup.AppConfig
import autoswitch.AccountBondManager
import app.util.BitUtils
import com.oplus.melody.leaudio.model.LeAudioRepository
import com.oplus.melody.model.net.NetApiService
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.briromex.BriroMexRepository
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository
import com.oplus.melody.model.repository.zenmode.ZenModeRepository
import com.oplus.melody.mydevices.devicecard.EarDeviceCardRepository
import download.DownloadRepository
import firmware.FirmwareUpgradeManager
import gamesound.GameSoundRepository
import util.AppContext
import util.Logger2

object RepositoryCenter {

    /**
     * Keyed by base code. A stored null marks a block as already resolved to nothing, so later
     * lookups return null without resolving again.
     */
    @JvmField
    val instances = SparseArray<BaseRepository>()

    val serverMessageHandler: ServerMessageHandler by lazy {
        ServerMessageHandler()
    }

    fun getRepository(code: Int): BaseRepository? {
        // Integer division drops the remainder, so 3042 gives 3 and then 3000, and 999 gives 0,
        // which falls through to the else branch.
        val baseCode = code / 1000 * 1000
        // The lock covers only the cache read, so two threads can both miss and both resolve the
        // same block; the later put replaces the earlier one.
        synchronized(this) {
            val index = instances.indexOfKey(baseCode)
            if (index >= 0) {
                return instances.valueAt(index)
            }
        }
        // runCatching also catches the debug-mode mismatch exception thrown below, so that case is
        // logged and returns null instead of propagating. The mismatched instance has already been
        // put in the cache by then, so later calls return it without the check.
        return runCatching {
            val instance: BaseRepository? = when (baseCode) {
                1000 -> {
                    serverMessageHandler
                }

                2000 -> {
                    NetApiService.getInstance()
                }

                3000 -> {
                    EarphoneRepository.getInstance()
                }

                4000 -> {
                    WhitelistRepository.getInstance()
                }

                5000 -> {
                    PreferencesRepository.getInstance()
                }

                6000 -> {
                    ZenModeRepository.getInstance()
                }

                7000 -> {
                    DownloadRepository.getInstance()
                }

                8000 -> {
                    BluetoothServiceBase.getInstance()
                }

                9000 -> {
                    // Block 9000 resolves only outside the export region, and its repository is
                    // loaded by name.
                    if (!(AppConfig.getInstance().isExportRegion)) {
                        getRepositoryByReflection("com.oplus.melody.map.location.LocationRepository")
                    } else {
                        null
                    }
                }

                10000 -> {
                    EqRepository.getInstance()
                }

                11000 -> {
                    ModelRepository.getInstance()
                }

                12000 -> {
                    DeviceStore.getInstance()
                }

                13000 -> {
                    DeviceRepository.getInstance()
                }

                15000 -> {
                    getRepositoryByReflection("com.oplus.melody.diagnosis.model.DiagnosisRepository")
                }

                16000 -> {
                    FirmwareUpgradeManager.getInstance()
                }

                17000 -> {
                    ObtaTixRepository.getInstance()
                }

                18000 -> {
                    BriroMexRepository.getInstance()
                }

                19000 -> {
                    getRepositoryByReflection("com.oplus.melody.collectlogs.model.CollectLogsRepository")
                }

                20000 -> {
                    getRepositoryByReflection("com.oplus.melody.component.coveraction.DiscoveryActionManager")
                }

                21000 -> {
                    // Blocks 21000 and 22000 resolve only when the package name equals the literal
                    // shown and the app is not in the export region; otherwise they cache null.
                    if (("com.oplus.melody" == AppContext.context.packageName && !AppConfig.getInstance().isExportRegion)) {
                        AccountRepository.instance
                    } else {
                        null
                    }
                }

                22000 -> {
                    if (("com.oplus.melody" == AppContext.context.packageName && !AppConfig.getInstance().isExportRegion)) {
                        AccountBondManager.getInstance()
                    } else {
                        null
                    }
                }

                23000 -> {
                    // Blocks 23000 and 24000, and 29000 below, resolve in every package except the
                    // one named in the literal.
                    if ("com.heytap.headset" != AppContext.context.packageName) {
                        getRepositoryByReflection("com.oplus.melody.triangle.repository.TriangleHeadsetRepository")
                    } else {
                        null
                    }
                }

                24000 -> {
                    if ("com.heytap.headset" != AppContext.context.packageName) {
                        getRepositoryByReflection("com.oplus.melody.triangle.repository.TriangleMyDeviceRepository")
                    } else {
                        null
                    }
                }

                25000 -> {
                    // Block 25000 depends on BitUtils.isRenmeZoSupported at the time of the first
                    // lookup, and the cached result does not change later.
                    if (BitUtils.isRenmeZoSupported()) {
                        LeAudioRepository.getInstance()
                    } else {
                        null
                    }
                }

                26000 -> {
                    GameSoundRepository.getInstance()
                }

                27000 -> {
                    getRepositoryByReflection("com.oplus.melody.model.repository.product.ProductRepository")
                }

                28000 -> {
                    DeviceState.getInstance()
                }

                29000 -> {
                    if ("com.heytap.headset" != AppContext.context.packageName) {
                        EarDeviceCardRepository.getInstance()
                    } else {
                        null
                    }
                }

                else -> {
                    // Codes without a block, for example 14000 or anything below 1000, cache null
                    // for their base code.
                    null
                }
            }
            synchronized(this) {
                instances.put(baseCode, instance)
            }
            // A null instance only produces a warning, and the caller receives null.
            if (instance == null) {
                Logger2.log(
                    Log.WARN, "MelodyRepositoryCenter", "getRepositoryInstance $code is null"
                )
            } else {
                // The check compares only the instance's own block code, so a repository built
                // with code 3000 passes for request 3042. The check runs only in debug mode.
                if (instance.code != baseCode && Logger2.isDebugMode()) {
                    throw MelodyException.create(
                        "getRepositoryInstance expect $baseCode but ${instance.code}"
                    )
                }
                Logger2.info("MelodyRepositoryCenter", "getRepositoryInstance $code success")
            }
            return@runCatching instance
        }.onFailure {
            Logger2.log(Log.ERROR, "MelodyRepositoryCenter", "getRepositoryInstance $code failure", it)
        }.getOrNull()
    }

    /**
     * Loads the class by name and calls its static getInstance. A result that is not a
     * BaseRepository becomes null through the safe cast, and any exception raised while loading is
     * caught by getRepository's runCatching when the call comes from there.
     */
    fun getRepositoryByReflection(className: String): BaseRepository? {
        return (ClassLoaderHelper.forName(className)
            .invokeStatic("getInstance") as? BaseRepository)
    }
}
