/*
 * One class answers many unrelated callback interfaces, and the integer kind chosen at
 * construction decides what the untyped delegate holds. That in turn decides which methods may be
 * called. Each secondary constructor fixes kind and stores its argument as delegate. The
 * AudioSettings constructor is the exception: it stores the AudioAttributes built from its
 * argument. Methods cast delegate to the type they need, so calling a method whose role does not
 * match the stored delegate fails with a ClassCastException. createModelLoader also branches on
 * kind, and many interface members return fixed constants. The companion builds transitions and
 * audio attributes without an instance.
 */
package com.google.android.exoplayer2

import actionbar.ToolbarMenuHandler
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.media.AudioAttributes
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.profileinstaller.ProfileInstallReceiver
import audio.AudioAttributesApi29
import audio.AudioAttributesApi32
import audio.AudioSettings
import audio.AudioSinkHolder
import audio.SinkEventRunnable
import barcode.BarcodeEncoder
import bitmatrix.EncoderResult
import bufferpool.BufferPool
import com.bumptech.glide.load.data.DataFetcher
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.common.collect.ImmutableMap
import com.google.zxing.BarcodeFormat
import app.audio.SoundEffectPlayer.Sound
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.events.TriviaEvent
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import com.galmefen.piano.keyboard.usage.UsageManager
import continuation.ContinuationHolder
import app.intent.DefaultsHelper
import dialogs.DialogHost
import ean.EncoderHolder
import encoding.DataEncoder
import encoding.EncoderOptions
import eventlog.Logger
import app.iap.IapManager
import layout.ItemLayoutParams
import layout.ListLayoutManager
import layout.ViewGroupHost
import app.update2.ItemProvider
import menupopup.CascadingMenu
import menupopup.MenuCallback
import menupopup.MenuItemImpl2
import menupopup.MenuItemModel
import menupopup.MenuModel
import modelloader.AssetFetcherProvider
import modelloader.Loader
import modelloader.LoaderFactory
import modelloader.LoaderRegistry
import modelloader.ModelLoaderImpl
import modelloader.ModelLoaderImpl2
import modelloader.ModelLoaderImpl3
import modelloader.ModelLoaderSource
import modelloader.UriFetcherProvider
import app.ui2.ArrayUtil
import platformutil.ErrorLog
import profileinstall.InstallDiagnosticsCallback
import facebookauth.AppContextHolder
import app.logging.LogWriterTask
import toolbarwidget.MenuHoverListener
import toolbarwidget.MenuItemClickListener
import transitions.SlideTransition
import transitions.TransitionGroup
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.util.Arrays
import java.util.EnumMap
import java.util.HashMap

/**
 * Both values are stored as given; kind is read again by createModelLoader, so changing it later
 * changes which loader gets built.
 */
class MultiRoleDelegate(
    var delegate: Any?,
    var kind: Int
) : LoaderFactory, AssetFetcherProvider, DataEncoder, UriFetcherProvider, DialogHost, BarcodeEncoder, MenuHoverListener, MenuCallback, MenuItemClickListener, InstallDiagnosticsCallback, ItemProvider, OnCompleteListener<Any?>, ViewGroupHost {
    constructor(
        kind: Int
    ) : this(
        null,
        kind
    ) {
        // Only kinds 2, 3, 5, 6 and 12 get a default delegate here; every other kind, including
        // those used by the secondary constructors, starts with a null delegate until the caller
        // assigns one.
        when (kind) {
            12 -> delegate = EncoderHolder(0)
            2 -> delegate = SparseArray<Any>()
            // With this empty map, resolveTypeVariable never finds a binding and always falls back
            // to the variable's bounds.
            3 -> delegate = ImmutableMap.of<Any, Any>()
            6 -> delegate = HashMap<Any, Any>()
            // Kind 5 pairs this prebuilt source with the kind 5 branch of createModelLoader.
            5 -> delegate =
                ModelLoaderSource(7)
        }
    }

    constructor(loggerImpl: Logger) : this(27) {
        delegate = loggerImpl
    }

    constructor(iapManager: IapManager) : this(11) {
        delegate = iapManager
    }

    constructor(settings: GlobalSettings) : this(26) {
        delegate = settings
    }

    constructor(category: HomeSideMenuFragmentVC.Categories) : this(28) {
        delegate = category
    }

    constructor(quiz: TriviaEvent) : this(29) {
        delegate = quiz
    }

    constructor(usageManager: UsageManager) : this(14) {
        delegate = usageManager
    }

    /**
     * Chains through the Logger constructor, so the result has kind 27 and holds a new Logger
     * built from the context.
     */
    constructor(context: Context?) : this(Logger(context, null))

    /**
     * Only the built attributes are kept; the settings object is not stored.
     */
    constructor(settings: AudioSettings) : this(17) {
        delegate =
            buildAudioAttributes(settings)
    }

    override val themeResId: Int
        get() = 2132017976

    /**
     * Tries toolbar.V.a(item) first, and only if that returns false passes the item, with feature
     * id 0, to the window callback reached through the toolbar's a0 handler. The result is false
     * when the ActionMenuView has no listener P, when a0 is null, or when neither path handles the
     * item.
     */
    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        val listener = (delegate as ActionMenuView).P
        if (listener != null) {
            // The listener must be another MultiRoleDelegate whose delegate is the Toolbar.
            val toolbar = (listener as MultiRoleDelegate).delegate as Toolbar
            val handled =
                if (toolbar.V.a(item)) {
                    true
                } else {
                    val menuListener = toolbar.a0
                    if (menuListener != null) {
                        (menuListener as ToolbarMenuHandler).actionBar.windowCallback.callback.onMenuItemSelected(0, item)
                    } else {
                        false
                    }
                }
            if (handled) {
                return true
            }
        }
        return false
    }

    /**
     * Kind 4 reads assets through the AssetManager delegate. Kind 7 maps resources through the
     * registry's Uri to InputStream loader. Kind 5 wraps the ModelLoaderSource made by the kind 5
     * constructor. Every other kind gets a ModelLoaderImpl3 over this object.
     */
    override fun createModelLoader(registry: LoaderRegistry): Loader {
        when (kind) {
            4 ->
                return ModelLoaderImpl(0, delegate as AssetManager, this)
            7 -> {
                // Looked up from the registry on each call, so the resource loader uses whatever
                // Uri loader is registered at that moment.
                val uriLoader = registry.build(Uri::class.java, InputStream::class.java)
                return ModelLoaderImpl(
                    delegate as Resources,
                    uriLoader
                )
            }
            5 ->
                return ModelLoaderImpl2(
                    delegate as ModelLoaderSource,
                    1
                )
        }
        return ModelLoaderImpl3(this)
    }

    override fun onMenuModeChange(menu: MenuModel) {
        (delegate as ActionMenuView).K?.onMenuModeChange(menu)
    }

    override fun getTitle(): String? {
        return null
    }

    override fun dismissDialog(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun createAssetFetcher(manager: AssetManager, path: String): DataFetcher<*> {
        return com.bumptech.glide.load.data.k_2(manager, path, 0)
    }

    /**
     * These helpers need a ListLayoutManager delegate. Parent bounds exclude padding, while child
     * bounds include decoration insets and margins.
     */
    override fun getChildView(index: Int): View? = (delegate as ListLayoutManager).getChildAt(index)

    override fun getParentTop(): Int = (delegate as ListLayoutManager).getPaddingTop()

    /**
     * The hold-recovery flag is cleared in the stored user defaults before refreshState runs; the
     * dialog is dismissed last.
     */
    override fun onRecoverDialogDismissed(dialog: Dialog) {
        val iapManager = delegate as IapManager
        (iapManager.defaultsHolder.value as UserDefaults).setShowSubscriptionHoldRecoverMessage(false)
        iapManager.refreshState()
        dialog.dismiss()
    }

    /**
     * Clears every pending message on the menu handler, then finds the hovered menu among the
     * cascading menu's items. It schedules a LogWriterTask 200 ms later carrying the next entry,
     * the item and the menu. The next entry is null when the menu is last. If the menu is not in
     * the list, nothing is scheduled, but the handler has already been cleared.
     */
    override fun postMenuItemDelayed(menu: MenuModel, item: MenuItemModel) {
        val root = delegate as CascadingMenu
        root.handler.removeCallbacksAndMessages(null)
        val size = root.items.size
        var index = -1
        var i = 0
        while (true) {
            if (i >= size) break
            // Identity comparison, so an equal but distinct menu object does not match.
            if (menu === (root.items[i] as MenuItemImpl2).menu) {
                index = i
                break
            }
            i++
        }
        if (index == -1) {
            return
        }
        // The entry after the hovered menu, if any
        val nextIndex = index + 1
        var nextItem: MenuItemImpl2? = null
        if (nextIndex < root.items.size) {
            nextItem = root.items[nextIndex] as MenuItemImpl2
        }
        val runnable =
            LogWriterTask(
                this,
                nextItem,
                item,
                menu
            )
        val uptimeMillis = SystemClock.uptimeMillis() + 200L
        // The menu is the message token, which lets cancelScheduledAction remove just this post;
        // the time is on the uptime clock, matching SystemClock.uptimeMillis above.
        root.handler.postAtTime(
            runnable,
            menu,
            uptimeMillis
        )
    }

    override fun buildFetcher(uri: Uri): DataFetcher<*> {
        return com.bumptech.glide.load.data.a_2(
            delegate as ContentResolver,
            uri,
            1
        )
    }

    // Bottom edge of the child including its decoration inset and bottom margin
    override fun getChildBottom(view: View): Int {
        val dst = view.layoutParams as ItemLayoutParams
        // Example: view bottom 300, decoration bottom 8 and margin 4 give 312.
        return view.bottom + (view.layoutParams as ItemLayoutParams).decorInsets.bottom + dst.bottomMargin
    }

    // Top edge of the child including its decoration inset and top margin
    override fun getChildTop(view: View): Int {
        val dst = view.layoutParams as ItemLayoutParams
        // Example: view top 100, decoration top 8 and margin 4 give 88.
        return view.top - (view.layoutParams as ItemLayoutParams).decorInsets.top - dst.topMargin
    }

    /**
     * Removing by the menu token drops only callbacks posted for that menu, unlike the null token
     * in postMenuItemDelayed, which clears all of them.
     */
    override fun cancelScheduledAction(
        menu: MenuModel,
        item: MenuItemModel
    ) = (delegate as CascadingMenu).handler.removeCallbacksAndMessages(menu)

    override fun getScale(): Float {
        return 1.0f
    }

    /**
     * Example: height 1000 with bottom padding 40 returns 960.
     */
    override fun getParentBottom(): Int {
        val manager = delegate as ListLayoutManager
        val result = manager.height - manager.getPaddingBottom()
        return result
    }

    override fun isEnabledForUser(): Boolean {
        return DefaultsHelper.isEnabledForUser(this)
    }

    override fun isVisibleByDefault(): Boolean {
        return true
    }

    /**
     * A UPC-A code is encoded as EAN-13 by prefixing one zero. For example, 036000291452 becomes
     * 0036000291452 and is handed to the EncoderHolder with format EAN_13 and the same hints. Any
     * other format throws IllegalArgumentException before the delegate is touched.
     */
    override fun encodeUpcAsEan13(
        contents: String?,
        format: BarcodeFormat?,
        hints: EnumMap<*, *>?
    ): EncoderResult {
        if (format != BarcodeFormat.UPC_A) {
            throw IllegalArgumentException(
                "Can only encode UPC-A, but got $format"
            )
        }
        val ean13Contents = "0$contents"
        return (delegate as EncoderHolder).encodeUpcAsEan13(
            ean13Contents,
            BarcodeFormat.EAN_13,
            hints
        )
    }

    override fun getFallbackIconResId(): Int? {
        return null
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun isDismissed(): Boolean {
        return false
    }

    override fun isSelectable(): Boolean {
        return false
    }

    override fun getIcon(): Int? {
        return null
    }

    override fun getFallbackResId(): Int? {
        return null
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun getFallbackTitle(): String? {
        return null
    }

    fun logEvent(
        extras: Bundle?,
        reason: String?
    ) {
        // Events are dropped until AppContextHolder reports initialization; the shown code neither
        // queues nor retries them.
        if (AppContextHolder.isInitialized()) {
            (delegate as Logger).logEvent(
                extras,
                reason
            )
        }
    }

    override fun getSoundEffect(): Sound? {
        return null
    }

    /**
     * Always logs the error. It then posts a SinkEventRunnable with argument 1 on the dispatcher's
     * handler. When that handler is null, the error is only logged.
     */
    fun onAudioSinkError(e: Exception) {
        ErrorLog.logError("MediaCodecAudioRenderer", "Audio sink error", e)
        val sink = (
            delegate as AudioSinkHolder
            ).eventDispatcher
        val handler = sink.handler
        if (handler != null) {
            handler.post(SinkEventRunnable(sink, e, 1))
        }
    }

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Maps the code to a label for logging. Codes 6, 7 and 8 go to the error log with the
     * serializable cast to Throwable, so for those codes it must be null or a Throwable. All other
     * codes go to the debug log. In every case the code is then stored on the receiver.
     */
    override fun onInstallResult(resultCode: Int, serializable: Serializable?) {
        var resultMessage: String = ""
        when (resultCode) {
            1 -> resultMessage = "RESULT_INSTALL_SUCCESS"
            2 -> resultMessage = "RESULT_ALREADY_INSTALLED"
            3 -> resultMessage = "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> resultMessage = "RESULT_NOT_WRITABLE"
            5 -> resultMessage = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> resultMessage = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> resultMessage = "RESULT_IO_EXCEPTION"
            8 -> resultMessage = "RESULT_PARSE_EXCEPTION"
            10 -> resultMessage = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> resultMessage = "RESULT_DELETE_SKIP_FILE_SUCCESS"
        }
        if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
            Log.d("ProfileInstaller", resultMessage)
        } else {
            Log.e(
                "ProfileInstaller",
                resultMessage,
                serializable as Throwable?
            )
        }
        (delegate as ProfileInstallReceiver).setResultCode(resultCode)
    }

    override fun getPlaceholderResId(): Int? {
        return 2131951708
    }

    override fun getLoadingResId(): Int? {
        return 2131951707
    }

    override fun getMessageResId(): Int? {
        return 2131951706
    }

    /**
     * Looks up the variable in the ImmutableMap delegate, and a found binding is passed through
     * j_2(arguments).b. Without a binding, a variable with no bounds is returned unchanged.
     * Otherwise its bounds go through j_2(arguments).c. The original variable is reused only when
     * r.a holds and the resolved bounds equal the originals; in all other cases v_2.e builds a new
     * variable from the declaration, name and resolved bounds.
     */
    fun resolveTypeVariable(
        variable: TypeVariable<*>,
        arguments: com.google.common.reflect.f_2
    ): Type {
        val key = com.google.common.reflect.g_2(variable)
        val resolved: Type? = (delegate as ImmutableMap<com.google.common.reflect.g_2, Type>)[key]
        if (resolved == null) {
            val bounds = variable.bounds
            if (bounds.size != 0) {
                val resolvedBounds = com.google.common.reflect.j_2(arguments).c(bounds)
                return if (com.google.common.reflect.r.a && Arrays.equals(bounds, resolvedBounds)) variable else com.google.common.reflect.v_2.e(
                    variable.genericDeclaration,
                    variable.name,
                    resolvedBounds
                )
            } else {
                val unresolved: Type = variable
                return unresolved
            }
        } else {
            return com.google.common.reflect.j_2(arguments).b(resolved)
        }
    }

    /**
     * Copies the stream to the file through a 64 KiB byte array borrowed from the BufferPool
     * delegate. It returns true only once the whole stream is written and the file closed. An
     * IOException yields false and is logged only when debug logging is enabled for the tag.
     */
    override fun encodeStreamToFile(
        data: Any,
        file: File,
        options: EncoderOptions
    ): Boolean {
        val stream = data as InputStream
        val bufferPool = delegate as BufferPool
        val buffer =
            bufferPool.get(
                65536,
                ByteArray::class.java
            ) as ByteArray
        var success = false
        var output: OutputStream? = null
        try {
            output = FileOutputStream(file)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) break
                output.write(buffer, 0, read)
            }
            output.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // This close covers the path where writing threw; its own IOException is ignored so
            // the buffer still goes back to the pool.
            if (output != null) {
                try {
                    output.close()
                } catch (e: IOException) {
                }
            }
            bufferPool.put(buffer)
        }
        return success
    }

    /**
     * Exceptions are checked before cancellation, so a task with an exception resumes with failure
     * even if cancelled. A cancelled task without one cancels the continuation. Otherwise the task
     * result resumes it with success.
     */
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        if (exception == null) {
            if (task.isCanceled) {
                (delegate as ContinuationHolder).cancel(
                    null
                )
            } else {
                (delegate as ContinuationHolder).resumeWith(
                    Result.success(task.result)
                )
            }
        } else {
            (delegate as ContinuationHolder).resumeWith(
                Result.failure(exception)
            )
        }
    }

    companion object {
        /**
         * Returns a group with ordering 0 of two 200 ms slide transitions, both in mode 1. The
         * first targets firstTarget with slide edge 3; the second targets secondTarget with slide
         * edge 5.
         */
        @JvmStatic
        fun buildSequence(
            firstTarget: Int,
            secondTarget: Int
        ): TransitionGroup {
            return TransitionGroup().apply {
                setOrdering(0)
                addTransition(SlideTransition().apply {
                    setMode(1)
                    setSlideEdge(3)
                    duration = 200L
                    addTarget(firstTarget)
                })
                addTransition(SlideTransition().apply {
                    setMode(1)
                    setSlideEdge(5)
                    duration = 200L
                    addTarget(secondTarget)
                })
            }
        }

        private fun buildAudioAttributes(settings: AudioSettings): AudioAttributes {
            val builder =
                AudioAttributes.Builder().setContentType(settings.contentType)
                    .setFlags(settings.flags).setUsage(
                        settings.usage
                    )
            // Capture policy is applied only from API 29 and spatialization behavior only from API
            // 32, each through a version-specific helper; older versions skip those settings.
            val version = ArrayUtil.SDK_INT
            if (version >= 29) {
                AudioAttributesApi29.setAllowedCapturePolicy(builder, settings.allowedCapturePolicy)
            }
            if (version >= 32) {
                AudioAttributesApi32.setSpatializationBehavior(builder, settings.spatializationBehavior)
            }
            return builder.build()
        }
    }
}
