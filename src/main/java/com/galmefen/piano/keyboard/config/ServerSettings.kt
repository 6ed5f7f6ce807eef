package com.galmefen.piano.keyboard.config

import java.io.File
import java.util.Properties

/**
 * Where the app's own servers are. The URLs the code fixes stand, unless the system property
 * `piano.servers` names a properties file of stand-in servers on this machine (the repo's
 * `stubs/servers.properties`: HOST, APP_PORT of the app-server stand-in, PARSE_PORT and the Parse keys); read once.
 */
internal object ServerSettings
{
    private val servers: Properties? by lazy {
        System.getProperty("piano.servers")?.let { path ->
            Properties().apply { File(path).inputStream().use { load(it) } }
        }
    }

    /**
     * The config CDN's base URL, ending in a slash: the stand-in app server's, or [fixed].
     */
    fun configBaseUrl(fixed: String): String
    {
        val servers = servers ?: return fixed
        return "http://${servers.getProperty("HOST")}:${servers.getProperty("APP_PORT")}/"
    }

    /**
     * A URL of the app's own servers: [path] on the stand-in app server, or [fixed].
     */
    fun appUrl(fixed: String, path: String): String = if (servers == null) fixed else configBaseUrl(fixed) + path

    /**
     * The Parse server's URL, ending in a slash: the stand-in Parse server's (HOST, PARSE_PORT,
     * mounted at /parse), or [fixed].
     */
    fun parseServerUrl(fixed: String): String
    {
        val servers = servers ?: return fixed
        return "http://${servers.getProperty("HOST")}:${servers.getProperty("PARSE_PORT")}/parse/"
    }

    /**
     * A Parse key (PARSE_APP_ID, PARSE_CLIENT_KEY) of the stand-in Parse server, or [fixed].
     */
    fun parseKey(name: String, fixed: String): String = servers?.getProperty(name) ?: fixed
}
