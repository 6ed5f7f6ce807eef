package app.util

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.core.view.doOnPreDraw
import androidx.core.view.drawToBitmap
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import java.util.Locale

/**
 * The app's small view and device helpers: visibility setters, a one-shot pre-draw
 * hook, view positions and screenshots, and device facts that the BI events cache here.
 */
object ViewUtils {

    /** Advertising id sent as "idfa" with the device parameters; null while unknown. */
    @JvmStatic
    var advertisingId: String? = null

    /** Cached result of the Google Play services check; null until it has run once. */
    @JvmStatic
    var playServicesAvailable: Boolean? = null

    /** Cached installer package name; "" when the lookup failed, null until it has run once. */
    @JvmStatic
    var installerPackageName: String? = null

    /** Shows [view] when [visible] is true, otherwise makes it GONE. */
    @JvmStatic
    fun setVisibleOrGone(view: View, visible: Boolean) {
        view.isVisible = visible
    }

    /** Shows [view] when [visible] is true, otherwise makes it INVISIBLE (it keeps its space). */
    @JvmStatic
    fun setVisibleOrInvisible(view: View, visible: Boolean) {
        view.isInvisible = !visible
    }

    /** Runs [action] once, just before [view] is next drawn. */
    @JvmStatic
    fun runBeforeNextDraw(view: View, action: () -> Any?) {
        view.doOnPreDraw { action() }
    }

    /** The view's left edge on screen, in pixels. */
    @JvmStatic
    fun screenLeft(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[0]
    }

    /** The view's top edge on screen, in pixels. */
    @JvmStatic
    fun screenTop(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[1]
    }

    /** Measures [view] with no size limits and returns the width it asks for. */
    @JvmStatic
    fun measuredWrapWidth(view: View): Int {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return view.measuredWidth
    }

    /** A bitmap of what [view] draws, or null while the view has no size yet. */
    @JvmStatic
    fun screenshot(view: View): Bitmap? {
        if (view.width == 0 || view.height == 0) return null
        return view.drawToBitmap()
    }

    /** Sets [text] on [view]; a null text keeps the text the view already has. */
    @JvmStatic
    fun setTextIfNotNull(view: TextView, text: CharSequence?) {
        if (text != null) {
            view.text = text
        }
    }

    /**
     * The user's region as an upper-case ISO country code: the SIM's country, else the network's,
     * else the default locale's (also when there is no [context]).
     */
    @JvmStatic
    fun regionCode(context: Context?): String {
        val telephony = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: telephony?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        return country.uppercase(Locale.ROOT)
    }

    /** The device's maker and model, e.g. "Google Pixel 7". */
    @JvmStatic
    fun deviceModel(): String = Build.MANUFACTURER + " " + Build.MODEL
}
