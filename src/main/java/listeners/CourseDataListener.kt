package listeners

/** Told when the course data it shows has changed. */
interface CourseDataListener {
    fun onCourseDataChanged()
}
