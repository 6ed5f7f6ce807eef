/*
 * The parts taken out of LogWriterTask.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-8 of the first commit's LogWriterTask.kt
import com.google.android.exoplayer2.P_2
import logger.AppLogger
import menu.MenuBuilder
import menu.MenuHost
import menu.MenuItemImpl
import menu.SubMenuBuilder

// lines 60-71 of the first commit's LogWriterTask.kt
            else -> {
                (file as MenuBuilder?)?.let { file ->
                    val owner = owner as P_2
                    (owner.b as MenuHost).shouldCloseImmediately = true
                    file.menu.close(false)
                    (owner.b as MenuHost).shouldCloseImmediately = false
                }
                val item = path as MenuItemImpl
                if (item.isEnabled && item.hasSubMenu()) {
                    (writer as SubMenuBuilder).performItemAction(item, null, 4)
                }
            }

// lines 102-111 of the first commit's LogWriterTask.kt
    // Submenu hover action

    constructor(owner: P_2, file: MenuBuilder?, path: MenuItemImpl, writer: SubMenuBuilder) {
        this.mode = 1
        this.owner = owner
        this.file = file
        this.path = path
        this.writer = writer
    }

