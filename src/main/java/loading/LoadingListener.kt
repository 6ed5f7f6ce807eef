package loading

/** A screen with a loader overlay. */
interface LoadingListener {
    fun showLoader()

    fun hideLoader()
}
