/*
 * Keeps the account-bound device lists in SentinelLiveData holders and serves them to other
 * processes through handleMessage. updateAccountBondDevice is the only writer. It queries the
 * paired-device provider, splits the rows by owner against the current ssoid, replaces boundKeys,
 * and then refreshes every holder; the account-match checks read only that key table. Bind and
 * unbind run on the common ForkJoin pool and reload the lists after a success. Status, wear,
 * inactive and disconnect calls are posted to the TriangleHandler thread, so they reach
 * MyDeviceInterfaceAgent one at a time in posting order. Construction posts HeadsetTask(this, 0)
 * to the main thread.
 */
package triangle

import android.content.Context
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import app.account.AccountRepository
import app.headset.ChangeObserver
import app.livedata.MelodyThreads
import app.livedata.MessengerServerHelper
import autoswitch.AccountDevice
import capsule.ActionRunnable
import capsule.CapsuleData
import capsule.MyDeviceInterfaceAgent
import ble.rssi.EarphoneDevice
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository
import observer.SentinelLiveData
import sync.triangle.SyncExecutor
import sync.triangle.TriangleHandler
import util.AppContext
import util.JsonUtils
import util.Logger2
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ForkJoinPool

/**
 * The main process's side of block 24000: the account-bound devices MyDevices keeps for the
 * signed-in account, the MyDevices privacy statement, account bind/unbind through the MyDevices
 * service, and the earphone state MyDevices shows (BLE status, wear, capsules).
 *
 * Bound devices are read from MyDevices' paired-device provider; each row carries one device as
 * JSON (mac, mDeviceId, productId, deviceName, boxImageUri, capsuleVideoUri, ssoid, accountKey).
 */
class TriangleMyDeviceRepositoryImpl : TriangleMyDeviceRepository() {

    companion object {
        private const val TAG = "TriangleMyDeviceRepository"

        /** Privacy statement state before MyDevices answered. */
        @JvmField
        val DEFAULT_VALUE = -1

        /** Statement accepted (100) / refused (101), as MyDevices reports it. */
        @JvmField
        val STATE = 100
    }

    /** MyDevices' account-bound device table and its event notifications. */
    @JvmField
    val pairedDeviceUri: Uri = Uri.parse("content://com.heytap.mydevices.provider/paired_device")

    @JvmField
    val myDeviceEventUri: Uri = Uri.parse("content://com.heytap.mydevices.provider/event")

    /** The executor that talks to the MyDevices service; set once Bluetooth is available. */
    @JvmField
    var agent: SyncExecutor? = null

    /** Set from each Bluetooth state value; true while the observers are registered. */
    @JvmField
    var pendingRefresh = false

    @JvmField
    var isMyDeviceStatementAccepted = false

    /** 100 accepted, 101 refused, DEFAULT_VALUE unknown (written by PrivacyStatementObserver). */
    @Volatile
    @JvmField
    var privacyStatementAccepted = DEFAULT_VALUE

    /**
     * Watches the Bluetooth enabled state (HeadsetTask kind 0 registers it): once on, the MyDevices
     * agent is attached, the statement and bound devices are loaded and the MyDevices observers
     * are registered.
     */
    @JvmField
    val privacyStatementLiveData = ChangeObserver(this, 12)

    /**
     * The list holders start from empty lists, while boxUriChanged starts with no value until a
     * box image changes.
     */
    private val accountBondDevices = SentinelLiveData<List<AccountDevice>>(emptyList())
    private val invalidAccountDevices = SentinelLiveData<List<AccountDevice>>(emptyList())
    private val accountBondAddresses = SentinelLiveData<List<String>>(emptyList())
    private val deleteDeviceIds = SentinelLiveData<List<String>>(emptyList())
    private val boxUriChanged = SentinelLiveData<AccountDevice>()
    /**
     * Per-device holders, keyed by upper-cased MAC, are created on demand and guarded by the map's
     * own monitor.
     */
    private val deviceLiveData = HashMap<String, SentinelLiveData<AccountDevice>>()

    /** Account keys of the bound devices, by MAC address, with the account (ssoid) they belong to. */
    private val boundKeys = HashMap<String, Pair<String?, String?>>()

    /**
     * This field is only stored and read here. Volatile makes a value written by syncShowCapsule
     * on one thread visible to getShowCapsule on another.
     */
    @Volatile
    private var showCapsule: CapsuleData? = null

    /**
     * Set from the client's 24003 message.
     */
    override var linkageVersion: Int = 0

    /**
     * The value -1 means the feature is not known; bit value 2 means account binding is supported.
     */
    override var myDeviceFeature: Int = -1

    init {
        MelodyThreads.runOnMainThread(HeadsetTask(this, 0))
    }

    override val isSupportBindAccount: Boolean
        get() = myDeviceFeature != -1 && (myDeviceFeature and 2) != 0

    override fun getLiveDataAccountBondDeviceList() = accountBondDevices

    override val liveDataAccountBondDeviceAdrList get() = accountBondAddresses

    override val liveDataDeleteDeviceIdList get() = deleteDeviceIds

    override val boxUriChangedAccountBondDevice get() = boxUriChanged

    override fun getLiveDataInvalidAccountDeviceList() = invalidAccountDevices

    override fun getAccountBondDeviceLiveData(macAddress: String): SentinelLiveData<AccountDevice> {
        // Creating the holder under the lock keeps two callers from making two holders for one
        // MAC. A new holder is seeded from the current bound list with a case-insensitive MAC
        // match, so its first observer gets the device at once. Later loads update only holders
        // that already exist.
        synchronized(deviceLiveData) {
            return deviceLiveData.getOrPut(macAddress.uppercase()) {
                SentinelLiveData<AccountDevice>().also { live ->
                    accountBondDevices.getValue()?.firstOrNull { it.mac.equals(macAddress, true) }?.let { live.updateValue(it) }
                }
            }
        }
    }

    override fun getMyDevicePrivacyStatementAccepted(): Int = privacyStatementAccepted

    /** A MyDevices change notification: reload the bound devices whatever the event. */
    fun onMyDeviceInfoChanged(eventType: String?, deviceIds: String?) {
        Logger2.debug(TAG, "onMyDeviceInfoChanged $eventType")
        updateAccountBondDevice()
    }

    /** Reads the bound devices from MyDevices and splits them into this account's and others'. */
    override fun updateAccountBondDevice() {
        // The ssoid is read once, so every row of one load is classified against the same account.
        val ssoid = AccountRepository.instance.getSsoid()
        val mine = ArrayList<AccountDevice>()
        val others = ArrayList<AccountDevice>()
        val keys = HashMap<String, Pair<String?, String?>>()
        // Rows are gathered into locals before anything is published. A null cursor yields empty
        // lists, and rows read before a RuntimeException are still published below.
        try {
            AppContext.context.contentResolver.query(pairedDeviceUri, null, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // The row's JSON is the first column whose text starts with "{" after leading
                    // blanks, whatever that column's name. A row with no such column is skipped.
                    val json = (0 until cursor.columnCount).map { cursor.getString(it) }
                        .firstOrNull { it != null && it.trimStart().startsWith("{") } ?: continue
                    // Malformed JSON, or JSON that is not an object, throws out of the loop into
                    // the catch.
                    val obj: JsonObject = JsonParser.parseString(json).asJsonObject
                    val device = JsonUtils.fromJson(json, AccountDevice::class.java) ?: continue
                    val mac = device.mac ?: continue
                    // A missing or JSON-null ssoid counts as no owner. For example, with current
                    // ssoid "A", rows owned by "A" or by no one go to mine and a row owned by "B"
                    // goes to others; all three still get a boundKeys entry.
                    val owner = obj.get("ssoid")?.takeIf { !it.isJsonNull }?.asString
                    // The key is the upper-cased MAC, so lookups through boundKey ignore case. A
                    // later row with the same MAC replaces the earlier pair.
                    keys[mac.uppercase()] = Pair(owner, obj.get("accountKey")?.takeIf { !it.isJsonNull }?.asString)
                    if (owner == null || owner == ssoid) mine.add(device) else others.add(device)
                }
            }
        } catch (e: RuntimeException) {
            // MyDevices absent or refusing the query: no bound device.
            Logger2.log(5, TAG, "updateAccountBondDevice", e)
        }
        val oldAddresses = accountBondAddresses.getValue() ?: emptyList()
        synchronized(boundKeys) {
            // The key table is replaced as a whole under its lock, so a concurrent match check
            // sees either the old set or the new set, never a mix of the two.
            boundKeys.clear()
            boundKeys.putAll(keys)
        }
        val oldDevices = accountBondDevices.getValue() ?: emptyList()
        accountBondDevices.updateValue(mine)
        invalidAccountDevices.updateValue(others)
        val addresses = mine.mapNotNull { it.mac }
        accountBondAddresses.updateValue(addresses)
        // Devices in the previous list whose MAC no longer appears are reported by mDeviceId. For
        // example, old [M1, M2] and new [M2] gives M1's id, or nothing if M1 has no id. MACs are
        // compared exactly here, unlike the case-insensitive lookups.
        deleteDeviceIds.updateValue(oldDevices.filter { old -> mine.none { it.mac == old.mac } }.mapNotNull { it.mDeviceId })
        for (device in mine) {
            val old = oldDevices.firstOrNull { it.mac == device.mac }
            // Only a device that was already bound and whose box image URI changed fires
            // boxUriChanged; a newly bound device does not.
            if (old != null && old.boxImageUri != device.boxImageUri) {
                boxUriChanged.updateValue(device)
            }
            // Only holders already created by getAccountBondDeviceLiveData are refreshed, and
            // holders of devices that are no longer bound keep their last value. The mac is
            // non-null here because rows without one were skipped.
            synchronized(deviceLiveData) { deviceLiveData[device.mac!!.uppercase()] }?.updateValue(device)
        }
        Logger2.debug(TAG, "updateAccountBondDevice ${oldAddresses.size} -> ${addresses.size}")
    }

    private fun boundKey(address: String) = synchronized(boundKeys) { boundKeys[address.uppercase()] }

    override fun isMatchCurrentAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean {
        // The result depends only on the table from the last load. An address that load did not
        // see, or one with no account key, never matches. For example, stored key "AB12CD" owned
        // by ssoid S matches filter "ab12" for S, but matches neither an empty filter nor another
        // ssoid.
        val bound = boundKey(address) ?: return false
        val key = bound.second ?: return false
        return bound.first == currentSsoid && accountKeyFilter.isNotEmpty() && key.startsWith(accountKeyFilter, true)
    }

    override fun isMatchCurrentAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean {
        val bound = boundKey(address) ?: return false
        // This needs the same owner and a whole-key, case-insensitive match; a stored null key
        // never matches.
        return bound.first == currentSsoid && bound.second.equals(accountKey, true)
    }

    /** The earphone carries an account key that is not the current account's. */
    override fun isMatchInvalidAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean {
        // An empty filter is never invalid. A non-empty filter is invalid whenever the
        // current-account check fails, including for an address the last load did not see.
        return accountKeyFilter.isNotEmpty() && !isMatchCurrentAccountByFilter(address, accountKeyFilter, currentSsoid)
    }

    override fun isMatchInvalidAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean {
        // The same rule applies to a whole key: an empty key is never invalid.
        return accountKey.isNotEmpty() && !isMatchCurrentAccountBykey(address, accountKey, currentSsoid)
    }

    override fun isInAccountBondDeviceList(deviceId: String): Boolean {
        // deviceId may be either a device id or a MAC. The id is compared exactly, the MAC
        // case-insensitively; no list yet gives false.
        return accountBondDevices.getValue()?.any { it.mDeviceId == deviceId || it.mac.equals(deviceId, true) } == true
    }

    /**
     * Sends the bind (or unbind) to MyDevices on the common pool. Results: 4 done, 5 already in
     * that state, 6 refused, 1/3 failed; the bound devices are reloaded after a success.
     */
    override fun bindOrUnbindAccount(
        deviceId: String?, currentSsoid: String?, productInfoDTO: EarphoneDTO?, isBind: Boolean, isAuth: Boolean
    ): CompletableFuture<Int?> {
        // The agent call runs on a common-pool thread, and isAuth is passed as 1 or 0. On result 4
        // or 5 the reload runs on the same thread before the future completes with the code.
        return CompletableFuture.supplyAsync({
            val result = MyDeviceInterfaceAgent.SingletonHolder.INSTANCE
                .bindOrUnbindAccount(deviceId, currentSsoid, productInfoDTO, isBind, if (isAuth) 1 else 0, 0, false)
            if (result == 4 || result == 5) {
                updateAccountBondDevice()
            }
            result
        }, ForkJoinPool.commonPool())
    }

    override fun manualDisconnect(address: String) {
        // Posting keeps this call in order with the other agent calls on the TriangleHandler
        // thread.
        TriangleHandler.SingletonHolder.INSTANCE.handler.post { MyDeviceInterfaceAgent.SingletonHolder.INSTANCE.manualDisconnect(address) }
    }

    override fun getSupportTriangleHeadset(): CompletableFuture<List<String?>?> {
        return CompletableFuture.supplyAsync({ supportedHeadsets(true) }, ForkJoinPool.commonPool())
    }

    override fun getSupportRelatedHeadset(): CompletableFuture<List<String?>?> {
        return CompletableFuture.supplyAsync({ supportedHeadsets(false) }, ForkJoinPool.commonPool())
    }

    /** Connected earphones that report triangle (linkage) support, or related-device support. */
    private fun supportedHeadsets(triangle: Boolean): List<String?> {
        // Reads the shared device map at call time and keeps only entries whose connect state is
        // 2. With triangle set it keeps those carrying triangleInfo; otherwise it keeps those with
        // supportRelated.
        return com.oplus.melody.btsdk.multidevice.DeviceInfoManager.getInstance().deviceInfoMap.values
            .filter { it.deviceConnectState == 2 && (if (triangle) it.triangleInfo != null else it.supportRelated) }
            .map { it.deviceAddress }
    }

    override fun checkShowConnectCapsule(device: EarphoneDevice) {
        Logger2.debug(TAG, "checkShowConnectCapsule")
    }

    override fun sendBleEarphoneStatus(device: EarphoneDevice?, isConnect: Boolean, isImmediately: Boolean) {
        // A null device or a null address sends nothing. The info is built on the caller's thread,
        // so the posted call sends the values as they were at that moment.
        if (device == null) {
            return
        }
        val info = TriangleDeviceInfo(
            "", device.address ?: return, device.isMultiConnectionOpened, device.isAnotherDeviceAutoSwitchLinkOn,
            device.isInBusy, device.isInCalling, device.isScreenOn, isSupportDistributionBleBroadcast(), isConnect
        )
        TriangleHandler.SingletonHolder.INSTANCE.handler.post { MyDeviceInterfaceAgent.SingletonHolder.INSTANCE.sendBleEarphoneStatus(info) }
    }

    override fun syncHeadsetWear(address: String?, isWear: Boolean, isImmediately: Boolean) {
        if (address.isNullOrEmpty()) return
        // An empty or null address posts nothing. The agent receives the wear flag both negated
        // and as is.
        TriangleHandler.SingletonHolder.INSTANCE.handler.post { MyDeviceInterfaceAgent.SingletonHolder.INSTANCE.setHeadsetWear(address, !isWear, isWear) }
    }

    override fun syncSetUnActive(address: String?, data: TriangleInfo?, isImmediately: Boolean) {
        // A null or empty address, or missing data, posts nothing; the agent is always given true
        // as its last argument here.
        if (address.isNullOrEmpty() || data == null) return
        TriangleHandler.SingletonHolder.INSTANCE.handler.post { MyDeviceInterfaceAgent.SingletonHolder.INSTANCE.setUnActive(address, data, true) }
    }

    override fun syncEarphoneStatus(address: String?, data: TriangleInfo?, isImmediately: Boolean) {
        if (address.isNullOrEmpty() || data == null) return
        TriangleHandler.SingletonHolder.INSTANCE.handler.post { MyDeviceInterfaceAgent.SingletonHolder.INSTANCE.syncEarphoneStatus(address, data, true) }
    }

    override fun syncShowCapsule(capsuleData: CapsuleData?) {
        showCapsule = capsuleData
    }

    override fun getShowCapsule(): CapsuleData? = showCapsule

    /** Messenger requests of the client (TriangleMyDeviceRepositoryClientImpl). */
    override fun handleMessage(msg: Message): Boolean {
        // Arguments come from the message Bundle under the keys arg1 to arg5, or value. Requests
        // that return a future answer through complete when it finishes, and list requests
        // register the caller as a listener. Unknown codes go to the superclass.
        val data = msg.data
        return when (msg.what) {
            // The reply is tied to the future, so the client gets the result code only after the
            // bind call and any reload have finished.
            24001 -> MessengerServerHelper.complete(
                msg,
                bindOrUnbindAccount(
                    data.getString("arg1"), data.getString("arg2"),
                    JsonUtils.fromJson(data.getString("arg3"), EarphoneDTO::class.java),
                    data.getBoolean("arg4"), data.getBoolean("arg5")
                )
            )
            24003 -> {
                linkageVersion = data.getInt("value")
                MessengerServerHelper.reply(msg, null)
            }
            24005 -> {
                // The reload is handed to the pool and the reply is sent at once, so the client
                // does not wait for the provider query; the new lists reach it through its
                // listeners.
                ForkJoinPool.commonPool().execute { updateAccountBondDevice() }
                MessengerServerHelper.reply(msg, null)
            }
            24006 -> MessengerServerHelper.startListen(msg, accountBondDevices)
            24007 -> MessengerServerHelper.startListen(msg, invalidAccountDevices)
            24013 -> MessengerServerHelper.startListen(msg, accountBondAddresses)
            24014 -> MessengerServerHelper.complete(msg, getSupportRelatedHeadset())
            24015 -> MessengerServerHelper.complete(msg, getSupportTriangleHeadset())
            24016 -> {
                val address = data.getString("arg1")
                // An empty or missing MAC answers with error 400 instead of creating a holder
                // under an empty key.
                if (TextUtils.isEmpty(address)) MessengerServerHelper.errorCode(msg, 400)
                else MessengerServerHelper.startListen(msg, getAccountBondDeviceLiveData(address!!))
            }
            24017 -> {
                // A missing value skips the disconnect but still sends the reply.
                data.getString("value")?.let { manualDisconnect(it) }
                MessengerServerHelper.reply(msg, null)
            }
            else -> super.handleMessage(msg)
        }
    }

    @Suppress("unused")
    private fun context(): Context = AppContext.context
}
