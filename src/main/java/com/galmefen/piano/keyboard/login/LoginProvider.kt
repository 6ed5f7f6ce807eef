/*
 * Names each sign-in method by a lowercase key; toString capitalizes the first character, so EMAIL
 * prints "Email" and PIANO_ACADEMY prints "EmailToken".
 */
package com.galmefen.piano.keyboard.login

enum class LoginProvider(val value: String) {
    PIANO_ACADEMY("emailToken"),
    EMAIL("email"),
    GOOGLE("google"),
    FACEBOOK("facebook");

    override fun toString(): String {
        if (value.isBlank()) {
            return value
        }
        val first = value[0]
        return value.replaceFirst(first, first.uppercaseChar())
    }
}
