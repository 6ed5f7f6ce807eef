/*
 * Predicate over views that returns true only for views contained in the supplied key set.
 */
package com.galmefen.piano.keyboard.pianokeys

import android.view.View

class HideKeyHintFilter(private val keys: Set<View>) : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return keys.contains(view)
    }
}
