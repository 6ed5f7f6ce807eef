/*
 * Answers a corruption exception by returning whatever replacement value the supplied function
 * builds from it.
 */
package app.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.c_2

class DataStoreCorruptionHandler<T>(
    private val produceNewData: (CorruptionException) -> T,
) : c_2<T> {

    override fun d(ex: CorruptionException): T {
        return produceNewData(ex)
    }
}
