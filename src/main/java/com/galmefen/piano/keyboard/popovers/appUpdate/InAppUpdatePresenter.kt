/*
 * Shows the in-app update popover on the activity's UI thread and reports the user's result
 * through a callback. It keeps the last popover so that a second request is dropped while the
 * first is still showing.
 */
package com.galmefen.piano.keyboard.popovers.appUpdate

import android.app.Activity
import app.piano.keyboard.core.popovers.appupdate.InAppUpdateViewModel
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult
import com.galmefen.piano.keyboard.popovers.Popover
import timber.log.Timber

class InAppUpdatePresenter(val globalSettings: GlobalSettings) {

    private var currentPopover: Popover<*>? = null

    fun presentInAppUpdateFlow(activity: Activity, isForceUpdate: Boolean, completion: (NewVersionAlertResult) -> Unit) {

        // Make sure it won’t show twice.
        val currentPopover = this.currentPopover
        // This check runs on the calling thread before anything is posted. Only a popover still on
        // screen blocks a new one; a null or dismissed popover lets a new one be built.
        if (currentPopover?.isShowing == true) {
            Timber.tag("InAppUpdatePresenter").d("pa InApp update is already presented, abort presentation.")
            return
        }

        Timber.tag("InAppUpdatePresenter").d("starting pa InApp update flow, isForceUpdate=${isForceUpdate}")
        activity.runOnUiThread {
            val viewModel = InAppUpdateViewModel(
                    {
                        if (!isForceUpdate) {
                            completion(NewVersionAlertResult.CONTINUE)
                        } else {
                            completion(NewVersionAlertResult.FORCE_UPDATE)
                        }
                    },
                    globalSettings,
                    isForceUpdate
            )
            this.currentPopover = Popover(viewModel, activity, null).apply {
                configure()
            }
            this.currentPopover?.show()
        }
    }
}
