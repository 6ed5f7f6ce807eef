package app.network2

import com.galmefen.piano.keyboard.config.Defaults
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Makes the cipher that decrypts the remote config file as the config server encrypts it:
 * AES/ECB/PKCS5Padding under the SHA-256 digest of the UTF-8 bytes of Defaults.CONFIG_KEY.
 */
object CipherFactory
{
    /**
     * A new cipher on every call, initialised for decryption, so doFinal takes the whole file.
     */
    fun cipher(): Cipher
    {
        val key = MessageDigest.getInstance("SHA-256").digest(Defaults.CONFIG_KEY.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"))
        return cipher
    }
}
