package onboarding

/** The onboarding host: the intro's button was tapped. */
interface OnBoardingListener {
    fun onButtonClick()
}
