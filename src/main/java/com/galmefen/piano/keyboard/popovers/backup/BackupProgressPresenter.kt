/*
 * Shows the save-your-progress popover. Its action captures a screenshot of the current window and
 * starts LoginActivity for a result with that image. The layout is wide on tablets or in
 * landscape, and completion is attached to the popover's listeners so the caller can chain the
 * next popup.
 */
package com.galmefen.piano.keyboard.popovers.backup

import android.app.Activity
import backupprogress.BackupProgressViewController
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.popovers.Popover
import config.PopoverConfig
import screenshot.ScreenshotUtils
import support.PopoverSupport
import util.ScreenUtils

object BackupProgressPresenter {

    fun presentBackupProgressDialog(activity: Activity, completion: () -> Unit) {
        // If the activity is already finishing, nothing is shown and completion never runs.
        if (activity.isFinishing) return

        val isWideLayout = (ScreenUtils.isTablet(activity) || ScreenUtils.isLandscape(activity))

        // opens the login screen over a screenshot of the current window
        val vc = BackupProgressViewController(isWideLayout) {
            val decorView = activity.window.decorView
            val screenShot = ScreenshotUtils.capture(decorView)

            val intent = LoginActivity.createIntent(
                activity,
                BIManager.LoginContext.SAVE_YOUR_PROGRESS.value,
                screenShot
            )

            activity.startActivityForResult(intent, 8798)
        }
        PopoverSupport.configure(PopoverConfig(3))

        val popover = Popover(vc, activity, null)
        popover.setListeners(completionHandler = completion)
        popover.show()
    }
}
