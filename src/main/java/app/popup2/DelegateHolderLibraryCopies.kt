/*
 * The parts taken out of DelegateHolder.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-7 of the first commit's DelegateHolder.kt
import accessibility.ViewCommand

import app.state.MenuHost
import app.state.PanelCallback


// lines 9-23 of the first commit's DelegateHolder.kt
import android.content.Context
import android.content.res.AssetManager
import android.media.MicrophoneInfo
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.core.view.D0_2
import androidx.core.view.w_2
import androidx.fragment.app.Y_2
import cachekey.KeyUpdater
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import com.google.android.material.behavior.SwipeDismissBehavior
import com.galmefen.piano.keyboard.audio.SoundFXManager

// lines 30-55 of the first commit's DelegateHolder.kt
import common.IntSet
import common.Utils

import compat.MicrophoneCompat

import contextual.ContextDelegate

import dialog.PopupDialog

import dialogstyle.PopupStyle

import display.DisplayListener

import handlers.ActionDispatcher

import imageheader.ByteReader

import `j$`.util.concurrent.ConcurrentHashMap

import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Matcher

// lines 63-68 of the first commit's DelegateHolder.kt
import loader.AssetFetcherProvider
import loader.AssetLoader
import loader.DataLoader
import loader.LoaderCache
import loader.LoaderFactory
import loader.LoaderRegistry

// lines 77-99 of the first commit's DelegateHolder.kt
import menu.MenuCallback
import menu.MenuModel
import menu.PresenterCallback
import menu.SubMenuModel

import popup.PopupConfig

import recycler.BoundsCallback
import recycler.ItemAdapter
import recycler.ItemLayoutParams
import recycler.ListLayout

import app.serialization2.TypeDescriptor

import sheet.EdgeCallback
import sheet.SheetDialog

import urlloader.UrlLoader

import video.DisplayMonitor

import widget.ActionPresenter
import widget.ProgressListener

// lines 120-159 of the first commit's DelegateHolder.kt
    override fun onMenuItemSelected(menu: MenuModel?, item: MenuItem?): Boolean {
        when (kind) {
            11 -> return false
            else -> {
                val menuCallback = (target as Toolbar).g0
                return menuCallback != null && menuCallback.onMenuItemSelected(menu, item)
            }
        }
    }

    override fun onMenuModeChange(menu: MenuModel?) {
        when (kind) {
            11 -> {
                val host = target as MenuHost
                val overflowShowing = host.decorToolbar.toolbar.p()
                val callback: PanelCallback = host.windowCallback
                if (overflowShowing) {
                    callback.onPanelClosed(108, menu)
                } else if (callback.onPreparePanel(0, null, menu)) {
                    callback.onMenuOpened(108, menu)
                }
                return
            }
            else -> {
                val toolbar = target as Toolbar
                val presenter = toolbar.a_3.presenter
                if (presenter == null || !presenter.isOverflowMenuShowing()) {
                    for (provider in toolbar.V.b as CopyOnWriteArrayList<androidx.core.view.q_2>) {
                        (provider as Y_2).a.t(menu)
                    }
                }
                val menuCallback = toolbar.g0
                if (menuCallback != null) {
                    menuCallback.onMenuModeChange(menu)
                }
                return
            }
        }
    }


// lines 164-179 of the first commit's DelegateHolder.kt
    override fun getChildAt(index: Int): View {
        return (target as ListLayout).getChildAt(index)
    }

    override fun getParentStart(): Int {
        return (target as ListLayout).getPaddingLeft()
    }

    override fun onStateChanged(state: Int) {}

    override fun getChildEnd(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ItemLayoutParams
        return view.right + (view.layoutParams as ItemLayoutParams).decorInsets.right + layoutParams.rightMargin
    }

    override fun getImageScale(): Float {

// lines 197-257 of the first commit's DelegateHolder.kt
    fun setFlag(value: Int, enabled: Boolean) {
        val set = target as IntSet
        if (enabled) {
            set.add(value)
            return
        }
    }

    fun get(descriptor: TypeDescriptor, key: j_2): Any? {
        @Suppress("UNCHECKED_CAST")
        val map = (target as ConcurrentHashMap<Any, Any>).get(descriptor) as Map<Any?, Any?>?
        val value: Any?
        if (map != null) {
            value = map[key]
        } else {
            value = null
        }
        if (value == null) {
            return null
        }
        return value
    }

    fun onInserted(position: Int, count: Int) {
        (target as ItemAdapter).observable.notifyRangeInserted(position, count)
    }

    // Once the last wrapper is prepared, collects the track groups of all wrappers.
    fun onPrepared() {
        val period = target as com.google.android.exoplayer2.source.hls.k_2
        if (--period.G > 0) {
            return
        }
        var trackCount = 0
        for (wrapper in period.I) {
            wrapper.i()
            trackCount += wrapper.X.length
        }
        val groups = arrayOfNulls<TrackSet>(trackCount)
        var index = 0
        for (wrapper in period.I) {
            wrapper.i()
            val groupCount = wrapper.X.length
            var groupIndex = 0
            while (groupIndex < groupCount) {
                wrapper.i()
                groups[index] = wrapper.X.get(groupIndex)
                groupIndex++
                index++
            }
        }
        period.H = TrackSetList(groups)
        period.F.onPrepared(period)
    }

    fun onRemoved(position: Int, count: Int) {
        (target as ItemAdapter).observable.notifyRangeRemoved(position, count)
    }

    fun presentDailyTimeOver(activity: androidx.fragment.app.L_2, iapContext: String) {
        Logger.instance.log("Presenting DailyTimeOver popup.")

// lines 264-280 of the first commit's DelegateHolder.kt
    override fun build(registry: LoaderRegistry): DataLoader {
        when (kind) {
            7 -> return AssetLoader(0, target as AssetManager, this)
            else -> return UrlLoader(target as DelegateHolder)
        }
    }

    override fun onCloseMenu(menu: MenuModel?, allMenusAreClosing: Boolean) {
        if (menu is SubMenuModel) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback = (target as ActionPresenter).callback
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing)
        }
    }


// lines 293-318 of the first commit's DelegateHolder.kt
    // Slides the view out in its swipe direction and reports it as dismissed.
    override fun perform(view: View): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        val canDismiss = behavior.v(view)
        var isRtl = false
        if (canDismiss) {
            val viewPropertyMap = androidx.core.view.W_2.a
            if (view.layoutDirection == 1) {
                isRtl = true
            }
            val direction = behavior.e
            view.offsetLeftAndRight(if (direction == 0 && isRtl || direction == 1 && !isRtl) -view.width else view.width)
            view.alpha = 0.0f
            val listener = behavior.b
            if (listener != null) {
                listener.onDismiss(view)
            }
            return true
        }
        return false
    }

    override fun onContinueLoadingRequested(source: LoadableSource) {
        val period = target as com.google.android.exoplayer2.source.hls.k_2
        period.F.onContinueLoadingRequested(period)
    }

// lines 353-398 of the first commit's DelegateHolder.kt
    override fun update(keyBytes: ByteArray, value: Any?, digest: MessageDigest) {
        val integer = value as Int?
        if (integer == null) {
            return
        }
        digest.update(keyBytes)
        synchronized(target as ByteBuffer) {
            (target as Buffer).position(0)
            digest.update(target.putInt(integer).array())
            return
        }
    }

    override fun onItemSelected(position: Int) {}

    override fun getParentEnd(): Int {
        val layout = target as ListLayout
        return layout.width - layout.getPaddingRight()
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray, byteCount: Int): Int {
        var total = 0
        var lastRead = 0
        while (total < byteCount) {
            lastRead = (target as InputStream).read(buffer, total, byteCount - total)
            if (lastRead == -1) {
                break
            }
            total += lastRead
        }
        if (total == 0 && lastRead == -1) {
            throw EndOfFileException()
        }
        return total
    }

    @Throws(IOException::class)
    override fun getUInt8(): Short {
        val read = (target as InputStream).read()
        if (read == -1) {
            throw EndOfFileException()
        }
        return read.toShort()
    }


// lines 403-535 of the first commit's DelegateHolder.kt
    // Falls back to single-byte reads when skip() makes no progress.
    @Throws(IOException::class)
    override fun skip(total: Long): Long {
        if (total < 0L) {
            return 0L
        }
        var remaining = total
        while (remaining > 0L) {
            val stream = target as InputStream
            val skipped = stream.skip(remaining)
            if (skipped > 0L) {
                remaining -= skipped
                continue
            }
            if (stream.read() == -1) {
                break
            }
            remaining -= 1L
        }
        return total - remaining
    }

    override fun getChildStart(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ItemLayoutParams
        return view.left - (view.layoutParams as ItemLayoutParams).decorInsets.left - layoutParams.leftMargin
    }

    override fun toString(): String {
        when (kind) {
            27 -> {
                val mic = target as MicrophoneInfo
                val id = mic.id
                val type = mic.type
                var directionality = "UNKNOWN"
                val typeName: String
                when (type) {
                    1 -> typeName = "BUILTIN_EARPIECE"
                    2 -> typeName = "BUILTIN_SPEAKER"
                    3 -> typeName = "WIRED_HEADSET"
                    4 -> typeName = "WIRED_HEADPHONES"
                    5 -> typeName = "LINE_ANALOG"
                    6 -> typeName = "LINE_DIGITAL"
                    7 -> typeName = "BLUETOOTH_SCO"
                    8 -> typeName = "BLUETOOTH_A2DP"
                    9 -> typeName = "HDMI"
                    10 -> typeName = "HDMI_ARC"
                    11 -> typeName = "USB_DEVICE"
                    12 -> typeName = "USB_ACCESSORY"
                    13 -> typeName = "DOCK"
                    14 -> typeName = "FM"
                    15 -> typeName = "BUILTIN_MIC"
                    16 -> typeName = "FM_TUNER"
                    17 -> typeName = "TV_TUNER"
                    18 -> typeName = "TELEPHONY"
                    19 -> typeName = "AUX_LINE"
                    20 -> typeName = "IP"
                    21 -> typeName = "BUS"
                    22 -> typeName = "USB_HEADSET"
                    23 -> typeName = "HEARING_AID"
                    else -> typeName = "UNKNOWN"
                }
                val description = mic.description
                val sensitivity = mic.sensitivity
                val location = mic.location
                var locationName = "MAINBODY"
                if (location != 1 && location != 2) {
                    locationName = if (location != 3) "UNKNOWN" else "PERIPHERAL"
                }
                val position = Utils.formatCoordinate(mic.position)
                val orientation = Utils.formatCoordinate(mic.orientation)
                val pattern = mic.directionality
                if (pattern != 1) {
                    if (pattern != 2) {
                        if (pattern != 3) {
                            if (pattern != 4) {
                                if (pattern == 5) {
                                    directionality = "SUPER_CARDIOID"
                                }
                            } else {
                                directionality = "HYPER_CARDIOID"
                            }
                        } else {
                            directionality = "CARDIOID"
                        }
                    } else {
                        directionality = "BI_DIRECTIONAL"
                    }
                } else {
                    directionality = "OMNI"
                }
                return "{ id: " + id + ", type: " + typeName + ", description: " + description + ", sensitivity: " + sensitivity + "dB, location: " + locationName + ", position: " + position + ", orientation: " + orientation + ", directionality: " + directionality + " }"
            }
            else -> return super.toString()
        }
    }

    override fun onOpenSubMenu(menu: MenuModel?): Boolean {
        val presenter = target as ActionPresenter
        if (menu === presenter.menu) {
            return false
        }
        presenter.openSubMenuId = (menu as SubMenuModel).item.id
        val callback = presenter.callback
        if (callback != null) {
            return callback.onOpenSubMenu(menu)
        }
        return false
    }

    override fun unregister() {}

    override fun v(view: View, insets: D0_2): D0_2 {
        val dialog = target as SheetDialog
        val oldCallback = dialog.edgeCallback
        if (oldCallback != null) {
            dialog.behavior.l0.remove(oldCallback)
        }
        val newCallback = EdgeCallback(dialog.sheetView, insets)
        dialog.edgeCallback = newCallback
        newCallback.setWindow(dialog.window)
        val behavior = dialog.behavior
        val currentCallback = dialog.edgeCallback
        val callbacks = behavior.l0
        if (!callbacks.contains(currentCallback)) {
            callbacks.add(currentCallback)
        }
        return insets
    }

    override fun buildFetcher(manager: AssetManager, path: String): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.k_2(manager, path, 1)
    }


// lines 563-592 of the first commit's DelegateHolder.kt

    constructor(matcher: Matcher) {
        kind = 4
        target = matcher
    }

    constructor(context: Context) {
        kind = 0
        val delegate = ContextDelegate(context, 2)
        target = delegate
    }

    constructor(mic: MicrophoneInfo) {
        kind = 27
        target = mic
        MicrophoneCompat.check(mic)
        MicrophoneCompat.checkCoordinate(mic.position)
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            8 -> target = LoaderCache(500L)
            9 -> target = DelegateHolder(8)
            10 -> target = CopyOnWriteArrayList<Any>()
            14 -> target = ByteBuffer.allocate(4)
            16 -> target = ConcurrentHashMap<Any, Any>(16)
            else -> target = IntSet(7)
        }
    }
