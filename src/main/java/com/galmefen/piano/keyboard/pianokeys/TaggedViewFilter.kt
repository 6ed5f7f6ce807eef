/*
 * Accepts only views that carry a non-null tag.
 */
package com.galmefen.piano.keyboard.pianokeys

import android.view.View

object TaggedViewFilter : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view.tag != null
    }
}
