package observers

import androidx.lifecycle.Observer
import com.galmefen.piano.keyboard.selrovex.SongsViewModel

/**
 * Observer of the selrovex's song list; [kind] 13 republishes each list in the songs screen's
 * [SongsViewModel.songsData].
 */
class SongbookChangeCallback(private val owner: Any?, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            13 -> (owner as SongsViewModel).songsData.value = value
            else -> throw UnsupportedOperationException("SongbookChangeCallback kind $kind")
        }
    }
}
