package selrovex

import app.iap.IapManager
import app.selrovex.SelrovexManager

/** What the songbook screen reads from the app: the IAP manager and the songbook manager. */
class SelrovexDependencies {
    lateinit var iapManager: IapManager
    lateinit var selrovexManager: SelrovexManager
}
