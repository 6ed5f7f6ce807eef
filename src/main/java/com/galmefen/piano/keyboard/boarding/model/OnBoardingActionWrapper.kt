package com.galmefen.piano.keyboard.boarding.model

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager
import defaults.UserDefaultsHelper

/**
 * Creating a wrapper reads PAApp.component, so it must be set before any answer is converted to
 * wrappers.
 */
class OnBoardingActionWrapper(val action: OnBoardingModel.Question.Answer.Action) {

    private lateinit var userDefaults: UserDefaults
    lateinit var parseManager: ParseManager

    val userDefaultsHelper: UserDefaultsHelper

    init {
        // Dependencies come from the application's component providers
        val appComponent = PAApp.component
        userDefaults = appComponent.userDefaultsProvider.get()
        parseManager = appComponent.parseManagerProvider.get()
        // The helper wraps the same UserDefaults instance fetched above.
        userDefaultsHelper = UserDefaultsHelper(userDefaults)
    }
}
