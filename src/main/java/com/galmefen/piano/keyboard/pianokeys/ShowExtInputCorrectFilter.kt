/*
 * Matches a view exactly when the given key set contains it, via Set.contains.
 */
package com.galmefen.piano.keyboard.pianokeys

import android.view.View

class ShowExtInputCorrectFilter(private val keys: Set<View>) : (View) -> Boolean {

    override fun invoke(view: View): Boolean {
        return keys.contains(view)
    }
}
