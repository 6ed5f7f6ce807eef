/*
 * Finishes one background MusicXML parse for a single music event. A failed parse deletes the
 * event's resource file and rethrows the error, so the chained task faults. A successful parse
 * stores the parser under the event's uid in the map that every event of the task shares.
 */
package com.galmefen.piano.keyboard.tasks.staff

import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.staff.MusicXMLParser

import piano.app.main.core.course.model.events.MusicEvent

import bolts.Continuation
import bolts.Task as BoltsTask

import java.io.File
import java.util.concurrent.ConcurrentHashMap

class ParseContinuation(private val resource: Resource,
                        private val event: MusicEvent,
                        private val owner: StaffTaskFragmentVC,
                        private val parsers: ConcurrentHashMap<String, MusicXMLParser>) : Continuation<MusicXMLParser, BoltsTask<MusicXMLParser>> {
    override fun then(task: BoltsTask<MusicXMLParser>): BoltsTask<MusicXMLParser> {
        if (task.isFaulted) {
            val outFile = File(owner.resourceManager.resourceDir(), resource.fileName())
            outFile.delete()
            s.a.a.b("StaffTaskFragmentVC").c("XML parse Exception: for task event $event: ${task.error}")
            // Rethrowing faults the continued task, which stops the whenAll in loadMusicParsers
            // from succeeding.
            throw task.error
        } else {
            s.a.a.b("StaffTaskFragmentVC").a("bind event uid: ${event.uid} to parser: ${task.result}")
            parsers[event.uid] = task.result
            s.a.a.b("StaffTaskFragmentVC").a("localParsers after bind event ${event.uid}: $parsers")
        }
        return task
    }
}
