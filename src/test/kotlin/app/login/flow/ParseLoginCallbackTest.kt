/*
 * Feeds ParseLoginCallback failed Bolts tasks that carry ParseExceptions, and captures the
 * LoginResult it hands to its result lambda. Only the email provider, the address and the language
 * are set; the other arguments are null.
 */
package app.login.flow

import bolts.Task
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.login.LoginResult
import com.parse.ParseException
import org.junit.Assert.assertEquals
import org.junit.Test

/** The email login's Parse errors: 203 asks for the code, 142 is a wrong code, others are errors. */
class ParseLoginCallbackTest {

    private fun resultOf(error: Exception): LoginResult? {
        var result: LoginResult? = null
        // The lambda keeps the result and ignores the Boolean flag.
        val callback = ParseLoginCallback(LoginProvider.EMAIL, { r: LoginResult, _: Boolean -> result = r },
            null, "a@b.co", null, null, null, null, null, "en")
        // then() is called directly on an already failed task, so the result is filled in before
        // resultOf returns.
        callback.then(Task.forError<Any>(error))
        return result
    }

    @Test
    fun verificationRequiredWrongCodeAndOtherErrors() {
        assertEquals(LoginResult.REQUIRE_VERIFICATION, resultOf(ParseException(203, "code sent")))
        assertEquals(LoginResult.WRONG_VERIFICATION_CODE, resultOf(ParseException(142, "wrong code")))
        // Code 101 is neither 203 nor 142, so it falls to the generic error.
        val other = resultOf(ParseException(101, "no such user"))
        assertEquals(LoginResult.ERROR, other)
        // The ParseException's message is carried into the result.
        assertEquals("no such user", other?.message)
    }
}
