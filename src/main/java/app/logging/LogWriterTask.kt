/*
 * Runs on FileLogTree's writer thread: it blocks on the tree's queue, formats each entry and
 * appends it through a single FileWriter opened in append mode at construction. The size check
 * runs before each write, so the file can pass the limit by one entry.
 */
package app.logging

import logging.AppLogger
import java.io.File
import java.io.FileWriter
import java.io.IOException

// Writes FileLogTree's queued entries to the log file (mode 0), rotating it as it grows.
internal class LogWriterTask : Runnable {

    private val mode: Int
    private val owner: Any
    /**
     * The log File, its path and its FileWriter.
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
            // If opening fails, writer stays null and append writes nothing, though entries are
            // still taken from the queue.
            this.writer = FileWriter(file, true)
        } catch (e: IOException) {
            AppLogger.error("Could not init LogAppender. error: ${e.message}\n${e.cause?.stackTraceToString()}")
        }
    }

    override fun run() {
        when (mode) {
            0 -> {
                val tree = owner as FileLogTree
                // running is read only before each take, so clearing it ends the loop only once
                // another entry arrives or the thread is interrupted.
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
        }
    }

    // Rotates the log file to "<path>.1" once it grows past 5 MB
    @Throws(IOException::class)
    fun append(message: String) {
        val file = file as File
        if (file.length() > MAX_LOG_SIZE) {
            val path = path as String
            val backup = File("$path.1")
            // Only one backup is kept: any older ".1" file is deleted before the rename.
            if (backup.exists()) {
                backup.delete()
            }
            file.renameTo(backup)
            this.file = File(path)
            val writer = writer as FileWriter?
            writer?.close()
            // After the rename, path names a new file, which this FileWriter creates.
            this.writer = FileWriter(this.file as File)
        }

        val fileWriter = writer as FileWriter?
        fileWriter?.write(message)
        fileWriter?.flush()
    }

    companion object {
        /**
         * 5242880 bytes is 5 × 1024 × 1024.
         */
        private const val MAX_LOG_SIZE = 5242880L
    }
}
