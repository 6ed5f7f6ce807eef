package u5

import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.course.model.Task

/** The task that plays a song at one pianist level. */
class SongRecord(
    val level: BaseCourseEntity.PianistLevel,
    val task: Task,
)
