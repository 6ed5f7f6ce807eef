/*
 * Handles a tap on a secondary side-menu entry at a given position. It looks the entry up in the
 * vc's secondary list. Settings, help, community and share build an intent that the fragment then
 * starts. Logout builds no intent and instead asks the activity to log out with a
 * LogoutRetryAction of kind 0. Before an intent starts, the community entry is reported to
 * analytics.
 */
package app.home.drawer

import android.content.Intent
import android.net.Uri
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragment
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import com.galmefen.piano.keyboard.webview.WebViewActivity
import logging.AppLogger
import analytics.AnalyticsLogger
import analytics.AnalyticsEvent
import app.factory.IntentFactory

class SideMenuItemClick(
    val fragment: HomeSideMenuFragment,
    val position: Int,
) : () -> Unit {

    override fun invoke() {
        val syncedVc = fragment.vc
            ?: throw UninitializedPropertyAccessException("lateinit property vc has not been initialized")
        // getOrElse turns an out-of-range position into null, so a position of 7 in a five-item
        // list reaches the empty else branch and nothing happens.
        val selectedSecondary = syncedVc.buildSecondaryItems().getOrElse(position) { null }?.id
        var intent: Intent? = null
        when (selectedSecondary) {
            HomeSideMenuFragmentVC.SecondaryItemId.SETTINGS -> {
                val context = syncedVc.context
                intent = IntentFactory.createIntent(context, null, 6)
            }
            HomeSideMenuFragmentVC.SecondaryItemId.HELP_AND_INFO -> {
                // The help URL goes to WebViewActivity under the extra key "ues", with null
                // replaced by a default.
                val helpURL = syncedVc.settings.helpURL ?: ""
                val context = syncedVc.context
                intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("ues", helpURL)
            }
            HomeSideMenuFragmentVC.SecondaryItemId.COMMUNITY -> {
                val communityPageURL = syncedVc.settings.communityPageURL
                intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(communityPageURL)
                // The community entry is recorded as soon as its intent is built, before the
                // activity is started.
                syncedVc.userDefaults.onEnterCommunity()
            }
            HomeSideMenuFragmentVC.SecondaryItemId.SHARE -> {
                intent = Intent()
                intent.action = "android.intent.action.SEND"
                intent.putExtra("android.intent.extra.TEXT", syncedVc.buildShareText())
                intent.type = "text/plain"
                // The send intent is wrapped in a system chooser, and the share text is also used
                // as the chooser title.
                intent = Intent.createChooser(intent, syncedVc.buildShareText())
            }
            HomeSideMenuFragmentVC.SecondaryItemId.LOGOUT -> {
                val listener = syncedVc.activity
                // Logout leaves intent null, so the start step below is skipped. A null activity
                // means nothing happens at all.
                listener?.onRequestLogout(LogoutRetryAction(syncedVc, 0))
            }
            else -> {}
        }
        if (intent != null) {
            val syncedVc3 = fragment.vc
                ?: throw UninitializedPropertyAccessException("lateinit property vc has not been initialized")
            // The entry is looked up again, and only the community entry sends the communityEnter
            // event, while the others are only logged.
            val secondaryId = syncedVc3.buildSecondaryItems().getOrElse(position) { null }?.id
            if (secondaryId == HomeSideMenuFragmentVC.SecondaryItemId.COMMUNITY) {
                AnalyticsLogger.report(AnalyticsEvent("communityEnter", 5))
            } else {
                AppLogger.instance.debug("reportSecondaryItemClickedAt " + position + ", ignore no need to report to BI")
            }
            // If no installed app can handle the intent, startActivity throws
            // ActivityNotFoundException.
            fragment.startActivity(intent)
        }
    }
}
