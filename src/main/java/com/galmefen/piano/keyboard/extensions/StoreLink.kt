/*
 * Declares an enum of two endpoint kinds inside an otherwise empty class.
 */
package com.galmefen.piano.keyboard.extensions

internal class StoreLink {
    enum class Endpoint {
        GENERAL,

        ACCOUNT_SUBSCRIPTIONS;

    }

}
