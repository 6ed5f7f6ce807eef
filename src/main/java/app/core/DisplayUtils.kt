/*
 * Shares screen-class checks, pixel sizes, resource dimensions, permission and headset checks,
 * view look-ups, a cheap blur and the store link among the app's screens. Each method reads the
 * Context it is given at call time and keeps no state, so results follow the current
 * configuration, for example after a rotation or a resize. Several methods are aliases that call
 * another method here or make the same resource call.
 */
package app.core

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import com.galmefen.piano.keyboard.extensions.StoreLink
import logging.AppLogger

/** Screen classes, sizes, dimensions, permissions and view look-ups the app's screens share. */
object DisplayUtils {
    /**
     * The smaller of the screen's width and height in dp, whatever the orientation, so isTablet
     * does not change when the device rotates.
     */
    private fun smallestWidthDp(context: Context) = context.resources.configuration.smallestScreenWidthDp

    /**
     * Keeps only the size bits of screenLayout; the SMALL, NORMAL, LARGE and XLARGE constants rise
     * in that order, so the >= tests below compare sizes.
     */
    private fun screenLayoutSize(context: Context) =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

    /**
     * A 411 dp wide phone gives false and a 600 dp tablet gives true, in portrait or landscape
     * alike.
     */
    @JvmStatic fun isTablet(context: Context): Boolean = smallestWidthDp(context) >= 600

    @JvmStatic fun isCompact(context: Context): Boolean = !isTablet(context)

    /**
     * A normal-size screen at least 400 dp on its short side: a 411 dp phone qualifies and a 360
     * dp phone does not. A large or xlarge screen is never medium.
     */
    @JvmStatic fun isMediumScreen(context: Context): Boolean =
        screenLayoutSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL && smallestWidthDp(context) >= 400

    @JvmStatic fun isLargeScreen(context: Context): Boolean =
        screenLayoutSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    @JvmStatic fun isLargeDisplay(context: Context): Boolean = isLargeScreen(context)

    @JvmStatic fun isLandscapeDisplay(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Wider than 2:1, as the long phones are. */
    @JvmStatic fun isWideScreen(context: Context): Boolean {
        // The pixel size follows the current orientation, so the long and short sides are taken by
        // max and min before dividing.
        val size = getScreenSize(context)
        val long = maxOf(size.x, size.y)
        // Keeps the ratio finite if a side reads 0. For example, 1080x2400 gives 2.22 (true), and
        // 1080x1920 gives 1.78 (false).
        val short = minOf(size.x, size.y).coerceAtLeast(1)
        return long.toFloat() / short > 2f
    }

    @JvmStatic fun getScreenSize(context: Context): Point {
        // Pixel size of the current display metrics; width and height swap on rotation.
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic fun getDisplaySize(context: Context): Point = getScreenSize(context)

    /**
     * Resources.getDimension returns the value in pixels for the current density, so a 16dp
     * dimension gives 32f at density 2. getDimensionValue and dimenToFloat make the same call.
     */
    @JvmStatic fun getDimension(context: Context, id: Int): Float = context.resources.getDimension(id)

    @JvmStatic fun getDimensionValue(context: Context, id: Int): Float = context.resources.getDimension(id)

    /** A unitless dimension (a `<item type="dimen" format="float">`), such as a share of the screen. */
    @JvmStatic fun getFloatDimension(context: Context, id: Int): Float = context.resources.getFloat(id)

    @JvmStatic fun dimenToFloat(context: Context, id: Int): Float = context.resources.getDimension(id)

    /**
     * Reads only the current grant state and never asks the user; it is false until RECORD_AUDIO
     * has been granted.
     */
    @JvmStatic fun hasMicPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    @JvmStatic fun hasAudioPermission(context: Context): Boolean = hasMicPermission(context)

    @JvmStatic fun isWiredHeadsetConnected(context: Context): Boolean {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Looks only at output devices, and true if any one is a wired headset, wired headphones
        // or a USB headset; Bluetooth outputs do not count.
        return audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                it.type == AudioDeviceInfo.TYPE_USB_HEADSET
        }
    }

    /** The view of that id under root, as the view bindings look their views up. */
    @JvmStatic fun <T : View> findChildViewById(root: View, id: Int): T? = root.findViewById(id)

    @JvmStatic fun findChildView(root: View, id: Int): View? = root.findViewById(id)

    /** A blurred copy, made by scaling the bitmap down by scale and back up with filtering. */
    @JvmStatic fun blurBitmap(context: Context, bitmap: Bitmap, scale: Float): Bitmap? {
        // createScaledBitmap rejects a width or height of 0, so very small results are raised to
        // 1; for example, 1000x500 at scale 0.1 goes down to 100x50 and back up to 1000x500.
        val width = (bitmap.width * scale).toInt().coerceAtLeast(1)
        val height = (bitmap.height * scale).toInt().coerceAtLeast(1)
        val small = Bitmap.createScaledBitmap(bitmap, width, height, true)
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
    }

    /** Opens the app's page on the store (GENERAL) or the store's subscriptions page. */
    @JvmStatic internal fun openStoreLink(context: Context, endpoint: StoreLink.Endpoint) {
        // The when must cover every Endpoint, so a new endpoint will not compile until it gets its
        // own base URL here.
        val base = when (endpoint) {
            StoreLink.Endpoint.GENERAL -> "https://play.google.com/store/apps/details?id="
            StoreLink.Endpoint.ACCOUNT_SUBSCRIPTIONS -> "https://play.google.com/store/account/subscriptions?id="
        }
        // NEW_TASK lets a non-Activity context start the viewer.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(base + context.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With no store or browser to handle the link, the error is logged and nothing opens.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.e(e)
        }
    }

    @JvmStatic fun blur(context: Context, bitmap: Bitmap, scale: Float): Bitmap? = blurBitmap(context, bitmap, scale)
}
