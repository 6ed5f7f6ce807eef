/*
 * Selector keyed by kind: tests an interceptor's type, whether a view has a tag, or null; extracts
 * a chord's notes; kind 0 only casts its input, and unlisted kinds return Unit.
 */
package app.dispatch

import android.view.View
import okhttp3.Interceptor
import app.staff.NoteChord
import app.tasks.UnzipInterceptor
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol

class SelectorFunction(val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? = when (kind) {
        0 -> { o as InAppUpdateProtocol.NewVersionAlertResult; Unit }
        1 -> (o as Interceptor) is UnzipInterceptor
        3 -> (o as View).getTag() != null
        5 -> o == null
        26 -> (o as NoteChord).notes
        else -> Unit
    }
}
