package app.session

import com.galmefen.piano.keyboard.config.UserDefaults
import okhttp3.OkHttpClient

/**
 * The course fetch's HTTP state: the client builder whose interceptors [app.course.CourseManager]
 * edits on each fetch, and the user defaults the fetched course's Last-Modified is saved in.
 */
class CourseSession {
    lateinit var builder: OkHttpClient.Builder
    lateinit var userDefaults: UserDefaults
}
