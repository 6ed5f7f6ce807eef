/*
 * View predicate that passes members of the key set and rejects every other view.
 */
package com.galmefen.piano.keyboard.pianokeys

import android.view.View

class ShowKeyHintFilter(private val keys: Set<View>) : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return keys.contains(view)
    }
}
