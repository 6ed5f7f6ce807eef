package onboarding

/** The onboarding host: an answer of the shown question was picked (its index in the question's answers). */
interface OnBoardingQuestionListener {
    fun onAnswerSelected(position: Int)
}
