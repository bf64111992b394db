/*
 * Collects unrelated static helpers on one object: packing and unpacking integers in either byte
 * order, hex and colon-separated address text, version-string comparison by zero padding,
 * collection-to-array copying, coroutine launch and exception-reporting glue, image-loader
 * registry lookups, and text, view and animation styling. The same object also implements several
 * library callback interfaces with fixed behaviour: a GIF encoder that writes the source bytes, a
 * binder factory, a cookie jar that stores nothing, an HTTP/2 push observer that refuses pushes,
 * and a lifecycle that starts listeners at once. Mutable fields cache system manager instances and
 * reflected names. getOsVersionCode rewrites buildClassName and versionMethodName on each call,
 * and removeStageProtect only acts once addStageProtect has created whiteListManager. The
 * attribute arrays at the end are fixed styleable lookup tables.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.OplusActivityManager
import android.app.OplusWhiteListManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.os.IInterface
import android.os.Message
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import btsdk.util.BtsdkUtils
import okio.Buffer
import okio.BufferedSource
import com.bumptech.glide.util.ByteBufferUtil
import kotlinx.coroutines.channels.ReceiveChannel
import codec.IndexedChars
import coil.memory.MemoryCache
import com.coloros.oppopods.R
import com.google.gson.internal.ObjectConstructor
import com.heytap.health.rpc.MsgInterface
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager
import com.google.android.material.shape.CornerTreatment
import com.oplus.melody.model.zipdata.MelodyResourceDO
import common.CommonUtils
import app.zaldario.WhitelistRepository
import coil.decode.Decoder
import androidx.emoji2.text.EmojiSpan
import com.bumptech.glide.load.engine.Resource
import coil.fetch.Fetcher
import com.bumptech.glide.load.resource.gif.GifDrawable
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okhttp3.internal.http2.PushObserver
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import androidx.core.os.ConfigurationCompat
import coil.util.Logger
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import coil.map.Mapper
import app.livedata.BluetoothHelper
import app.livedata.FutureWrapper
import app.livedata.MelodyException
import app.livedata.MelodyThreads
import app.livedata.ClassLoaderHelper
import ota.device.OtaTask
import app.command.CommandSender
import app.dispatch.MethodArg
import coil.ComponentRegistry
import androidx.appcompat.content.res.AppCompatResources
import app.rpc.ServiceConnector
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.internal.ViewUtils
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import app.upgrade.HeadSetUpgradeProcessor
import util.Logger2
import util.ReceiverRegistrar
import util.DispatchSupplier
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext
import kotlin.math.max

@Suppress("UNUSED_PARAMETER")
object ByteArrays : ResourceEncoder<GifDrawable>, Lifecycle, ServiceConnector.BinderFactory<Any>, PushObserver, ObjectConstructor<Any>, CookieJar {

    /**
     * Returns the value unchanged when it is zero or more; any negative value, for example -1,
     * throws an IllegalArgumentException with no message.
     */
    @JvmStatic
    fun checkNonNegative(value: Int): Int {
        if (value < 0) {
            throw IllegalArgumentException()
        }
        return value
    }

    /**
     * Follows the Collection.toArray(T[]) contract. The caller's array is reused when it is large
     * enough, with a null written after the last element; otherwise a new array of the same
     * component type is made. The loop trusts the iterator rather than the reported size, so a
     * collection that yields more elements grows the result and one that yields fewer is trimmed.
     */
    @JvmStatic
    fun collectionToTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size
        var index = 0
        if (size == 0) {
            if (array.isNotEmpty()) {
                // For an empty collection, a null in slot 0 of a non-empty array tells the caller
                // where the data ends.
                array[0] = null
            }
        } else {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                @Suppress("UNCHECKED_CAST")
                var result: Array<Any?> = if (size <= array.size) {
                    array
                } else {
                    java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                }
                while (true) {
                    // next is the count of elements stored once this step completes, and also the
                    // slot just past the last written element.
                    val next = index + 1
                    result[index] = iterator.next()
                    // The array is full. If the iterator is also done the array is exactly filled
                    // and is returned without a copy.
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        // Grow by roughly 1.5x, capped just below Int.MAX_VALUE
                        var newSize = (next * 3 + 1) ushr 1
                        // Growth overflowed or failed to increase, for example when next*3+1 wraps
                        // past Int.MAX_VALUE. The size is then clamped to 2147483645, and an
                        // OutOfMemoryError is thrown only if the array is already that large.
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = Arrays.copyOf(result, newSize)
                    } else if (!iterator.hasNext()) {
                        // This branch is reached only when next < result.size, so when the
                        // caller's array was reused the null terminator at index next always lies
                        // inside it.
                        if (result === array) {
                            array[next] = null
                            return array
                        }
                        // A freshly allocated or grown array is cut to the exact count. For
                        // example, a collection that reported 5 but yielded 3 gives a 3-element
                        // copy.
                        return Arrays.copyOf(result, next)
                    }
                    index = next
                }
            }
            // The size was non-zero but the iterator yielded nothing, so this is handled the same
            // way as an empty collection.
            if (array.isNotEmpty()) {
                array[0] = null
            }
        }
        return array
    }

    /**
     * Returns the value when it is non-null. Otherwise it throws a NullPointerException whose
     * message is message.toString(), and a null message gives the text "null".
     */
    @JvmStatic
    fun checkNotNullWithMessage(value: Any?, message: Any?): Any {
        if (value == null) {
            throw NullPointerException(message.toString())
        }
        return value
    }

    /**
     * Left-pads with '0' up to length, so length 5 and "42" give "00042". Input that is already as
     * long as length or longer comes back unchanged and is never cut.
     */
    @JvmStatic
    fun padLeftZeros(length: Int, input: String): String {
        val padding: Int = length - input.length
        if (padding > 0) {
            val builder = StringBuilder(length)
            for (i in 0 until padding) {
                builder.append('0')
            }
            return builder.append(input).toString()
        }
        return input
    }

    // Runs block in the combined context, dispatching or staying undispatched as the interceptor requires
    @JvmStatic
    fun withContextSuspend(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>): Any? {
        // The raw two-argument function is cast to a suspend lambda with a CoroutineScope
        // receiver. startCoroutineUninterceptedOrReturn runs it on the calling thread up to its
        // first suspension and returns either the final value or the suspension marker, and in the
        // second case completion is resumed later.
        @Suppress("UNCHECKED_CAST")
        val suspendBlock = block as suspend CoroutineScope.() -> Any?
        return suspend { withContext(context, suspendBlock) }.startCoroutineUninterceptedOrReturn(completion)
    }

    /**
     * Builds an Int from 1 to 4 bytes, masking each byte with 0xFF so negative bytes do not spread
     * their sign. For bytes 0x12 0x34 at offset, big-endian gives 0x1234 and little-endian gives
     * 0x3412. With four bytes whose most significant byte is 0x80 or more, the result is negative.
     */
    @JvmStatic
    fun readInt(
        inputBytes: ByteArray,
        offset: Int,
        length: Int,
        isLittleEndian: Boolean
    ): Int {
        // Only lengths 1 to 4 are accepted. The array range is not checked here, so an offset past
        // the data fails with the array's own index exception.
        if (length > 0 && length <= 4) {
            var result = 0
            var left = (length - 1) * 8
            if (isLittleEndian) {
                // In little-endian order the last byte is the most significant, so the walk runs
                // backwards while the shift starts at the highest position and drops by 8 each
                // step.
                for (i in offset + length - 1 downTo offset) {
                    result = result or (inputBytes[i].toInt() and 0xFF shl left)
                    left -= 8
                }
            } else {
                for (i in offset until offset + length) {
                    result = result or (inputBytes[i].toInt() and 0xFF shl left)
                    left -= 8
                }
            }

            return result
        } else {
            throw java.lang.IndexOutOfBoundsException("Length must be between 0 and 4")
        }
    }

    /**
     * Null strings count as empty. Both strings are left-padded with zeros to the same length and
     * then compared as text, so "9" against "10" becomes "09" against "10" and gives a negative
     * result. Only the sign of the result carries meaning.
     */
    @JvmStatic
    fun compareVersions(str1: String?, str2: String?): Int {
        var str1 = str1
        if (str1 == null) {
            str1 = ""
        }

        var str2 = str2
        if (str2 == null) {
            str2 = ""
        }

        val stringMaxLength: Int = max(str1.length, str2.length)
        val normalizedStr2: String = padLeftZeros(stringMaxLength, str2)
        return padLeftZeros(stringMaxLength, str1).compareTo(normalizedStr2)
    }

    /**
     * Formats as at least six uppercase hex digits with leading zeros, so 0x1A2B gives "001A2B".
     * Values above 0xFFFFFF print more digits, and negative values print their unsigned 32-bit
     * form, for example "FFFFFFFF".
     */
    @JvmStatic
    fun toIdString(code: Int): String {
        return String.format(Locale.US, "%06X", code)
    }

    /**
     * Uses the same format as toIdString, so both return identical text for the same code.
     */
    @JvmStatic
    fun hexLabelOf(code: Int): String {
        return String.format(Locale.US, "%06X", code)
    }

    /**
     * Writes len bytes as uppercase two-digit hex separated by colons. Byte values print unsigned,
     * so -1 gives "FF". With reverse set the last byte comes first, so bytes 01 02 03 give
     * "03:02:01". A range past the end of the array gives null, and the capacity of 18 fits a
     * six-byte address of 17 characters.
     */
    @JvmStatic
    fun toAddressString(cArr: ByteArray, offset: Int, len: Int, reverse: Boolean): String? {
        val end = offset + len
        if (end > cArr.size) {
            return null
        }
        val stringBuilder = StringBuilder(18)
        if (reverse) {
            for (i in end - 1 downTo offset) {
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append(':')
                }
                stringBuilder.append(String.format(Locale.US, "%02X", cArr[i]))
            }
        } else {
            for (i in offset until end) {
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append(':')
                }
                stringBuilder.append(String.format(Locale.US, "%02X", cArr[i]))
            }
        }
        return stringBuilder.toString()
    }

    @JvmStatic
    fun addressToBytes(macStr: String?): ByteArray? {
        if (TextUtils.isEmpty(macStr)) {
            return null
        }
        // Both '-' and ':' are accepted as separators, so "AA-BB-CC-DD-EE-FF" and
        // "AA:BB:CC:DD:EE:FF" parse the same way.
        val arr = Pattern.compile("-|:").split(macStr!!)
        val result = ByteArray(6)
        // The text must have exactly six parts. Each part is parsed as hex and keeps only its low
        // 8 bits, so "1FF" is stored as 0xFF, and any part that does not parse gives null for the
        // whole address.
        if (arr.size != 6) {
            return null
        }
        for (i in arr.indices) {
            try {
                result[i] = Integer.parseInt(arr[i], 16).toByte()
            } catch (e: NumberFormatException) {
                return null
            }
        }
        return result
    }

    /**
     * Returns 0 for empty or unparsable text after logging it, so a caller cannot tell a failure
     * from a real "0".
     */
    @JvmStatic
    fun parseInt(str: String?, radix: Int): Int {
        if (TextUtils.isEmpty(str)) {
            BtsdkUtils.logErrorMessage("ConvertUtil", "convertStringToInt str is empty!")
            return 0
        }
        var ret = 0
        try {
            ret = Integer.parseInt(str!!, radix)
        } catch (e: NumberFormatException) {
            BtsdkUtils.logErrorWithThrowable("ConvertUtil", "convertStringToInt $str", e)
        }
        return ret
    }

    /**
     * Returns obj only when it is a non-null instance of clazz, subclasses included; any other
     * case gives null and never throws.
     */
    @JvmStatic
    fun castOrNull(clazz: Class<*>, obj: Any?): Any? {
        if (obj != null && clazz.isInstance(obj)) {
            return obj
        }
        return null
    }

    /**
     * Does the reverse of readInt, writing the low length bytes of inputInt. For 0x1234 with
     * length 2, big-endian writes 12 34 and little-endian writes 34 12. Bits above length*8 are
     * dropped.
     */
    @JvmStatic
    fun writeInt(
        inputInt: Int,
        outputBytes: ByteArray,
        offset: Int,
        length: Int,
        isLittleEndian: Boolean
    ) {
        if (length > 0 && length <= 4) {
            // The fit is checked before any byte is written, so a target that is too short is
            // never left half-written.
            if (outputBytes.size < offset + length) {
                throw java.lang.IndexOutOfBoundsException("The targeted location must be contained in the target array.")
            } else {
                var shift = 0
                if (isLittleEndian) {
                    var arrayIndex = 0
                    for (i in length - 1 downTo 0) {
                        // The arithmetic shr sign-extends when shift is 24, but toByte keeps only
                        // the low 8 bits, so the stored byte is still correct.
                        outputBytes[arrayIndex + offset] = ((inputInt and (255 shl shift)) shr shift).toByte()
                        shift += 8
                        arrayIndex++
                    }
                } else {
                    shift = (length - 1) * 8
                    for (i in 0 until length) {
                        outputBytes[i + offset] = ((inputInt and (255 shl shift)) shr shift).toByte()
                        shift -= 8
                    }
                }
            }
        } else {
            throw java.lang.IndexOutOfBoundsException("Length must be between 0 and 4")
        }
    }

    @JvmStatic
    fun intRangeUntil(start: Int, endExclusive: Int): IntRange {
        // Works like until. When endExclusive is Int.MIN_VALUE it returns EMPTY, because
        // endExclusive - 1 would wrap to Int.MAX_VALUE and give a huge range.
        return if (endExclusive <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(start, endExclusive - 1)
    }

    /**
     * Only the value 1 gives cut corners. The value 0 and every other value give rounded corners.
     */
    @JvmStatic
    fun createVersionedHandler(platformSdkInt: Int): CornerTreatment {
        return if (platformSdkInt != 0) {
            if (platformSdkInt != 1) {
                return RoundedCornerTreatment()
            }
            return CutCornerTreatment()
        } else {
            RoundedCornerTreatment()
        }
    }

    // Deletes a whole emoji span when the cursor sits at its edge or inside it
    @JvmStatic
    fun handleDelete(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
        // Any held modifier key leaves the key event to the default handling.
        if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) {
            return false
        }
        val selectionStart = Selection.getSelectionStart(editable)
        val selectionEnd = Selection.getSelectionEnd(editable)
        // Only a collapsed cursor is handled. With no selection (-1) or a range selected, the
        // normal delete runs.
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false
        }
        val spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan::class.java)
        if (spans != null && spans.isNotEmpty()) {
            for (span in spans) {
                val spanStart = editable.getSpanStart(span)
                val spanEnd = editable.getSpanEnd(span)
                // A span matches when a forward delete starts at its start, when a backspace
                // starts at its end, or when the cursor is strictly inside it. For a span from 5
                // to 7 and a backspace at 7, characters 5 to 7 are removed. The first match wins,
                // and true tells the caller the key was consumed.
                if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                    || selectionStart > spanStart && selectionStart < spanEnd) {
                    editable.delete(spanStart, spanEnd)
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun enableBackgroundService(context: Context) {
        try {
            // The manager is created once and kept in activityManager for later calls.
            if (activityManager == null) {
                activityManager = OplusActivityManager()
            }
            val whiteList = ArrayList<String>()
            // The app registers only its own package as the allowed entry.
            whiteList.add(context.packageName)
            (activityManager as OplusActivityManager).addBackgroundRestrictedInfo(
                context.packageName,
                whiteList
            )
        } catch (e: NoClassDefFoundError) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch for
            // systems where the manager class is absent; both failures are only logged.
            Logger2.log(6, "ServiceUtils", "enableBackgroundService:", e)
        } catch (e: java.lang.Exception) {
            Logger2.log(6, "ServiceUtils", "enableBackgroundService:", e)
        }
    }

    @JvmStatic
    fun <E : Enum<E>> enumEntries(entries: Array<E>): List<E> {
        // asList wraps the given array without copying, so the list is read-only but still shows
        // any later writes to that array.
        return Collections.unmodifiableList(entries.asList())
    }

    @JvmStatic
    fun getBondedDevices(adapter: BluetoothAdapter?): Set<BluetoothDevice>? {
        try {
            // Returns null when there is no adapter, when Bluetooth permissions are missing, or
            // when the call throws; the last case is logged.
            if (adapter != null && BluetoothHelper.instance.hasBluetoothPermissions()) {
                return adapter.bondedDevices
            }
        } catch (e: java.lang.Exception) {
            BtsdkUtils.logErrorWithThrowable("BluetoothAdapterNative", "getBondedDevices", e)
        }
        return null
    }

    @JvmStatic
    fun toStringSafe(receiver: Continuation<*>): String {
        // A DispatchedContinuation is matched by class name and keeps its own toString. Any other
        // continuation gets "text@identityHash", and if its toString throws, the class name is
        // used in place of that text.
        if (receiver.javaClass.name == "kotlinx.coroutines.internal.DispatchedContinuation") {
            return receiver.toString()
        } else {
            return runCatching { "$receiver@${identityHexString(receiver)}" }
                .getOrElse { "${receiver.javaClass.name}@${identityHexString(receiver)}" }
        }
    }

    @JvmStatic
    fun parseInt(str: String?): Int {
        // Hex by default, so "1A" gives 26. Empty or invalid text gives 0.
        return parseInt(str, 16)
    }

    @JvmStatic
    fun limitSize(a: Int, b: Int): Int {
        // Returns the smaller of the two values, b when they are equal.
        return if (a >= b) b else a
    }

    @JvmStatic
    fun minLong(a: Long, b: Long): Long {
        // Returns the smaller of the two values, so a buffer size above 64 is capped at 64 in
        // isProbablyUtf8.
        return if (a > b) b else a
    }

    @JvmStatic
    fun chargingOr(b: Int, defaultEnable: Boolean): Boolean {
        // Reads a three-state flag: 0 means off, 1 means on, and any other value falls back to
        // defaultEnable.
        return when (b) {
            0 -> false
            1 -> true
            else -> defaultEnable
        }
    }

    @JvmStatic
    fun simpleClassName(obj: Any): String {
        val clazz: Class<*> = obj.javaClass
        // Anonymous classes have an empty simple name, so this can return "".
        return clazz.simpleName
    }

    @JvmStatic
    fun identityHexString(obj: Any?): String {
        // Uses the identity hash, not an overridden hashCode, so equal objects still print
        // differently. A null argument gives "0".
        return Integer.toHexString(System.identityHashCode(obj))
    }

    @JvmStatic
    fun getResourceDrawable(context: Context, resId: Int): Drawable {
        // Throws instead of returning null when the ID cannot be resolved, so callers never handle
        // a missing drawable.
        val drawable = AppCompatResources.getDrawable(context, resId)
            ?: throw IllegalStateException("Invalid resource ID: $resId")
        return drawable
    }

    @JvmStatic
    fun setBoldCompat(textPaint: Paint?, isBold: Boolean) {
        if (textPaint != null) {
            // Each call repeats the reflective OS version lookup. A failed lookup returns 0, which
            // takes the fake-bold path.
            if (getOsVersionCode() < 12) {
                textPaint.setFakeBoldText(isBold)
            } else {
                // On version 12 and above the medium sans-serif typeface stands for bold, and the
                // default typeface restores normal weight.
                textPaint.typeface = if (isBold) Typeface.create("sans-serif-medium", 0) else Typeface.DEFAULT
            }
        }

    }

    @JvmStatic
    fun isValidProductId(str: String?): Boolean {
        val color = parseInt(str)
        // The text is parsed as hex and must fit in 24 bits and be neither 0 nor 0xFFFFFF.
        // "00A1B2" passes, "FFFFFF" and "1000000" fail, and unparsable text fails because parseInt
        // turns it into 0.
        return color == (color and 0xffffff) && color != 16777215 && color != 0
    }

    /**
     * Each call probes for a build class, chooses a class name and a method name, writes both to
     * the shared fields, and then reflectively calls that static no-argument method. The result is
     * returned as an Int, and any failure along the way gives 0.
     */
    @JvmStatic
    fun getOsVersionCode(): Int {
        var bossesClass = false
        try {
            Class.forName("com.oplus.os.OplusBuild")
            bossesClass = true
        } catch (ignored: java.lang.Exception) {
        }
        buildClassName = if (bossesClass) {
            "com.oplus.os.OplusBuild"
        } else {
            // When the probe fails, the fallback name is put together one character at a time by
            // looking up each index of IndexedChars.classNameIndices in IndexedChars.alphabet.
            Objects.requireNonNull(IndexedChars.getInstance())
            val length = IndexedChars.classNameIndices.size
            val chars = CharArray(length)
            for (i in 0 until length) {
                val charIndex = IndexedChars.classNameIndices[i]
                chars[i] = IndexedChars.alphabet[charIndex]
            }
            String(chars)
        }
        // The second probe repeats the first one and decides the method name separately.
        bossesClass = try {
            Class.forName("com.oplus.os.OplusBuild")
            true
        } catch (ignored: java.lang.Exception) {
            false
        }
        versionMethodName = if (bossesClass) {
            "getOplusOSVERSION"
        } else {
            // The fallback method name is built the same way, from IndexedChars.methodNameIndices.
            Objects.requireNonNull(IndexedChars.getInstance())
            val length = IndexedChars.methodNameIndices.size
            val chars = CharArray(length)
            for (i in 0 until length) {
                val charIndex = IndexedChars.methodNameIndices[i]
                chars[i] = IndexedChars.alphabet[charIndex]
            }
            String(chars)
        }
        var version = 0
        try {
            val clazz = Class.forName(buildClassName)
            val method = clazz.getDeclaredMethod(
                versionMethodName
            )
            // invoke ignores the receiver for a static method. A return value that is not an Int
            // throws a ClassCastException, which the catch below turns into version 0.
            version = method.invoke(clazz) as Int
        } catch (e: java.lang.Exception) {
            Log.e(
                "COUIVersionUtil",
                "getOSVersionCode failed. error = " + e.message
            )
        }
        return version
    }

    @JvmStatic
    fun isOplusOs(): Boolean {
        // True whenever the reflective version lookup gives a non-zero value, so a failed lookup
        // counts as false.
        return getOsVersionCode() != 0
    }

    @JvmStatic
    fun createDeviceInfo(deviceConnectProtocol: String?, deviceInfo: CommandSender): OtaTask? {
        // A null protocol key gives null before any lookup happens.
        deviceConnectProtocol ?: return null

        Objects.requireNonNull(DeviceInfoManager.getInstance())
        // A missing device record or a null productType both become -1, which matches no case
        // below.
        val protocolType = DeviceInfoManager.getInstance().getDeviceInfo(deviceConnectProtocol)?.productType ?: -1
        // The device record keeps the link in productType (101 SPP, 102 LE); nothing here keeps the first commit's
        // protocol types 5 and 6.
        return when (protocolType) {
            // These four product types build an upgrade processor for the same key and sender.
            // Every other type, including -1 for an unknown device, gives null.
            5, 6, 101, 102 -> HeadSetUpgradeProcessor(deviceConnectProtocol, deviceInfo)
            else -> null
        }
    }

    @JvmStatic
    fun addStageProtect(context: Context) {
        // The package com.heytap.headset is skipped entirely, so for it no manager is created and
        // no restart command is sent.
        if ("com.heytap.headset" == context.packageName) {
            return
        }
        try {
            // The whitelist manager is created here on the first call and shared with
            // removeStageProtect through whiteListManager.
            if (whiteListManager == null) {
                whiteListManager = OplusWhiteListManager(context)
            }
            val packageName: String = context.packageName
            (whiteListManager as OplusWhiteListManager).addStageProtectInfo(
                packageName,
                100000000L
            )
            Logger2.log(5, "ServiceUtils", "addStageProtectInfo $packageName")
            sendRestartCommand(context, true)
        } catch (e: NoClassDefFoundError) {
            Logger2.log(6, "ServiceUtils", "addStageProtectInfo", e)
        } catch (e: java.lang.Exception) {
            Logger2.log(6, "ServiceUtils", "addStageProtectInfo", e)
        }
    }

    @JvmStatic
    fun removeStageProtect(context: Context) {
        // Removal only runs after addStageProtect has created the manager. Otherwise the call does
        // nothing, not even sending the restart command.
        if (whiteListManager != null) {
            try {
                val packageName: String = context.packageName
                (whiteListManager as OplusWhiteListManager).removeStageProtectInfo(packageName)
                Logger2.log(5, "ServiceUtils", "removeStageProtectInfo $packageName")
                // Sends the restart extra as false, the counterpart to the true sent when
                // protection is added.
                sendRestartCommand(context, false)
            } catch (e: NoClassDefFoundError) {
                Logger2.log(6, "ServiceUtils", "removeStageProtectInfo", e)
            } catch (e: java.lang.Exception) {
                Logger2.log(6, "ServiceUtils", "removeStageProtectInfo", e)
            }
        }
    }

    @JvmStatic
    fun sendRestartCommand(context: Context, isFixRestart: Boolean) {
        // The action is built from the app's own package name, and setPackage limits delivery to
        // this app.
        val intent = Intent("${context.packageName}.alive.action.SEND_COMMAND")
        intent.putExtra("restart", isFixRestart)
        intent.setPackage(context.packageName)
        startServiceCompat(context, intent)
    }

    @JvmStatic
    fun startServiceCompat(context: Context?, intent: Intent) {
        // On the main thread the start is handed to CompletableFuture.supplyAsync with a
        // DispatchSupplier, so it runs on another thread. Off the main thread ReceiverRegistrar
        // starts the service directly.
        if (MelodyThreads.isMainThread()) {
            if (context == null) {
                // A null context is reported as an error only on the main-thread path. The other
                // path passes it on as it is.
                FutureWrapper.reportError(MelodyException.create("startServiceAsync on null"))
            } else {
                CompletableFuture.supplyAsync(DispatchSupplier(context, intent, 0))
            }
        } else {
            ReceiverRegistrar.startService(context, intent)
        }
    }

    @JvmStatic
    fun getLocaleTag(context: Context): String {
        val locales = ConfigurationCompat.getLocales(context.resources.configuration)

        // Uses the first configured locale and falls back to the JVM default when the list is
        // empty.
        val locale: Locale = (if (locales.isEmpty()) null else locales.get(0)) ?: Locale.getDefault()

        var localeTag = locale.toString()

        // Drop a script suffix such as "_#Hans"
        val idx = localeTag.indexOf("_#")
        // For example, "zh_CN_#Hans" becomes "zh_CN". Tags without a script suffix are returned as
        // they are.
        if (idx >= 0) {
            localeTag = localeTag.substring(0, idx)
        }
        return localeTag
    }

    @JvmStatic
    fun RoundToStep(value: Float, step: Float): Float {
        // Computed up front, but the first branch ignores it.
        val rounded = Math.round(value / step).toFloat()
        return when {
            // A step of 1 or less returns the value untouched. Any larger step gives
            // round(value/step) * 1.15, so value 20 and step 1.3 give 15 * 1.15 = 17.25.
            step <= 1.0f -> value
            step < 1.6f -> rounded * 1.15f
            else -> rounded * 1.15f
        }
    }

    @JvmStatic
    fun setTextSizeScaled(textView: TextView, middleStepCount: Int) {
        // textSize is in pixels, and setTextSize with unit 0 (TypedValue.COMPLEX_UNIT_PX) writes
        // the scaled value back in pixels too.
        val textSizePixel: Float = textView.textSize
        val configuration3: Configuration = textView.resources.configuration
        val displayMetrics: DisplayMetrics = textView.resources.displayMetrics
        val fontScale: Float = configuration3.fontScale
        // Some display densities and very small screens ignore the font scale
        val scale =
            if (configuration3.densityDpi == 300 || configuration3.densityDpi == 296 || configuration3.smallestScreenWidthDp <= 210) 1f else fontScale
        // The chosen scale is passed as the step of scaleFontSize, and middleStepCount sets how
        // many scale levels apply.
        textView.setTextSize(0, scaleFontSize(textSizePixel, scale, middleStepCount))
    }

    /**
     * A count below 2 leaves the value unchanged. Otherwise the value is divided by step, rounded,
     * and multiplied by a level factor that depends on the count, which is capped at the size of
     * scaleFactors.
     */
    @JvmStatic
    fun scaleFontSize(value: Float, step: Float, count: Int): Float {
        return if (count < 2) {
            value
        } else {
            // Counts above 5 are treated as 5, which keeps scaleFactors[safeCount - 1] in bounds.
            val safeCount = if (count > scaleFactors.size) scaleFactors.size else count
            val rounded = Math.round(value / step).toFloat()
            when (safeCount) {
                2 -> if (step < 1.15f) rounded * 1.0f else rounded * 1.15f
                // With three levels the factor is 1.0, 1.15 or 1.35, split at steps 1.15 and 1.6.
                // Value 30 and step 1.3 give round(23.08) = 23, times 1.15 = 26.45.
                3 -> when {
                    step < 1.15f -> rounded * 1.0f
                    step < 1.6f -> rounded * 1.15f
                    else -> rounded * 1.35f
                }
                else -> if (step > scaleFactors[safeCount - 1]) rounded * scaleFactors[safeCount - 1] else rounded * step
            }
        }
    }

    /**
     * Returns the resource file under envDir, or null when any input is null or the file does not
     * exist; both cases are logged.
     */
    @JvmStatic
    fun resolveFile(context: Context?, mrdo: MelodyResourceDO?, envDir: String?): File? {
        return if (context != null && mrdo != null && envDir != null) {
            // The {NIGHT} placeholder becomes "-night" in night mode and is otherwise removed, so
            // "icon{NIGHT}.png" resolves to "icon-night.png" or "icon.png".
            val path = mrdo.path.replace("{NIGHT}", if (isNightMode(context)) "-night" else "")
            val file = File(envDir, path)
            if (file.exists()) {
                file
            } else {
                Logger2.log(6, "ResourceUtils", "getResourcePath NOT_EXISTS $file")
                null
            }
        } else {
            Logger2.log(6, "ResourceUtils", "getResourcePath is null")
            null
        }
    }

    /**
     * Every CoroutineExceptionHandler found by ServiceLoader is given the exception in turn.
     * Afterwards the current thread's uncaught-exception handler always receives it as well, even
     * when a service has handled it.
     */
    @JvmStatic
    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
        for (handler in java.util.ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader)) {
            try {
                handler.handleException(context, exception)
            } catch (t: Throwable) {
                val reported: Throwable
                // If a handler rethrew the same exception, it is reported as it is. Any other
                // failure is wrapped, with the original attached as suppressed, and sent to the
                // uncaught handler, and the loop then moves on to the next handler.
                if (exception === t) {
                    reported = exception
                } else {
                    reported = RuntimeException("Exception while trying to handle coroutine exception", t)
                    addSuppressed(reported, exception)
                }
                val thread = Thread.currentThread()
                thread.uncaughtExceptionHandler.uncaughtException(thread, reported)
            }
        }
        try {
            // The coroutine context's text is attached as a suppressed exception. Any error while
            // doing so is ignored so the final report still happens.
            addSuppressed(exception, RuntimeException(context.toString()))
        } catch (ignored: Throwable) {
        }
        val thread = Thread.currentThread()
        thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
    }

    @JvmStatic
    fun fileExists(file: File): Boolean {
        // Directories and missing paths both give false.
        return file.exists() && file.isFile
    }

    @JvmStatic
    fun isNightMode(context: Context): Boolean {
        // The package com.heytap.headset always counts as day mode. Other packages read a resource
        // boolean, which follows the night-mode resource qualifiers.
        if ("com.heytap.headset" == context.packageName) {
            return false
        }
        return context.resources.getBoolean(R.bool.melody_model_night_mode)
    }

    // Checks the first code points of the buffer for control characters
    @JvmStatic
    fun isProbablyUtf8(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // Copies at most 64 bytes into a separate buffer, so the caller's buffer is not
            // consumed.
            buffer.copyTo(prefix, 0L, minLong(buffer.size, 64L))
            // At most 16 code points are checked. An empty buffer ends the loop at once and counts
            // as text.
            for (i in 0 until 16) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Whitespace control characters such as tab and newline are allowed; any other ISO
                // control character means binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false
        }
    }

    /**
     * Missing data leans toward support: an empty name or no whitelist entry returns true after
     * logging, and only a found entry can return false.
     */
    @JvmStatic
    fun isSupportSpp(deviceName: String?): Boolean {
        if (TextUtils.isEmpty(deviceName)) {
            Logger2.log(6, "Products", "isSupportSpp deviceName is empty!")
            return true
        }
        // The first argument of the lookup is null, so the entry is found by the device name
        // alone.
        val config = WhitelistRepository.getInstance().getWhitelistByKey(null, deviceName)
        if (config == null) {
            Logger2.log(6, "Products", "isSupportSpp config is null!")
            return true
        }
        return config.getSupportSpp()
    }

    @JvmStatic
    fun launchDefault(
        scope: CoroutineScope,
        context: CoroutineContext,
        start: Int,
        block: Function2<Any?, Any?, Any?>,
        mask: Int,
        ignored: Any?
    ): Job {
        var launchContext = context
        var startMode = start
        // Bit 1 of mask replaces the given context with EmptyCoroutineContext, so only the scope's
        // own context applies.
        if (mask and 1 != 0) {
            launchContext = EmptyCoroutineContext
        }
        // Bit 2 of mask forces start value 1, the first CoroutineStart entry.
        if (mask and 2 != 0) {
            startMode = 1
        }
        // start is a 1-based index into CoroutineStart.entries, whose order is DEFAULT, LAZY,
        // ATOMIC, UNDISPATCHED. A value of 0 or above 4 throws an index exception, and the last
        // parameter is never read.
        val newContext = scope.newCoroutineContext(launchContext)
        // Mode 2 starts lazily
        @Suppress("UNCHECKED_CAST")
        return scope.launch(newContext, CoroutineStart.entries[startMode - 1], block as suspend CoroutineScope.() -> Unit)
    }

    @JvmStatic
    fun logError(logger: Logger, tag: String, throwable: Throwable) {
        // The error is passed on only when the logger's threshold is at or below 6, with a null
        // message and the throwable attached.
        if (logger.level <= 6) {
            logger.log(tag, 6, null, throwable)
        }
    }

    /**
     * Runs the registered mappers in order, each on the output of the one before. An empty mapper
     * list returns data unchanged.
     */
    @JvmStatic
    fun mapData(registry: ComponentRegistry, data: Any, options: coil.request.Options): Any {
        var mapped = data
        val mappers: List<*> = registry.mappers
        val lastIndex = mappers.size - 1
        if (lastIndex >= 0) {
            var index = 0
            while (true) {
                val next = index + 1
                val pair = mappers[index] as Pair<*, *>
                @Suppress("UNCHECKED_CAST")
                val mapper = pair.first as Mapper<Any, Any>
                // The type check uses the current, possibly already mapped, value, so a later
                // mapper can match a type made by an earlier one.
                if ((pair.second as Class<*>).isAssignableFrom(mapped.javaClass)) {
                    // A mapper that returns null keeps the previous value, so the chain never
                    // produces null.
                    mapped = mapper.map(mapped, options) ?: mapped
                }
                if (next > lastIndex) {
                    return mapped
                }
                index = next
            }
        }
        return mapped
    }

    // Adds a no-op animator spanning the longest animation so the set lasts that long
    @JvmStatic
    fun playAllTogether(set: AnimatorSet, list: MutableList<Animator>) {
        val size = list.size
        var totalDuration = 0L
        for (i in 0 until size) {
            val animator = list[i]
            val startDelay = animator.startDelay
            // Each animator ends at its start delay plus its duration. Animators of 300 ms with a
            // 100 ms delay and of 350 ms give a total of 400.
            totalDuration = Math.max(totalDuration, animator.duration + startDelay)
        }
        val animator: Animator = ValueAnimator.ofInt(0, 0)
        animator.setDuration(totalDuration)
        // The caller's list is changed in place: the spacer is inserted at index 0 before all
        // animators are played together.
        list.add(0, animator)
        set.playTogether(list)
    }

    @JvmStatic
    fun hexDigitValue(c: Char): Int {
        // Accepts either case, so 'b' and 'B' both give 11; any other character throws.
        return when (c) {
            in '0'..'9' -> c - '0'
            in 'a'..'f' -> c - 'a' + 10
            in 'A'..'F' -> c - 'A' + 10
            else -> throw IllegalArgumentException("Unexpected hex digit: $c")
        }
    }

    /**
     * Asks the decoder factories in registration order and returns the first decoder created. No
     * type filter applies here, and an empty list or all-null results throw.
     */
    @JvmStatic
    fun findDecoder(registry: ComponentRegistry, data: Any, source: coil.fetch.SourceResult, options: coil.request.Options, imageLoader: coil.ImageLoader): Decoder {
        val decoders: List<Decoder.Factory> = registry.decoderFactories
        val lastIndex = decoders.size - 1
        var found: Decoder? = null
        // When the list is empty, lastIndex is -1 and the range 0..-1 is empty, so nothing is
        // tried and the exception below follows.
        for (i in 0..lastIndex) {
            found = decoders[i].create(source, options, imageLoader)
            if (found != null) {
                break
            }
        }
        if (found == null) {
            throw IllegalStateException("Unable to decode data. No decoder supports: $data")
        }
        return found
    }

    /**
     * Each fetcher factory is paired with a data class. Only factories whose class is assignable
     * from the data's class are asked, and the first non-null fetcher wins.
     */
    @JvmStatic
    fun findFetcher(registry: ComponentRegistry, data: Any, options: coil.request.Options, imageLoader: coil.ImageLoader): Fetcher {
        val fetchers: List<*> = registry.fetcherFactories
        val lastIndex = fetchers.size - 1
        var found: Fetcher? = null
        for (i in 0..lastIndex) {
            val pair = fetchers[i] as Pair<*, *>
            @Suppress("UNCHECKED_CAST")
            val fetcher = pair.first as Fetcher.Factory<Any>
            if ((pair.second as Class<*>).isAssignableFrom(data.javaClass)) {
                found = fetcher.create(data, options, imageLoader)
            }
            if (found != null) {
                break
            }
        }
        if (found == null) {
            throw IllegalStateException("Unable to fetch data. No fetcher supports: $data")
        }
        return found
    }

    @JvmStatic
    fun setViewTreeLifecycleOwner(view: View, owner: LifecycleOwner?) {
        // The owner is stored as a view tag under a fixed ID; passing null clears it.
        view.setTag(com.oplus.anim.R.id.view_tree_lifecycle_owner, owner)
    }

    @JvmStatic
    fun addSuppressed(throwable: Throwable, exception: Throwable) {
        // Throwable.addSuppressed throws IllegalArgumentException when a throwable is asked to
        // suppress itself, so that case is skipped.
        if (throwable !== exception) {
            throwable.addSuppressed(exception)
        }
    }

    @JvmStatic
    fun setElevation(view: View, elevation: Float) {
        val background = view.background
        // Only MaterialShapeDrawable backgrounds have an elevation; other backgrounds are left
        // untouched.
        if (background is MaterialShapeDrawable) {
            val state = background
            // The setter runs only when the value differs.
            if (state.elevation != elevation) {
                state.elevation = elevation
            }
        }
    }

    @JvmStatic
    fun concat(first: ByteArray, second: ByteArray): ByteArray {
        // The result is a new array, so [1, 2] and [3] give [1, 2, 3], and changes to the inputs
        // do not reach it.
        val result = ByteArray(first.size + second.size)
        System.arraycopy(first, 0, result, 0, first.size)
        System.arraycopy(second, 0, result, first.size, second.size)
        return result
    }

    @JvmStatic
    fun singletonSet(element: Any?): Set<Any?> {
        // Gives an immutable set holding exactly one element, which may be null.
        return Collections.singleton(element)
    }

    @JvmStatic
    fun buildReadOnlySet(set: Set<*>): Set<*> {
        // An empty set returns the shared empty set. Otherwise the result is a read-only view, so
        // later changes to the source set still show through it.
        return if (set.isEmpty()) emptySet<Any?>() else Collections.unmodifiableSet(set)
    }

    @JvmStatic
    fun setParentAbsoluteElevation(view: View, drawable: MaterialShapeDrawable) {
        // Only drawables with the elevation overlay enabled get the summed elevation of the view's
        // ancestors, and it is written only when it changed.
        if (drawable.isElevationOverlayEnabled) {
            val parentAbsoluteElevation = ViewUtils.getParentAbsoluteElevation(view)
            val state = drawable
            if (state.parentAbsoluteElevation != parentAbsoluteElevation) {
                state.parentAbsoluteElevation = parentAbsoluteElevation
            }
        }
    }

    /**
     * Appends "Name{hexIdentity" with no closing brace, so the caller must close it. A null object
     * appends only "null".
     */
    @JvmStatic
    fun appendShortClassTag(obj: Any?, builder: StringBuilder) {
        if (obj == null) {
            builder.append("null")
        } else {
            var simpleName = obj.javaClass.simpleName
            // Anonymous classes have an empty simple name, so the text after the last '.' of the
            // binary name is used, for example "Outer$1".
            if (simpleName.length <= 0) {
                simpleName = obj.javaClass.name
                val lastIndex = simpleName.lastIndexOf('.')
                if (lastIndex > 0) {
                    simpleName = simpleName.substring(lastIndex + 1)
                }
            }
            builder.append(simpleName)
            builder.append('{')
            builder.append(Integer.toHexString(System.identityHashCode(obj)))
        }
    }

    @JvmStatic
    fun invokeMethod(target: Any?, methodName: String?): Any? {
        // The call is delegated to ClassLoaderHelper with no arguments.
        return ClassLoaderHelper.of(target).callMethod(methodName)
    }

    @JvmStatic
    fun invokeMethod(target: Any?, methodName: String?, types: Array<Class<*>>, args: Array<Any?>): Any? {
        val reflector = ClassLoaderHelper.of(target)
        // Types and args are paired by position up to the shorter array, and extra entries in the
        // longer array are dropped.
        val count = Math.min(types.size, args.size)
        val methodArgs = arrayOfNulls<MethodArg>(count)
        for (i in 0 until count) {
            val type = types[i]
            val arg = args[i]
            methodArgs[i] = MethodArg(type, arg)
        }
        return reflector.callMethod(methodName, *methodArgs)
    }

    /**
     * Works like Kotlin's step: the step must be positive, and a descending progression gets it
     * negated so the direction is kept. fromClosedRange adjusts the last value to one that is
     * reached, so 1..9 step 3 gives 1, 4, 7.
     */
    @JvmStatic
    fun step(progression: IntProgression, step: Int): IntProgression {
        val isPositive = step > 0
        if (!isPositive) {
            throw IllegalArgumentException("Step must be positive, was: $step.")
        }
        return IntProgression.fromClosedRange(
            progression.first,
            progression.last,
            if (progression.step <= 0) -step else step
        )
    }

    @JvmStatic
    fun cancelConsumed(channel: ReceiveChannel<*>, cause: Throwable?) {
        var cancellation: CancellationException? = null
        // A null cause cancels with a null exception, which lets the channel use its default
        // cancellation.
        if (cause != null) {
            if (cause is CancellationException) {
                cancellation = cause
            }
            // A CancellationException cause is passed on as it is. Any other cause, such as an
            // IOException, is wrapped in a new CancellationException with the original set as its
            // cause.
            if (cancellation == null) {
                cancellation = CancellationException("Channel was consumed, consumer had failed")
                cancellation.initCause(cause)
            }
        }
        channel.cancel(cancellation)
    }

    /**
     * Works like Collection.toArray(): the result is an Object array of exactly the elements the
     * iterator gives. It grows by about 1.5x or is trimmed when that count differs from the
     * reported size.
     */
    @JvmStatic
    fun collectionToObjectArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        var result: Array<Any?>
        if (size != 0) {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                result = arrayOfNulls(size)
                var index = 0
                while (true) {
                    val next = index + 1
                    result[index] = iterator.next()
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        var newSize = (next * 3 + 1) ushr 1
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = Arrays.copyOf(result, newSize)
                    } else if (!iterator.hasNext()) {
                        return Arrays.copyOf(result, next)
                    }
                    index = next
                }
            }
        }
        // Every empty collection gets the same zero-length array; a zero-length array has no slots
        // to change.
        return emptyObjectArray
    }

    fun getSimpleClassName(): String {
        val full: String = javaClass.name
        // Keeps the text after the last '$'. For this object's class, "app.util.ByteArrays" has no
        // '$', so lastIndexOf gives -1 and the full name is returned.
        return full.substring(full.lastIndexOf('$') + 1)
    }

    override fun encode(data: Resource<GifDrawable>, file: File, options: Options): Boolean {
        // The resource's value is cast to a GifDrawable, and its raw buffer is what gets written.
        val drawable = (data as Resource<*>).get() as GifDrawable
        var success: Boolean
        try {
            // asReadOnlyBuffer shares the bytes but has its own position, so writing to the file
            // does not move the drawable's buffer.
            ByteBufferUtil.toFile(drawable.buffer.asReadOnlyBuffer(), file)
            success = true
        } catch (e: IOException) {
            // A failed write returns false. The warning is logged only when the GifEncoder tag
            // allows level 5.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            success = false
        }
        return success
    }

    override fun asInterface(binder: IBinder): Any {
        // A binder in the same process returns its local object for this descriptor. Any other
        // binder is wrapped in a proxy that sends calls across processes.
        val localInterface: IInterface? = binder.queryLocalInterface("com.heytap.health.rpc.MsgInterface")
        return if (localInterface != null && localInterface is MsgInterface) {
            localInterface
        } else {
            MsgInterface.Stub.Proxy(binder)
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // No cookies are ever sent; together with the empty saveFromResponse, this jar stores
        // nothing.
        return emptyList<Cookie>()
    }

    override fun addListener(listener: LifecycleListener) {
        // Listeners get onStart at once and are not kept, so they never see a stop or destroy from
        // this lifecycle.
        listener.onStart()
    }

    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        // SOURCE matches encode, which writes the GIF's original bytes rather than decoded frames.
        return EncodeStrategy.SOURCE
    }

    /**
     * The pushed bytes must be read from the source. They are skipped unread, and the true result
     * asks for the push stream to be cancelled.
     */
    override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
        (source as Buffer).skip(byteCount.toLong())
        return true
    }

    override fun construct(): Any {
        // Each call returns a new, empty ArrayDeque, so no two results share storage.
        return ArrayDeque<Any?>()
    }

    /**
     * Memory-cache methods with no storage: clear, release and trimMemory do nothing.
     */
    fun clear() {}

    fun release() {}

    fun trimMemory(level: Int) {}

    /**
     * Always a cache miss, since set below stores nothing.
     */
    fun get(key: MemoryCache.Key): MemoryCache.Value? {
        return null
    }

    override fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean {
        // Returning true for a pushed request asks for that push to be cancelled.
        return true
    }

    override fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean {
        // Returning true for push headers also cancels the push.
        return true
    }

    /**
     * Cookies from responses are dropped.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {}

    /**
     * Stream resets are ignored.
     */
    override fun onReset(streamId: Int, errorCode: ErrorCode) {}

    /**
     * There is nothing to remove, because addListener keeps no reference.
     */
    override fun removeListener(listener: LifecycleListener) {}

    /**
     * Nothing is cached, so get never finds a bitmap.
     */
    fun set(key: MemoryCache.Key, bitmap: Bitmap, isSampled: Boolean) {}

    /**
     * Returning false leaves every message to the handler's default processing.
     */
    fun handleMessage(message: Message): Boolean {
        return false
    }

    /**
     * Used by scaleFontSize: its length of 5 caps the level count, and only indexes 3 and 4 (1.35
     * and 1.6) are read there.
     */
    @JvmField
    val scaleFactors: FloatArray = floatArrayOf(0.9f, 1.0f, 1.15f, 1.35f, 1.6f)

    // 定义静态int[]数组
    @JvmField
    val dialogAttrs: IntArray = intArrayOf(
        android.R.attr.gravity,
        R.attr.contentMaxHeight,
        R.attr.contentMaxWidth,
        R.attr.customContentLayout,
        R.attr.hasLoading,
        R.attr.isAssignMentLayout,
        R.attr.isCustomStyle,
        R.attr.isForceCenterStyleInLargeScreen,
        R.attr.isNeedToAdaptMessageAndList,
        R.attr.isTinyDialog,
        R.attr.windowAnimStyle
    )

    /**
     * These IntArrays are styleable attribute lists. An attribute's index here is the index used
     * to read it from the TypedArray they produce.
     */
    @JvmField
    val maxSizeAttrs: IntArray = intArrayOf(R.attr.maxHeight, R.attr.maxWidth)

    /**
     * Empty attribute lists read no attributes.
     */
    @JvmField
    val emptyAttrsFirst: IntArray = intArrayOf()

    @JvmField
    val nameIdTagAttrs: IntArray = intArrayOf(android.R.attr.name, android.R.attr.id, android.R.attr.tag)

    @JvmField
    val nameTagAttrs: IntArray = intArrayOf(android.R.attr.name, android.R.attr.tag)

    @JvmField
    val buttonBarAttrs: IntArray = intArrayOf(
        R.attr.buttonBarDividerSize,
        R.attr.buttonBarShowDivider,
        R.attr.forceVertical,
        R.attr.verNegButVerPaddingOffset
    )

    @JvmField
    val couiButtonAttrs: IntArray = intArrayOf(R.attr.couiButton, R.attr.couiCheckBoxState)

    @JvmField
    val endPaddingAttrs: IntArray = intArrayOf(
        R.attr.endPaddingBottom,
        R.attr.mode,
        R.attr.startPaddingBottom,
        R.attr.subtitleHideEnable
    )

    @JvmField
    val iconViewAttrs: IntArray = intArrayOf(R.attr.iconView)

    @JvmField
    val dividerAttrs: IntArray = intArrayOf(
        R.attr.dividerEndAlpha,
        R.attr.dividerEndMarginHorizontal,
        R.attr.dividerStartAlpha,
        R.attr.dividerStartMarginHorizontal,
        R.attr.hasDivider
    )

    @JvmField
    val emptyAttrsSecond: IntArray = intArrayOf()

    @JvmField
    val fullPageStatementAttrs: IntArray = intArrayOf(
        android.R.attr.layout,
        R.attr.appStatement,
        R.attr.bottomButtonText,
        R.attr.couiFullPageStatementDividerColor,
        R.attr.couiFullPageStatementPrivacyIcon,
        R.attr.couiFullPageStatementTextButtonColor,
        R.attr.couiFullPageStatementTextColor,
        R.attr.couiFullPageStatementTitleText,
        R.attr.exitButtonText
    )

    @JvmField
    val emptyAttrsThird: IntArray = intArrayOf()

    @JvmField
    val horizontalProgressAttrs: IntArray = intArrayOf(
        R.attr.couiHorizontalProgressBarBackgroundColor,
        R.attr.couiHorizontalProgressBarProgressColor,
        R.attr.couiHorizontalProgressNeedRadius
    )

    @JvmField
    val editTextAttrs: IntArray = intArrayOf(
        R.attr.couiCustomIcon,
        R.attr.couiEditLineColor,
        R.attr.couiEnableError,
        R.attr.couiEnableInputCount,
        R.attr.couiEnablePassword,
        R.attr.couiHint,
        R.attr.couiInputMaxCount,
        R.attr.couiInputType,
        R.attr.couiPasswordType,
        R.attr.couiTitle
    )

    @JvmField
    val installAttrs: IntArray = intArrayOf(
        R.attr.brightness,
        R.attr.couiInstallDefaultColor,
        R.attr.couiInstallGiftBg,
        R.attr.couiInstallPadding,
        R.attr.couiInstallTextsize,
        R.attr.couiInstallTextview,
        R.attr.couiInstallViewHeight,
        R.attr.couiInstallViewWidth,
        R.attr.couiStyle,
        R.attr.couiThemeColor,
        R.attr.couiThemeColorSecondary,
        R.attr.couiThemeTextColor,
        R.attr.disabledColor
    )

    @JvmField
    val scrollbarAttrs: IntArray = intArrayOf(
        R.attr.couiScrollbarSize,
        R.attr.couiScrollbarThumbVertical,
        R.attr.couiScrollbars
    )

    @JvmField
    val loadProgressAttrs: IntArray = intArrayOf(
        R.attr.couiDefaultDrawable,
        R.attr.couiLoadProgressColor,
        R.attr.couiMax,
        R.attr.couiProgress,
        R.attr.couiState,
        R.attr.coui_state_default,
        R.attr.coui_state_fail,
        R.attr.coui_state_ing,
        R.attr.coui_state_wait,
        R.attr.loadingButtonNeedVibrate
    )

    @JvmField
    val loadingViewAttrs: IntArray = intArrayOf(
        R.attr.couiLoadingViewBgCircleColor,
        R.attr.couiLoadingViewColor,
        R.attr.couiLoadingViewHeight,
        R.attr.couiLoadingViewType,
        R.attr.couiLoadingViewWidth
    )

    @JvmField
    val scrollViewHeightAttrs: IntArray = intArrayOf(
        R.attr.scrollViewMaxHeight,
        R.attr.scrollViewMinHeight
    )

    @JvmField
    val gridAttrs: IntArray = intArrayOf(
        R.attr.gridNumber,
        R.attr.isParentChildHierarchy,
        R.attr.paddingSize,
        R.attr.paddingType,
        R.attr.percentIndentEnabled,
        R.attr.percentMode
    )

    @JvmField
    val layoutGridAttrs: IntArray = intArrayOf(
        R.attr.layout_gridNumber,
        R.attr.layout_percentMode
    )

    @JvmField
    val listGridAttrs: IntArray = intArrayOf(
        R.attr.couiListGridNumber,
        R.attr.isParentChildHierarchy,
        R.attr.paddingSize,
        R.attr.paddingType,
        R.attr.percentIndentEnabled,
        R.attr.percentMode
    )

    @JvmField
    val recyclerGridAttrs: IntArray = intArrayOf(
        R.attr.couiRecyclerGridNumber,
        R.attr.isParentChildHierarchy,
        R.attr.paddingSize,
        R.attr.paddingType
    )

    @JvmField
    val recyclerViewAttrs: IntArray = intArrayOf(
        R.attr.couiRecyclerViewEnableVibrator,
        R.attr.couiScrollbarSize,
        R.attr.couiScrollbarThumbVertical,
        R.attr.couiScrollbars
    )

    @JvmField
    val supportPanelAttrs: IntArray = intArrayOf(
        R.attr.supportCollapsed,
        R.attr.supportCollapsedAnimate,
        R.attr.supportExpanded,
        R.attr.supportExpandedAnimate,
        R.attr.supportRotateType
    )

    @JvmField
    val roundImageAttrs: IntArray = intArrayOf(
        R.attr.couiBorderRadius,
        R.attr.couiHasBorder,
        R.attr.couiHasDefaultPic,
        R.attr.couiRoundImageViewOutCircleColor,
        R.attr.couiType,
        R.attr.isImageView,
        R.attr.sizeType
    )

    @JvmField
    val scrollViewVibrateAttrs: IntArray = intArrayOf(R.attr.couiScrollViewEnableVibrator)

    @JvmField
    val stepperAttrs: IntArray = intArrayOf(
        R.attr.couiDefStep,
        R.attr.couiMaximum,
        R.attr.couiMinimum,
        R.attr.couiStepperMinusImage,
        R.attr.couiStepperPlusImage,
        R.attr.couiStepperTextStyle,
        R.attr.couiUnit
    )

    @JvmField
    val emptyAttrsFourth: IntArray = intArrayOf()

    @JvmField
    val lineSpacingAttrs: IntArray = intArrayOf(android.R.attr.lineSpacingMultiplier, R.attr.lineSpacingMultiplier)

    @JvmField
    val textAppearanceAttrs: IntArray = intArrayOf(android.R.attr.textAppearance, android.R.attr.lineSpacingMultiplier)

    @JvmField
    val themeAttrs: IntArray = intArrayOf(
        R.attr.couiEmptyHint,
        R.attr.couiIsSplitHideWithActionBar,
        R.attr.isCOUIDarkTheme,
        R.attr.isCOUITheme,
        R.attr.startingWindowTitle,
        R.attr.windowPreviewType,
        R.attr.windowSnapshotPreviewToken
    )

    @JvmField
    val emptyAttrsFifth: IntArray = intArrayOf()

    @JvmField
    val rfRadiusAttrs: IntArray = intArrayOf(R.attr.rfRadius)

    @JvmField
    val panelAttrs: IntArray = intArrayOf(
        R.attr.panelBackground,
        R.attr.panelBackgroundTintColor,
        R.attr.panelDragViewIcon,
        R.attr.panelDragViewTintColor
    )

    @JvmField
    val panelHeightAttrs: IntArray = intArrayOf(R.attr.maxPanelHeight)

    @JvmField
    val windowInsetsAttrs: IntArray = intArrayOf(
        R.attr.ignoreWindowInsetsBottom,
        R.attr.ignoreWindowInsetsLeft,
        R.attr.ignoreWindowInsetsRight,
        R.attr.ignoreWindowInsetsTop
    )

    /**
     * The hex digits are lowercase, unlike the uppercase output of the String.format helpers
     * above.
     */
    @JvmField
    val hexDigits: CharArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    /**
     * Shared zero-length result of collectionToObjectArray for empty collections.
     */
    @JvmField
    val emptyObjectArray: Array<Any?> = arrayOfNulls(0)

    /**
     * Rewritten by every getOsVersionCode call before the reflective lookup.
     */
    @JvmField
    var buildClassName: String? = null

    /**
     * Rewritten by every getOsVersionCode call; it names a static method that takes no arguments.
     */
    @JvmField
    var versionMethodName: String? = null

    /**
     * Null until addStageProtect first creates it; removeStageProtect does nothing while it is
     * null.
     */
    @JvmField
    var whiteListManager: Any? = null

    /**
     * Created on the first enableBackgroundService call and reused after that.
     */
    @JvmField
    var activityManager: Any? = null
}
