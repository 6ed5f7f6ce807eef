/*
 * Shows a purchase screen built from a style object passed in the launching intent, fills its
 * texts with store prices, and reacts to billing callbacks. onCreate reads the intent extras,
 * builds an IapController, inflates the layout it names through the setContentView override,
 * starts the billing manager with this activity as listener, then fills audio, background, price
 * placeholders, the item list, texts and the main button. Purchase results arrive in
 * onPurchasesUpdatedResponse, which reports analytics and calls closeWithResult, which routes on
 * by IapAction and context. presenter and adapter are shared by every step; while presenter is
 * null, the steps that need it are skipped.
 */
package com.galmefen.piano.keyboard.iap

import analytics.AnalyticsEvent
import bindings.IapBinding
import app.common.CallbackDispatcher
import app.core.DisplayUtils
import databinding.IapLayoutBinding
import databinding.IapScreenBinding
import com.bumptech.glide.load.DecodeFormat
import logging.AppLogger
import app.iap.BenefitAdapter
import app.iap.IapClickListener
import app.iap.IapController
import app.iap.IapTask
import app.iap.PurchaseItemData
import app.iap.StyleItemAdapter
import app.ui.replacePlaceholder
import app.popover.PopoverDialog
import app.popup.IapErrorPopupSpec
import app.selrovex.SelrovexManager
import analytics.AnalyticsLogger
import fragments.FragmentUtils
import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import app.util.ViewUtils
import app.util.FragmentViewUtils
import com.galmefen.iap.IAPProductDetails
import com.galmefen.iap.IAPReceipt
import com.galmefen.iap.IAPResult
import com.galmefen.iap.IAPStateListener
import com.galmefen.iap.IAPUser
import com.galmefen.iap.ResponseCode
import com.galmefen.piano.keyboard.R
import dispatch.NavigationController
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.iap.model.IapStylesData
import com.galmefen.piano.keyboard.iap.IapErrorPopupType
import org.json.JSONException
import org.json.JSONObject
import android.content.res.ColorStateList
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * As the IAPStateListener passed to the billing manager in onCreate, the activity receives its
 * callbacks. Only setup failure and purchase updates do any work here; the other callbacks are
 * empty.
 */
class IapActivity() : PABaseActivity(), IAPStateListener {

    /**
     * Set in onCreate only after setContentView and the billing initialize call. Every later use
     * goes through ?. or a null check, so the screen does nothing with it when onCreate returned
     * early.
     */
    var presenter: IapController? = null
    /**
     * Item list adapter. bindMainButton and the purchase callbacks read the selected product from
     * it and fall back to an empty string or "none" while it is null or has no selection.
     */
    var adapter: StyleItemAdapter? = null
    /**
     * Assigned only in the setContentView override. Reading it before onCreate calls
     * setContentView throws UninitializedPropertyAccessException, which is why the early close in
     * onCreate must not touch it.
     */
    lateinit var binding: IapBinding

    var purchaseInProgress: Boolean = false

    /**
     * The no-argument constructor binds to the looper of the thread that creates the activity.
     * refreshRunnable is posted and removed through this handler.
     */
    val handler: Handler = Handler()

    /**
     * Posted in onResume and removed in onPause, so a post still pending when the activity pauses
     * is dropped rather than run in the background.
     */
    val refreshRunnable: Runnable = IapTask(this, 0)

    /**
     * Replaces the base layout-id path with a view binding, so that binding is set before the base
     * class receives a view. For the l and m layouts, each required child is looked up in a fixed
     * order, and the first one missing aborts with a NullPointerException that names its resource.
     * The s layout and any other id both fall back to IapLayoutBinding.inflate, with no checks
     * made here.
     */
    override fun setContentView(layoutResID: Int) {
        binding = when (layoutResID) {
            R.layout.activity_iap_l -> {
                // Inflating with a null parent and attachToRoot false returns the layout's own
                // root view, which the binding wraps and which is later handed to
                // super.setContentView.
                val view = layoutInflater.inflate(R.layout.activity_iap_l, null, false)
                // the first required child that is missing, in binding order
                val missingId: Int? = when {
                    DisplayUtils.findChildViewById<ImageView>(view, R.id.iap_close_image_view) == null ->
                        R.id.iap_close_image_view
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_fine_print_text_view) == null ->
                        R.id.iap_fine_print_text_view
                    DisplayUtils.findChildViewById<FrameLayout>(view, R.id.iap_part_1_frame_layout) == null ->
                        R.id.iap_part_1_frame_layout
                    DisplayUtils.findChildViewById<FrameLayout>(view, R.id.iap_part_2_frame_layout) == null ->
                        R.id.iap_part_2_frame_layout
                    // The header and main button are bound through IapScreenBinding as a side
                    // effect of their checks. also returns the view unchanged, so the null test
                    // still decides whether the id is reported. Because when stops at the first
                    // true branch, checks after a missing view never run, and the later views are
                    // not bound.
                    DisplayUtils.findChildViewById<View>(view, R.id.iap_header_layout)
                        ?.also { header -> IapScreenBinding.bindHeader(header) } == null ->
                        R.id.iap_header_layout
                    DisplayUtils.findChildViewById<ConstraintLayout>(view, R.id.iap_content_layout) == null ->
                        R.id.iap_content_layout
                    DisplayUtils.findChildViewById<ImageView>(view, R.id.iap_bg_image_view) == null ->
                        R.id.iap_bg_image_view
                    DisplayUtils.findChildViewById<ImageView>(view, R.id.iap_family_image_view) == null ->
                        R.id.iap_family_image_view
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_family_text_view) == null ->
                        R.id.iap_family_text_view
                    DisplayUtils.findChildViewById<View>(view, R.id.iap_main_button)
                        ?.also { mainButton -> IapScreenBinding.bindButton(mainButton) } == null ->
                        R.id.iap_main_button
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_main_button_text_view_1) == null ->
                        R.id.iap_main_button_text_view_1
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_main_button_text_view_3) == null ->
                        R.id.iap_main_button_text_view_3
                    DisplayUtils.findChildViewById<RecyclerView>(view, R.id.iap_items_recycler_view) == null ->
                        R.id.iap_items_recycler_view
                    DisplayUtils.findChildViewById<TextView>(view, R.id.restore_text_view) == null ->
                        R.id.restore_text_view
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_title_text_view) == null ->
                        R.id.iap_title_text_view
                    else -> null
                }
                if (missingId != null) {
                    // getResourceName turns the numeric id into its package:type/entry name, so
                    // the message says which view the layout lacks.
                    val resourceName = view.resources.getResourceName(missingId)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
                // The cast requires the layout root to be a ConstraintLayout. Any other root type
                // throws ClassCastException here, after all child checks have passed.
                IapScreenBinding(view as ConstraintLayout, 1)
            }
            R.layout.activity_iap_m -> {
                val view = layoutInflater.inflate(R.layout.activity_iap_m, null, false)
                // topView is fetched before the checks because the binding constructor below needs
                // it. Its null check sits fifth in the order, after the two frames.
                val topView: View? = DisplayUtils.findChildViewById(view, R.id.iap_top_view)
                // the first required child that is missing, in binding order
                val missingId: Int? = when {
                    DisplayUtils.findChildViewById<ImageView>(view, R.id.iap_close_image_view) == null ->
                        R.id.iap_close_image_view
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_fine_print_text_view) == null ->
                        R.id.iap_fine_print_text_view
                    DisplayUtils.findChildViewById<FrameLayout>(view, R.id.iap_part_1_frame_layout) == null ->
                        R.id.iap_part_1_frame_layout
                    DisplayUtils.findChildViewById<FrameLayout>(view, R.id.iap_part_2_frame_layout) == null ->
                        R.id.iap_part_2_frame_layout
                    topView == null ->
                        R.id.iap_top_view
                    // As in the l branch, header and main button binding happen inside the null
                    // checks.
                    DisplayUtils.findChildViewById<View>(view, R.id.iap_header_layout)
                        ?.also { header -> IapScreenBinding.bindHeader(header) } == null ->
                        R.id.iap_header_layout
                    DisplayUtils.findChildViewById<ImageView>(view, R.id.iap_bg_image_view) == null ->
                        R.id.iap_bg_image_view
                    DisplayUtils.findChildViewById<View>(view, R.id.iap_main_button)
                        ?.also { mainButton -> IapScreenBinding.bindButton(mainButton) } == null ->
                        R.id.iap_main_button
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_main_button_text_view_1) == null ->
                        R.id.iap_main_button_text_view_1
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_main_button_text_view_3) == null ->
                        R.id.iap_main_button_text_view_3
                    DisplayUtils.findChildViewById<TextView>(view, R.id.restore_text_view) == null ->
                        R.id.restore_text_view
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_subtitle_text_view) == null ->
                        R.id.iap_subtitle_text_view
                    DisplayUtils.findChildViewById<TextView>(view, R.id.iap_title_text_view) == null ->
                        R.id.iap_title_text_view
                    DisplayUtils.findChildViewById<Guideline>(view, R.id.iap_guideline) == null ->
                        R.id.iap_guideline
                    else -> null
                }
                if (missingId != null) {
                    val resourceName = view.resources.getResourceName(missingId)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
                // topView!! cannot throw here, since a null topView would have produced a
                // missingId and thrown above.
                IapLayoutBinding(view as ConstraintLayout, topView!!, 0)
            }
            R.layout.activity_iap_s -> IapLayoutBinding.inflate(layoutInflater)
            else -> IapLayoutBinding.inflate(layoutInflater)
        }
        // The base class receives the root view, not an id. That is a different overload, so this
        // override is not entered again.
        super.setContentView(binding.root)
    }

    /**
     * Builds the screen in a fixed order: controller first, because it picks the layout; layout
     * next, because every lookup below searches binding.root; then billing, media, price text, the
     * list and the buttons. Each view lookup is nullable, because the three layouts hold different
     * views. Price substitution must run before the adapter is built, because PurchaseItemData
     * wraps the already substituted style items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val style: IapStylesData.Style? =
            intent.getSerializableExtra("iapStyleObject") as? IapStylesData.Style
        // templateId is the only extra with a default. When it is absent, the value 5 is passed to
        // the controller.
        val templateId: Int = intent.getIntExtra("iapTemplateId", 5)
        val iapContext: String? = intent.getStringExtra("iapContext")
        val iapAction: IapConfigParams.IapAction? =
            intent.getSerializableExtra("iapAction") as? IapConfigParams.IapAction
        val iapActionId: String? = intent.getStringExtra("iapActionId")

        // All four extras are required. The as? casts turn a value of the wrong type into null
        // too. On a miss, the screen closes as canceled before any layout is set, so presenter
        // stays null and binding stays unassigned. closeWithResult reads neither of them.
        if (style == null || iapContext == null || iapAction == null || iapActionId == null) {
            AppLogger.error("activity initiated without style object param or empty event or, context")
            closeWithResult(RESULT_CANCELED)
            return
        }

        val controller = IapController(iapContext, iapAction, iapActionId, templateId, style)
        // layoutId comes from the controller, so the controller must exist before any view lookup.
        // setContentView then assigns binding for the rest of this method.
        setContentView(controller.layoutId)

        // init available products
        controller.iapManager.initialize(this@IapActivity, this@IapActivity)
        // The blocks below reach the controller through presenter?.let. They run because presenter
        // was just assigned, not because of the local controller.
        presenter = controller

        // init audio
        if (binding.root.findViewById<View>(R.id.iap_part_1_frame_layout) != null) {
            // Only the first frame is checked before fragments go into both frames. The first
            // player gets a path resolved from audioInitialResourceId by the resource manager and
            // is skipped when there is no id or no path. Its two flags are false.
            presenter?.let { presenter ->
                val url1: String? = presenter.style.audioInitialResourceId?.let { resourceId ->
                    presenter.resourceManager.resourcePathById(resourceId)
                }

                if (url1 != null) {
                    FragmentUtils.showFragment(
                        this,
                        IapAudioPlayerFragment.newInstance(url1, false, false),
                        R.id.iap_part_1_frame_layout
                    )
                }
            }

            // The second player gets the repeat file name with .mp3 appended, for example intro
            // becomes intro.mp3, rather than a resolved resource path. Both of its flags are true.
            presenter?.let { presenter ->
                val url2: String? = presenter.style.audioRepeatFileName?.plus(".mp3")

                if (url2 != null) {
                    FragmentUtils.showFragment(
                        this,
                        IapAudioPlayerFragment.newInstance(url2, true, true),
                        R.id.iap_part_2_frame_layout
                    )
                }
            }
        }

        presenter?.let { presenter ->
            val bgImageView: ImageView? = binding.root.findViewById(R.id.iap_bg_image_view)

            val url: String? = presenter.style.bgImageResourceId?.let { resourceId ->
                presenter.resourceManager.resourcePathById(resourceId)
            }

            if (url != null && bgImageView != null) {
                val requestManager: RequestManager = Glide.with(this)
                val request: RequestBuilder<Drawable> =
                    requestManager.asDrawable()
                        .load(url)

                // True only when the resource entry for the background id reports prefetched.
                // Glide is then told onlyRetrieveFromCache, so a cache miss loads nothing instead
                // of fetching the url. A null anywhere in the chain gives false and a normal load.
                val prefetchCombined: Boolean = (presenter.style.bgImageResourceId?.let { id ->
                    presenter.resourceManager.resources?.get(id)?.prefetched
                }) ?: false

                request.onlyRetrieveFromCache(prefetchCombined).format(DecodeFormat.DEFAULT).into(bgImageView)
            }
        }

        val familyImageView: ImageView? = binding.root.findViewById(R.id.iap_family_image_view)
        val familyTextView: TextView? = binding.root.findViewById(R.id.iap_family_text_view)

        // isNullOrBlank on the safe-called chain is also true when presenter is null, so both
        // family views are hidden then. In the else branch the image is made visible, but the text
        // view keeps the visibility it has in the layout; only its text is set.
        if (presenter?.style?.familyShareText.isNullOrBlank()) {
            familyImageView?.let { familyImageView -> ViewUtils.setVisibleOrGone(familyImageView, false) }
            familyTextView?.let { familyTextView -> ViewUtils.setVisibleOrGone(familyTextView, false) }
        } else {
            familyImageView?.let { familyImageView -> ViewUtils.setVisibleOrGone(familyImageView, true) }
            familyTextView?.let { it.text = presenter?.style?.familyShareText }
        }

        // The benefits list is bound only when the style has at least one benefit and the layout
        // has the benefits recycler view. None of the setContentView checks requires that view.
        presenter?.style?.benefits?.takeIf { it.isNotEmpty() }?.let { benefits ->
            val benefitsRecyclerView: RecyclerView? =
                binding.root.findViewById(R.id.iap_benefits_recycler_view)
            if (benefitsRecyclerView != null) {
                benefitsRecyclerView.layoutManager = LinearLayoutManager(this)
                benefitsRecyclerView.adapter = BenefitAdapter(benefits)
            }
        }

        // For each style item, the config entry is the first iapStylesParams element with this
        // action and this style id. Its item at the same index supplies the SKU and period. Items
        // with no config entry, no SKU or no fetched product details keep their placeholder texts
        // unchanged. Inside run, this is the presenter, so this.iapAction compares against the
        // controller's action.
        presenter?.run {
            style.items?.forEachIndexed { index, styleItem ->
                globalSettings.iapStylesParams
                    ?.find { it.iapAction == this.iapAction && it.style == style.id }
                    ?.items?.getOrNull(index)?.let { itemSpecs ->

                        val sku: String? = itemSpecs.id
                        if (sku != null) {
                            // productId is written to the style item as soon as a SKU exists, even
                            // when no product details are cached for it.
                            styleItem.productId = sku

                            // Details come from the list cached in user defaults, not from
                            // onProductDetailsResponse, which does nothing here. The cast throws
                            // ClassCastException if the store holds another userDefaults type.
                            val productDetails: IAPProductDetails? =
                                (iapManager.store.userDefaults as UserDefaults).iapAvailableProducts
                                    ?.find { it.sku == sku } // fetched SKU details

                            if (productDetails != null) {
                                val period: IapConfigParams.Item.Period? = itemSpecs.period

                                // Micros are divided by one million as a Float, turned into text,
                                // parsed as a BigDecimal and rounded to two places with HALF_EVEN.
                                // For example, 4990000 micros gives 4.99. The result is null when
                                // priceAmountMicros is null.
                                val price: BigDecimal? =
                                    productDetails.priceAmountMicros?.let { priceAmountMicros ->
                                        val exp = 1E6F
                                        return@let (priceAmountMicros.toFloat() / exp).toString()
                                            .toBigDecimal().setScale(2, RoundingMode.HALF_EVEN)
                                    }

                                val symbolText: String =
                                    productDetails.priceDescription.trim().toString()

                                // currency symbol taken from the first or else the last character
                                val symbolNonDigit = symbolText.run {
                                    // When isNonNumericChar accepts the first character, for
                                    // example the $ of a text such as $4.99, that character is the
                                    // symbol. Otherwise the last character is tried, and if
                                    // neither is accepted the symbol is an empty string.
                                    if (IapController.isNonNumericChar(this[0])) {
                                        this[0].toString()
                                    } else if (IapController.isNonNumericChar(this[lastIndex])) {
                                        this[lastIndex].toString()
                                    } else {
                                        ""
                                    }
                                }

                                // The symbol always goes in front, even when it was taken from the
                                // end. The number is BigDecimal text, so its decimal separator is
                                // a dot: a trailing € with price 4.99 gives €4.99.
                                val priceText: String =
                                    symbolNonDigit.plus(price.toString())

                                val referenceName = productDetails.price

                                // PRICE is replaced in six text fields of the item. A field that
                                // is null stays null, because replacePlaceholder is only called
                                // through ?.
                                styleItem.mainText =
                                    styleItem.mainText?.replacePlaceholder(
                                        IapStylesData.ReplaceableContent.PRICE,
                                        priceText
                                    )
                                styleItem.buttonTextBelow =
                                    styleItem.buttonTextBelow?.replacePlaceholder(
                                        IapStylesData.ReplaceableContent.PRICE,
                                        priceText
                                    )
                                styleItem.mainButtonTextAbove =
                                    styleItem.mainButtonTextAbove?.replacePlaceholder(
                                        IapStylesData.ReplaceableContent.PRICE,
                                        priceText
                                    )
                                styleItem.mainBtnSubtitleText =
                                    styleItem.mainBtnSubtitleText?.replacePlaceholder(
                                        IapStylesData.ReplaceableContent.PRICE,
                                        priceText
                                    )
                                // U+200E is the left-to-right mark. It sets left-to-right
                                // direction for the text that follows it in bidirectional layout.
                                // The PRICE_MONTHLY pass below prepends another mark to the same
                                // field.
                                styleItem.secondaryText =
                                    "\u200e".plus(
                                        styleItem.secondaryText?.replacePlaceholder(
                                            IapStylesData.ReplaceableContent.PRICE,
                                            priceText
                                        )
                                    )
                                styleItem.buttonSubtitleText =
                                    styleItem.buttonSubtitleText?.replacePlaceholder(
                                        IapStylesData.ReplaceableContent.PRICE,
                                        priceText
                                    )

                                // Runs only when the config item has a period. The full price is
                                // turned into a per-month figure: the year case divides by 12, the
                                // month cases follow the comment inside, and any other unit keeps
                                // the full price.
                                period?.let { period ->
                                    val monthsPrice: BigDecimal? =
                                        when (IapStylesData.PeriodUnit.fromString(period.unit)) {
                                            // divide with a rounding mode keeps the dividend's
                                            // scale. A yearly 59.99 divided by 12.0 is 4.99916…,
                                            // which rounds at two places to 5.00.
                                            IapStylesData.PeriodUnit.YEAR ->
                                                price?.divide(
                                                    12.0f.toString().toBigDecimal(),
                                                    RoundingMode.HALF_EVEN
                                                )
                                            // A price of several months is divided by period.count
                                            // into a monthly one.
                                            // For example, 29.97 over a count of 3 gives 9.99. A
                                            // null count makes monthsPrice null. The count must
                                            // not be zero, because divide throws
                                            // ArithmeticException on a zero divisor.
                                            IapStylesData.PeriodUnit.MONTH,
                                            IapStylesData.PeriodUnit.MONTHS ->
                                                period.count?.toInt()?.let { count ->
                                                    price?.divide(
                                                        BigDecimal.valueOf(count.toLong()),
                                                        RoundingMode.HALF_EVEN
                                                    )
                                                }
                                            else -> price
                                        }

                                    // The period is rendered with this activity as the context
                                    // used for localization.
                                    val periodText: String = period.localized(this@IapActivity)
                                    // Uses the same leading symbol as the full price, so $ with
                                    // 5.00 gives $5.00. A null monthsPrice becomes its string form
                                    // here.
                                    val monthlyPriceText: String =
                                        symbolNonDigit.plus(monthsPrice.toString())

                                    // PERIOD is replaced only in mainText and mainButtonTextAbove.
                                    // PRICE_MONTHLY is replaced in six fields, so a PERIOD
                                    // placeholder in any of the other four stays as written.
                                    styleItem.mainText =
                                        styleItem.mainText?.replacePlaceholder(
                                            IapStylesData.ReplaceableContent.PERIOD,
                                            periodText
                                        )
                                    styleItem.mainText =
                                        styleItem.mainText?.replacePlaceholder(
                                            IapStylesData.ReplaceableContent.PRICE_MONTHLY,
                                            monthlyPriceText
                                        )
                                    styleItem.buttonSubtitleText =
                                        styleItem.buttonSubtitleText?.replacePlaceholder(
                                            IapStylesData.ReplaceableContent.PRICE_MONTHLY,
                                            monthlyPriceText
                                        )
                                    styleItem.buttonTextBelow =
                                        styleItem.buttonTextBelow?.replacePlaceholder(
                                            IapStylesData.ReplaceableContent.PRICE_MONTHLY,
                                            monthlyPriceText
                                        )
                                    styleItem.secondaryText =
                                        "\u200e".plus(
                                            styleItem.secondaryText?.replacePlaceholder(
                                                IapStylesData.ReplaceableContent.PRICE_MONTHLY,
                                                monthlyPriceText
                                            )
                                        )
                                    styleItem.mainBtnSubtitleText =
                                        styleItem.mainBtnSubtitleText?.replacePlaceholder(
                                            IapStylesData.ReplaceableContent.PRICE_MONTHLY,
                                            monthlyPriceText
                                        )
                                    styleItem.mainButtonTextAbove =
                                        styleItem.mainButtonTextAbove?.replacePlaceholder(
                                            IapStylesData.ReplaceableContent.PRICE_MONTHLY,
                                            monthlyPriceText
                                        )
                                    styleItem.mainButtonTextAbove =
                                        styleItem.mainButtonTextAbove?.replacePlaceholder(
                                            IapStylesData.ReplaceableContent.PERIOD,
                                            periodText
                                        )
                                }
                            }
                        }
                    }
            }
        }

        // init recycler view
        presenter
            ?.style?.items
            ?.let { styleItems: List<IapStylesData.Style.Item> ->
                val itemsData = styleItems.mapTo(ArrayList()) { PurchaseItemData(it) }
                // itemsData wraps each style item after the substitutions above. The adapter also
                // gets the controller's style type and a CallbackDispatcher on this activity
                // tagged with ADAPTER_FLAG.
                adapter = presenter?.let { safePresenter ->
                    StyleItemAdapter(
                        safePresenter.styleType,
                        itemsData,
                        CallbackDispatcher(this, ADAPTER_FLAG)
                    )
                }

                binding.root.findViewById<RecyclerView?>(R.id.iap_items_recycler_view)
                    ?.let { recyclerView: RecyclerView ->
                        val layoutManager: LinearLayoutManager =
                            object : LinearLayoutManager(this@IapActivity) {
                                // Returning false stops this layout manager from scrolling the
                                // item list vertically by itself.
                                override fun canScrollVertically(): Boolean {
                                    return false
                                }
                            }

                        recyclerView.layoutManager = layoutManager
                        recyclerView.adapter = adapter
                    }
            }

        // init TextViews
        val pageTitleTextView: TextView? = binding.root.findViewById(R.id.iap_page_title_text_view)
        val restoreImageView: ImageView? = binding.root.findViewById(R.id.restore_image_view)
        val titleTextView: TextView? = binding.root.findViewById(R.id.iap_title_text_view)

        presenter
            ?.style
            ?.let { style ->
                if (pageTitleTextView != null) {
                    pageTitleTextView.text = style.pageTitleText ?: ""
                }

                if (titleTextView != null) {
                    // mirrorIfRtl runs before the text, color and size are applied to the title.
                    FragmentViewUtils.mirrorIfRtl(titleTextView, false)
                    titleTextView.text = style.titleText ?: ""

                    // A null or unparseable color string makes Color.parseColor throw. The catch
                    // takes any Exception, so the title falls back to white.
                    val textColor =
                        try {
                            Color.parseColor(style.titleTextColor)
                        } catch (e: Exception) {
                            Color.WHITE
                        }

                    titleTextView.setTextColor(textColor)

                    // The factor scales the size the view already has in pixels. For example, 1.2
                    // on a 20px title gives 24px, and a missing factor keeps the size.
                    val factor = style.titleTextResizeFactor ?: 1f
                    titleTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        titleTextView.textSize * factor
                    )
                }
            }

        if (pageTitleTextView != null) {
            // The page title and the restore image are shown only on tablets, whatever text was
            // set above. Elsewhere they are gone.
            ViewUtils.setVisibleOrGone(pageTitleTextView, DisplayUtils.isTablet(this))
        }

        if (restoreImageView != null) {
            ViewUtils.setVisibleOrGone(restoreImageView, DisplayUtils.isTablet(this))
        }

        val subtitleTextTextView: TextView? =
            binding.root.findViewById(R.id.iap_subtitle_text_view)

        presenter
            ?.style
            ?.let { style ->
                if (subtitleTextTextView != null) {
                    subtitleTextTextView.text = style.subtitleText ?: ""
                    // The same pixel scaling as the title: 0.8 on a 15px subtitle gives 12px.
                    val factor = style.subtitleTextResizeFactor ?: 1f
                    subtitleTextTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        subtitleTextTextView.textSize * factor
                    )
                }
            }

        val restoreTextView: TextView? = binding.root.findViewById(R.id.restore_text_view)

        // presenter?.let gives null when presenter is null, which leaves the restore view without
        // text. With a presenter, a null restoreText becomes an empty string.
        restoreTextView?.text =
            presenter?.let { it.style.restoreText ?: "" }

        // Restore, main button and close each get an IapClickListener on this activity, with the
        // numbers 2, 1 and 0.
        restoreTextView?.setOnClickListener(IapClickListener(this, 2))

        val finePrintTextView: TextView? =
            binding.root.findViewById(R.id.iap_fine_print_text_view)

        // ScrollingMovementMethod lets the fine print scroll inside its own bounds when it is
        // longer than the view.
        finePrintTextView?.movementMethod = ScrollingMovementMethod()

        finePrintTextView?.text = presenter?.let { it.style.finePrint ?: "" }

        // init button texts
        bindMainButton()

        // init close click
        val closeImageView: ImageView? = binding.root.findViewById(R.id.iap_close_image_view)

        // The close listener is set whether or not a presenter exists, because the close view is
        // looked up without it.
        closeImageView?.setOnClickListener(IapClickListener(this, 0))
    }

    /**
     * Fills the main button's four texts, colors and sizes from the selected item when the adapter
     * reports one, and otherwise from style-wide values. It then paints the button background and
     * sets its click listener. Every value is read again from presenter and the adapter on each
     * call, so later calls show the current selection.
     */
    fun bindMainButton() {
        // An empty id stands for no selection. That happens when there is no adapter or when the
        // adapter has no selected product.
        val safeProductId: String = adapter?.getSelectedProductOrNull() ?: ""
        val mainButton: ConstraintLayout? = binding.root.findViewById(R.id.iap_main_button)

        presenter?.let { presenter ->
            val mainButtonTextAbove: TextView? =
                binding.root.findViewById(R.id.iap_main_button_text_view_1)
            val mainButtonTextBelow: TextView? =
                binding.root.findViewById(R.id.iap_main_button_text_view_3)
            // The title and subtitle are searched inside the main button, not in the whole root,
            // so both are null when the button is absent.
            val mainButtonTitleTextView: TextView? =
                mainButton?.findViewById(R.id.iap_main_button_title_text_view)
            val mainButtonSubtitleTextView: TextView? =
                mainButton?.findViewById(R.id.iap_main_button_subtitle_text_view)

            val style: IapStylesData.Style = presenter.style

            // init mainButtonTextAbove
            if (mainButtonTextAbove != null) {
                // The text above the button is filled only for a selected item with a non-empty
                // mainButtonTextAbove. Otherwise it is empty, and the visibility call below hides
                // it.
                val text: String =
                    if (safeProductId.isEmpty()) ""
                    else presenter.findStyleItem(safeProductId)?.mainButtonTextAbove ?: ""

                mainButtonTextAbove.text = text

                ViewUtils.setVisibleOrGone(mainButtonTextAbove, text.isNotEmpty())

                // The color chain is: the item's own color, then style mainButtonTextColor, then
                // white. With no selection, findStyleItem is still called with the empty id, and a
                // failed parse moves on to the next choice.
                val textColor =
                    try {
                        Color.parseColor(presenter.findStyleItem(safeProductId)?.mainButtonTextAboveColor)
                    } catch (e: Exception) {
                        try {
                            Color.parseColor(style.mainButtonTextColor)
                        } catch (e: Exception) {
                            Color.WHITE
                        }
                    }

                mainButtonTextAbove.setTextColor(textColor)

                // getDimensionPixelSize rounds to whole pixels, while the title uses getDimension,
                // which keeps fractions. The dimension id is presenter.backgroundId as it stands.
                val baseFont: Float =
                    mainButtonTextAbove.resources.getDimensionPixelSize(presenter.backgroundId)
                        .toFloat()

                // The try takes any exception from findStyleItem and falls back to a factor of 1.
                // No selection also gives 1, so the base size is used unchanged.
                val factor =
                    try {
                        if (safeProductId.isNotEmpty()) {
                            presenter.findStyleItem(safeProductId)?.mainButtonTextAboveResizeFactor ?: 1f
                        } else {
                            1f
                        }
                    } catch (e: Exception) {
                        1f
                    }

                mainButtonTextAbove.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    baseFont * factor
                )
            }

            // init mainButtonTitleTextView
            if (mainButtonTitleTextView != null) {
                // With no selection, the title shows style.mainButtonText. A selected item shows
                // its buttonText, or an empty string if that is null. Unlike the texts above the
                // button and in the subtitle, the title's visibility is never changed here.
                val text: String =
                    if (safeProductId.isEmpty()) style.mainButtonText ?: ""
                    else presenter.findStyleItem(safeProductId)?.buttonText ?: ""

                mainButtonTitleTextView.text = text

                val textColor =
                    try {
                        Color.parseColor(
                            style.mainButtonTextColor
                        )
                    } catch (e: Exception) {
                        Color.WHITE
                    }

                mainButtonTitleTextView.setTextColor(textColor)

                // The base size is read as an unrounded float from presenter.iconId. A factor of
                // 1.25 on a 16px base gives 20px.
                val baseFont: Float =
                    mainButtonTitleTextView.resources.getDimension(presenter.iconId)

                val factor: Float = style.mainButtonResizeFactor ?: 1f

                mainButtonTitleTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    baseFont * factor
                )
            }

            // init mainButtonSubtitleTextView
            if (mainButtonSubtitleTextView != null) {
                // Follows the same selection rule as the title, using mainButtonSubtitleText or
                // mainBtnSubtitleText. The subtitle is hidden when the chosen text is empty.
                val text: String =
                    if (safeProductId.isEmpty()) style.mainButtonSubtitleText ?: ""
                    else presenter.findStyleItem(safeProductId)?.mainBtnSubtitleText ?: ""

                mainButtonSubtitleTextView.text = text

                ViewUtils.setVisibleOrGone(mainButtonSubtitleTextView, text.isNotEmpty())

                // The first choice depends on the selection: the style's subtitle color with none,
                // the item's mainBtnSubtitleColor with one. Then comes style mainButtonTextColor,
                // and finally white.
                val textColor =
                    try {
                        Color.parseColor(
                            if (safeProductId.isEmpty()) style.mainButtonSubtitleTextColor
                            else presenter.findStyleItem(safeProductId)?.mainBtnSubtitleColor
                        )
                    } catch (e: Exception) {
                        try {
                            Color.parseColor(
                                style.mainButtonTextColor
                            )
                        } catch (e: Exception) {
                            Color.WHITE
                        }
                    }

                mainButtonSubtitleTextView.setTextColor(textColor)

                val baseFont: Float =
                    mainButtonSubtitleTextView.resources.getDimensionPixelSize(R.dimen.extra_small_text_size)
                        .toFloat()

                // The factor comes from the style with no selection and from the item with one.
                // Any exception, or a null factor, gives 1, so the subtitle keeps the
                // extra_small_text_size base.
                val factor: Float =
                    try {
                        if (safeProductId.isEmpty()) {
                            style.mainButtonSubtitleTextResizeFactor ?: 1f
                        } else {
                            presenter.findStyleItem(safeProductId)?.mainBtnSubtitleResizeFactor ?: 1f
                        }
                    } catch (e: Exception) {
                        1f
                    }

                mainButtonSubtitleTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    baseFont * factor
                )
            }

            // init buttonTextBelow
            if (mainButtonTextBelow != null) {
                // The text below the button is style-wide only and ignores the selection. Its
                // visibility and size are not touched.
                val text: String = style.mainButtonTextBelow ?: ""

                mainButtonTextBelow.text = text

                val textColor =
                    try {
                        Color.parseColor(
                            style.mainButtonTextBelowColor
                        )
                    } catch (e: Exception) {
                        Color.WHITE
                    }

                mainButtonTextBelow.setTextColor(textColor)
            }

            // init main button bg
            val bgColor = try {
                Color.parseColor(
                    style.mainButtonBGColor
                )
            } catch (e: Exception) {
                Color.WHITE
            }

            // Alpha 127 out of 255 makes roughly half opacity, and .color returns the color with
            // that alpha applied. The pressed state therefore draws the same hue about half
            // transparent.
            val pressBgColor = ColorDrawable(bgColor).apply { alpha = 127 } // semi transparent

            val cornerRadius: Float = resources.getDimension(R.dimen.default_corner_radius)

            // ColorStateList entries are matched in order. The first state set matches any state
            // that is not pressed, and the second matches pressed, so each touch state maps to one
            // of the two colors.
            val bg: GradientDrawable = GradientDrawable().apply {
                this.cornerRadius = cornerRadius
                this.setColor(
                    ColorStateList(
                        arrayOf(
                            intArrayOf(-android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_pressed)
                        ),
                        intArrayOf(
                            bgColor,
                            pressBgColor.color
                        )
                    )
                )
            }

            // The background is replaced on each call, so corner radius and colors always come
            // from the current style.
            mainButton?.background = bg
        }

        // The listener is set even when presenter is null, as long as the layout has a main
        // button.
        mainButton?.setOnClickListener(IapClickListener(this, 1))
    }

    /**
     * This callback and the other empty overrides below exist because IAPStateListener declares
     * them. This screen takes no action on them.
     */
    override fun onBillingSetupCompleted() {
        // do nothing

    }

    override fun onBillingSetupFailed(result: IAPResult) {
        reportPurchaseError(result, null) // нет данных об идентификаторе продукта
        // Closing as canceled routes by action and context like a user cancel. The error is
        // reported first, so its popup is shown before the navigation calls.
        closeWithResult(RESULT_CANCELED)
    }

    override fun onBillingServiceDisconnected() {
        // do nothing
    }

    override fun onLaunchBillingFlowResponse(result: IAPResult) {
        // do nothing
    }

    override fun onAcknowledgeOnRemoteServer(receipt: IAPReceipt) {
        // do nothing
    }

    override fun onUserDataUpdatedResponse(result: IAPResult, user: IAPUser?) {
    }

    override fun onProductDetailsResponse(result: IAPResult, list: List<IAPProductDetails>?) {
        // do nothing
    }

    override fun onRevokeSubscription(receipt: IAPReceipt) {
    }

    override fun onPurchasesUpdatedResponse(
        result: IAPResult,
        list: List<IAPReceipt>?
    ) {
        // Only OK, USER_CANCELED and the remaining codes are told apart. Success closes the
        // screen; cancel and failure only report and leave it open.
        when (result.code) {
            ResponseCode.OK -> {
                // A non-null empty list means no receipts. If the layout has an enabled
                // restore_purchase_button, nothing happens; otherwise IapTask built with 1 is run
                // through runOnUiThread. A null list falls through both checks and does nothing.
                if (list != null && list.isEmpty()) {
                    // update purchases requested, receipts have not returned yet
                    val restoreView: View? = binding.root.findViewById(R.id.restore_purchase_button)
                    if (restoreView != null && restoreView.isEnabled) {
                        AppLogger.debug("update purchases, no receipts. do nothing.")
                        return
                    }
                    runOnUiThread(IapTask(this, 1))
                    return
                }

                if (list != null) {
                    // One OK receipt anywhere in the list counts as success, even if others
                    // failed. The product reported is the adapter's current selection, not the
                    // receipt's SKU.
                    if (list.any { iapPurchase -> iapPurchase.processResult.code == ResponseCode.OK }) {
                        AppLogger.debug("purchase made successfully, exit iap activity")

                        val productId: String = adapter?.getSelectedProductOrNull() ?: "none"
                        val productDetails: IAPProductDetails? =
                            presenter?.findProductDetails(productId)

                        // Analytics and AppsFlyer run only when details for the selected product
                        // are found. closeWithResult(RESULT_OK) runs either way.
                        if (productDetails != null && presenter != null) {
                            AppLogger.debug("productId: $productId productDetailes: $productDetails")

                            val analytics = presenter!!.analytics
                            analytics.setItemDetails(
                                productDetails.sku,
                                productDetails.priceCurrencyCode,
                                productDetails.price
                            )

                            val completeEvent = AnalyticsEvent("iapComplete", 9)
                            (completeEvent.params as AnalyticsEvent).putString("context", analytics.iapContext.name as String)
                            (completeEvent.params as AnalyticsEvent).putPayload("iAP", analytics.payload)
                            AnalyticsLogger.report(completeEvent)

                            val appsFlyerReporter = analytics.appsFlyerReporter
                            // Values are read back from analytics.payload under the keys itemId,
                            // itemCurrencyCode and itemPrice. A missing string becomes an empty
                            // string.
                            val sku: String = analytics.payload.getString("itemId") ?: ""
                            val currency: String = analytics.payload.getString("itemCurrencyCode") ?: ""
                            // The JSON is read while holding the payload's monitor. getDouble
                            // throws JSONException when itemPrice is missing or not numeric; a
                            // text such as "4.99" still coerces to 4.99. A failure makes the
                            // revenue 0.
                            val itemPrice: Float? = synchronized(analytics.payload) {
                                try {
                                    (analytics.payload.json as JSONObject).getDouble("itemPrice").toFloat()
                                } catch (e: JSONException) {
                                    null
                                }
                            }
                            val revenue: Float = itemPrice ?: 0f

                            AppLogger.tag("AppsFlyerReporter")
                            AppLogger.debug("reportPurchase sku:$sku, currency: $currency, price:$revenue")

                            // af_revenue, af_content_id and af_currency are AppsFlyer's standard
                            // keys for its af_purchase event. The event is logged against the
                            // reporter's app.
                            val eventValues = HashMap<String, Any>()
                            eventValues["af_revenue"] = revenue
                            eventValues["af_content_id"] = sku
                            eventValues["af_currency"] = currency
                            AppsFlyerLib.getInstance().logEvent(appsFlyerReporter.app, "af_purchase", eventValues)
                        }

                        closeWithResult(RESULT_OK)
                        return
                    }

                    // No receipt succeeded: the failed ones are logged, and the screen stays open
                    // for another try.
                    AppLogger.debug(
                        "received receipts with error: ${
                            list.filterNot { iapReceipt -> iapReceipt.processResult.code == ResponseCode.OK }
                        }"
                    )

                    if (presenter != null) {
                        // This branch matches on the controller's selectedProductId, while the
                        // success path uses the adapter selection. Only the receipt with that SKU
                        // is logged.
                        val productId: String? =
                            presenter!!.selectedProductId

                        if (productId != null) {
                            val receipt: IAPReceipt? =
                                list.find { iapReceipt -> iapReceipt.sku == productId }

                            if (receipt != null) {
                                AppLogger.debug(
                                    "Purchase attempt failed for sku: ${
                                        productId
                                    } with result: ${
                                        receipt.processResult
                                    }"
                                )
                            }
                        }
                    }
                }
            }

            ResponseCode.USER_CANCELED -> {
                AppLogger.debug("iap flow canceled by user. do nothing.")
                // A user cancel is reported to analytics only, with no popup and no close.
                reportPurchaseCancel()
            }

            else -> {
                // Any other code reports an error against the adapter selection. With no selection
                // the id is "none", which is still passed to findProductDetails.
                AppLogger.debug("iap flow failed with code ${result.code}. do nothing.")

                val productId: String = adapter?.getSelectedProductOrNull() ?: "none"

                reportPurchaseError(result, productId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-posted on every resume, including the first one after onCreate.
        handler.post(refreshRunnable)
    }

    /**
     * Navigates on and finishes depending on the result, the action and the context. Both are read
     * from presenter, so without one the method only opens home when this is the task root and
     * then finishes. On success, the first four actions call navigation only; just the else branch
     * calls finish() in this method.
     */
    fun closeWithResult(result: Int) {
        AppLogger.debug(
            "iapContext: ${presenter?.iapContext} iapAction: ${presenter?.iapAction}"
        )

        val action: IapConfigParams.IapAction? = presenter?.iapAction
        val context: String? = presenter?.iapContext

        if (result == RESULT_OK) {
            if (action != null && context != null) {
                val controller = navigationController
                AppLogger.tag("PANavigationController")
                AppLogger.debug("onIapScreenPurchaseComplete: iapAction $action")
                // Lesson reopens the lesson with true. Task and song start the task under the
                // ACADEMY or SELROVEX category, and song first applies the current level. The
                // Selrovex action opens Selrovex.
                when (action) {
                    IapConfigParams.IapAction.IAP_PREMIUM_LESSON ->
                        controller.startLesson(this, context, true)
                    IapConfigParams.IapAction.IAP_PREMIUM_TASK ->
                        controller.startTask(
                            ActivityInitiator.IAP,
                            this,
                            context,
                            HomeSideMenuFragmentVC.Categories.ACADEMY.value,
                            true
                        )
                    IapConfigParams.IapAction.IAP_PREMIUM_SONG -> {
                        SelrovexManager.applyCurrentLevel(controller.selrovexManager)
                        controller.startTask(
                            ActivityInitiator.IAP,
                            this,
                            context,
                            HomeSideMenuFragmentVC.Categories.SELROVEX.value,
                            true
                        )
                    }
                    IapConfigParams.IapAction.IAP_PREMIUM_SELROVEX ->
                        NavigationController.startSelrovex(controller, this, false)
                    else -> {
                        // Any other action opens Selrovex when the context is TOP_BAR_SELROVEX,
                        // and home otherwise.
                        if (context == BIManager.IapContext.TOP_BAR_SELROVEX.value) {
                            NavigationController.startSelrovex(controller, this, false)
                        } else {
                            controller.startHome(ActivityInitiator.IAP, this, true)
                        }
                        finish()
                    }
                }
                return
            }
            // Success without an action or context goes home only if this activity is the task
            // root, so that finishing does not leave an empty task.
            if (isTaskRoot) {
                startHomeActivity(ActivityInitiator.IAP, this)
            }
            finish()
            return
        }

        if (action != null && context != null) {
            val controller = navigationController
            AppLogger.tag("PANavigationController")
            AppLogger.debug("onIapScreenCanceled: iapAction $action")
            // When canceled, lesson reopens the lesson with false and does not finish here. The
            // Selrovex action only finishes.
            when (action) {
                IapConfigParams.IapAction.IAP_PREMIUM_LESSON ->
                    controller.startLesson(this, context, false)
                IapConfigParams.IapAction.IAP_PREMIUM_SELROVEX ->
                    finish()
                IapConfigParams.IapAction.IAP_TIME_LOCK -> {
                    // A time lock from a context that matches no BIManager.IapContext value always
                    // goes home before finishing. A known context goes home only when this is the
                    // task root.
                    val knownContexts = BIManager.IapContext.values().map { it.value }
                    if (!knownContexts.contains(context)) {
                        controller.startHome(ActivityInitiator.IAP, this, false)
                        finish()
                        return
                    }
                    if (isTaskRoot) {
                        controller.startHome(ActivityInitiator.IAP, this, false)
                    }
                    finish()
                }
                else -> {
                    if (isTaskRoot) {
                        controller.startHome(ActivityInitiator.IAP, this, false)
                    }
                    finish()
                }
            }
            return
        }
        if (isTaskRoot) {
            startHomeActivity(ActivityInitiator.IAP, this)
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results that carry data are looked at. Only BILLING_LOCAL_RESPONSE is forwarded to
        // the billing controller to complete its flow.
        if (data != null) {
            when (requestCode) {
                BILLING_LOCAL_RESPONSE -> {
                    presenter?.iapManager?.billingController?.completeBillingFlow(data)
                }
                else -> {
                    // do nothing
                }
            }
        }
    }


    override fun onPause() {
        // The pending refresh is removed before the base class pauses.
        handler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    override fun onDestroy() {
        // The billing client is destroyed and the listener cleared, so the manager no longer holds
        // or calls this activity after destruction. Without a presenter, billing was never
        // initialized, and this block is skipped.
        presenter?.also { presenter ->
            // destroy billing client
            val iapManager = presenter.iapManager
            AppLogger.debug("destroy")
            iapManager.billingController.destroy()
            iapManager.stateListener = null
        }

        AppLogger.debug("onDestroy")

        super.onDestroy()
    }

    override fun onBackPressed() {
        // track purchase cancel
        reportPurchaseCancel()

        super.onBackPressed()
    }

    /**
     * Decides on an error popup, then reports an iapError event. With messages enabled and no
     * popup shown yet, ERROR, BILLING_UNAVAILABLE and SERVICE_TIMEOUT each show their own popup
     * and set errorShown; any later call shows MULTIPLE_FAILS. An unlisted code before the first
     * popup shows nothing and leaves errorShown as it was. With messages disabled, no popup
     * appears and errorShown never changes.
     */
    fun reportPurchaseError(iapResult: IAPResult, productId: String?) {
        val code: ResponseCode = iapResult.code

        // iapErrorState belongs to popupPresenter, not to this activity, so errorShown can carry
        // over between screens that share that decider.
        val iapErrorState = popupPresenter.decider.iapErrorState

        val errorType: IapErrorPopupType? =
            if (!(iapErrorState.settings as GlobalSettings).showIAPErrorMessages) {
                null
            } else {
                val type: IapErrorPopupType? =
                    if (iapErrorState.errorShown == false) {
                        when (code) {
                            ResponseCode.ERROR -> IapErrorPopupType.ERROR
                            ResponseCode.BILLING_UNAVAILABLE -> IapErrorPopupType.BILLING_UNAVAILABLE
                            ResponseCode.SERVICE_TIMEOUT -> IapErrorPopupType.SERVICE_TIMEOUT
                            else -> null
                        }
                    } else {
                        IapErrorPopupType.MULTIPLE_FAILS
                    }
                if (type != null) {
                    iapErrorState.errorShown = true
                }
                type
            }

        if (errorType != null) {
            val spec = IapErrorPopupSpec(errorType)
            // A null third argument is passed. configure must run before show.
            val popover = PopoverDialog(spec, this@IapActivity, null)
            popover.configure()
            popover.show()
        }

        presenter?.let { presenter ->
            val showedProductDetails: IAPProductDetails? =
                presenter.findProductDetails(productId)

            val productDetailsSku: String? = showedProductDetails?.sku
            val productCurrencyCode: String? = showedProductDetails?.priceCurrencyCode
            val productPrice: String? = showedProductDetails?.price

            val analytics = presenter.analytics
            analytics
                .setItemDetails(
                    productDetailsSku,
                    productCurrencyCode,
                    productPrice
                )

            // The nested error payload carries the numeric code value and the result's error text.
            // It is placed beside the context and the shared iAP payload.
            val errorInfo = AnalyticsEvent(9)
                .putInt("code", iapResult.code.value)
                .putString("message", iapResult.error)
            val errorEvent = AnalyticsEvent("iapError", 10)
            (errorEvent.params as AnalyticsEvent).putString("context", analytics.iapContext.name as String)
            (errorEvent.params as AnalyticsEvent).putPayload("error", errorInfo)
            (errorEvent.params as AnalyticsEvent).putPayload("iAP", analytics.payload)
            AnalyticsLogger.report(errorEvent)
        }
    }

    /**
     * Reports the cancel with the context and the shared payload only. It does not call
     * setItemDetails, so the payload keeps whatever item details were last set on it.
     */
    fun reportPurchaseCancel() {
        presenter?.let { presenter ->
            val analytics = presenter.analytics
            val cancelEvent = AnalyticsEvent("iapCancel", 8)
            (cancelEvent.params as AnalyticsEvent).putString("context", analytics.iapContext.name as String)
            (cancelEvent.params as AnalyticsEvent).putPayload("iAP", analytics.payload)
            AnalyticsLogger.report(cancelEvent)
        }
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0x00000000
        /**
         * Tag passed with this activity to the CallbackDispatcher given to the item adapter.
         */
        private const val ADAPTER_FLAG: Int = 0x00000002
        /**
         * Request code matched in onActivityResult to forward billing data to the billing
         * controller.
         */
        private const val BILLING_LOCAL_RESPONSE: Int = 0x0000001A0A
    }
}
