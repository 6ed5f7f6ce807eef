package onboarding

import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel

/** The question a question screen shows. */
class OnBoardingQuestionPresenter(val question: OnBoardingModel.Question)
