/*
 * Creates one of five app-level objects chosen by an integer kind, each built from the application
 * held by an AppHolder. It also exposes the OkHttp builder setup as a static helper that other
 * providers reuse. Every get() call constructs a new object, and kind 2 yields an unbuilt
 * OkHttpClient.Builder rather than a client.
 */
package app.di

import analytics.AppContextHolder
import app.audio.SoundEffectPlayer
import javax.inject.Provider
import app.network2.CacheDirectory
import app.support.AppHolder
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File

class CoreServiceProvider(
    val container: AppHolder,
    val kind: Int
) : Provider<Any> {
    /**
     * Any kind outside 0 to 3, negatives included, falls through to GlobalSettings. Each branch
     * casts container.app to PAApp, which throws ClassCastException if the holder's app is another
     * type.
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
        fun createHttpClient(container: AppHolder): OkHttpClient.Builder {
            val cacheDir = File(
                (container.app as PAApp).cacheDir,
                "okhttp"
            )
            cacheDir.mkdir()
            // The cache limit is 10 × 1024 × 1024 = 10,485,760 bytes, that is 10 MiB.
            val cache = Cache(cacheDir, 10L * 1024 * 1024)
            val loggingInterceptor = HttpLoggingInterceptor { message ->
            }
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(loggingInterceptor)
            builder.cache(cache)
            return builder
        }
    }
}
