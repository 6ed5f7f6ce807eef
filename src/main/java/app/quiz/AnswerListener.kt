package app.quiz

/** Told the position of the answer row the user tapped. */
typealias AnswerListener = (Int) -> Unit
