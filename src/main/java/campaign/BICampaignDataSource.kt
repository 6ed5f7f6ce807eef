/*
 * Data class whose only state is the GlobalSettings instance it is given.
 */
package campaign

import com.galmefen.piano.keyboard.config.GlobalSettings

data class BICampaignDataSource(val settings: GlobalSettings)
