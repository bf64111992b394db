/*
 * Holds the phone-side state for automatic earphone link switching and account binding, and
 * answers numbered IPC messages from other processes. handleMessage routes each message to a
 * setter or a live-data listener. The support-flag and account-key-filter setters store values
 * with an elapsedRealtime timestamp, and the getters ignore any value older than 20 seconds.
 * Account matching and the bound-device live data go by reflection to a repository object that is
 * created only when running in the "com.oplus.melody" package. Elsewhere that proxy stays null,
 * and those queries fall back to false, a fresh empty live data or no action. A broadcast receiver
 * clears the force-unactive mark of whichever device becomes the active A2DP or headset device.
 */
package autoswitch

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import app.account.AccountRepository
import app.dispatch.MethodArg
import app.zaldario.WhitelistRepository
import app.livedata.ClassLoaderHelper
import app.livedata.MelodyThreads
import app.livedata.MessengerServerHelper
import app.startup.AppConfig
import app.task.SwitchRunnable
import ble.rssi.EarphoneDevice
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import livedata.EarphoneLiveData
import observer.SentinelLiveData
import util.AppContext
import util.EarphoneUtils
import util.IntentUtils
import util.Logger2
import util.ReceiverRegistrar

/**
 * @Description : 手机端IPC接口实现、自动切换总控所
 */
class AutoSwitchLinkRepository : AccountBondManager() {
    companion object {
        const val DEFAULT_FLAG: Int = 0
    }
    /**
     * Last EarphoneDevice accepted per address, which updateDeviceState compares against to decide
     * whether a new snapshot needs a page refresh; it is a plain HashMap with no locking.
     */
    var deviceStateMap :HashMap<String, EarphoneDevice> = HashMap()
    /**
     * Addresses marked force-unactive; setForceUnActiveState keeps each address at most once, so a
     * single remove fully clears it.
     */
    var forceUnActiveAddresses :MutableList<String> = ArrayList()
    /**
     * Reflective wrapper around the device repository; when it is null, every reflective query
     * below returns false or an empty live data, and manualDisconnect does nothing.
     */
    private var myDeviceProxy :ClassLoaderHelper? = null
    @Volatile
    private var statementResultCode :Int= -1
    @Volatile
    private var statementRqing = false
    /**
     * Address to ValueHold(Boolean, time), read back by isEarphoneSupportBindAccount within 20
     * seconds of the write.
     */
    private val supportBindAccountCache = HashMap<String, ValueHold>()
    /**
     * Address to ValueHold(String?, time), read back by getAccountKeyFilter within 20 seconds of
     * the write.
     */
    private val accountKeyFilterCache = HashMap<String, ValueHold>()
    /**
     * Run by setMyDeviceStatementAcceptedResult only when the result comes from an activity
     * result.
     */
    private var statementAcceptCallback : Runnable? = null
    private val activeDeviceReceiver = ActiveDeviceReceiver()

    init{
        // The proxy and the receiver are both set up only in this package, so in any other package
        // the proxy stays null for the object's whole life.
        if(AppContext.context.packageName=="com.oplus.melody"){
            myDeviceProxy = ClassLoaderHelper.create(
                "com.oplus.melody.triangle.repository.TriangleMyDeviceRepository")
            // Stores the object returned by the class's static getInstance on the helper, so the
            // later invokeMethod calls are made on that object.
            myDeviceProxy!!.instance = myDeviceProxy!!.invokeMethod("getInstance")


            // Listens to both the A2DP and the headset profile, so switching either profile's
            // active device triggers the receiver.
            val filter = IntentFilter()
            filter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED")
            filter.addAction("android.bluetooth.headset.profile.action.ACTIVE_DEVICE_CHANGED")
            ReceiverRegistrar.registerReceiver(AppContext.context, activeDeviceReceiver, filter)
        }
    }

    /**
     * Reacts to a change of active device by ending that device's force-unactive state on the
     * instance returned by AccountBondManager.getInstance().
     */
    class ActiveDeviceReceiver :BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?)  {
            if(intent == null){
                return
            }
            val bluetoothDevice : BluetoothDevice? =
                IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java) as BluetoothDevice?

            Logger2.log(3, "AutoSwitchLinkRepository", "onReceive " +
                    "ACTIVE_DEVICE_CHANGED device is null? ${bluetoothDevice == null}")

            // A missing device or an empty address gives no key to clear, so the broadcast is
            // ignored.
            if (bluetoothDevice == null || TextUtils.isEmpty(bluetoothDevice.address)) {
                return
            }
            AccountBondManager.getInstance().setForceUnActiveState(bluetoothDevice.address,false)
        }
    }

    /**判断页面显示是否最新 */
    override fun updateDeviceState(device: EarphoneDevice):Boolean {
        // Returns true when the page already shows current data and false when the map was updated
        // and the page should refresh. An empty address is never stored and always counts as
        // current.
        if(TextUtils.isEmpty(device.address)){
            return true
        }
        // A snapshot with pairingState 5 always replaces the stored one but is reported as
        // current.
        if(device.pairingState == 5){
            deviceStateMap[device.address] = device;
            return true
        }

        // The first snapshot for an address is stored and reported as new.
        if(deviceStateMap.containsKey(device.address).not()){
            deviceStateMap[device.address] = device
            return false
        }
        val old: EarphoneDevice? = deviceStateMap.get(device.address)
        if(old!=null){
            // Example with old.createTime 10000 and pairingState 5: a new snapshot at 12000 is
            // 2000 ms away, under 3000, so it returns true and is not stored. One at 13500 is 3500
            // ms away, so it falls to the next branch, is stored and returns false.
            if(old.pairingState == 5
                && Math.abs(device.createTime - old.createTime) < 3000
            ){
                return true
            }else if (Math.abs(device.createTime - old.createTime) > 500) {
                deviceStateMap[device.address] = device
                return false
            }
            else if(device.isInBusy == old.isInBusy
                && device.isInCalling == old.isInCalling
                &&device.isScreenOn == old.isScreenOn
                && device.isMultiConnectionOpened == old.isMultiConnectionOpened
                && device.isEarphoneSupportBindAccount == old.isEarphoneSupportBindAccount
                && device.accountKeyFilter == old.accountKeyFilter
                && device.isAnotherDeviceAutoSwitchLinkOn == old.isAnotherDeviceAutoSwitchLinkOn
            ){
                return true
            }else{
                deviceStateMap[device.address] = device
                return false
            }

            }else{
                deviceStateMap[device.address] = device
                return false
            }
    }

    override fun manualDisconnect(address: String) {
        // The address is passed with its runtime class as the parameter type of the reflective
        // call.
        myDeviceProxy?.invokeMethod("manualDisconnect", MethodArg(address.javaClass, address))
    }
    /**
     * Returns the cached filter only if it was set less than 20 seconds ago. Example: set at
     * elapsedRealtime 100000, a read at 119999 returns it, while a read at 120000 logs that it has
     * expired and returns null. A stored null also gives null.
     */
    override fun getAccountKeyFilter(address: String): String? {
        val valueHold = accountKeyFilterCache[address]
        if(valueHold!=null){

            if (Math.abs(SystemClock.elapsedRealtime() - valueHold.updateTime) < 20 * 1000) {
                val  value: Any? = valueHold.value

                if(value != null){
                    return value as String
                }else{
                    Logger2.log(5 , "AutoSwitchLinkRepository", "getAccountKeyFilter value is null!")
                }
            }else{
                Logger2.log(5, "AutoSwitchLinkRepository", "getAccountKeyFilter data Expired!")
            }
        }
        return null
    }
    /**
     * Reads the earphone's stored accountKey and the logged-in ssoid, returns false if either is
     * missing or empty, and otherwise returns the reflective isMatchCurrentAccountBykey result.
     */
    override fun hasBindToCurrentAccountByKey(address: String): Boolean {
        if(TextUtils.isEmpty(address)){
            return false
        }
        var result = false

        val earPhoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address)
        val accountKey :String? = earPhoneDTO?.accountKey
        if(earPhoneDTO==null){
            Logger2.log(6 , "AutoSwitchLinkRepository", "hasBindToCurrentAccountByKey earphoneDTO is null!")
            return result
        }
        if(accountKey== null || accountKey.isEmpty()){
            Logger2.debug("AutoSwitchLinkRepository", "hasBindToCurrentAccountByKey accountKey is null!")
            return result
        }
        val ssoid: String? = AccountRepository.instance.getSsoid()
        if(ssoid == null || ssoid.isEmpty()){
            Logger2.debug("AutoSwitchLinkRepository", "hasBindToCurrentAccountByKey ssoid is null!")
            return result
        }
        result = isMatchCurrentAccountBykey(address,accountKey, ssoid)
        if(!result){
            Logger2.debug("AutoSwitchLinkRepository", "hasBindToCurrentAccountByKey isMatchCurrentAccountBykey is false")
            return result
        }
        return result
    }
    override fun isInForceUnActiveState(address: String): Boolean {
        val result  = forceUnActiveAddresses.contains(address)
        Logger2.debug("AutoSwitchLinkRepository", "isInForceUnActiveState = $result" + ", adr = $address")
        return result
    }
    /**
     * Passing true adds the address once, and passing false removes it; repeated calls with the
     * same value change nothing.
     */
    override fun setForceUnActiveState(address: String, active: Boolean) {
        Logger2.debug("AutoSwitchLinkRepository", "setForceUnActiveState value = $active" + ", adr = $address")
        if (active) {
            if (!forceUnActiveAddresses.contains(address)) {
                forceUnActiveAddresses.add(address)
            }
        } else {
            if (forceUnActiveAddresses.contains(address)) {
                forceUnActiveAddresses.remove(address)
            }
        }
    }
    /**
     * Each empty argument gives false with a warning before any reflective call. A result that is
     * not a Boolean is logged at error level and also gives false.
     */
    override fun isMatchCurrentAccountByFilter(
        address: String, accountKeyFilter: String, currentSsoid: String
    ): Boolean {
        if(TextUtils.isEmpty(address)){
            Logger2.log(5 , "AutoSwitchLinkRepository",
                "isMatchCurrentAccountByFilter address is empty")
            return false
        }
        if(TextUtils.isEmpty(accountKeyFilter)){
            Logger2.log(5 , "AutoSwitchLinkRepository",
                "isMatchCurrentAccountByFilter accountKeyFilter is empty")
            return false
        }
        if(TextUtils.isEmpty(currentSsoid)){
            Logger2.log(5 , "AutoSwitchLinkRepository",
                "isMatchCurrentAccountByFilter currentSsoid is empty")
            return false
        }
        var result: Boolean = false

        if(myDeviceProxy!=null){
            val resultObject: Any? = myDeviceProxy?.invokeMethod("isMatchCurrentAccountByFilter",
                MethodArg(String::class.java, address),
                MethodArg(String::class.java, accountKeyFilter),
                MethodArg(String::class.java, currentSsoid)
            )

            if(resultObject is Boolean){
                result = resultObject
            }else{
                Logger2.log(6 , "AutoSwitchLinkRepository",
                    "isMatchCurrentAccountByFilter resultObject = $resultObject")
            }
        }
        return result
    }
    /**
     * Same shape as the filter variant, but empty arguments return false without logging.
     */
    override fun isMatchCurrentAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean {
        if(TextUtils.isEmpty(address)){
            return false
        }
        if(TextUtils.isEmpty(accountKey)){
            return false
        }
        if(TextUtils.isEmpty(currentSsoid)){
            return false
        }
        var result = false
        if(myDeviceProxy!=null){
            val resultObject: Any? = myDeviceProxy?.invokeMethod("isMatchCurrentAccountBykey",
                MethodArg(String::class.java, address),
                MethodArg(String::class.java, accountKey),
                MethodArg(String::class.java, currentSsoid)
            )

            if(resultObject is Boolean){
                result = resultObject
            }else{
                Logger2.log(6, "AutoSwitchLinkRepository", "isMatchCurrentAccountBykey resultObject = $resultObject")
            }
        }
        return result
    }


    /**
     * Casts the reflective result to SentinelLiveData without checking it. When the proxy is null
     * or returns null, a new empty SentinelLiveData is returned on each call, and nothing here
     * ever posts to it.
     */
    override fun getAccountBondDeviceLiveData(address: String): EarphoneLiveData<AccountDevice> {
        val accountDevice :Any? = myDeviceProxy
            ?.invokeMethod("getAccountBondDeviceLiveData", MethodArg(address.javaClass, address))
        return if(accountDevice != null){
            accountDevice as SentinelLiveData<AccountDevice>
        }else{
            SentinelLiveData()
        }
    }

    override fun setSupportBindAccount(address: String, flag: Boolean) {
        // The timestamp is taken from elapsedRealtime, which does not jump with wall-clock
        // changes, so the 20-second expiry in isEarphoneSupportBindAccount measures real elapsed
        // time.
        supportBindAccountCache[address] = ValueHold(flag, SystemClock.elapsedRealtime())
        if(Logger2.isLoggable()){
            Logger2.info("AutoSwitchLinkRepository",
                "setSupportBindAccount value = $flag"
                +", adr = " + Logger2.maskAddress(address))
        }
    }

    override fun setAccountKeyFilter(address: String, accountKeyFilter: String?) {
        // A null filter is cached as well; getAccountKeyFilter then treats it as a miss and logs
        // it.
        accountKeyFilterCache[address] =  ValueHold(accountKeyFilter, SystemClock.elapsedRealtime())
    }

    override fun setDeviceStatementAcceptResultCallback(runnable: Runnable?) {
        Logger2.debug("AutoSwitchLinkRepository",
            "setDeviceStatementAcceptResultCallback runnable = $runnable")
        // Replaces any earlier callback; passing null stops the callback from running.
        statementAcceptCallback = runnable
    }

    override fun setMyDeviceStatementRqing(isIng: Boolean) {
        Logger2.debug("AutoSwitchLinkRepository",
            "setMyDeviceStatementRqing isIng = $isIng")
        statementRqing = isIng

        // Only a true value schedules work: a SwitchRunnable for this object with code 22 is
        // posted to the main handler and runs 60 seconds later.
        if(statementRqing){
            MelodyThreads.SerialExecutors.mainHandler
                .postDelayed(SwitchRunnable(this, 22), 60 * 1000L)
        }
    }

    override fun setMyDeviceStatementAcceptedResult(resultCode: Int, isFromActivityResult: Boolean) {
        Logger2.debug("AutoSwitchLinkRepository",
            "setMyDeviceStatementAcceptedResult resultCode = $resultCode"
                    + ", isFromActivityResult = $isFromActivityResult")
        // Stored before the callback runs, so the callback sees the new code through
        // isMyDeviceStatementAccepted and getResultCode.
        statementResultCode = resultCode
        if(isFromActivityResult && statementAcceptCallback != null){
            // The callback runs on the caller's thread, synchronously, inside this method.
            statementAcceptCallback?.run()
        }
    }

    override fun isMyDeviceStatementRqing(): Boolean {
        return statementRqing
    }

    override fun isMyDeviceStatementAccepted(): Boolean {
        // Only code 100 counts as accepted, so the initial -1 and any other code read as not
        // accepted.
        return (statementResultCode == 100)
    }

    /**
     * Mirrors isMatchCurrentAccountByFilter in its argument checks and fallback, but asks the
     * proxy about an invalid account instead.
     */
    override fun isMatchInvalidAccountByFilter(
        address: String, accountKeyFilter: String, currentSsoid: String
    ): Boolean {
        if(TextUtils.isEmpty(address)){
            Logger2.log(5 , "AutoSwitchLinkRepository",
                "isMatchInvalidAccountByFilter address is empty")
            return false
        }
        if(TextUtils.isEmpty(accountKeyFilter)){
            Logger2.log(5 , "AutoSwitchLinkRepository",
                "isMatchInvalidAccountByFilter accountKeyFilter is empty")
            return false
        }
        if(TextUtils.isEmpty(currentSsoid)){
            Logger2.log(5 , "AutoSwitchLinkRepository",
                "isMatchInvalidAccountByFilter currentSsoid is empty")
            return false
        }
        var result: Boolean = false

        if(myDeviceProxy!=null){
            val resultObject: Any? = myDeviceProxy?.invokeMethod("isMatchInvalidAccountByFilter",
                MethodArg(String::class.java, address),
                MethodArg(String::class.java, accountKeyFilter),
                MethodArg(String::class.java, currentSsoid)

            )

            if(resultObject is Boolean){
                result = resultObject
            }else{
                Logger2.log(6 , "AutoSwitchLinkRepository",
                    "isMatchInvalidAccountByFilter resultObject = $resultObject")
            }
        }
        return result
    }

    /**
     * Mirrors isMatchCurrentAccountBykey: empty arguments or a non-Boolean result give false.
     */
    override fun isMatchInvalidAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean {
        if(TextUtils.isEmpty(address)){
            return false
        }
        if(TextUtils.isEmpty(accountKey)){
            return false
        }
        if(TextUtils.isEmpty(currentSsoid)){
            return false
        }
        var result = false
        if(myDeviceProxy!=null){
            val resultObject: Any? = myDeviceProxy?.invokeMethod("isMatchInvalidAccountBykey",
                MethodArg(String::class.java, address),
                MethodArg(String::class.java, accountKey),
                MethodArg(String::class.java, currentSsoid)
            )

            if(resultObject is Boolean){
                result = resultObject
            }else{
                Logger2.log(6, "AutoSwitchLinkRepository", "isMatchInvalidAccountBykey resultObject = $resultObject")
            }
        }
        return result
    }


    override fun getResultCode(): Int {
        // Returns -1 until setMyDeviceStatementAcceptedResult has been called.
        return statementResultCode
    }

    /**
     * Returns false when nothing is cached or the entry is 20 seconds old or older; otherwise
     * returns the cached flag cast to Boolean.
     */
    override fun isEarphoneSupportBindAccount(address: String): Boolean {
        val valueHold = supportBindAccountCache[address]
        var result = false
        if(valueHold!=null){
            if (Math.abs(SystemClock.elapsedRealtime() - valueHold.updateTime) < 20 * 1000) {
                result = valueHold.value as Boolean
            }else{
                Logger2.log(5, "AutoSwitchLinkRepository",
                    "isEarphoneSupportBindAccount data " + "Expired!")
            }
        }
        return result
    }

    override fun getAccountBondDeviceAdrListLiveData(): EarphoneLiveData<List<String>> {
        // Falls back to a new SentinelLiveData holding an empty list when the proxy is null or
        // returns null.
        val adrListObject :Any? = myDeviceProxy?.invokeMethod("getLiveDataAccountBondDeviceAdrList")

        return if(adrListObject!=null){
            adrListObject as SentinelLiveData<List<String>>
        }else{
            SentinelLiveData(emptyList())
        }
    }


    /**
     * The gates are checked in this order, and the first failure returns false: non-empty address,
     * the earphone's own flag, the package name, a non-export region, a whitelist entry for this
     * model and version with a function whose autoSwitchLink passes EarphoneUtils.isSupported, a
     * logged-in account, a non-empty ssoid, and finally the proxy's own isSupportBindAccount
     * returning true.
     */
    override fun isSupportBindAccount(adr: String?,
                                      isEarphoneSupportBindAccount: Boolean,
                                      model: String?,
                                      version: String?): Boolean {
        //1.address 是否为null
        if(TextUtils.isEmpty(adr)){
            return false
        }
        if(isEarphoneSupportBindAccount.not()) {
            Logger2.debug("AutoSwitchLinkRepository",
                "isSupportBindAccount isEarPhoneSupportBindAccount is false! adr = $adr")
            return false
        }
        if("com.oplus.melody"!=AppContext.context.packageName){
            return false
        }

        //2.判断是否为海外区域,海外不支持信任设备
        if(AppConfig.getInstance().isExportRegion){
            return false
        }
        val whitelistRepository = WhitelistRepository.getInstance()
        val whitelistConfig = whitelistRepository
            .createWhitelist(whitelistRepository.whitelistList,
                model, version)
        if(whitelistConfig ==null){
            Logger2.info("AutoSwitchLinkRepository", "isSupportBindAccount whitelistConfig is null!")
            return false
        }
        if(whitelistConfig.function ==null){
            return false
        }
        //3.白名单版本是否支持
        if(EarphoneUtils.isSupported(whitelistConfig.function.autoSwitchLink).not()){
            return false
        }
        if(AccountRepository.instance.isLoggedIn().not()){
            Logger2.info("AutoSwitchLinkRepository", "isSupportBindAccount not login!")
            return false
        }
        if(AccountRepository.instance.getSsoid().isNullOrEmpty()){
            Logger2.info("AutoSwitchLinkRepository", "isSupportBindAccount ssoid is empty")
            return false
        }
        // A null proxy gives null here, so outside the package this check also fails.
        val isMyDeviceSupportBindAccount :Any? = myDeviceProxy?.invokeMethod("isSupportBindAccount")
        if(isMyDeviceSupportBindAccount == null || !(isMyDeviceSupportBindAccount as Boolean)){
            Logger2.info("AutoSwitchLinkRepository",
                "isSupportBindAccount isMyDeviceSupportBindAccount is false!")
            return false
        }
        return true
    }

    /**
     * Arguments travel in the message Bundle under "arg1" and "arg2". A missing string address
     * becomes an empty string, so a setter would then cache under the key "". Each setter message
     * gets an empty reply after handling, and an unknown code returns false so that the message
     * stays unhandled here.
     */
    override fun handleMessage(msg: Message): Boolean {
        val data = msg.data
        when (msg.what) {
            22014 -> {
                // Example: a message with code 22014, arg1 100 and arg2 true stores 100, so
                // isMyDeviceStatementAccepted turns true, and runs the accept callback if one is
                // set.
                setMyDeviceStatementAcceptedResult(
                    data.getInt("arg1"), data.getBoolean("arg2")
                )
                MessengerServerHelper.reply(msg, null)
            }
            22012 -> {
                setMyDeviceStatementRqing(data.getBoolean("arg1"))
                MessengerServerHelper.reply(msg, null)
            }
            22008 -> {
                setSupportBindAccount(data.getString("arg1") ?: "", data.getBoolean("arg2"))
                MessengerServerHelper.reply(msg, null)
            }
            22010 -> {
                setAccountKeyFilter(data.getString("arg1") ?: "", data.getString("arg2"))
                MessengerServerHelper.reply(msg, null)
            }
            22021 -> {
                manualDisconnect(data.getString("arg1") ?: "")
                MessengerServerHelper.reply(msg, null)
            }
            // The bound-address list and the per-address device below are served as live data to
            // the caller through MessengerServerHelper.startListen, not as a one-time reply.
            22019 -> MessengerServerHelper.startListen(msg, getAccountBondDeviceAdrListLiveData())
            22020 -> {
                val address = data.getString("arg1") ?: ""
                MessengerServerHelper.startListen(msg,getAccountBondDeviceLiveData(address))
            }
            else -> return false
        }

        return true
    }

    /**
     * Pairs a cached value with the elapsedRealtime in milliseconds when it was stored; both
     * caches judge freshness by comparing that time with the current elapsedRealtime against 20
     * seconds.
     */
    data class ValueHold(val value: Any?, val updateTime: Long)
}
