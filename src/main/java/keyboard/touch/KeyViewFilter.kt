/*
 * Predicate over key views: modes 0, 1 and 2 test whether the view itself is in keys; any other
 * mode tests the note of its SynthNote tag, and an untagged view gives false.
 */
package keyboard.touch

import android.view.View
import com.galmefen.piano.keyboard.pianokeys.SynthNote

class KeyViewFilter(private val keys: Collection<Any?>, private val filterMode : Int) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        // An argument that is not a View throws ClassCastException.
        val keyView = p1 as View

        return when (filterMode) {
            0 -> keys.contains(keyView)
            1 -> keys.contains(keyView)
            2 -> keys.contains(keyView)
            else -> if (keyView.tag != null) keys.contains((keyView.tag as SynthNote).note) else false
        }
    }
}
