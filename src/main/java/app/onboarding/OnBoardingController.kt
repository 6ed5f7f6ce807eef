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

    /**
     * Every dependency is fetched from the app component at construction, so the component must be
     * available before this controller is created.
     */
    private val onBoardingManager : OnBoardingManager = PAApp.component.onBoardingManager.get()
    private val settings : SoundEffectPlayer = PAApp.component.soundEffectPlayer.get()
    private val userDefaults : UserDefaults = PAApp.component.userDefaults.get()
    private val client : IapManager = PAApp.component.iapManager.get()
    private val conversionTracker : CampaignAttributionListener = PAApp.component.conversionTracker.get()
    private val timer : Timer = Timer("WaitForConversionTime")
    private val layoutId : Int = 2131361876
    private var retryCount : Int = 0


    /**
     * May return null, since the manager's model starts out null.
     */
    fun getOnBoardingModel() : OnBoardingModel? {
        return onBoardingManager.model
    }

}
