package app.network2

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.util.Properties

/**
 * The app's CipherFactory decrypts the config body that the config-server stand-in serves
 * (stubs/encrypt.js, the encryption stubs/server.js uses) back to the readable stubs/config/config.json.
 */
class CipherFactoryTest {

    private val root: File = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
        .first { File(it, "stubs/encrypt.js").isFile }

    @Test
    fun decryptsTheServedConfigToTheReadableOne() {
        val config = File(root, "stubs/config/config.json")
        val node = ProcessBuilder("node", File(root, "stubs/encrypt.js").path, config.path)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val served = node.inputStream.use { it.readBytes() }
        assertEquals(0, node.waitFor())

        val plain = String(CipherFactory.cipher().doFinal(served), Charsets.UTF_8)

        // The server fills in its own address where the file says ${APP_URL}.
        val servers = Properties().apply { File(root, "stubs/servers.properties").inputStream().use { load(it) } }
        val expected = config.readText().replace("\${APP_URL}", "http://${servers.getProperty("HOST")}:${servers.getProperty("APP_PORT")}")
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(plain))
    }
}
