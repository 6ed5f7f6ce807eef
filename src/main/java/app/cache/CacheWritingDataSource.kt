/*
 * Passes every read from an upstream data source through to the caller while copying the same
 * bytes into a cache sink, split into fragments. open asks the upstream for its length, stores it
 * in bytesRemaining and, unless the spec is skipped, prepares the sink and opens its first
 * fragment. read forwards data and writes it out, closing and reopening fragments as they fill.
 * close shuts the upstream and then the open fragment. The isWriteBlockingOnCache flag records
 * that open ran past its early return, so close knows whether a fragment may need closing.
 */
package app.cache

import android.net.Uri
import app.sink.CacheSink
import com.google.android.exoplayer2.upstream.AssetDataSource.AssetDataSourceException
import com.google.android.exoplayer2.upstream.FileDataSource.FileDataSourceException
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException
import com.google.android.exoplayer2.upstream.cache.CacheDataSink.CacheDataSinkException
import java.io.IOException
import java.util.Objects

/**
 * Data source that copies what it reads from the upstream source into a cache sink.
 * The second constructor only holds a key and a flag.
 */
class CacheWritingDataSource : DataSource {

    @JvmField
    val upstream: Any
    @JvmField
    var cacheSink: Any? = null
    /**
     * Bytes still expected from the upstream; -1 means unknown length and is never decremented,
     * and 0 makes read return -1 at once.
     */
    @JvmField
    var bytesRemaining: Long = 0
    @JvmField
    var isWriteBlockingOnCache = false

    val isWriteEnabled: Boolean
        get() = (cacheSink as? Boolean) ?: isWriteBlockingOnCache

    @Throws(
        AssetDataSourceException::class,
        FileDataSourceException::class,
        HttpDataSourceException::class,
        CacheDataSinkException::class,
    )
    /**
     * The finally block handles the sink fragment even if closing the upstream throws; an
     * IOException from the sink is wrapped as CacheDataSinkException.
     */
    override fun close() {
        val cacheDataSink = cacheSink as CacheSink?
        try {
            (upstream as DataSource).close()
        } finally {
            if (this.isWriteBlockingOnCache) {
                this.isWriteBlockingOnCache = false
                // A null dataSpec means open chose not to cache this spec, so there is no fragment
                // to close.
                if (cacheDataSink!!.dataSpec != null) {
                    try {
                        cacheDataSink.closeFragment()
                    } catch (e: IOException) {
                        throw CacheDataSinkException(e)
                    }
                }
            }
        }
    }

    constructor(p0: DataSource, p1: CacheSink) {
        upstream = p0
        cacheSink = p1
    }

    constructor(isWriteBlockingOnCache: Boolean, key: String) {
        this.isWriteBlockingOnCache = isWriteBlockingOnCache
        upstream = key
    }

    @Throws(IOException::class)
    override fun open(p0: DataSpec): Long {
        val i = (upstream as DataSource).open(p0)
        bytesRemaining = i
        if (i == 0L) {
            return 0L
        }

        var spec = p0
        // When the request is open-ended but the upstream reports a length, the spec is narrowed
        // to that length, e.g. length -1 with 500 bytes available becomes a subrange from 0 of
        // length 500.
        if (spec.length == -1L && i != -1L) {
            spec = spec.subrange(0L, i)
        }
        isWriteBlockingOnCache = true
        val cacheDataSink = cacheSink as CacheSink
        Objects.requireNonNull(spec.key)
        // An open-ended spec with flag 2 is not cached; flag 4 splits the cache into fragments.
        if (spec.length == -1L && (spec.flags and 2) == 2) cacheDataSink.dataSpec = null
        else {
            cacheDataSink.dataSpec = spec
            cacheDataSink.fragmentLimit =
                if ((spec.flags and 4) == 4) cacheDataSink.fragmentSize else Long.MAX_VALUE
            cacheDataSink.bytesWrittenForSpec = 0L

            try {
                cacheDataSink.openFragment(spec)
            } catch (e: IOException) {
                throw CacheDataSinkException(e)
            }
        }

        return bytesRemaining
    }

    override fun getResponseHeaders(): Map<String, List<String>> {
        return (upstream as DataSource).getResponseHeaders()
    }

    override fun getUri(): Uri? {
        return (upstream as DataSource).getUri()
    }

    override fun addTransferListener(listener: TransferListener) {
        (upstream as DataSource).addTransferListener(listener)
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray?, offset: Int, max: Int): Int {
        return if (bytesRemaining == 0L) -1 else {
            val read = (upstream as DataSource).read(buffer, offset, max)
            // Only positive reads are copied and counted; a 0 or -1 from the upstream is returned
            // unchanged.
            if (read > 0) {
                val cacheDataSink = cacheSink as CacheSink
                val spec = cacheDataSink.dataSpec
                if (spec != null) {
                    var written = 0
                    // Loops because one upstream read can span a fragment boundary: with
                    // fragmentLimit 100, 90 bytes already in the fragment and a read of 30, it
                    // writes 10 to reach the limit, then on the next pass closes and reopens a
                    // fragment before writing more.
                    while (written < read) {
                        try {
                            // Start a new fragment once the current one is full.
                            if (cacheDataSink.bytesWrittenToFragment == cacheDataSink.fragmentLimit) {
                                cacheDataSink.closeFragment()
                                cacheDataSink.openFragment(spec)
                            }
                            val toWrite: Int = minOf(
                                (read - written).toLong(),
                                cacheDataSink.fragmentLimit - cacheDataSink.bytesWrittenToFragment
                            ).toInt()
                            cacheDataSink.outputStream.write(buffer, offset + written, toWrite)
                            written += toWrite
                            cacheDataSink.bytesWrittenToFragment += toWrite.toLong()
                            cacheDataSink.bytesWrittenForSpec += toWrite.toLong()
                        } catch (e: IOException) {
                            throw CacheDataSinkException(e)
                        }
                    }
                }
                val remaining = bytesRemaining
                if (remaining != -1L) bytesRemaining = remaining - read.toLong()
            }
            read
        }
    }
}
