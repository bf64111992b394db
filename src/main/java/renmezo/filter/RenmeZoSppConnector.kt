/*
 * Decides whether an earphone needs an SPP link over LE for a given function and, if it does, asks
 * the earphone repository to open one, passing each outcome back through ConnectCallback. The
 * filter rules are parsed once per earphone name and cached in RenmeZoFilterHelper. The connection
 * is a chain of async commands: a first action, then an auto-connect, then at most one retry.
 * Early exits call onConnectResult directly on the caller's thread. Later outcomes post a
 * CallbackTask to the main thread and run a DeviceTask with an outcome code on the ForkJoin common
 * pool.
 */
package renmezo.filter

import android.text.TextUtils
import com.oplus.melody.leaudio.model.LeAudioRepository
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import app.util.BitUtils
import renmezo.filter.CallbackTask
import app.livedata.MelodyThreads
import util.Logger2
import java.util.concurrent.CancellationException
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

object RenmeZoSppConnector {

    interface ConnectCallback {
        fun onConnecting(address: String?)

        /**
         * status 0: SPP over LE is connected; otherwise the failing status (0 is also reported,
         * without connecting, when SPP is not needed or not possible: see connectSpp).
         */
        fun onConnectResult(address: String?, status: Int)
    }

    /**
     * Calls onConnectResult with status 0 when SPP over LE is unsupported, when LE audio is closed, or
     * when no filter rule of the earphone needs SPP for funcType.
     */
    fun connectSpp(address: String, funcType: FilterFunctionParser.GameModeType, retryWhenFailed: Boolean, retryShowFailedToast: Boolean, callback: ConnectCallback?) {
        // Checked first, so the result is 0 without reading any earphone or filter state.
        if (!BitUtils.isSppOverLeSupported()) {
            Logger2.log(5, "m_spp_le.RenmeZoConnectSppManager", "directConnectSpp.isSppOverLeSupport=false, addr: " + Logger2.maskAddress(address))
            callback?.onConnectResult(address, 0)
            return
        }
        // These values are read before any command is sent. The SPP state saved here is the
        // "before" state that the success branch later uses to choose its delay and whether to run
        // a DeviceTask.
        val isRenmeZoOpen = LeAudioRepository.getInstance().isRenmeZoOpen(address)
        val earphoneByAddress = EarphoneRepository.getInstance().getEarphoneByAddress(address)
        val sppOverGattConnectionState: Int? = earphoneByAddress?.sppOverGattConnectionState
        val renmeZoFilterHelper = RenmeZoFilterHelper.getInstance()
        val type = funcType.value

        // Whether the filter rules of this earphone require SPP for the function type
        var needConnectSpp = false
        val earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address)
        if (earphone != null && !TextUtils.isEmpty(earphone.name)) {
            var list = renmeZoFilterHelper.filtersByName[earphone.name]
            // The rules are parsed again when the name has no cached entry or when the global
            // function list is empty. The list is loaded first if it is empty. The parse result is
            // then stored under the name, so later calls can reuse it.
            if (renmeZoFilterHelper.filtersByName[earphone.name] == null || renmeZoFilterHelper.allFilterFunctions.isEmpty()) {
                if (renmeZoFilterHelper.allFilterFunctions.isEmpty()) {
                    renmeZoFilterHelper.loadFilterFunctions()
                }
                list = FilterFunctionParser.parseFilterFunctions(earphone.name, renmeZoFilterHelper.allFilterFunctions)
                renmeZoFilterHelper.filtersByName[earphone.name] = list
                Logger2.info("m_bt_le.RenmeZoFilterFunHelper", "needConnectSpp, name: " + Logger2.maskName(earphone.name) + ", addr: " + Logger2.maskAddress(address) + ", filterFunctions: " + list)
            }
            // A null list leaves needConnectSpp false, so the call ends in onConnectResult(address, 0).
            if (list != null) {
                for (rule in list) {
                    // The first rule that matches the function type and needs SPP ends the search;
                    // any other rules are not checked.
                    if (TextUtils.equals(rule.functionType, type) && rule.isNeedConnectSpp) {
                        Logger2.debug("m_bt_le.RenmeZoFilterFunHelper", "needConnectSpp = true, funType: " + type + ", name: " + Logger2.maskName(earphone.name) + ", addr: " + Logger2.maskAddress(address))
                        needConnectSpp = true
                        break
                    }
                }
            }
        } else {
            Logger2.debug("m_bt_le.RenmeZoFilterFunHelper", "needConnectSpp earphone is null or name empty, funType: " + type + ", leOpen: " + LeAudioRepository.getInstance().isRenmeZoOpen(address) + ", addr: " + Logger2.maskAddress(address))
        }

        Logger2.info("m_spp_le.RenmeZoConnectSppManager", "directConnectSpp start, isRenmeZoOpen: " + isRenmeZoOpen + ", prevState: " + sppOverGattConnectionState + ", needConnectSpp: " + needConnectSpp + ", addr: " + Logger2.maskAddress(address) + ", callback: " + callback)
        // If either condition is false, onConnecting is never called and the result is 0.
        if (isRenmeZoOpen && needConnectSpp) {
            callback?.onConnecting(address)
            // Start time, used only for the cost-time log once the connection succeeds.
            val currentTimeMillis = System.currentTimeMillis()
            // The throwable is ignored here. A null result or an exceptional completion both
            // become status -1, which is not one of the rejecting statuses, so the flow goes on to
            // auto-connect.
            EarphoneRepository.getInstance().setDeviceTwoIntsAsync(address, 1, 1).whenComplete { result: SetCommandDTO?, _: Throwable? ->
                val status = result?.setCommandStatus ?: -1
                Logger2.debug("m_spp_le.RenmeZoConnectSppManager", "directConnectSpp.setRenmeZoAction.whenComplete, addr: " + Logger2.maskAddress(address) + ", status: " + status)
                val funType = funcType.value
                // These functions cannot go on when the action was rejected with one of these statuses
                val actionFailed = (funType == "firmwareUpdate" || funType == "personalTone" || funType == "collectLogs") &&
                    (status == 18 || status == 8 || status == 9)
                if (actionFailed) {
                    Logger2.log(6, "m_spp_le.RenmeZoConnectSppManager", "directConnectSpp.setRenmeZoAction failed funType: " + funcType.value + ", status: " + status)
                    MelodyThreads.runOnMainThread(CallbackTask(callback, address, status, 0))
                    ForkJoinPool.commonPool().execute(DeviceTask(address, funcType.id, -4))
                } else {
                    // A null future means no connection attempt was started. That is handled right
                    // away with status -1 and DeviceTask code -3.
                    val future = EarphoneRepository.getInstance().setDeviceAutoConnect(address, true)
                    if (future != null) {
                        future.whenComplete { connectResult: SetCommandDTO?, error: Throwable? ->
                            val connectStatus = connectResult?.setCommandStatus ?: -1
                            val newState: Int? = EarphoneRepository.getInstance().getEarphoneByAddress(address)?.sppOverGattConnectionState
                            Logger2.debug("m_spp_le.RenmeZoConnectSppManager", "directConnectSpp.whenComplete, addr: " + Logger2.maskAddress(address) + ", newState: " + newState + ", status: " + connectStatus + ", error: " + error)
                            // Cancellation is recognised by the cause's type or by its message
                            // matching a bare CancellationException's toString (its class name). A
                            // cancelled attempt posts no CallbackTask and runs no DeviceTask.
                            val isCancelled = error?.cause is CancellationException
                            val causeMessage = error?.cause?.message
                            if (causeMessage == CancellationException().toString() || isCancelled) {
                                Logger2.log(5, "m_spp_le.RenmeZoConnectSppManager", "directConnectSpp cancel, addr: " + Logger2.maskAddress(address))
                            } else if (newState != 2 && (error != null || connectStatus != 0)) {
                                // This DeviceTask runs before any retry starts: code -1 when a
                                // retry follows, -3 when it does not.
                                ForkJoinPool.commonPool().execute(DeviceTask(address, funcType.id, if (!retryWhenFailed) -3 else -1))
                                if (retryWhenFailed) {
                                    Logger2.log(5, "m_spp_le.RenmeZoConnectSppManager", "retryConnectSpp, addr: " + Logger2.maskAddress(address))
                                    // Only one retry is made. Its result is not retried again,
                                    // whatever the outcome.
                                    val retryFuture = EarphoneRepository.getInstance().setDeviceAutoConnect(address, true)
                                    if (retryFuture != null) {
                                        retryFuture.whenComplete { retryResult: SetCommandDTO?, retryError: Throwable? ->
                                            val retryStatus = retryResult?.setCommandStatus ?: -1
                                            Logger2.debug("m_spp_le.RenmeZoConnectSppManager", "retryConnectSpp.whenComplete, status: " + retryStatus + ", addr: " + Logger2.maskAddress(address))
                                            if (retryShowFailedToast && (retryStatus != 0 || retryError != null)) {
                                                Logger2.log(6, "m_spp_le.RenmeZoConnectSppManager", "retryConnectSpp, show toast, addr: " + Logger2.maskAddress(address))
                                                MelodyThreads.runOnMainThread(ActionRunnable.TIP_ACTION)
                                            }
                                            Logger2.log(5, "m_spp_le.RenmeZoConnectSppManager", "retryConnectSpp.callback, addr: " + Logger2.maskAddress(address))
                                            // The retry result is posted two seconds later on the
                                            // main handler, with the retry status, whether it
                                            // passed or failed. The DeviceTask code is 2 for
                                            // status 0 and -2 otherwise.
                                            MelodyThreads.SerialExecutors.mainHandler.postDelayed(CallbackTask(callback, address, retryStatus, 1), TimeUnit.SECONDS.toMillis(2L))
                                            ForkJoinPool.commonPool().execute(DeviceTask(address, funcType.id, if (retryStatus == 0) 2 else -2))
                                        }
                                    } else {
                                        // There is no retry future, so failure is reported at once
                                        // with status -1.
                                        MelodyThreads.runOnMainThread(CallbackTask(callback, address, -1, 1))
                                        ForkJoinPool.commonPool().execute(DeviceTask(address, funcType.id, -2))
                                    }
                                } else {
                                    // With no retry, the failing auto-connect status is posted as
                                    // it is, after the optional TIP_ACTION.
                                    if (retryShowFailedToast) {
                                        MelodyThreads.runOnMainThread(ActionRunnable.TIP_ACTION)
                                    }
                                    Logger2.log(5, "m_spp_le.RenmeZoConnectSppManager", "directConnectSpp.callback2, addr: " + Logger2.maskAddress(address))
                                    MelodyThreads.runOnMainThread(CallbackTask(callback, address, connectStatus, 2))
                                }
                            } else {
                                Logger2.log(5, "m_spp_le.RenmeZoConnectSppManager", "directConnectSpp.callback1 connected ok, addr: " + Logger2.maskAddress(address) + ", cost time: " + (System.currentTimeMillis() - currentTimeMillis))
                                // No delay when SPP was already connected before
                                val delaySeconds = if (sppOverGattConnectionState != 2) 1L else 0L
                                MelodyThreads.SerialExecutors.mainHandler.postDelayed(CallbackTask(callback, address, 0, 3), TimeUnit.SECONDS.toMillis(delaySeconds))
                                if (sppOverGattConnectionState != 2) {
                                    ForkJoinPool.commonPool().execute(DeviceTask(address, funcType.id, if (!retryWhenFailed) 3 else 1))
                                }
                            }
                        }
                    } else {
                        MelodyThreads.runOnMainThread(CallbackTask(callback, address, -1, 2))
                        ForkJoinPool.commonPool().execute(DeviceTask(address, funcType.id, -3))
                    }
                }
            }
        } else {
            // Reached when LE audio is closed or no rule needs SPP. The callback runs on the
            // caller's thread.
            Logger2.log(5, "m_spp_le.RenmeZoConnectSppManager", "directConnectSpp.callback3 le close, addr: " + Logger2.maskAddress(address))
            callback?.onConnectResult(address, 0)
        }
    }
}
