/*
 * Property delegate that computes its value on first read, then caches it and drops the
 * initializer. A write replaces the cached value, and a write before any read means the
 * initializer never runs.
 */
package com.galmefen.piano.keyboard.course.model

import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CachingDelegate<T>(initializer: () -> T) : ReadWriteProperty<Any?, T>, Serializable {
    private var initializer: (() -> T)? = initializer
    private var value: Any? = UNINITIALIZED_VALUE

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (value === UNINITIALIZED_VALUE) {
            value = initializer!!()
            initializer = null
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }
}
