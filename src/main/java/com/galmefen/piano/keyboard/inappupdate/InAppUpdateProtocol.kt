/*
 * Holds the three outcomes a new-version alert can produce.
 */
package com.galmefen.piano.keyboard.inappupdate

class InAppUpdateProtocol {
    enum class NewVersionAlertResult {
        GOOGLE_UPDATE_FLOW_STARTED,
        FORCE_UPDATE,
        CONTINUE
    }
}
