package app.dispatch

import app.tasks.UnzipInterceptor
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Test

class SelectorFunctionTest {

    /** CourseManager drops the old unzip interceptor through kind 1 before adding a fresh one. */
    @Test
    fun kindOneRemovesOnlyTheUnzipInterceptor() {
        val other = Interceptor { chain -> chain.proceed(chain.request()) }
        val interceptors = mutableListOf(other, UnzipInterceptor())

        interceptors.removeIf { SelectorFunction(1).invoke(it) as Boolean }

        assertEquals(listOf(other), interceptors)
    }
}
