package app.di

import D6.C_2
import D6.h_2
import T6.b_2
import analytics.AppContextHolder
import app.audio.SoundEffectPlayer
import app.inject.Provider
import app.network2.CacheDirectory
import app.support.AppHolder
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File

class CoreServiceProvider(
    val container: AppHolder,
    val kind: Int
) : Provider<Any> {
    /**
     * Any kind other than 0 to 3 falls through to GlobalSettings, so an unexpected kind yields
     * settings instead of throwing.
     */
    override fun get(): Any = when (kind) {
        0 -> AppContextHolder(container.app as PAApp)
        1 -> CacheDirectory(container.app as PAApp)
        2 -> createHttpClient(container)
        3 -> SoundEffectPlayer(container.app as PAApp)
        else -> GlobalSettings(container.app as PAApp)
    }

    companion object {
        // Builds the HTTP client builder with an on-disk cache and basic request logging.
        @JvmStatic
        fun createHttpClient(container: AppHolder): C_2 {
            val cacheDir = File(
                (container.app as PAApp).cacheDir,
                "okhttp"
            )
            // The result of mkdir() is ignored. If the folder already exists it stays as it is,
            // and later calls reuse the same "okhttp" directory under cacheDir.
            cacheDir.mkdir()
            val cache = h_2(cacheDir)
            val loggingInterceptor = b_2 { message ->
            }
            loggingInterceptor.d = HttpLoggingInterceptor.Level.BASIC
            // Each call returns a new builder with its own cache and interceptor instance.
            val builder = C_2()
            builder.d.add(loggingInterceptor)
            builder.l = cache
            return builder
        }
    }
}
