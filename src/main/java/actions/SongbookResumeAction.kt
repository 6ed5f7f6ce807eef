package actions

import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.selrovex.SelrovexFragment

/**
 * Run when the songbook is resumed, before it is next drawn: puts the usage lock screen in the
 * songbook's lock container when the free time is used up. [kind] is the action's number.
 */
class SongbookResumeAction(private val fragment: SelrovexFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        fragment.enableUsageLockScreen(R.id.selrovex_lock_screen_container, fragment)
    }
}
