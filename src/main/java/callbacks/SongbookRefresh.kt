package callbacks

/** A screen that can be asked to reload what it shows. */
interface SongbookRefresh {
    fun onRefresh()
}
