/*
 * Single-argument callback bound to an activity and dispatched by kind: kinds 0 to 2 forward an
 * in-app update alert result to the activity, and any other kind treats the argument as a MIDI
 * connection flag.
 */
package app.dispatch

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.common.TopMessageView
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol

class ResultHandler(val activity: PABaseActivity, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> { val result = o as InAppUpdateProtocol.NewVersionAlertResult; activity.handleNewVersionAlertResult(result) }
            1 -> { val result = o as InAppUpdateProtocol.NewVersionAlertResult; activity.handleNewVersionAlertResult(result) }
            2 -> { val result = o as InAppUpdateProtocol.NewVersionAlertResult; activity.onGoogleUpdateResultCompletion(result) }
            else -> { val b: Boolean? = o as Boolean?
                if (com.galmefen.piano.keyboard.PAApp.isReady != b) {
                    com.galmefen.piano.keyboard.PAApp.isReady = b!!
                    // The text and the icon both follow b: true picks the connected string and
                    // MIDI_CONNECTED, false the disconnected pair.
                    val string: String = activity.getResources().getString(if (b) R.string.global_notification_midi_connected else R.string.global_notification_midi_disconnected)
                    activity.onDisplayGlobalTopTextMessage(string, if (b) TextEvent.Icon.MIDI_CONNECTED else TextEvent.Icon.MIDI_DISCONNECTED, TopMessageView.Style.MIDI_CONNECTION, true, true, 0)
                }
            }
        }
        return Unit
    }
}
