/*
 * Login outcomes whose constants carry mutable message, provider, existing-user and completion
 * fields; enum entries are singletons, so every use shares those values.
 */
package com.galmefen.piano.keyboard.login

enum class LoginResult(
    var message: String? = null,
    var provider: LoginProvider? = null,
    var userExisted: Boolean = false,
    var completion: ((LoginResult) -> Unit)? = null
) {
    ERROR,
    ERROR_SYNC_USER,
    CANCELLED,
    DECLINED_PERMISSION,
    REQUIRE_VERIFICATION,
    SUCCESS,
    WRONG_VERIFICATION_CODE
}
