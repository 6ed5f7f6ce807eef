/*
 * Gson factory that serializes every enum type as the lowercase toString text of its constants,
 * returning null for non-enum types so Gson uses its other adapters. Each create call builds one
 * lookup map from lowercase text to constant, and the returned adapter uses it for reading while
 * writing recomputes the text. For example, Store.GOOGLE is written as "google", and "google"
 * reads back as Store.GOOGLE.
 */
package com.galmefen.iap

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.HashMap
import java.util.Locale

/**
 * Reads and writes enum constants by their lowercase names.
 */
class LowercaseEnumTypeAdapterFactory : TypeAdapterFactory {
    /**
     * Locale.US keeps the result independent of the device locale.
     */
    private fun toLowercase(o: Any): String {
        return o.toString().lowercase(Locale.US)
    }

    override fun <T : Any?> create(
            gson: Gson?,
            type: TypeToken<T>
    ): TypeAdapter<T>? {
        val rawType = type.rawType as Class<T>
        if (!rawType.isEnum) return null
        val lowercaseToConstant: MutableMap<String, T> = HashMap()
        val constants = rawType.enumConstants
        if (constants != null) {
            for (constant in constants) {
                // Keys come from toString, which can differ from name when an enum overrides it;
                // if two constants lowercase to the same text, the later one wins.
                lowercaseToConstant[toLowercase(constant as Any)] = constant
            }
        }
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                if (value == null) out.nullValue()
                else out.value(toLowercase(value))
            }

            override fun read(reader: JsonReader): T? {
                if (reader.peek() === JsonToken.NULL) {
                    reader.nextNull()
                    return null
                }
                // Matching is exact on the lowercase text, so "GOOGLE" or any unknown string reads
                // as null rather than throwing.
                return lowercaseToConstant[reader.nextString()]
            }
        }
    }
}
