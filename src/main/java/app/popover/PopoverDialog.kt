/*
 * Builds a full-screen popover whose title, subtitle, image or animation, buttons, sound and
 * entrance style all come from an ItemProvider. The companion configure inflates the panel layout,
 * stores its binding on the dialog and sets it as content view. It then sizes the panel from the
 * screen size and rewires constraints according to which media and buttons the provider offers.
 * configure must run before show, because onStart and PopoverEntranceAction read the lateinit
 * binding. The entrance is either an immediate pop-in or, for SoundDialogConfig providers, a
 * DialogAnimationListener that is handed a mode-1 PopoverEntranceAction.
 */
package app.popover

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.audio.SoundEffectPlayer
import app.core.DisplayUtils
import app.lottie.LottieViewUtils
import app.ui.animation.DialogAnimationListener
import app.ui.animation.SoundDialogConfig
import app.ui.binding.CardRowBinding
import app.ui.binding.DonutPanelBinding
import app.update2.ItemProvider
import app.util.CommonUtils
import com.airbnb.lottie.LottieAnimationView
import com.galmefen.piano.keyboard.R

/**
 * Animated popover dialog whose content comes from an [ItemProvider].
 *
 * Fill it via [PopoverDialog.configure] before calling [show].
 */
class PopoverDialog(
    val itemProvider: ItemProvider,
    val activity: Activity,
    val callbacks: SoundEffectPlayer?,
) : Dialog(activity, 2132017529) {

    /**
     * Start margin for the primary button, applied only when no secondary button is shown.
     */
    val buttonMarginPx =
        context.resources.getDimensionPixelSize(2131166602)

    /**
     * End margin between the primary button and the parent's end, applied only when the secondary
     * button is shown.
     */
    val secondaryButtonMarginPx =
        context.resources.getDimensionPixelSize(2131166595)

    /**
     * Fraction of screen height given to the panel, recomputed on every read; on tablets it is
     * multiplied by tabletScale, so a base of 0.5 with scale 1.2 gives 0.6.
     */
    val heightScale: Float
        get() {
            val base = DisplayUtils.getFloatDimension(context, 2131166599)
            return if (DisplayUtils.isTablet(context)) itemProvider.tabletScale() * base else base
        }

    /**
     * Fraction of screen width given to the panel, scaled on tablets the same way as heightScale.
     */
    val widthScale: Float
        get() {
            val base = DisplayUtils.getFloatDimension(context, 2131166600)
            return if (DisplayUtils.isTablet(context)) itemProvider.tabletScale() * base else base
        }

    /**
     * Assigned only by configure; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DonutPanelBinding

    override fun onStart() {
        super.onStart()
        // The window stays non-focusable from here until show clears the flag, so the system bars
        // are hidden while the window cannot take focus.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        )
        window?.let { app.util.FragmentViewUtils.hideSystemBars(it) }
        // Passes a mode-0 action, which screenshots the activity behind and uses it as frameTwo's
        // background, to runBeforeNextDraw on the decor view.
        window?.decorView?.let { app.util.ViewUtils.runBeforeNextDraw(it, PopoverEntranceAction(this, 0)) }
    }

    /** [PopoverDialog.configure] on this dialog. */
    fun configure(
        onDismiss: (() -> Unit)? = null,
        onUninstall: (() -> Unit)? = null,
        onMonetize: (() -> Unit)? = null,
    ) = configure(this, onDismiss, onUninstall, onMonetize)

    /**
     * Dialog.show calls onStart, which set FLAG_NOT_FOCUSABLE, so clearing the flag after
     * super.show makes the window focusable only once it is displayed.
     */
    override fun show() {
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    companion object {

        /**
         * Starts the view visible at zero scale, then scales it to 1 over 300 ms with an
         * OvershootInterpolator, which passes the target before settling.
         */
        fun popIn(view: View) {
            with(view) {
                visibility = View.VISIBLE
                scaleX = 0f
                scaleY = 0f
            }
            CommonUtils.animateScaleWithDefaults(view, 1f, 300L, OvershootInterpolator())
        }

        /**
         * The primary button runs onUninstall, falling back to onDismiss; the secondary runs
         * onMonetize, falling back to onDismiss; either may end up null.
         */
        fun configure(
            dialog: PopoverDialog,
            onDismiss: (() -> Unit)? = null,
            onUninstall: (() -> Unit)? = null,
            onMonetize: (() -> Unit)? = null,
        ) {
            // Read once and used both for the panel size and for the entrance listener.
            val screenSize = DisplayUtils.getScreenSize(dialog.activity)
            val provider = dialog.itemProvider

            // Inflating through a ContextThemeWrapper applies the provider's theme to the layout;
            // the binding is stored on the dialog before it becomes the content view.
            DonutPanelBinding.bind(
                LayoutInflater.from(
                    ContextThemeWrapper(dialog.context, provider.themeRes()),
                ).inflate(2131558522, null, false),
            ).also { dialog.binding = it }
                .also { dialog.setContentView(it.frame as FrameLayout) }
                .apply {
                    LottieViewUtils.prepare(spinner as LottieAnimationView)
                    app.util.ViewUtils.setVisibleOrInvisible(
                        (rowHolder as CardRowBinding).group as ConstraintLayout,
                        provider.animatedEntrance(),
                    )
                }
            // Cached for the panel-hiding step below.
            val animatedEntrance = provider.animatedEntrance()

            // The window fills the screen, so the panel's size is a fraction of the full screen
            // size.
            dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)

            val binding = dialog.binding

            binding.panel.let { panel ->
                with(panel.layoutParams) {
                    // With a 1080x1920 screen and widthScale 0.8 the panel is 864 px wide, and the
                    // primary button gets an 864 × 0.092 ≈ 79.5 px corner radius.
                    width = (screenSize.x * dialog.widthScale).toInt()
                    height = (screenSize.y * dialog.heightScale).toInt()
                    // Reassigning layoutParams makes the panel request a layout with the new size.
                    panel.layoutParams = this
                    val radius = width * 0.092f
                    ((binding.leftButton as Button).background as GradientDrawable)
                        .setCornerRadius(radius)
                }

                // On tablets two views, referenced by raw id, get a horizontal bias of 0.7,
                // shifting them toward the end side.
                if (DisplayUtils.isTablet(dialog.context)) {
                    with(ConstraintSet()) {
                        clone(binding.panel)
                        setHorizontalBias(2131362563, 0.7f)
                        setHorizontalBias(2131362562, 0.7f)
                        applyTo(binding.panel)
                    }
                }
            }

            dialog.setCancelable(provider.cancelable())

            // Null provider texts fall back to the provider's defaults.
            app.util.ViewUtils.setTextIfNotNull(binding.donut as TextView, provider.title ?: provider.defaultTitle())
            app.util.ViewUtils.setTextIfNotNull(binding.titleView, provider.subtitle() ?: provider.defaultSubtitle())

            // An animation takes priority over an icon; with neither, both image views are hidden
            // and the texts are re-anchored.
            when {
                provider.animationRes() != null -> (binding.imageTwo as LottieAnimationView).let { anim ->
                    LottieViewUtils.prepare(anim)
                    provider.animationRes()?.let { anim.setAnimation(it) }
                    // -1 makes Lottie repeat forever, 0 plays once.
                    anim.repeatCount = if (provider.loopAnimation()) -1 else 0
                }
                provider.icon != null && provider.animationRes() == null ->
                    provider.icon?.let { binding.imageOne.setImageResource(it) }
                // The donut text is anchored under imageOne, which is then GONE; ConstraintLayout
                // collapses a GONE view, so the texts move up into the freed space.
                provider.icon == null && provider.animationRes() == null -> {
                    binding.titleView.setLineSpacing(0f, 1.25f)
                    with(ConstraintSet()) {
                        clone(binding.panel)
                        // Sides: 3 = top, 4 = bottom
                        connect((binding.donut as TextView).id, 3, binding.imageOne.id, 4)
                        connect(binding.titleView.id, 3, (binding.donut as TextView).id, 4)
                        applyTo(binding.panel)
                    }
                    binding.imageOne.visibility = View.GONE
                    (binding.imageTwo as LottieAnimationView).visibility = View.GONE
                }
            }

            val hasSecondaryButton = provider.hasSecondaryButton()
            val defaultAction = onUninstall ?: onDismiss
            (binding.leftButton as Button).also { b ->
                app.util.ViewUtils.setTextIfNotNull(b, provider.primaryButtonText() ?: provider.defaultPrimaryButtonText())
                b.setOnClickListener(
                    DialogClickListener(dialog, defaultAction, 0),
                )
            }
            // Without a secondary button the primary button's start is tied to the parent's start
            // (id 0) with buttonMarginPx.
            if (!hasSecondaryButton) {
                with(ConstraintSet()) {
                    clone(binding.panel)
                    // Sides: 6 = start
                    connect((binding.leftButton as Button).id, 6, 0, 6, dialog.buttonMarginPx)
                    applyTo(binding.panel)
                }
            }

            // When shown, the secondary button sits before the primary one: the primary's start is
            // tied to the secondary's end, its end to the parent's end, and a bias of 0.41 places
            // it between. When hidden, the secondary button is GONE and gets no listener.
            val showButton = provider.hasSecondaryButton()
            val rightAction = onMonetize ?: onDismiss
            (binding.rightButton as Button).also { b ->
                app.util.ViewUtils.setVisibleOrGone(b, showButton)
                if (showButton) {
                    with(ConstraintSet()) {
                        clone(binding.panel)
                        (binding.leftButton as Button).id
                            .let { id ->
                                setHorizontalBias(id, 0.41f)
                                // Sides: 6 = start, 7 = end
                                connect(id, 6, b.id, 7)
                                connect(id, 7, 0, 7, dialog.secondaryButtonMarginPx)
                            }
                        applyTo(binding.panel)
                    }
                    app.util.ViewUtils.setTextIfNotNull(b, provider.secondaryButtonText())
                    // Tagged 1, where the primary button's listener uses 0.
                    b.setOnClickListener(
                        DialogClickListener(dialog, rightAction, 1),
                    )
                }
            }

            // The panel starts GONE so it is not drawn before the entrance animation; popIn, run
            // by the mode-1 action, makes it visible again.
            if (animatedEntrance) {
                binding.panel.visibility = View.GONE
                ((binding.rowHolder as CardRowBinding).group as ConstraintLayout).visibility = View.VISIBLE
            }

            // Only providers that also implement SoundDialogConfig get an entrance listener; it is
            // attached to the first Lottie view of the row found through R.id.constraintLayout.
            if (provider.animatedEntrance()) {
                (provider as? SoundDialogConfig)?.also { config ->
                    val entranceAction = PopoverEntranceAction(dialog, 1)
                    dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
                    val entranceBinding =
                        DonutPanelBinding.bind(dialog.findViewById<View>(R.id.constraintLayout))
                    ((entranceBinding.rowHolder as CardRowBinding).first as LottieAnimationView).apply {
                        LottieViewUtils.prepare(this)
                        addAnimatorListener(
                            DialogAnimationListener(
                                this,
                                config,
                                dialog,
                                screenSize,
                                entranceAction,
                            ),
                        )
                    }
                }
            } else {
                // Without an animated entrance, the background spinner follows
                // showBackgroundAnimation and the panel pops in immediately.
                app.util.ViewUtils.setVisibleOrGone(binding.spinner as LottieAnimationView, provider.showBackgroundAnimation())
                popIn(binding.panel)
            }

            // The sound listener sits on imageTwo, so it fires only when that animation starts.
            provider.sound()?.also { sound ->
                (binding.imageTwo as LottieAnimationView).also { anim ->
                    anim.addAnimatorListener(
                        PopoverSoundListener(
                            dialog,
                            sound,
                        ),
                    )
                }
            }
        }
    }
}
