package listeners

/**
 * A screen under the top bar: the bar's menu button opens the home drawer through [openHome], its
 * upgrade button the IAP screen through [showIapScreen].
 */
interface IapScreenListener {
    fun showIapScreen()
    fun openHome()
}
