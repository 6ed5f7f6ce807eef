package com.galmefen.piano.keyboard.boarding.model

import analytics.AnalyticsEvent
import android.content.Intent
import app.core.DisplayUtils
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import utils.sendEvent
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

    /**
     * Runs the answer's action on the onboarding screen. True when the action goes on by itself
     * (the microphone request and the input selection return to the activity, which then moves
     * on); false when the caller moves on.
     */
    fun perform(activity: OnBoardingActivity): Boolean {
        val type = action.actionType ?: return false
        when (OnBoardingActionSwitchMap.`$SwitchMap$com$galmefen$piano$keyboard$boarding$model$OnBoardingModel$Question$Answer$Action$ActionType`[type.ordinal]) {
            1 -> {
                // Already granted: nothing is asked and no callback comes.
                if (DisplayUtils.hasAudioPermission(activity)) return false
                activity.requestAudioPermission()
                return true
            }
            2 -> {
                activity.startActivityForResult(Intent(activity, InputSelectionActivity::class.java), 21125)
                return true
            }
            3 -> {
                val answer = AnalyticsEvent(9)
                action.params?.forEach { (key, value) -> answer.put(key, value) }
                val event = AnalyticsEvent("onboardingAnswer", 12)
                event.params.put("answer", answer)
                sendEvent(event)
                return false
            }
            4 -> {
                (action.params?.get("pianistLevel") as String?)?.let { userDefaultsHelper.setPianistLevel(it) }
                return false
            }
            else -> return false
        }
    }
}
