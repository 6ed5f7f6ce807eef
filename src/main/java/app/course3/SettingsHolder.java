/*
 * Groups the user defaults and the progress store as two mutable fields, both null until assigned.
 */
package app.course3;

import com.galmefen.piano.keyboard.config.UserDefaults;

import app.selrovex.SelrovexManager;

public final class SettingsHolder
{

    public UserDefaults userDefaults;
    public SelrovexManager progressStore;

    public SettingsHolder()
    {

    }
}
