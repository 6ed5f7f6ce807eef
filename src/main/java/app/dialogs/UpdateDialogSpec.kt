package app.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Trace
import app.actions.ContinueFunTextPlay
import app.cache.LazyValue
import app.context.ContextAction
import app.core.DisplayUtils
import app.image.ImageRequest
import app.monitor.ModernMonitor
import app.supply.ValueSupplier
import app.tracing.Tracing
import app.update2.ItemProvider
import app.update2.PopupPresenter
import com.google.android.exoplayer2.B_2
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.extensions.StoreLink
import java.util.Collections
import java.util.WeakHashMap

// Shared holder: what primary, secondary and clear hold depends on kind.
class UpdateDialogSpec : ValueSupplier<Any>, ItemProvider {
    @JvmField val kind: Int
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null
    @JvmField var clear: Boolean = false

    companion object {
        /**
         * Volatile so a thread passing the unlocked null check sees a fully constructed instance.
         */
        @JvmField @Volatile var instance: UpdateDialogSpec? = null

        @JvmStatic
        fun getInstance(context: Context): UpdateDialogSpec {
            if (instance == null) {
                synchronized(UpdateDialogSpec::class.java) {
                    if (instance == null) {
                        // The application context is stored so the singleton never keeps an
                        // Activity alive.
                        instance = UpdateDialogSpec(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(ack: ContinueFunTextPlay, globalSettings: GlobalSettings, clear: Boolean) {
        kind = 4
        primary = ack
        secondary = globalSettings
        this.clear = clear
    }

    constructor() {
        kind = 5
        // Weakly held requests can be garbage collected, while secondary keeps strong references
        // until they are removed.
        primary = Collections.newSetFromMap(WeakHashMap<ImageRequest, Boolean>())
        secondary = HashSet<ImageRequest>()
    }

    constructor(context: Context, handler: Handler, listener: B_2) {
        kind = 2
        primary = context.applicationContext
        secondary = com.google.android.exoplayer2.a_2(this, handler, listener)
    }

    constructor(context: Context) {
        kind = 0
        secondary = HashSet<Any>()
        val contextAction = ContextAction(context, 7)
        val lazyValue = LazyValue(contextAction)
        val listener = ChangeListener(this)
        primary = if (Build.VERSION.SDK_INT >= 24) ModernMonitor(lazyValue, listener) else LegacyMonitor(context, lazyValue, listener)
    }

    constructor(owner: com.bumptech.glide.b_2, entries: ArrayList<*>, extra: com.bumptech.glide.d_2?) {
        kind = 1
        primary = owner
        secondary = entries
    }

    override fun isAutoDismiss(): Boolean {
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun clearAndRemove(request: ImageRequest?): Boolean {
        var isOwned = true
        if (request == null) {
            return true
        }
        // The weak-set removal is done first, so the short-circuiting check below cannot skip it.
        // A request found in neither set is not cleared and false is returned, while null returns
        // true.
        val removed = (primary as MutableSet<ImageRequest>).remove(request)
        if (!(secondary as HashSet<ImageRequest>).remove(request) && !removed) {
            isOwned = false
        }
        if (isOwned) {
            request.clear()
        }
        return isOwned
    }

    fun showPopup(activity: Activity, function: () -> Unit) {
        // Any dialog still showing is dismissed before the field is replaced, so only the newest
        // one stays on screen.
        if ((secondary as AlertDialog?)?.isShowing == true) (secondary as AlertDialog?)?.dismiss()
        val popupPresenter = primary as PopupPresenter?
            ?: throw UninitializedPropertyAccessException("lateinit property popupPresenter has not been initialized")
        val dialog = popupPresenter.createUpdateDialog(activity, function)
        secondary = dialog
        dialog?.show()
    }

    fun unregister() {
        // Here clear marks the receiver as registered. Resetting it lets repeated calls unregister
        // only once, since unregistering twice throws.
        if (clear) {
            (primary as Context).unregisterReceiver(secondary as com.google.android.exoplayer2.a_2)
            clear = false
        }
    }

    override fun get(): Any {
        // Here clear is a re-entry flag, so a nested get during the build fails fast. The finally
        // block resets it even when the build throws, so later calls still work.
        if (clear) {
            throw IllegalStateException("Recursive Registry initialization! In your AppGlideModule and LibraryGlideModules, Make sure you're using the provided Registry rather calling glide.getRegistry()!")
        }
        Tracing.beginSection("Glide registry")
        clear = true
        try {
            return com.bumptech.glide.d_2.c(primary as com.bumptech.glide.b_2, secondary as ArrayList<*>)
        } finally {
            clear = false
            // Closes the trace section opened above, on both the normal and the exception path.
            Trace.endSection()
        }
    }

    override fun hasCloseButton(): Boolean {
        return false
    }

    override fun getTitle(): String? {
        return (secondary as GlobalSettings).newVersionMessage
    }

    override fun getMessage(): String? {
        return (secondary as GlobalSettings).newVersionDetails
    }

    override fun isCancelable(): Boolean {
        // For kind 4, clear set to true makes the dialog non-cancelable.
        return !clear
    }

    override fun getScale(): Float {
        return 1.0f
    }

    override fun getPositiveButtonText(): String? {
        return "Update Now"
    }

    override fun getThemeRes(): Int {
        return 2132017976
    }

    override fun onPositiveClick(dialog: Dialog) {
        DisplayUtils.openStoreLink(dialog.context, StoreLink.Endpoint.GENERAL)
    }

    override fun getIcon(): Int? {
        return null
    }

    override fun getTitleRes(): Int? {
        return 2131951658
    }

    override fun getImageRes(): Int? {
        return null
    }

    override fun getNegativeButtonRes(): Int? {
        return null
    }

    override fun getPositiveButtonRes(): Int? {
        return null
    }

    override fun getSound(): SoundEffectPlayer.Sound? {
        return null
    }

    override fun hasInputField(): Boolean {
        return false
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
        (primary as ContinueFunTextPlay).invoke()
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun getMessageRes(): Int? {
        return null
    }

    override fun toString(): String {
        return when (kind) {
            // For kind 5, clear is reported as the paused state, and the count covers only the
            // weak set.
            5 -> super.toString() + "{numRequests=" + (primary as Set<*>).size + ", isPaused=" + clear + "}"
            else -> super.toString()
        }
    }
}
