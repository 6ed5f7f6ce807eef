package flow

/** The login screens' host (LoginActivity): its loader, shown while a sign-in runs. */
interface LoginFlowListener {
    fun showLoader()

    fun hideLoader()

    val isLoading: Boolean
}
