package logging

import android.content.Context
import timber.log.Timber
import util.AppPaths
import java.io.File

/**
 * The app's one logger. Every logger name the files use (AppLogger, Logger, b7.d_2, Logger2, AppLog, Loggers.APP_FLYER, ...)
 * leads here; Timber does the logging. `tag` names the next line's tag, as Timber.tag does.
 */
object AppLogger {
    @JvmField val logger = this
    @JvmField val instance = this
    @JvmField val log = this
    @JvmField val tree = this
    @JvmField val forest = this
    @JvmField val a = this
    @JvmField val APP_FLYER = this
    @JvmField val LOGGER = this

    @JvmStatic fun tag(tag: String?): AppLogger { if (tag != null) Timber.tag(tag); return this }
    @JvmStatic fun setTag(tag: String?): AppLogger = tag(tag)

    @JvmStatic fun debug(message: String?) = Timber.d(message)
    @JvmStatic fun d(message: String?) = Timber.d(message)
    @JvmStatic fun log(message: String?) = Timber.d(message)
    @JvmStatic fun info(message: String?) = Timber.i(message)
    @JvmStatic fun i(message: String?) = Timber.i(message)
    @JvmStatic fun warn(message: String?) = Timber.w(message)
    @JvmStatic fun warning(message: String?) = Timber.w(message)
    @JvmStatic fun error(message: String?) = Timber.e(message)
    @JvmStatic fun e(message: String?) = Timber.e(message)
    @JvmStatic fun e(error: Throwable?) = Timber.e(error)
    @JvmStatic fun error(error: Throwable?) = Timber.e(error)
    @JvmStatic fun severe(message: String?) = Timber.e(message)
    @JvmStatic fun wtf(message: String?) = Timber.wtf(message)
    @JvmStatic fun logError(error: Throwable?) = Timber.e(error)
    @JvmStatic fun logException(error: Throwable?) = Timber.e(error)
    @JvmStatic fun exception(error: Throwable?) = Timber.e(error)

    @JvmStatic fun addTree(tree: Timber.Tree) = Timber.plant(tree)
    @JvmStatic fun uproot(tree: Timber.Tree) = Timber.uproot(tree)

    /** The folder of the log files (app.log and its rotated copy). */
    @JvmStatic fun getLogsDir(context: Context): File = File(AppPaths.logDirectory(context))
}
