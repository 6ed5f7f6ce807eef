package app.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Hands the first value [liveData] delivers to [observer], then stops observing, so a screen can
 * wait for the course data once.
 */
class OnceObserver<T>(private val observer: Observer<T>, private val liveData: LiveData<T>) : Observer<T> {
    override fun onChanged(value: T) {
        liveData.removeObserver(this)
        observer.onChanged(value)
    }
}
