package app.common.util.extensions

import android.app.Activity
import app.core.DisplayUtils
import com.galmefen.piano.keyboard.extensions.StoreLink

/** Opens the app's page in the store, at [endpoint]. */
internal fun Activity.openStore(endpoint: StoreLink.Endpoint) = DisplayUtils.openStoreLink(this, endpoint)
