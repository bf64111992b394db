/*
 * Serves the repository contract in processes other than the app's own by relaying each call
 * through MessengerClient under a numeric request code. Synchronous getters use queryValue with
 * string arguments keyed arg1 to arg3 and convert the reply string to the wanted type, falling
 * back to -1 or false when that yields null. Commands and asynchronous calls use sendRequest with
 * a Bundle, and their reply bundles pass through the parser objects. Observable lists are
 * MessengerClientLiveData instances given the Gson Type of their payload. Members not overridden
 * here keep the base class defaults.
 */
package com.oplus.melody.triangle.repository

import androidx.core.os.bundleOf
import app.livedata.MessengerClient
import app.livedata.MessengerClientLiveData
import autoswitch.AccountDevice
import com.oplus.melody.model.repository.earphone.ConversionFunction
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper
import com.google.gson.reflect.TypeToken
import android.os.Bundle
import util.AppContext
import androidx.lifecycle.LiveData
import java.util.concurrent.CompletableFuture
import java.util.function.Function

internal class TriangleMyDeviceRepositoryClientImpl : TriangleMyDeviceRepository() {

    /**
     * The reply string is parsed with toInt, so a non-numeric reply throws NumberFormatException.
     * A null result from the query ends as -1.
     */
    override var linkageVersion: Int
        get() = MessengerClient.queryValue(AppContext.context, 24002, null, Function<String?, Int?> { it?.toInt() }) ?: -1
        set(value) {
            // Writes go out under code 24003 with the new value in "value", and the returned
            // future is dropped.
            MessengerClient.sendRequest(24003, bundleOf("value" to value))
        }

    override val isSupportBindAccount: Boolean
        get() = MessengerClient.queryValue(AppContext.context, 24004, null, Function<String?, Boolean?> { it.toBoolean() }) ?: false

    override fun getLiveDataAccountBondDeviceList(): LiveData<List<AccountDevice>> {
        // Each call returns a new live data. The anonymous TypeToken subclass keeps the
        // List<AccountDevice> element type that erasure would otherwise lose.
        return MessengerClientLiveData(24006, null, object : TypeToken<List<AccountDevice>>() {}.type)
    }

    override val liveDataAccountBondDeviceAdrList: LiveData<List<String>>
        get() = MessengerClientLiveData(24013, null, object : TypeToken<List<String>>() {}.type)

    override fun getLiveDataInvalidAccountDeviceList(): LiveData<List<AccountDevice>> {
        return MessengerClientLiveData(24007, null, object : TypeToken<List<AccountDevice>>() {}.type)
    }

    override fun getAccountBondDeviceLiveData(macAddress: String): LiveData<AccountDevice> {
        // The address travels as arg1, and the reply is typed as a single AccountDevice rather
        // than a list.
        return MessengerClientLiveData(24016, bundleOf("arg1" to macAddress), AccountDevice::class.java)
    }

    override fun updateAccountBondDevice() {
        MessengerClient.sendRequest(24005, Bundle())
    }

    override fun getMyDevicePrivacyStatementAccepted(): Int {
        return MessengerClient.queryValue(AppContext.context, 24008, null, parser(EarphoneValueMapper.triangleIntParser)) ?: -1
    }

    override fun isMatchCurrentAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean {
        // The argument map doesn't follow parameter order: the filter goes as arg1, the ssoid as
        // arg2 and the address as arg3. The three methods below keep the same layout.
        return MessengerClient.queryValue(
            AppContext.context, 24009,
            mapOf("arg1" to accountKeyFilter, "arg2" to currentSsoid, "arg3" to address),
            parser(EarphoneValueMapper.triangleBooleanParser3)
        ) ?: false
    }

    override fun isMatchCurrentAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean {
        return MessengerClient.queryValue(
            AppContext.context, 24010,
            mapOf("arg1" to accountKey, "arg2" to currentSsoid, "arg3" to address),
            parser(EarphoneValueMapper.triangleBooleanParser2)
        ) ?: false
    }

    override fun isMatchInvalidAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean {
        // This uses the same argument layout as above; only the request code and the shared
        // converter differ.
        return MessengerClient.queryValue(
            AppContext.context, 24011,
            mapOf("arg1" to accountKeyFilter, "arg2" to currentSsoid, "arg3" to address),
            parser(ConversionFunction.stringToTriangleFlagB)
        ) ?: false
    }

    override fun isMatchInvalidAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean {
        return MessengerClient.queryValue(
            AppContext.context, 24012,
            mapOf("arg1" to accountKey, "arg2" to currentSsoid, "arg3" to address),
            parser(ConversionFunction.stringToTriangleFlagC)
        ) ?: false
    }

    override fun getSupportTriangleHeadset(): CompletableFuture<List<String?>?> {
        // The future completes with null if the reply bundle is null or has no "value" string.
        // Code 24015 serves this list and 24014 the related one.
        return MessengerClient.sendRequest(24015, Bundle()).thenApply(TriangleHeadsetParser)
    }

    override fun getSupportRelatedHeadset(): CompletableFuture<List<String?>?> {
        return MessengerClient.sendRequest(24014, Bundle()).thenApply(RelatedHeadsetParser)
    }

    override fun bindOrUnbindAccount(
        deviceId: String?,
        currentSsoid: String?,
        productInfoDTO: EarphoneDTO?,
        isBind: Boolean,
        isAuth: Boolean
    ): CompletableFuture<Int?> {
        // The EarphoneDTO is sent as a JSON string in arg3, and both flags travel as booleans.
        // BindResultParser turns a null reply bundle into 1 and otherwise yields its "value" int.
        return MessengerClient.sendRequest(
            24001,
            bundleOf(
                "arg1" to deviceId, "arg2" to currentSsoid,
                "arg3" to util.JsonUtils.toJson(productInfoDTO), "arg4" to isBind, "arg5" to isAuth
            )
        ).thenApply(BindResultParser)
    }

    override fun manualDisconnect(address: String) {
        // Unlike the queries, the address goes under "value" rather than arg1, and the returned
        // future is dropped.
        MessengerClient.sendRequest(24017, bundleOf("value" to address))
    }

    override fun isInAccountBondDeviceList(deviceId: String): Boolean {
        // A null query result reads as false, so a failed lookup can't be told apart from a device
        // that isn't in the list.
        return MessengerClient.queryValue(AppContext.context, 24018, mapOf("arg1" to deviceId), parser(ConversionFunction.stringToTriangleFlagA)) ?: false
    }

    /** The shared parsers are raw Functions of String; each query reads its own result type. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> parser(function: Function<*, *>): Function<String?, T> = function as Function<String?, T>
}
