package com.galmefen.piano.keyboard.tasks.staff

import app.staff.MusicXmlParser
import bolts.Continuation
import bolts.Task as BoltsTask
import java.util.concurrent.ConcurrentHashMap

/**
 * Once every music event of the task is parsed, the controller's parsers are replaced by this
 * load's, so readers never see a partial set; the controller is the result.
 */
class StaffLoadContinuation(
    private val loaders: ConcurrentHashMap<String, MusicXmlParser>,
    private val owner: StaffTaskController
) : Continuation<Void, StaffTaskController> {
    override fun then(task: BoltsTask<Void>): StaffTaskController {
        owner.eventStates.clear()
        owner.eventStates.putAll(loaders)
        return owner
    }
}
