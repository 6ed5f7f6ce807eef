package com.galmefen.piano.keyboard.tasks.staff

import app.staff.MusicXmlParser
import bolts.Continuation
import bolts.Task as BoltsTask
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import java.util.concurrent.ConcurrentHashMap
import logging.AppLogger

/**
 * Takes the parse of one music event's MusicXML: the parser goes into [loaders] under the event's
 * uid; a failed parse is logged and faults the load.
 */
class StaffParseContinuation(
    private val owner: StaffTaskController,
    private val resource: Resource,
    private val event: MusicEvent,
    private val loaders: ConcurrentHashMap<String, MusicXmlParser>
) : Continuation<Any?, MusicXmlParser> {
    override fun then(task: BoltsTask<Any?>): MusicXmlParser {
        if (task.isFaulted) {
            AppLogger.instance.tag("StaffTaskController")
            AppLogger.instance.warn("XML parse Exception: for task event $event (${resource.uid}): ${task.error}")
            throw task.error
        }
        val parser = task.result as MusicXmlParser
        loaders[event.uid] = parser
        return parser
    }
}
