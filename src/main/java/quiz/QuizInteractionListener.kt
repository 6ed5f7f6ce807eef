package quiz

/**
 * The screen that shows the pop quiz; the quiz hands the task back to it once answered.
 */
interface QuizInteractionListener
