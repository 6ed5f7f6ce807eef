/*
 * Wraps an OnBoardingModel in a holder with one read-only property.
 */
package onboarding

import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel

class ModelHolder(val model: OnBoardingModel)
