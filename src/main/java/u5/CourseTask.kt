package u5

/**
 * A song of the songbook: its texts, its cover image (resource uid and resolved URL) and the task
 * that plays it at each pianist level, in the order of the course file.
 */
class CourseTask(
    val uid: String,
    val genres: List<String>,
    val keywords: List<String>,
    val title: String?,
    val resourceId: String?,
    val artist: String?,
    val coverUrl: String?,
    var records: List<SongRecord>,
)
