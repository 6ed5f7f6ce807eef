package app.onboarding

import app.course.ParseResultContinuation
import app.net.fetch
import app.tasks.ContinuationHandler
import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel
import com.galmefen.piano.keyboard.boarding.remote.OnBoardingApi
import com.galmefen.piano.keyboard.config.GlobalSettings
import logging.AppLogger
import bolts.Continuation
import bolts.Task

class OnBoardingManager(private val settings : GlobalSettings) {

    private val api: OnBoardingApi = OnBoardingApi()
    var model: OnBoardingModel? = null

    fun loadOnBoarding(): Task<Any?> {
        // With no path in the config this throws, rather than returning a failed task.
        val path = settings.onboardingLandscapePath ?: throw Exception("failed to get onBoardingPortraitPath path from config")
        AppLogger.instance.debug(path)
        // Each later step runs only if the previous one succeeded.
        return api.api.fetch(path).onSuccessTask(ParseResultContinuation(8) as Continuation<Any?, Task<Any?>>).onSuccess(ContinuationHandler(this, 9))
    }

}
