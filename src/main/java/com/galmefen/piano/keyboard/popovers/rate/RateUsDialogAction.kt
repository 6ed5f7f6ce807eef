/*
 * Callable action that opens the app store at the general endpoint from the held activity.
 */
package com.galmefen.piano.keyboard.popovers.rate

import android.app.Activity
import app.common.util.extensions.openStore
import com.galmefen.piano.keyboard.extensions.StoreLink

class RateUsDialogAction(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        activity.openStore(StoreLink.Endpoint.GENERAL)
    }
}
