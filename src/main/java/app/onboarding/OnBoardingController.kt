/*
 * Gathers the onboarding screen's collaborators, each fetched once from the app component when the
 * controller is constructed. It also exposes the model that the onboarding manager holds. It is
 * registered as a CampaignCallback, and it keeps a named timer and a retry counter that starts at
 * zero.
 */
package app.onboarding

import app.audio.SoundEffectPlayer
import app.iap.IapManager
import campaign.CampaignAttributionListener
import campaign.CampaignCallback
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel
import com.galmefen.piano.keyboard.config.UserDefaults
import java.util.Timer

class OnBoardingController() : CampaignCallback {

    private val onBoardingManager : OnBoardingManager = PAApp.component.onBoardingManager.get()
    val soundFXManager : SoundEffectPlayer = PAApp.component.soundEffectPlayer.get()
    val userDefaults : UserDefaults = PAApp.component.userDefaults.get()
    val iapManager : IapManager = PAApp.component.iapManager.get()
    private val conversionTracker : CampaignAttributionListener = PAApp.component.conversionTracker.get()
    /**
     * The java.util.Timer constructor starts its named, non-daemon worker thread as soon as the
     * controller is created.
     */
    val timer : Timer = Timer("WaitForConversionTime")
    val layoutId : Int = 2131361876
    var retryCount : Int = 0


    /**
     * Read through the manager on every access, so this stays null until the manager's model is
     * assigned.
     */
    val onBoardingModel : OnBoardingModel?
        get() = onBoardingManager.model

}
