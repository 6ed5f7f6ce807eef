/*
 * Builds a full-screen dialog whose content, size, buttons and animations are driven by a
 * PopoverViewModel. configure sets the content view, sizes the inner root as a fraction of the
 * screen, chooses among a Lottie animation, a static icon or a text-only layout, and wires the two
 * buttons. With no intro, it pops the root in at once; with an IntroPopoverViewModel, an intro
 * animation listener calls popIn when it finishes. onStart and show then manage the window focus
 * flag, immersive mode and a captured image of the activity as the backdrop. configure sets the
 * layout that onStart looks up, so it must run before show.
 */
package com.galmefen.piano.keyboard.popovers

import android.app.Activity
import android.app.Dialog
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer

import pianoapp.client.ui.shared.popovers.PopoverPrimaryClickListener
import pianoapp.client.ui.shared.popovers.PopoverSecondaryClickListener
import pianoapp.client.ui.shared.popovers.PopoverSoundListener
import pianoapp.client.ui.shared.popovers.model.PopoverViewModel
import pianoapp.client.ui.shared.popovers.intro.IntroAnimationListener
import pianoapp.client.ui.shared.popovers.intro.IntroPopoverViewModel
import pianoapp.common.util.ext.animateScale
import pianoapp.common.util.ext.applyIntroMode
import pianoapp.common.util.ext.captureBitmap
import pianoapp.common.util.ext.getFloatDimen
import pianoapp.common.util.ext.getScreenSize
import pianoapp.common.util.ext.isTablet
import pianoapp.common.util.ext.postOnLayout
import pianoapp.common.util.ext.prepareLottie
import pianoapp.common.util.ext.setBackgroundBitmap
import pianoapp.common.util.ext.setImmersive
import pianoapp.common.util.ext.setTextOrDefault
import pianoapp.common.util.ext.setVisibleIf

class Popover(

    private val viewModel: PopoverViewModel,
    private val activity: Activity,
    private val soundFxManager: SoundEffectPlayer?

) : Dialog(activity, R.style.PopoverDialog) {

    /**
     * Start margin given to the primary button when it is the only button.
     */
    private val leftmostMarginStart: Int = context.resources.getDimensionPixelSize(R.dimen.popover_leftmost_btn_margin_start)
    /**
     * End margin given to the primary button when the secondary button is shown beside it.
     */
    private val mainMarginEnd: Int = context.resources.getDimensionPixelSize(R.dimen.popover_btn_main_margin_end)

    companion object {

        // Fills in the given popover and returns that same instance. primaryAction goes to the
        // main button, and secondaryAction goes to the secondary button, falling back to
        // primaryAction when it is null.
        fun configure(
            popover: Popover,
            primaryAction: (() -> Unit)? = null,
            dismissAction: (() -> Unit)? = null,
            secondaryAction: (() -> Unit)? = null
        ): Popover {

            // Read once here and used later to decide whether the intro layout or the dialog root
            // is visible first.
            val isIntroEnabled: Boolean
            var isSecondaryButtonEnabled: Boolean
            var action: (() -> Unit)? = primaryAction

            // Screen size in pixels, used for the dialog size and passed on to the intro listener.
            val screenSize: Point = getScreenSize(popover.activity)

            popover.apply {
                setContentView(R.layout.layout_popover_dialog)

                findViewById<LottieAnimationView>(R.id.bg_popover_dialog_lottie).apply {
                    prepareLottie(this)
                }

                findViewById<ConstraintLayout>(R.id.popover_iap_intro_root).apply {
                    applyIntroMode(this, viewModel.hasIntro())
                }

                isIntroEnabled = viewModel.hasIntro()

                // The window fills the screen, so the fractions below are taken of the whole
                // screen rather than of a smaller window.
                window?.setLayout(MATCH_PARENT, MATCH_PARENT)

                val rootView = findViewById<ConstraintLayout>(R.id.popover_dialog_root)

                // For example, a width ratio of 0.8 on a 1000 px wide screen gives a root 800 px
                // wide.
                val layoutParams = rootView.layoutParams.apply {
                    width = (getDialogWidth() * screenSize.x).toInt()
                    height = (getDialogHeight() * screenSize.y).toInt()
                }

                // The params are assigned back to the view, so it requests a new layout with the
                // new size.
                findViewById<ConstraintLayout>(R.id.popover_dialog_root).also {
                    it.layoutParams = layoutParams
                }

                // The corner radius grows with the dialog width: 800 px wide gives a radius of
                // 73.6 px.
                val cornerRadius: Float = 0.092f * layoutParams.width

                // The cast requires the main button's background to be a GradientDrawable, or it
                // throws ClassCastException.
                val bgDrawable = findViewById<Button>(R.id.popover_btn_main).background as GradientDrawable
                bgDrawable.cornerRadius = cornerRadius

                // On tablets only, the title and subtitle get a different horizontal bias.
                if (context.isTablet()) {
                    ConstraintSet().apply {
                        clone(findViewById<ConstraintLayout>(R.id.popover_dialog_root))
                        setHorizontalBias(R.id.popover_title, 0.7f)
                        setHorizontalBias(R.id.popover_subtitle, 0.7f)
                        applyTo(findViewById(R.id.popover_dialog_root))
                    }
                }

                setCancelable(viewModel.isCancelable())

                // A null title falls back to the model's default title, and the subtitle does the
                // same.
                setTextOrDefault(findViewById(R.id.popover_title), viewModel.title ?: viewModel.getDefaultTitle())
                setTextOrDefault(findViewById(R.id.popover_subtitle), viewModel.getSubtitle() ?: viewModel.getDefaultSubtitle())

                // At most one branch runs: a Lottie resource wins over an icon, and the text-only
                // layout applies when neither is set.
                when {
                    viewModel.getLottieRes() != null -> {
                        findViewById<LottieAnimationView>(R.id.popover_lottie_image).apply {
                            prepareLottie(this)
                            viewModel.getLottieRes()?.let {
                                setAnimation(it)
                            }
                            // The animation loops forever when the model asks for repeat,
                            // otherwise it plays once.
                            repeatCount = if (viewModel.isLottieRepeat()) LottieDrawable.INFINITE else 0
                        }
                    }

                    viewModel.icon != null && viewModel.getLottieRes() == null -> {
                        viewModel.icon?.let {
                            findViewById<ImageView>(R.id.popover_image).setImageResource(it)
                        }
                    }

                    // In the text-only case, the title is chained below the image and the subtitle
                    // below the title, then both image views are set to GONE. ConstraintLayout
                    // collapses constraints to a GONE view to a point, so the text moves up into
                    // the empty space.
                    viewModel.icon == null && viewModel.getLottieRes() == null -> {
                        findViewById<TextView>(R.id.popover_subtitle).setLineSpacing(0f, 1.25f)
                        ConstraintSet().apply {
                            clone(findViewById<ConstraintLayout>(R.id.popover_dialog_root))

                            connect(
                                findViewById<TextView>(R.id.popover_title).id,
                                ConstraintSet.TOP,
                                findViewById<ImageView>(R.id.popover_image).id,
                                ConstraintSet.BOTTOM
                            )

                            connect(
                                findViewById<TextView>(R.id.popover_subtitle).id,
                                ConstraintSet.TOP,
                                findViewById<TextView>(R.id.popover_title).id,
                                ConstraintSet.BOTTOM
                            )

                            applyTo(findViewById(R.id.popover_dialog_root))
                        }
                        findViewById<ImageView>(R.id.popover_image).visibility = GONE
                        findViewById<LottieAnimationView>(R.id.popover_lottie_image).visibility = GONE
                    }
                }

                isSecondaryButtonEnabled = viewModel.hasSecondaryButton()

                findViewById<Button>(R.id.popover_btn_main).also { btn ->
                    setTextOrDefault(btn,
                        viewModel.getPrimaryButtonText() ?: viewModel.getDefaultPrimaryButtonText()
                    )
                    btn.setOnClickListener(
                        PopoverPrimaryClickListener(
                            this,
                            primaryAction
                        )
                    )
                }

                // With a single button, the primary button's start is pinned to the parent start
                // with leftmostMarginStart.
                if (!isSecondaryButtonEnabled) {

                    ConstraintSet().apply {
                        clone(findViewById<ConstraintLayout>(R.id.popover_dialog_root))
                        val primaryButton = findViewById<Button>(R.id.popover_btn_main)
                        connect(primaryButton.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                            leftmostMarginStart
                        )
                        applyTo(findViewById(R.id.popover_dialog_root))
                    }

                }

                isSecondaryButtonEnabled = viewModel.hasSecondaryButton()

                // The secondary button runs primaryAction when no secondaryAction was given.
                action = secondaryAction ?: action

                // The secondary button is hidden when the model has none, and the block below only
                // runs when it is shown.
                findViewById<Button>(R.id.popover_btn_secondary).also { btn ->
                    btn.setVisibleIf(isSecondaryButtonEnabled)
                    if (isSecondaryButtonEnabled) {
                        ConstraintSet().apply {
                            clone(findViewById<ConstraintLayout>(R.id.popover_dialog_root))

                            // HorizontalBias - размещение относительно начала конца
                            // справа
                            val mainButton = findViewById<Button>(R.id.popover_btn_main)
                            setHorizontalBias(mainButton.id, 0.41f)
                            // слева
                            val mainButtonId = findViewById<Button>(R.id.popover_btn_main).id
                            val secondaryButtonId = findViewById<Button>(R.id.popover_btn_secondary).id
                            // With both buttons, the main button sits to the right of the
                            // secondary one and is pinned to the parent end by mainMarginEnd.
                            connect(mainButtonId, ConstraintSet.START, secondaryButtonId, ConstraintSet.END)

                            // маргин справа
                            val primaryButtonId = findViewById<Button>(R.id.popover_btn_main).id
                            connect(primaryButtonId, ConstraintSet.END, ConstraintSet.PARENT_ID,
                                ConstraintSet.END, mainMarginEnd)

                            applyTo(findViewById(R.id.popover_dialog_root))
                        }

                        setTextOrDefault(btn,
                            viewModel.getSecondaryButtonText()
                                ?: viewModel.getDefaultSecondaryButtonText()
                        )
                        btn.setOnClickListener(
                            PopoverSecondaryClickListener(
                                this,
                                action
                            )
                        )
                    }
                }

                // With an intro, only the intro layout is shown at first
                if (isIntroEnabled) {
                    // The dialog root stays GONE until popIn is called on it.
                    findViewById<ConstraintLayout>(R.id.popover_dialog_root).visibility = GONE
                    findViewById<ConstraintLayout>(R.id.popover_iap_intro_root).visibility = VISIBLE
                }

                if (viewModel.hasIntro()) {
                    // If hasIntro is true but the model is not an IntroPopoverViewModel, no
                    // listener is attached, and nothing in configure pops the root in.
                    if (viewModel is IntroPopoverViewModel) {
                        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
                        findViewById<LottieAnimationView>(R.id.popover_iap_intro_lottie_dude).apply {
                            prepareLottie(this)
                            addAnimatorListener(
                                IntroAnimationListener(this, viewModel, popover, screenSize) {
                                    val rootView: View = popover.findViewById(R.id.popover_dialog_root)
                                    popover.popIn(rootView)
                                }
                            )
                        }
                    }
                } else {
                    // Without an intro, the background animation is shown only if the model allows
                    // it, and the root pops in right away.
                    findViewById<LottieAnimationView>(R.id.bg_popover_dialog_lottie).also {
                        it.setVisibleIf(viewModel.isBackgroundVisible())
                    }

                    val rootView: View = findViewById(R.id.popover_dialog_root)
                    popover.popIn(rootView)
                }

                // A sound listener is attached to the main Lottie view only when the model
                // supplies a sound.
                viewModel.getSound()?.let { sound ->
                    findViewById<View>(R.id.popover_dialog_root).findViewById<LottieAnimationView>(R.id.popover_lottie_image).apply {
                        addAnimatorListener(PopoverSoundListener(popover, sound))
                    }
                }

            }

            return popover

        }

    }

    /**
     * Makes the view visible and grows it from scale 0 to 1 over 300 ms, with an overshoot that
     * briefly goes past full size.
     */
    private fun popIn(v: View) {

        with(v) {
            visibility = VISIBLE
            scaleX = 0f
            scaleY = 0f
            animateScale(1f, 300L, OvershootInterpolator())
        }
    }

    /**
     * The height as a fraction of the screen height, multiplied by the model's scale factor on
     * tablets only.
     */
    private fun getDialogHeight(): Float {
        val h = context.getFloatDimen(R.dimen.popover_dialog_height_to_screensize_ratio)
        return if (context.isTablet()) h * viewModel.getScaleFactor() else h
    }

    /**
     * The width as a fraction of the screen width, with the same tablet scaling as the height.
     */
    private fun getDialogWidth(): Float {
        val w = context.getFloatDimen(R.dimen.popover_dialog_width_to_screensize_ratio)
        return if (context.isTablet()) w * viewModel.getScaleFactor() else w
    }

    /**
     * Dialog.show calls onStart before the window is added, so the window is attached while
     * FLAG_NOT_FOCUSABLE is set. The flag is cleared again in show.
     */
    override fun onStart() {
        super.onStart()
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        window?.setImmersive()

        window?.decorView?.also {
            // The capture is posted until after layout so the decor view has a size. It captures
            // the activity's window behind the dialog, and a null bitmap leaves the background
            // unchanged.
            it.postOnLayout {
                activity.window?.decorView?.captureBitmap()?.also { bitmap ->
                    findViewById<FrameLayout>(R.id.popover_root).also { layout ->
                        setBackgroundBitmap(bitmap, layout)
                    }
                }
            }
        }
    }

    override fun show() {
        super.show()
        // Clearing the flag after super.show lets the dialog take focus and input once it is on
        // screen.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

}
