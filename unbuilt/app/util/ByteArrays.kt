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
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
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
import kotlinx.coroutines.channels.ReceiveChannel
import codec.IndexedChars
import com.coloros.oppopods.R
import com.oplus.melody.model.zipdata.MelodyResourceDO
import androidx.emoji2.text.EmojiSpan
import androidx.core.os.ConfigurationCompat
import coil.util.Logger
import app.livedata.BluetoothHelper
import app.livedata.FutureWrapper
import app.livedata.MelodyException
import app.livedata.MelodyThreads
import app.livedata.ClassLoaderHelper
import app.dispatch.MethodArg
import androidx.appcompat.content.res.AppCompatResources
import util.Logger2
import util.ReceiverRegistrar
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
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.math.max

@Suppress("UNUSED_PARAMETER")
object ByteArrays {

    @JvmStatic
    fun checkNonNegative(value: Int): Int {
        if (value < 0) {
            throw IllegalArgumentException()
        }
        return value
    }

    @JvmStatic
    fun collectionToTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size
        var index = 0
        if (size == 0) {
            if (array.isNotEmpty()) {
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
                    val next = index + 1
                    result[index] = iterator.next()
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        // Grow by roughly 1.5x, capped just below Int.MAX_VALUE
                        var newSize = (next * 3 + 1) ushr 1
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = Arrays.copyOf(result, newSize)
                    } else if (!iterator.hasNext()) {
                        if (result === array) {
                            array[next] = null
                            return array
                        }
                        return Arrays.copyOf(result, next)
                    }
                    index = next
                }
            }
            if (array.isNotEmpty()) {
                array[0] = null
            }
        }
        return array
    }

    @JvmStatic
    fun checkNotNullWithMessage(value: Any?, message: Any?): Any {
        if (value == null) {
            throw NullPointerException(message.toString())
        }
        return value
    }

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

    @JvmStatic
    fun readInt(
        inputBytes: ByteArray,
        offset: Int,
        length: Int,
        isLittleEndian: Boolean
    ): Int {
        if (length > 0 && length <= 4) {
            var result = 0
            var left = (length - 1) * 8
            if (isLittleEndian) {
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

    @JvmStatic
    fun toIdString(code: Int): String {
        return String.format(Locale.US, "%06X", code)
    }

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
        val arr = Pattern.compile("-|:").split(macStr!!)
        val result = ByteArray(6)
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

    @JvmStatic
    fun castOrNull(clazz: Class<*>, obj: Any?): Any? {
        if (obj != null && clazz.isInstance(obj)) {
            return obj
        }
        return null
    }

    @JvmStatic
    fun writeInt(
        inputInt: Int,
        outputBytes: ByteArray,
        offset: Int,
        length: Int,
        isLittleEndian: Boolean
    ) {
        if (length > 0 && length <= 4) {
            if (outputBytes.size < offset + length) {
                throw java.lang.IndexOutOfBoundsException("The targeted location must be contained in the target array.")
            } else {
                var shift = 0
                if (isLittleEndian) {
                    var arrayIndex = 0
                    for (i in length - 1 downTo 0) {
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
        return if (endExclusive <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(start, endExclusive - 1)
    }

    // Deletes a whole emoji span when the cursor sits at its edge or inside it
    @JvmStatic
    fun handleDelete(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
        if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) {
            return false
        }
        val selectionStart = Selection.getSelectionStart(editable)
        val selectionEnd = Selection.getSelectionEnd(editable)
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false
        }
        val spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan::class.java)
        if (spans != null && spans.isNotEmpty()) {
            for (span in spans) {
                val spanStart = editable.getSpanStart(span)
                val spanEnd = editable.getSpanEnd(span)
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
            if (activityManager == null) {
                activityManager = OplusActivityManager()
            }
            val whiteList = ArrayList<String>()
            whiteList.add(context.packageName)
            (activityManager as OplusActivityManager).addBackgroundRestrictedInfo(
                context.packageName,
                whiteList
            )
        } catch (e: NoClassDefFoundError) {
            Logger2.log(6, "ServiceUtils", "enableBackgroundService:", e)
        } catch (e: java.lang.Exception) {
            Logger2.log(6, "ServiceUtils", "enableBackgroundService:", e)
        }
    }

    @JvmStatic
    fun getBondedDevices(adapter: BluetoothAdapter?): Set<BluetoothDevice>? {
        try {
            if (adapter != null && BluetoothHelper.instance.hasBluetoothPermissions()) {
                return adapter.bondedDevices
            }
        } catch (e: java.lang.Exception) {
            BtsdkUtils.logErrorWithThrowable("BluetoothAdapterNative", "getBondedDevices", e)
        }
        return null
    }

    @JvmStatic
    fun parseInt(str: String?): Int {
        return parseInt(str, 16)
    }

    @JvmStatic
    fun limitSize(a: Int, b: Int): Int {
        return if (a >= b) b else a
    }

    @JvmStatic
    fun minLong(a: Long, b: Long): Long {
        return if (a > b) b else a
    }

    @JvmStatic
    fun chargingOr(b: Int, defaultEnable: Boolean): Boolean {
        return when (b) {
            0 -> false
            1 -> true
            else -> defaultEnable
        }
    }

    @JvmStatic
    fun simpleClassName(obj: Any): String {
        val clazz: Class<*> = obj.javaClass
        return clazz.simpleName
    }

    @JvmStatic
    fun identityHexString(obj: Any?): String {
        return Integer.toHexString(System.identityHashCode(obj))
    }

    @JvmStatic
    fun getResourceDrawable(context: Context, resId: Int): Drawable {
        val drawable = AppCompatResources.getDrawable(context, resId)
            ?: throw IllegalStateException("Invalid resource ID: $resId")
        return drawable
    }

    @JvmStatic
    fun setBoldCompat(textPaint: Paint?, isBold: Boolean) {
        if (textPaint != null) {
            if (getOsVersionCode() < 12) {
                textPaint.setFakeBoldText(isBold)
            } else {
                textPaint.typeface = if (isBold) Typeface.create("sans-serif-medium", 0) else Typeface.DEFAULT
            }
        }

    }

    @JvmStatic
    fun isValidProductId(str: String?): Boolean {
        val color = parseInt(str)
        return color == (color and 0xffffff) && color != 16777215 && color != 0
    }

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
            Objects.requireNonNull(IndexedChars.getInstance())
            val length = IndexedChars.classNameIndices.size
            val chars = CharArray(length)
            for (i in 0 until length) {
                val charIndex = IndexedChars.classNameIndices[i]
                chars[i] = IndexedChars.alphabet[charIndex]
            }
            String(chars)
        }
        bossesClass = try {
            Class.forName("com.oplus.os.OplusBuild")
            true
        } catch (ignored: java.lang.Exception) {
            false
        }
        versionMethodName = if (bossesClass) {
            "getOplusOSVERSION"
        } else {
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
        return getOsVersionCode() != 0
    }

    @JvmStatic
    fun addStageProtect(context: Context) {
        if ("com.heytap.headset" == context.packageName) {
            return
        }
        try {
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
        if (whiteListManager != null) {
            try {
                val packageName: String = context.packageName
                (whiteListManager as OplusWhiteListManager).removeStageProtectInfo(packageName)
                Logger2.log(5, "ServiceUtils", "removeStageProtectInfo $packageName")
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
        val intent = Intent("${context.packageName}.alive.action.SEND_COMMAND")
        intent.putExtra("restart", isFixRestart)
        intent.setPackage(context.packageName)
        startServiceCompat(context, intent)
    }

    @JvmStatic
    fun startServiceCompat(context: Context?, intent: Intent) {
        if (MelodyThreads.isMainThread()) {
            if (context == null) {
                FutureWrapper.reportError(MelodyException.create("startServiceAsync on null"))
            } else {
                CompletableFuture.supplyAsync { ReceiverRegistrar.startService(context, intent) }
            }
        } else {
            ReceiverRegistrar.startService(context, intent)
        }
    }

    @JvmStatic
    fun getLocaleTag(context: Context): String {
        val locales = ConfigurationCompat.getLocales(context.resources.configuration)

        val locale: Locale = (if (locales.isEmpty()) null else locales.get(0)) ?: Locale.getDefault()

        var localeTag = locale.toString()

        // Drop a script suffix such as "_#Hans"
        val idx = localeTag.indexOf("_#")
        if (idx >= 0) {
            localeTag = localeTag.substring(0, idx)
        }
        return localeTag
    }

    @JvmStatic
    fun RoundToStep(value: Float, step: Float): Float {
        val rounded = Math.round(value / step).toFloat()
        return when {
            step <= 1.0f -> value
            step < 1.6f -> rounded * 1.15f
            else -> rounded * 1.15f
        }
    }

    @JvmStatic
    fun setTextSizeScaled(textView: TextView, middleStepCount: Int) {
        val textSizePixel: Float = textView.textSize
        val configuration3: Configuration = textView.resources.configuration
        val displayMetrics: DisplayMetrics = textView.resources.displayMetrics
        val fontScale: Float = configuration3.fontScale
        // Some display densities and very small screens ignore the font scale
        val scale =
            if (configuration3.densityDpi == 300 || configuration3.densityDpi == 296 || configuration3.smallestScreenWidthDp <= 210) 1f else fontScale
        textView.setTextSize(0, scaleFontSize(textSizePixel, scale, middleStepCount))
    }

    @JvmStatic
    fun scaleFontSize(value: Float, step: Float, count: Int): Float {
        return if (count < 2) {
            value
        } else {
            val safeCount = if (count > scaleFactors.size) scaleFactors.size else count
            val rounded = Math.round(value / step).toFloat()
            when (safeCount) {
                2 -> if (step < 1.15f) rounded * 1.0f else rounded * 1.15f
                3 -> when {
                    step < 1.15f -> rounded * 1.0f
                    step < 1.6f -> rounded * 1.15f
                    else -> rounded * 1.35f
                }
                else -> if (step > scaleFactors[safeCount - 1]) rounded * scaleFactors[safeCount - 1] else rounded * step
            }
        }
    }

    @JvmStatic
    fun resolveFile(context: Context?, mrdo: MelodyResourceDO?, envDir: String?): File? {
        return if (context != null && mrdo != null && envDir != null) {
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

    @JvmStatic
    fun fileExists(file: File): Boolean {
        return file.exists() && file.isFile
    }

    @JvmStatic
    fun isNightMode(context: Context): Boolean {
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
            buffer.copyTo(prefix, 0L, minLong(buffer.size, 64L))
            for (i in 0 until 16) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false
        }
    }

    @JvmStatic
    fun logError(logger: Logger, tag: String, throwable: Throwable) {
        if (logger.level <= 6) {
            logger.log(tag, 6, null, throwable)
        }
    }

    // Adds a no-op animator spanning the longest animation so the set lasts that long
    @JvmStatic
    fun playAllTogether(set: AnimatorSet, list: MutableList<Animator>) {
        val size = list.size
        var totalDuration = 0L
        for (i in 0 until size) {
            val animator = list[i]
            val startDelay = animator.startDelay
            totalDuration = Math.max(totalDuration, animator.duration + startDelay)
        }
        val animator: Animator = ValueAnimator.ofInt(0, 0)
        animator.setDuration(totalDuration)
        list.add(0, animator)
        set.playTogether(list)
    }

    @JvmStatic
    fun hexDigitValue(c: Char): Int {
        return when (c) {
            in '0'..'9' -> c - '0'
            in 'a'..'f' -> c - 'a' + 10
            in 'A'..'F' -> c - 'A' + 10
            else -> throw IllegalArgumentException("Unexpected hex digit: $c")
        }
    }

    @JvmStatic
    fun addSuppressed(throwable: Throwable, exception: Throwable) {
        if (throwable !== exception) {
            throwable.addSuppressed(exception)
        }
    }

    @JvmStatic
    fun concat(first: ByteArray, second: ByteArray): ByteArray {
        val result = ByteArray(first.size + second.size)
        System.arraycopy(first, 0, result, 0, first.size)
        System.arraycopy(second, 0, result, first.size, second.size)
        return result
    }

    @JvmStatic
    fun singletonSet(element: Any?): Set<Any?> {
        return Collections.singleton(element)
    }

    @JvmStatic
    fun appendShortClassTag(obj: Any?, builder: StringBuilder) {
        if (obj == null) {
            builder.append("null")
        } else {
            var simpleName = obj.javaClass.simpleName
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
        return ClassLoaderHelper.of(target).callMethod(methodName)
    }

    @JvmStatic
    fun invokeMethod(target: Any?, methodName: String?, types: Array<Class<*>>, args: Array<Any?>): Any? {
        val reflector = ClassLoaderHelper.of(target)
        val count = Math.min(types.size, args.size)
        val methodArgs = arrayOfNulls<MethodArg>(count)
        for (i in 0 until count) {
            val type = types[i]
            val arg = args[i]
            methodArgs[i] = MethodArg(type, arg)
        }
        return reflector.callMethod(methodName, *methodArgs)
    }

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
        if (cause != null) {
            if (cause is CancellationException) {
                cancellation = cause
            }
            if (cancellation == null) {
                cancellation = CancellationException("Channel was consumed, consumer had failed")
                cancellation.initCause(cause)
            }
        }
        channel.cancel(cancellation)
    }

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
        return emptyObjectArray
    }

    fun getSimpleClassName(): String {
        val full: String = javaClass.name
        return full.substring(full.lastIndexOf('$') + 1)
    }

    fun clear() {}

    fun release() {}

    fun handleMessage(message: Message): Boolean {
        return false
    }

    @JvmField
    val scaleFactors: FloatArray = floatArrayOf(0.9f, 1.0f, 1.15f, 1.35f, 1.6f)

    // 定义静态int[]数组
    @JvmField
    val maxSizeAttrs: IntArray = intArrayOf(R.attr.maxHeight, R.attr.maxWidth)

    @JvmField
    val emptyAttrsFirst: IntArray = intArrayOf()

    @JvmField
    val nameIdTagAttrs: IntArray = intArrayOf(android.R.attr.name, android.R.attr.id, android.R.attr.tag)

    @JvmField
    val nameTagAttrs: IntArray = intArrayOf(android.R.attr.name, android.R.attr.tag)

    @JvmField
    val emptyAttrsSecond: IntArray = intArrayOf()

    @JvmField
    val emptyAttrsThird: IntArray = intArrayOf()

    @JvmField
    val emptyAttrsFourth: IntArray = intArrayOf()

    @JvmField
    val textAppearanceAttrs: IntArray = intArrayOf(android.R.attr.textAppearance, android.R.attr.lineSpacingMultiplier)

    @JvmField
    val emptyAttrsFifth: IntArray = intArrayOf()

    @JvmField
    val hexDigits: CharArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    @JvmField
    val emptyObjectArray: Array<Any?> = arrayOfNulls(0)

    @JvmField
    var buildClassName: String? = null

    @JvmField
    var versionMethodName: String? = null

    @JvmField
    var whiteListManager: Any? = null

    @JvmField
    var activityManager: Any? = null
}
