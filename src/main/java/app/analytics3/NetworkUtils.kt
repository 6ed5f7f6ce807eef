/*
 * Posts a prepared byte stream over HTTP and turns the response or failure into a BiReportResult.
 * It also compresses strings with gzip, reads a package's signatures and lists the app's base and
 * split APK paths. getSupportedAbis builds on getSourceDirs: it opens each listed APK as a zip and
 * collects the ABI folder names that hold a given native library.
 */
package app.analytics3

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.TrafficStats
import android.util.Log
import com.callavex.bi.BiReportResult
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Random
import java.util.regex.Pattern
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipFile
import org.json.JSONArray

/**
 * The BI report's HTTP and gzip helpers (sendData, gzip), with the package and APK helpers beside
 * them.
 */
open class NetworkUtils {

    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        return manager.getPackageInfo(packageName, 64).signatures
    }

    companion object {
        @JvmField
        var instance: NetworkUtils? = null

        /**
         * Writes the whole stream as the POST body with the API key header. Any exception returns
         * BiReportResult(e) instead of throwing, and items goes into retryEvents unchanged
         * whatever the status.
         */
        @JvmStatic
        fun sendData(
            items: JSONArray?,
            url: URL,
            apiKey: String?,
            stream: ByteArrayOutputStream
        ): BiReportResult {
            var connection: HttpURLConnection? = null
            try {
                Log.v("g", "sendData: " + stream.size())
                TrafficStats.setThreadStatsTag(Random().nextInt())
                connection = url.openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/octet-stream")
                connection.setRequestProperty("fbmbi-api-key", apiKey)
                connection.connect()
                stream.writeTo(connection.outputStream)
                connection.outputStream.flush()
                connection.outputStream.close()
                connection.inputStream.close()
                val responseCode = connection.responseCode
                val responseMessage = connection.responseMessage
                val result = BiReportResult()
                result.statusCode = responseCode
                // Only exactly 200 counts as success: a 204 gives statusCode 204 with success
                // false, while a 4xx or 5xx status makes inputStream throw above, so those end in
                // the catch branch.
                result.success = responseCode == 200
                result.retryEvents = items
                result.error = null
                result.responseMessage = responseMessage
                Log.v("g", "sendData - request method: " + connection.requestMethod)
                return result
            } catch (e: Exception) {
                connection?.disconnect()
                return BiReportResult(e)
            }
        }

        @JvmStatic
        fun getSourceDirs(context: Context): Array<String?> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs = applicationInfo.splitSourceDirs
            // Example: a base APK plus two splits gives a three-element array with sourceDir at
            // index 0 and the splits at 1 and 2. With a null or empty split array the result holds
            // just sourceDir.
            if (splitSourceDirs != null && splitSourceDirs.size != 0) {
                val dirs = arrayOfNulls<String>(splitSourceDirs.size + 1)
                dirs[0] = applicationInfo.sourceDir
                System.arraycopy(splitSourceDirs, 0, dirs, 1, splitSourceDirs.size)
                return dirs
            }
            return arrayOf<String?>(applicationInfo.sourceDir)
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            // Null is ignored and an IOException from close is swallowed, so cleanup in a finally
            // block cannot replace an earlier exception.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun gzip(s: String): ByteArray {
            val stream = ByteArrayOutputStream(s.length)
            val gzipStream: OutputStream = GZIPOutputStream(stream)
            gzipStream.write(s.toByteArray(Charset.defaultCharset()))
            // The gzip stream must be closed before toByteArray, because closing writes the
            // remaining deflated data and the gzip trailer; reading earlier would give a truncated
            // archive.
            gzipStream.close()
            val bytes = stream.toByteArray()
            stream.close()
            return bytes
        }

        @JvmStatic
        fun getSupportedAbis(context: Context, libraryFileName: String): Array<String> {
            val separatorChar = File.separatorChar
            // With '/' as separator and libfoo.so as the name, lib/arm64-v8a/libfoo.so matches
            // with group arm64-v8a, while a deeper path such as lib/a/b/libfoo.so does not match.
            val pattern = Pattern.compile(
                "lib" + separatorChar + "([^\\" + separatorChar + "]*)" + separatorChar + libraryFileName
            )
            val abis = HashSet<String>()
            for (sourceDir in getSourceDirs(context)) {
                val file: ZipFile
                try {
                    file = ZipFile(File(sourceDir), 1)
                } catch (e: IOException) {
                    continue
                }
                try {
                    val entries = file.entries()
                    while (entries.hasMoreElements()) {
                        val matcher = pattern.matcher(entries.nextElement().name)
                        if (matcher.matches()) {
                            abis.add(matcher.group(1))
                        }
                    }
                } finally {
                    closeQuietly(file)
                }
            }
            // The HashSet drops an ABI that appears in several APKs, the array's order is
            // unspecified, and it is empty when nothing matches.
            return abis.toTypedArray()
        }

    }
}
