/*
 * The parts taken out of CommonUtils.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 6-10 of the first commit's CommonUtils.kt
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.RelativeSizeSpan

// lines 16-20 of the first commit's CommonUtils.kt
import androidx.datastore.preferences.protobuf.h0_2
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavControllerViewModel

import app.callback.LogReport

// lines 24-26 of the first commit's CommonUtils.kt
import app.navigation.NavViewModelDefaults
import app.network.EmojiRepo
import app.staff.ChordAnimationFactory

// lines 29-43 of the first commit's CommonUtils.kt
import app.state.SharedState
import app.text.TextCue

import com.facebook.internal.instrument.InstrumentData

import facebookauth.AppContextHolder

import app.ui2.v_2

import org.json.JSONArray

import app.extractor.w_2

import java.io.File
import java.util.concurrent.ExecutionException

// lines 45-192 of the first commit's CommonUtils.kt
// Marker for a timestamp that is not set.
private const val TIME_UNSET = -9223372036854775807L

@JvmField
var sharedState: SharedState? = null

/**
 * Builds an AnrReport stamped with the app's version name and the current time in whole seconds,
 * and names its file "anr_log_" plus those seconds plus ".json". For example, time 1234 gives
 * "anr_log_1234.json". That prefix is the one createReportFromFile maps back to AnrReport.
 */
fun createAnrReport(reason: String?, callstack: String?): LogReport {
    val instance = LogReport()
    instance.type = InstrumentData.Type.AnrReport
    val context = AppContextHolder.getApplicationContext()
    // The version name stays null when the package lookup throws NameNotFoundException.
    val versionName = try {
        val manager = context.packageManager;
        val name = context.packageName;
        manager.getPackageInfo(name, 0)
    } catch (_: PackageManager.NameNotFoundException) {
        null
    }?.versionName
    instance.appVersion = versionName
    instance.reason = reason
    instance.callstack = callstack
    // The same seconds value goes into both the timestamp and the file name, so the two always
    // agree.
    val time = System.currentTimeMillis() / 1000
    instance.timestamp = time
    instance.fileName = StringBuffer("anr_log_").append(time.toString()).append(".json").toString()
    return instance
}

/**
 * The reason is the cause's toString when the throwable has a cause, otherwise the throwable's
 * own. The callstack is a JSON array holding every frame of the throwable, then every frame of
 * each cause in turn.
 */
fun createLogReport(throwable: Throwable?, type: InstrumentData.Type): LogReport {
    val instance = LogReport()
    instance.type = type
    val context = AppContextHolder.getApplicationContext()
    val manager = context.packageManager
    val name = context.packageName
    val versionName: String? = try {
        manager.getPackageInfo(name, 0)
    } catch (_: PackageManager.NameNotFoundException) {
        null
    }?.versionName
    instance.appVersion = versionName
    instance.reason = throwable?.let { it.cause?.toString() ?: it.toString() }
    var callstackStr: String? = null
    if (throwable != null) {
        val callstackArr = JSONArray()
        var current: Throwable? = throwable
        var previous: Throwable? = null
        // The walk ends at a null cause, or when a throwable's cause is the very object just
        // walked.
        while (current != null && current !== previous) {
            val stackTrace = current.stackTrace
            for (element in stackTrace){
                callstackArr.put(element.toString())
            }
            previous = current
            current = current.cause
        }
        // A null throwable leaves the callstack null.
        callstackStr = callstackArr.toString()
    }
    instance.callstack = callstackStr
    val time = System.currentTimeMillis() / 1000
    instance.timestamp = time
    instance.fileName = StringBuffer().append(type.logPrefix).append(time.toString()).append(".json").toString()
    return instance
}

/**
 * Walks messages one after another until a() reports 1 or less. Each message's type and size are
 * read, then its body is handled and the position moves past it.
 */
fun readCeaSeiMessages(timeUs: Long, parsableByteArray: v_2, outputs: Array<w_2>) {
    while (true) {
        if (parsableByteArray.a() <= 1) {
            return
        }
        // The type is the sum of successive u() values, and a value of 255 means another follows.
        // For example, 255 then 4 gives 259. If a() reaches 0 partway through, the result is -1.
        var payloadType = 0
        while (true) {
            if (parsableByteArray.a() == 0) {
                payloadType = -1
                break
            }
            val typeByte = parsableByteArray.u()
            payloadType += typeByte
            if (typeByte != 255) {
                break
            }
        }
        var payloadSize = 0
        while (true) {
            if (parsableByteArray.a() == 0) {
                payloadSize = -1
                break
            }
            val sizeByte = parsableByteArray.u()
            payloadSize += sizeByte
            if (sizeByte != 255) {
                break
            }
        }
        // The end of the payload is computed before its body is read. That way the closing F call
        // skips the whole payload, however much handleCeaUserData consumed.
        var nextPosition = parsableByteArray.b + payloadSize
        // A size of -1, or one larger than a(), abandons this unit by jumping to c.
        if (payloadSize == -1 || payloadSize > parsableByteArray.a()) {
            i3.b_2.K("CeaUtil", "Skipping remainder of malformed SEI NAL unit.")
            nextPosition = parsableByteArray.c
        } else if (payloadType == 4 && payloadSize >= 8) {
            val countryCode = parsableByteArray.u()
            val providerCode = parsableByteArray.z()
            // The identifier is read only for provider 49. Provider 47 instead takes one extra
            // G(1) step after the data type.
            val userIdentifier = if (providerCode == 49) {
                parsableByteArray.g()
            } else {
                0
            }
            val userDataType = parsableByteArray.u()
            if (providerCode == 47) {
                parsableByteArray.G(1)
            }
            // Every listed code must match. Provider 49 must also match the identifier.
            var isValid = countryCode == 181 && (providerCode == 49 || providerCode == 47) && userDataType == 3
            if (providerCode == 49) {
                isValid = if (userIdentifier == 1195456820) isValid else {
                    false
                }
            }
            if (isValid) {
                handleCeaUserData(timeUs, parsableByteArray, outputs)
            }
        }
        parsableByteArray.F(nextPosition)
    }
}

/**
 * Does nothing unless bit 64 of flags is set. The sample length is the low five bits times 3. For
 * example, flags 69 gives 69 and 31 = 5, so the length is 15.
 */
fun handleCeaUserData(timeUs: Long, parsableByteArray: v_2, outputs: Array<w_2>) {
    val flags = parsableByteArray.u()
    if (flags and 64 != 0) {
        parsableByteArray.G(1)
        val sampleLength = (flags and 31) * 3
        val startPosition = parsableByteArray.b
        for (trackOutput in outputs) {
            // Rewinds to the same start before each output, so every output receives the same
            // bytes.
            parsableByteArray.F(startPosition)
            trackOutput.a(sampleLength, parsableByteArray);
            // d is called only when a time is set.
            if (timeUs != TIME_UNSET) {
                trackOutput.d(timeUs, 1, sampleLength, 0, null);
            }
        }
    }
}

// lines 206-242 of the first commit's CommonUtils.kt
@Throws(ExecutionException::class)
fun getFutureResult(future: ListenableFutureHolder): Any? {
    // An interrupt during get is remembered and the get is retried. The thread's interrupt flag is
    // restored before the method returns or rethrows, so the caller still sees the interrupt.
    var interrupted = false
    // Precondition: get is only reached once isDone reports true; otherwise an
    // IllegalStateException is thrown.
    if (!future.isDone()) {
        throw IllegalStateException(com.google.common.base.m_2.r("Future was expected to be done: %s", future))
    }
    while (true) {
        val result = try {
            future.get()
        } catch (e: InterruptedException) {
            interrupted = true
            continue
        } catch (throwable: Throwable) {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
            throw throwable
        }
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
        return result
    }
}

/**
 * The view model key is "androidx.lifecycle.ViewModelProvider.DefaultKey:" followed by d_2.g's
 * result for the class. A null result throws IllegalArgumentException.
 */
fun getNavControllerViewModel(viewModelStore: ViewModelStore): NavControllerViewModel {
    val navControllerVM = EmojiRepo(viewModelStore, NavViewModelDefaults.factory, j0.a_2.b)
        .getViewModel("androidx.lifecycle.ViewModelProvider.DefaultKey:" + (com.facebook.appevents.cloudbridge.d_2.g(NavControllerViewModel::class)
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")), NavControllerViewModel::class)
    return navControllerVM as NavControllerViewModel
}


// lines 269-335 of the first commit's CommonUtils.kt
fun createReportFromFile(file: File): LogReport {
    // The type comes from the file name's prefix, checked in this order. For example,
    // "shield_log_12.json" gives CrashShield, and a name with no listed prefix gives Unknown.
    val instance = LogReport()
    val name = file.name
    instance.fileName = name
    instance.type = when {
        name.startsWith("crash_log_") -> InstrumentData.Type.CrashReport
        name.startsWith("shield_log_") -> InstrumentData.Type.CrashShield
        name.startsWith("thread_check_log_") -> InstrumentData.Type.ThreadCheck
        name.startsWith("analysis_log_") -> InstrumentData.Type.Analysis
        name.startsWith("anr_log_") -> InstrumentData.Type.AnrReport
        else -> InstrumentData.Type.Unknown
    }
    // When h0_2.s returns null, only the name and type are set. Otherwise a missing timestamp
    // defaults to 0 and missing strings default to null.
    val json = h0_2.s(name)
    if (json != null) {
        instance.timestamp = json.optLong("timestamp", 0)
        instance.appVersion = json.optString("app_version", null)
        instance.reason = json.optString("reason", null)
        instance.callstack = json.optString("callstack", null)
        instance.featureNames = json.optJSONArray("feature_names")
    }
    return instance
}

/**
 * Returns TIME_UNSET in several cases: when a() is under 5 after moving to position, when header
 * bit 8388608 is set, when (header and 2096896) shr 8 differs from packetId, or when the later
 * checks fail.
 */
fun readTimestamp(parsableByteArray: v_2, position: Int, packetId: Int): Long {
    parsableByteArray.F(position)
    if (parsableByteArray.a() < 5) {
        return TIME_UNSET
    }
    val header = parsableByteArray.g()
    return if (header and 8388608 != 0 || (header and 2096896) shr 8 != packetId) {
        TIME_UNSET
    } else {
        if (header and 32 != 0 && parsableByteArray.u() >= 7 && parsableByteArray.a() >= 7 && (parsableByteArray.u() and 16) == 16) {
            // The result joins bytes 0 to 3, shifted left by 25, 17, 9 and 1, with the top bit of
            // byte 4, making 33 bits. Masking each byte with 255 stops negative bytes from
            // sign-extending. For example, zeros then 128 give 1. Byte 5 is read but not used.
            val bytes = ByteArray(6)
            parsableByteArray.e(bytes, 0, 6)
            (bytes[0].toLong() and 255) shl 25 or ((bytes[1].toLong() and 255) shl 17) or ((bytes[2].toLong() and 255) shl 9) or ((bytes[3].toLong() and 255) shl 1) or ((bytes[4].toLong() and 255) shr 7)
        } else {
            TIME_UNSET
        }
    }
}

fun clearSizeSpans(cue: TextCue) {
    // Both size fields are set to sentinels before the size spans are removed.
    cue.textSize = -3.4028235E38f
    cue.textSizeType = Integer.MIN_VALUE
    val text = cue.text
    if (text is Spanned) {
        // Spanned text that cannot be edited is first copied into a SpannableString so its spans
        // can be removed. Text that is not Spanned at all is left untouched.
        if (text !is Spannable) {
            cue.text = SpannableString.valueOf(text)
        }
        val spannable = cue.text as Spannable
        val length = spannable.length;
        val spans = spannable.getSpans(0, length, Any::class.java)
        for (span in spans){
            if (span is AbsoluteSizeSpan || span is RelativeSizeSpan) spannable.removeSpan(span)
        }
    }
}

