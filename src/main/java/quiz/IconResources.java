/*
 * At construction, gets a sound effect player from the application component's provider and stores
 * two fixed drawable resource ids.
 */
package quiz;

import app.audio.SoundEffectPlayer;
import app.di.AppComponent;

import com.galmefen.piano.keyboard.PAApp;

import javax.inject.Provider;

public final class IconResources {

    public final SoundEffectPlayer soundEffectPlayer;

    public final int firstIconId;

    public final int secondIconId;

    public IconResources() {
        AppComponent appComponent = PAApp.getComponent();
        // The provider is asked only once, so this instance keeps whichever player it returned.
        this.soundEffectPlayer = (SoundEffectPlayer) ((Provider) PAApp.getComponent().soundPlayerProvider).get();
        this.firstIconId = 2131231101;
        this.secondIconId = 2131231172;
    }
}
