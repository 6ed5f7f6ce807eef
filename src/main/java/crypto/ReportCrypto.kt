package crypto

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The BI report encryption: AES (CBC, PKCS#5 padding) with the report key. A report body is the
 * [header], the IV, the gzip length (8 bytes, little endian) and then the encrypted gzip.
 */
object ReportCrypto {
    /** The 4 bytes that open every report body, decoded once by the report manager. */
    @JvmStatic
    var header: ByteArray? = null

    const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /** An encrypting cipher for one report. */
    @JvmStatic
    fun createCipher(iv: ByteArray, key: ByteArray): Cipher =
        Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        }
}
