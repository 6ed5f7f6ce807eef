package app.json

import com.google.gson.Gson

/** Reads the app's server JSON into its model classes (field names from their @SerializedName). */
object JsonHelper {
    private val gson = Gson()

    /** The [json] text as a [type]; null for an empty text. */
    @JvmStatic
    fun fromJson(json: String, type: Class<*>): Any? = gson.fromJson(json, type)
}
