/*
 * Keeps one source whose meaning depends on the constructor: a CoreServiceProvider for kind 0,
 * another HttpMapProvider for kind 1, or a read-only map for kind 2. get() casts source back to
 * match the kind.
 */
package app.di

import app.factory.MapBackedFactory
import javax.inject.Provider
import app.support.AppHolder
import java.util.Collections
import java.util.LinkedHashMap

class HttpMapProvider : Provider<Any> {
    val source: Any
    val kind: Int

    constructor(container: AppHolder, core: CoreServiceProvider) {
        kind = 0
        source = core
    }

    constructor(map: LinkedHashMap<String, *>) {
        kind = 2
        // unmodifiableMap returns a read-only view, so later changes to the passed LinkedHashMap
        // still show through.
        source = Collections.unmodifiableMap(map)
    }

    constructor(wrapped: HttpMapProvider) {
        kind = 1
        source = wrapped
    }

    override fun get(): Any = when (kind) {
        0 -> {
            val builder = CoreServiceProvider.createHttpClient(
                (source as CoreServiceProvider).container
            )
            builder.build()
        }

        1 -> {
            // The wrapped provider must have been built with the map constructor, otherwise this
            // cast fails.
            val innerMap = (source as HttpMapProvider).source as Map<*, *>
            MapBackedFactory(innerMap)
        }

        else -> source as Map<*, *>
    }
}
