/*
 * Lets Gson read and write any enum as the lowercase form of its toString(); a constant RED with
 * the default toString is written as red. For each enum type, create builds a lookup from
 * lowercase text to constant and wraps it in an adapter.
 */
package com.galmefen.piano.keyboard.config

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.util.HashMap
import java.util.Locale

/**
 * A special factory that serializes enum values to lowercase.
 */
class LowercaseEnumTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(
        gson: Gson?,
        type: TypeToken<T>
    ): TypeAdapter<T>? {
        val rawType = type.rawType as Class<T>
        // Returning null lets Gson try its other factories for types that are not enums.
        if (!rawType.isEnum) {
            return null
        }

        val lowercaseToConstant = HashMap<String, Any>()
        for (constant in rawType.enumConstants ?: return null) {
            lowercaseToConstant[toLowercase(constant)] = constant as Any
        }

        return object : TypeAdapter<T>() {
            override fun read(reader: JsonReader): T? {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    return null
                }
                // The lookup is exact: text containing uppercase letters, or an unknown value,
                // yields null rather than an exception.
                return lowercaseToConstant[reader.nextString()] as T
            }

            override fun write(out: JsonWriter, value: T?) {
                if (value == null) {
                    out.nullValue()
                } else {
                    out.value(toLowercase(value))
                }
            }
        }
    }

    private fun toLowercase(o: Any?): String {
        // Locale.US keeps the lowercasing independent of the device language.
        return o.toString().lowercase(Locale.US)
    }
}
