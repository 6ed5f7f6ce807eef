package app.http

import okhttp3.Response

/**
 * Tells whether a response's body is a zip archive (the course is served zipped): by its content
 * type, or by the zip signature "PK\u0003\u0004" its body starts with.
 */
object CompressedResponseCheck {
    @JvmStatic
    fun isCompressed(response: Response): Boolean {
        if (response.body?.contentType()?.subtype == "zip") return true
        // peekBody reads ahead without consuming, so the body is still whole for the caller.
        val head = response.peekBody(4).bytes()
        return head.size == 4 && head[0] == 'P'.code.toByte() && head[1] == 'K'.code.toByte() &&
            head[2] == 3.toByte() && head[3] == 4.toByte()
    }
}
