package app.iap

import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import app.course.ResourcePathResolver
import com.galmefen.iap.IAPProductDetails
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.iap.model.IapStylesData

/**
 * [iapContext] - контекст IAP, передаётся в аналитику
 * [iapAction] - действие IAP, передаётся в аналитику
 * [iapActionId] - идентификатор действия
 * [styleType] - идентификатор стиля (шаблона) окна IAP
 * [style] - контент окна в соответствии с настройками IAP
 * [selectedProductId] - идентификатор покупки выбранной пользователем
 */
class IapController(
    val iapContext: String,
    val iapAction: IapConfigParams.IapAction,
    iapActionId: String,
    val styleType: Int,
    val style: IapStylesData.Style
) {
    /**
     * One payload per controller; the product details added on a purchase click go into this same
     * object.
     */
    val analytics = PurchaseAnalytics(iapContext, iapAction, iapActionId, styleType, style)

    /**
     * Assigned in init, so it is always set after construction, and only this class can reassign
     * it.
     */
    lateinit var iapManager: IapManager
        private set
    val globalSettings: GlobalSettings
    val resourceManager: ResourcePathResolver

    init {
        val component = PAApp.component
        iapManager = component.iapManagerProvider.get()
        globalSettings = component.globalSettingsProvider.get()
        resourceManager = component.remoteConfigProvider.get()
    }

    /**
     * Styles 13 and 14 have their own layouts; every other style uses the default.
     */
    @get:LayoutRes
    val layoutId: Int = when(styleType) {
        13 -> R.layout.activity_iap_l
        14 -> R.layout.activity_iap_m
        else -> R.layout.activity_iap_s
    }

    /**
     * The text size above the main button: only style 14 has its own.
     */
    @get:DimenRes
    val backgroundId: Int = when(styleType) {
        14 -> R.dimen.iap_style_14_button_above_text_size
        else -> R.dimen.iap_button_above_text_size
    }

    /**
     * The main button's title size: only style 5 has its own.
     */
    @get:DimenRes
    val iconId: Int = when (styleType) {
        5 -> R.dimen.iap_style_5_button_title_text_size
        else -> R.dimen.iap_button_title_text_size
    }

    var selectedProductId: String? = null

    /**
     * A null id returns null without reading stored products; a missing product list also gives
     * null.
     */
    fun findProductDetails(productId: String?): IAPProductDetails? =
        productId?.run {
            iapManager.run {
                store.userDefaults.iapAvailableProducts?.find { it.sku == productId }
            }
        }

    /**
     * Returns the first item whose product id equals the given one; a null id matches an item
     * whose id is null.
     */
    fun findStyleItem(productId: String?): IapStylesData.Style.Item? =
        style.items?.find { it.productId == productId }

    companion object {
        /**
         * Digits, dot, comma, space and the right-to-left mark count as numeric; in "$4.99" only
         * '$' is non-numeric.
         */
        fun isNonNumericChar(char: Char): Boolean = !char.isDigit() && char != '.' && char != '\u200F' && char != ' ' && char != ','
    }

}
