package navigation

/**
 * The activity that hosts the songbook (HomeActivity); the songbook's menu button opens its
 * drawer. SelrovexFragment refuses any other host when it is attached.
 */
interface SongbookHost {
    fun toggleDrawer()
}
