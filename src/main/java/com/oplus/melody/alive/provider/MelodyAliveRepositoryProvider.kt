/*
 * Answers content-provider queries by reading the numeric last path segment of the URI and sending
 * it to a singleton repository or manager. The answer comes back as rows of a one-column
 * MatrixCursor. Inputs arrive as query parameters such as macAddress, deviceName and arg1 to arg4.
 * Objects are serialised with JsonUtils.toJson, while booleans, numbers and strings are added as
 * they are. One group of codes finds its repository through RepositoryCenter and calls methods by
 * name through ClassLoaderHelper. onCreate only queues a startup task on a serial executor and
 * returns without waiting for it. Unknown codes log a warning and return an empty cursor.
 */
package com.oplus.melody.alive.provider

import app.account.AccountRepository
import autoswitch.AccountBondManager
import android.bluetooth.BluetoothDevice
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import app.bluetooth.service.BluetoothServiceBase
import app.repository.center.MelodyStartupTask
import app.repository.center.RepositoryCenter
import com.oplus.melody.leaudio.model.LeAudioRepository
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.briromex.BriroMexRepository
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository
import com.oplus.melody.model.repository.zenmode.ZenModeRepository
import com.oplus.melody.mydevices.devicecard.EarDeviceCardRepository
import app.livedata.BluetoothHelper
import app.livedata.ClassLoaderHelper
import app.livedata.MelodyThreads
import app.detail2.ModelRepository
import app.devices.DeviceRepository
import app.dispatch.MethodArg
import app.melody.eq.EqRepository
import firmware.FirmwareUpgradeManager
import provider.BaseProvider
import util.JsonUtils
import util.Logger2

/**
 * Every result goes out through query, so callers must read a cursor with no rows as "no value",
 * which is not the same as a row that holds false or null.
 */
class MelodyAliveRepositoryProvider : BaseProvider() {

    /**
     * Takes the uptime before queuing so the startup task receives the moment the provider was
     * created. Returning true right away means query can run before MelodyStartupTask has finished
     * on the serial executor.
     */
    override fun onCreate(): Boolean {
        super.onCreate()
        // uptimeMillis is the monotonic clock since boot, not counting deep sleep, so changes to
        // the wall clock cannot affect it.
        val startTime = SystemClock.uptimeMillis()
        MelodyThreads.SerialExecutors.serialExecutor.execute(MelodyStartupTask(startTime, TAG))
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        // The single column is named "value". A scalar code adds at most one row, and a list code
        // adds one row per element, so callers iterate the whole cursor.
        val cursor = MatrixCursor(arrayOf("value"))
        // This is null when the URI has no path segments, and a null code matches no branch, so it
        // falls through to the warning in the else branch.
        val code = uri.lastPathSegment?.toInt()
        when (code) {

            // earphone repository
            3060 -> EarphoneRepository.getInstance().getEarphoneByAddress(uri.getQueryParameter("macAddress"))?.let { cursor.newRow().add("value", JsonUtils.toJson(it)) }
            // In these lookups a null result adds no row, so an unknown or absent earphone gives
            // an empty cursor rather than a JSON "null" row.
            3061 -> EarphoneRepository.getInstance().currentEarphone?.let { cursor.newRow().add("value", JsonUtils.toJson(it)) }
            3091 -> EarphoneRepository.getInstance().lastEarphone?.let { cursor.newRow().add("value", JsonUtils.toJson(it)) }
            // Each value of the deviceStates map becomes its own JSON row, in the map's iteration
            // order; a null map or an empty map gives zero rows.
            3062 -> EarphoneRepository.getInstance().deviceStates?.values?.forEach { cursor.newRow().add("value", JsonUtils.toJson(it)) }
            // This always adds one row, even when macAddress is missing, because the parameter is
            // passed on as null and is not checked first.
            3064 -> cursor.newRow().add("value", EarphoneRepository.getInstance().isDeviceSupported(uri.getQueryParameter("macAddress")))
            3067 -> EarphoneRepository.getInstance().getEarphoneConfig(uri.getQueryParameter("macAddress"))?.let { cursor.newRow().add("value", JsonUtils.toJson(it)) }
            3074 -> EarphoneRepository.getInstance().boxCoverAction?.let { cursor.newRow().add("value", JsonUtils.toJson(it)) }
            3075 -> EarphoneRepository.getInstance().defaultEarphone?.let { cursor.newRow().add("value", JsonUtils.toJson(it)) }
            3082 -> cursor.newRow().add("value", EarphoneRepository.getInstance().isServiceReady)

            // zen mode repository
            6008 -> ZenModeRepository.getInstance().queryDbEntries(uri.getQueryParameter("arg1"), uri.getQueryParameter("arg2"))?.forEach { cursor.newRow().add("value", JsonUtils.toJson(it)) }

            // equalizer repository
            10005 -> {
                // The mode type is stored in the row as it is, without JSON encoding, and the row
                // is added whether or not arg1 was supplied.
                val modeType = EqRepository.getInstance().getEqualizerModeType(uri.getQueryParameter("arg1"))
                cursor.newRow().add("value", modeType)
            }
            // Each EQ info entry becomes its own JSON row; a null list adds nothing.
            10001 -> EqRepository.getInstance().getEqInfoList(uri.getQueryParameter("arg1"))?.forEach { cursor.newRow().add("value", JsonUtils.toJson(it)) }

            // detail repository
            11001 -> {
                val address = uri.getQueryParameter("arg1")
                // arg2 is parsed as an Int device-setting type, and a row is written only when
                // both the address and the type are present and findSetting returns non-null.
                val type = uri.getQueryParameter("arg2")?.toInt()
                if (address != null && type != null) {
                    ModelRepository.getInstance().findSetting(address, type)?.let { cursor.newRow().add("value", JsonUtils.toJson(it)) }
                }
            }

            // device repository
            13002 -> cursor.newRow().add("value", DeviceRepository.getInstance().getDeviceCount())
            // hasDevice is asked only when arg1 exists; without it the cursor stays empty rather
            // than reporting false.
            13004 -> uri.getQueryParameter("arg1")?.let { cursor.newRow().add("value", DeviceRepository.getInstance().hasDevice(it)) }

            // firmware upgrade
            16007 -> uri.getQueryParameter("arg1")?.let {
                // All four firmware codes need arg1 as the device key and add no row when it is
                // missing, so an empty cursor here means the argument was absent.
                val upgrading = FirmwareUpgradeManager.getInstance().isUpgrading(it)
                cursor.newRow().add("value", upgrading)
            }
            16008 -> uri.getQueryParameter("arg1")?.let {
                val state = FirmwareUpgradeManager.getInstance().getUpgradeState(it)
                cursor.newRow().add("value", state)
            }
            16011 -> uri.getQueryParameter("arg1")?.let {
                val progress = FirmwareUpgradeManager.getInstance().getUpgradeProgress(it)
                cursor.newRow().add("value", progress)
            }
            16017 -> uri.getQueryParameter("arg1")?.let {
                val available = FirmwareUpgradeManager.getInstance().isUpgradeAvailable(it)
                cursor.newRow().add("value", available)
            }

            // personal dress repository
            17003 -> uri.getQueryParameter("arg1")?.let {
                val dress = ObtaTixRepository.getInstance().getDressEntity(it)
                // Unlike the earphone branches, this result goes to JsonUtils.toJson with no null
                // check, so one row is always written when arg1 is present.
                cursor.newRow().add("value", JsonUtils.toJson(dress))
            }
            17005 -> uri.getQueryParameter("arg1")?.let {
                val dressName = ObtaTixRepository.getInstance().getDressName(it)
                cursor.newRow().add("value", dressName)
            }
            17004 -> uri.getQueryParameter("arg1")?.let {
                val repository = ObtaTixRepository.getInstance()
                // arg2 defaults to an empty string. getBooleanQueryParameter makes arg3 and arg4
                // false when they are absent, "false" or "0", and true for any other value, for
                // example arg3=1 gives true.
                val updated = repository.applyDress(it, uri.getQueryParameter("arg2") ?: "", uri.getBooleanQueryParameter("arg3", false), uri.getBooleanQueryParameter("arg4", false))
                cursor.newRow().add("value", updated)
            }

            // hearing enhance repository
            18009 -> uri.getQueryParameter("deviceName")?.let { cursor.newRow().add("value", BriroMexRepository.getInstance().isSupportedByName(it)) }
            // The hearing-enhance codes read their key from macAddress or deviceName, not arg1, so
            // callers must use those parameter names.
            18033 -> uri.getQueryParameter("macAddress")?.let { cursor.newRow().add("value", BriroMexRepository.getInstance().isEnabled(it)) }
            18028 -> uri.getQueryParameter("macAddress")?.let { address ->
                BriroMexRepository.getInstance().getEnhancementsByAddress(address)?.forEach { cursor.newRow().add("value", JsonUtils.toJson(it)) }
            }
            18031 -> uri.getQueryParameter("arg1")?.let {
                // arg1 is parsed as an Int enhancement id before the lookup.
                val id = it.toInt()
                cursor.newRow().add("value", BriroMexRepository.getInstance().getEnhancement(id))
            }

            // bluetooth service, the profile defaults to 1
            8004 -> uri.getQueryParameter("arg1")?.let {
                // The address is turned into a BluetoothDevice through getBluetoothDevice, and the
                // possibly null device is passed on unchanged.
                val device = getBluetoothDevice(it)
                val profile = uri.getQueryParameter("arg2")?.toInt()
                cursor.newRow().add("value", BluetoothServiceBase.getInstance().getConnectionState(device, profile ?: 1))
            }
            8005 -> uri.getQueryParameter("arg1")?.let {
                val device = getBluetoothDevice(it)
                cursor.newRow().add("value", BluetoothServiceBase.getInstance().isDeviceSupported(device))
            }
            8009 -> uri.getQueryParameter("arg1")?.let {
                val device = getBluetoothDevice(it)
                cursor.newRow().add("value", BluetoothServiceBase.getInstance().isDeviceBonded(device))
            }
            8006 -> uri.getQueryParameter("arg1")?.let {
                val device = getBluetoothDevice(it)
                cursor.newRow().add("value", BluetoothServiceBase.getInstance().isDeviceConnected(device))
            }
            8007 -> {
                // The argument order is the reverse of 8004: arg1 is the profile and arg2 is the
                // address. The profile is read even without an address, but a row is added only
                // when arg2 is present.
                val profile = uri.getQueryParameter("arg1")?.toInt()
                uri.getQueryParameter("arg2")?.let {
                    val device = getBluetoothDevice(it)
                    cursor.newRow().add("value", BluetoothServiceBase.getInstance().isProfileActive(profile ?: 1, device))
                }
            }

            // account repository
            21002 -> cursor.newRow().add("value", AccountRepository.instance.isLoggedIn())
            // The three account codes take no parameters and always add exactly one row.
            21003 -> cursor.newRow().add("value", AccountRepository.instance.getSsoid())
            21004 -> cursor.newRow().add("value", AccountRepository.instance.getAccountName())

            // account bond manager
            22005 -> {
                val arg1 = uri.getQueryParameter("arg1")
                val arg2 = uri.getQueryParameter("arg2")
                val arg3 = uri.getQueryParameter("arg3")
                var matched = false
                // All three arguments must be non-empty, which is why the !! operators that follow
                // cannot fail. They are passed in the order arg3, arg1, arg2; for example arg1=a,
                // arg2=b, arg3=c calls the manager with (c, a, b). If any argument is missing or
                // empty, a false row is written.
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2) && !TextUtils.isEmpty(arg3)) {
                    val manager = AccountBondManager.getInstance()
                    matched = manager.isMatchCurrentAccountByFilter(arg3!!, arg1!!, arg2!!)
                }
                cursor.newRow().add("value", matched)
            }
            22006 -> {
                val arg1 = uri.getQueryParameter("arg1")
                val arg2 = uri.getQueryParameter("arg2")
                val arg3 = uri.getQueryParameter("arg3")
                var matched = false
                // This uses the same check and the same argument order as 22005, but matches the
                // current account by key instead of by filter.
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2) && !TextUtils.isEmpty(arg3)) {
                    val manager = AccountBondManager.getInstance()
                    matched = manager.isMatchCurrentAccountBykey(arg3!!, arg1!!, arg2!!)
                }
                cursor.newRow().add("value", matched)
            }
            22017 -> {
                val arg1 = uri.getQueryParameter("arg1")
                val arg2 = uri.getQueryParameter("arg2")
                val arg3 = uri.getQueryParameter("arg3")
                var matched = false
                // This uses the same check and order as 22005, but tests against an invalid
                // account by filter.
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2) && !TextUtils.isEmpty(arg3)) {
                    val manager = AccountBondManager.getInstance()
                    matched = manager.isMatchInvalidAccountByFilter(arg3!!, arg1!!, arg2!!)
                }
                cursor.newRow().add("value", matched)
            }
            22018 -> {
                val arg1 = uri.getQueryParameter("arg1")
                val arg2 = uri.getQueryParameter("arg2")
                val arg3 = uri.getQueryParameter("arg3")
                var matched = false
                // This uses the same check and order as 22005, but tests against an invalid
                // account by key.
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2) && !TextUtils.isEmpty(arg3)) {
                    val manager = AccountBondManager.getInstance()
                    matched = manager.isMatchInvalidAccountBykey(arg3!!, arg1!!, arg2!!)
                }
                cursor.newRow().add("value", matched)
            }
            22007 -> uri.getQueryParameter("arg1")?.let { cursor.newRow().add("value", AccountBondManager.getInstance().isEarphoneSupportBindAccount(it)) }
            22009 -> uri.getQueryParameter("arg1")?.let { cursor.newRow().add("value", AccountBondManager.getInstance().getAccountKeyFilter(it)) }
            22011 -> uri.getQueryParameter("arg1")?.let {
                // Boolean.parseBoolean yields true only for "true" in any letter case, so a
                // missing or other arg2 is false. arg3 and arg4 are passed on even when null.
                cursor.newRow().add("value", AccountBondManager.getInstance().isSupportBindAccount(it, java.lang.Boolean.parseBoolean(uri.getQueryParameter("arg2")), uri.getQueryParameter("arg3"), uri.getQueryParameter("arg4")))
            }
            // These status codes take no arguments and always write a single row.
            22013 -> cursor.newRow().add("value", AccountBondManager.getInstance().isMyDeviceStatementRqing())
            22015 -> cursor.newRow().add("value", AccountBondManager.getInstance().getResultCode())
            22016 -> cursor.newRow().add("value", AccountBondManager.getInstance().isMyDeviceStatementAccepted())
            22022 -> {
                var bonded = false
                // bonded starts as false, so one row is always added even without arg1, unlike
                // 22007 where a missing arg1 leaves the cursor empty.
                uri.getQueryParameter("arg1")?.let { bonded = AccountBondManager.getInstance().hasBindToCurrentAccountByKey(it) }
                cursor.newRow().add("value", bonded)
            }

            // repositories reached through the repository center by reflection
            24002 -> {
                // The !! on code cannot fail, because this branch is reached only when code equals
                // the constant. The repository is looked up under that same query code, so 24002
                // must be registered in RepositoryCenter. A null result gives a null row value.
                val version = getRepository(code!!).invokeMethod("getLinkageVersion")?.toString()
                cursor.newRow().add("value", version)
            }
            24004 -> {
                // The cast to Boolean? accepts only a Boolean or null from the reflective call;
                // null becomes false, so one row is always written.
                val supported = (getRepository(code!!).invokeMethod("isSupportBindAccount") as Boolean?) ?: false
                cursor.newRow().add("value", supported)
            }
            24008 -> {
                // A null result becomes -1, which keeps that case apart from any integer the
                // repository returns.
                val accepted = (getRepository(code!!).invokeMethod("getMyDevicePrivacyStatementAccepted") as Int?) ?: -1
                cursor.newRow().add("value", accepted)
            }
            24009 -> {
                val arg1 = uri.getQueryParameter("arg1")
                val arg2 = uri.getQueryParameter("arg2")
                val arg3 = uri.getQueryParameter("arg3")
                var matched = false
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2) && !TextUtils.isEmpty(arg3)) {
                    // Each argument is wrapped with String as its declared type. The order arg3,
                    // arg1, arg2 matches the direct AccountBondManager call for 22005, and a null
                    // reflective result leaves matched false.
                    val result = getRepository(code!!).invokeMethod("isMatchCurrentAccountByFilter", MethodArg.typed(String::class.java, arg3), MethodArg.typed(String::class.java, arg1), MethodArg.typed(String::class.java, arg2))
                    if (result != null) {
                        matched = result as Boolean
                    }
                }
                cursor.newRow().add("value", matched)
            }
            24010 -> {
                val arg1 = uri.getQueryParameter("arg1")
                val arg2 = uri.getQueryParameter("arg2")
                val arg3 = uri.getQueryParameter("arg3")
                var matched = false
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2) && !TextUtils.isEmpty(arg3)) {
                    // This follows the 24009 pattern, but by key.
                    val result = getRepository(code!!).invokeMethod("isMatchCurrentAccountBykey", MethodArg.typed(String::class.java, arg3), MethodArg.typed(String::class.java, arg1), MethodArg.typed(String::class.java, arg2))
                    if (result != null) {
                        matched = result as Boolean
                    }
                }
                cursor.newRow().add("value", matched)
            }
            24011 -> {
                val arg1 = uri.getQueryParameter("arg1")
                val arg2 = uri.getQueryParameter("arg2")
                val arg3 = uri.getQueryParameter("arg3")
                var matched = false
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2) && !TextUtils.isEmpty(arg3)) {
                    // This follows the 24009 pattern, but for an invalid account by filter.
                    val result = getRepository(code!!).invokeMethod("isMatchInvalidAccountByFilter", MethodArg.typed(String::class.java, arg3), MethodArg.typed(String::class.java, arg1), MethodArg.typed(String::class.java, arg2))
                    if (result != null) {
                        matched = result as Boolean
                    }
                }
                cursor.newRow().add("value", matched)
            }
            24012 -> {
                val arg1 = uri.getQueryParameter("arg1")
                val arg2 = uri.getQueryParameter("arg2")
                val arg3 = uri.getQueryParameter("arg3")
                var matched = false
                if (!TextUtils.isEmpty(arg1) && !TextUtils.isEmpty(arg2) && !TextUtils.isEmpty(arg3)) {
                    // This follows the 24009 pattern, but for an invalid account by key.
                    val result = getRepository(code!!).invokeMethod("isMatchInvalidAccountBykey", MethodArg.typed(String::class.java, arg3), MethodArg.typed(String::class.java, arg1), MethodArg.typed(String::class.java, arg2))
                    if (result != null) {
                        matched = result as Boolean
                    }
                }
                cursor.newRow().add("value", matched)
            }
            24018 -> {
                val arg1 = uri.getQueryParameter("arg1")
                var inList = false
                if (!TextUtils.isEmpty(arg1)) {
                    // Only arg1 is needed here. An empty or missing arg1 skips the reflective call
                    // and writes false.
                    val result = getRepository(code!!).invokeMethod("isInAccountBondDeviceList", MethodArg.typed(String::class.java, arg1))
                    if (result != null) {
                        inList = result as Boolean
                    }
                }
                cursor.newRow().add("value", inList)
            }
            // The comparison with true maps a null result, or anything that is not the Boolean
            // true, to false, so one row is always added.
            20004 -> cursor.newRow().add("value", getRepository(code!!).invokeMethod("isDiscoveryShowing") == true)

            // le audio repository
            25001 -> uri.getQueryParameter("arg1")?.let {
                val device = getBluetoothDevice(it)
                // The device may be null when address lookup fails, and it is passed to
                // LeAudioRepository unchanged.
                cursor.newRow().add("value", LeAudioRepository.getInstance().isRenmeZoDevice(device))
            }
            25002 -> uri.getQueryParameter("arg1")?.let { cursor.newRow().add("value", LeAudioRepository.getInstance().isLeOnlyDevice(it)) }
            25003 -> uri.getQueryParameter("arg1")?.let { cursor.newRow().add("value", LeAudioRepository.getInstance().isRenmeZoOpen(it)) }
            // The result of getGroupOtherDevice is stored in the row without JSON encoding.
            25004 -> uri.getQueryParameter("arg1")?.let { cursor.newRow().add("value", LeAudioRepository.getInstance().getGroupOtherDevice(it)) }

            // device card repository
            29001 -> {
                // A missing arg1 gives false through the elvis operator, so this code always
                // returns exactly one row.
                val removed = uri.getQueryParameter("arg1")?.let { EarDeviceCardRepository.getInstance().removeDevice(it) } ?: false
                cursor.newRow().add("value", removed)
            }
            else -> Logger2.w(TAG, "query UNKNOWN " + describeUri(uri)) // 表示没有实现的接口
        }
        // The check skips building the message string when debug logging is off. The count is the
        // number of rows added by the branch above.
        if (Logger2.isLoggable()) {
            Logger2.d(TAG, "query code=".plus(code).plus(" count=").plus(cursor.count))
        }
        // The cursor is never null; unknown codes and absent values both produce a cursor with
        // zero rows.
        return cursor
    }

    /**
     * Wraps the object that RepositoryCenter holds for this code in ClassLoaderHelper, so the
     * 24xxx and 20004 branches can call its methods by name through invokeMethod. The query code
     * itself is the registry key.
     */
    fun getRepository(code: Int): ClassLoaderHelper {
        return ClassLoaderHelper.wrap(RepositoryCenter.getRepository(code))
    }

    /**
     * A null address is passed straight to BluetoothHelper, and callers accept a nullable
     * BluetoothDevice in return.
     */
    fun getBluetoothDevice(address: String?): BluetoothDevice? {
        return BluetoothHelper.instance.getRemoteDevice(address)
    }

    companion object {
        /**
         * This tag is used for every log line and is also handed to MelodyStartupTask in onCreate.
         */
        const val TAG = "MelodyAliveRepositoryProvider"
    }
}
