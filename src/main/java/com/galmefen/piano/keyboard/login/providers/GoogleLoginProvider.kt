/*
 * Holds Google sign-in state: the given ParseManager, the account once signed in, the sign-in
 * client, and named result codes.
 */
package com.galmefen.piano.keyboard.login.providers

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

import com.galmefen.piano.keyboard.parse.ParseManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient

class GoogleLoginProvider(
    val parseManager: ParseManager
) {

    var account: GoogleSignInAccount? = null
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var googleSignInClient: GoogleSignInClient

    enum class StatusCodes(val code: Int) {
        CANCELLED(16),
        DEVELOPER_ERROR(10),
        USER_CANCELLED(12501),
        FAILED(12500)
    }
}
