package app.logging

import com.google.android.exoplayer2.P_2
import logging.AppLogger
import menu.MenuBuilder
import menu.MenuHost
import menu.MenuItemImpl
import menu.SubMenuBuilder
import java.io.File
import java.io.FileWriter
import java.io.IOException

// Runs one of two jobs, chosen by the constructor: 0 writes the log file, 1 opens a hovered submenu.
internal class LogWriterTask : Runnable {

    private val mode: Int
    private val owner: Any
    /**
     * Holds a File in mode 0 and a MenuBuilder in mode 1; path and writer change type by mode the
     * same way.
     */
    private var file: Any?
    private val path: Any?
    private var writer: Any? = null

    // Log file writer

    constructor(owner: FileLogTree, file: File) {
        this.mode = 0
        this.owner = owner
        this.file = file
        this.path = file.absolutePath
        try {
            // Appends to an existing log. If opening fails, writer stays null and later writes are
            // skipped.
            this.writer = FileWriter(file, true)
        } catch (e: IOException) {
            AppLogger.error("Could not init LogAppender. error: ${e.message}\n${e.cause?.stackTraceToString()}")
        }
    }

    override fun run() {
        when (mode) {
            0 -> {
                val tree = owner as FileLogTree
                // An interrupt during take() is swallowed and the flag is checked again.
                while (tree.running) {
                    val entry = try {
                        tree.queue.take()
                    } catch (ignore: InterruptedException) {
                        continue
                    }
                    try {
                        append(entry.format())
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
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
        }
    }

    // Rotates the log file to "<path>.1" once it grows past 5 MB
    @Throws(IOException::class)
    fun append(message: String) {
        val file = file as File
        // 5242880 bytes is 5 × 1024 × 1024. Only one backup is kept: an older ".1" is deleted
        // before the rename.
        if (file.length() > MAX_LOG_SIZE) {
            val path = path as String
            val backup = File("$path.1")
            if (backup.exists()) {
                backup.delete()
            }
            file.renameTo(backup)
            // After the rename, a new file is created at the original path and the writer is
            // reopened on it.
            this.file = File(path)
            val writer = writer as FileWriter?
            writer?.close()
            this.writer = FileWriter(this.file as File)
        }

        val fileWriter = writer as FileWriter?
        fileWriter?.write(message)
        // Flushing each message keeps the file current if the process dies.
        fileWriter?.flush()
    }

    // Submenu hover action

    constructor(owner: P_2, file: MenuBuilder?, path: MenuItemImpl, writer: SubMenuBuilder) {
        this.mode = 1
        this.owner = owner
        this.file = file
        this.path = path
        this.writer = writer
    }

    companion object {
        private const val MAX_LOG_SIZE = 5242880L
    }
}
