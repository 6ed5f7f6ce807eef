/*
 * Builds full resource paths by appending a resource's localized content path directly to the
 * settings' resources path, with no separator added. Lookups by id go through the resources map,
 * which has to be assigned before they can succeed.
 */
package app.course

import okhttp3.OkHttpClient
import app.network2.CacheDirectory
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Resource

class ResourcePathResolver(
    val settings: GlobalSettings,
    val fileUtils: CacheDirectory,
    val httpClient: OkHttpClient,
) {

    var resources: LinkedHashMap<String, Resource>? = null

    fun resourcePath(resource: Resource): String {
        return settings.resourcesPath.toString() + resource.localizedContentPath
    }

    /**
     * Returns null when the map has not been set or the id is not in it.
     */
    fun resourcePathById(resourceId: String): String? {
        val resources = this.resources
        if (resources != null) {
            val resource = resources[resourceId]
            if (resource != null) {
                return settings.resourcesPath.toString() + resource.localizedContentPath
            }
        }
        return null
    }
}
