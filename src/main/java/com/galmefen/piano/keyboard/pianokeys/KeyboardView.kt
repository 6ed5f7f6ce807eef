/*
 * Builds a horizontally scrollable piano keyboard from white and black key views placed with a
 * ConstraintSet, tags each key with its SynthNote, and lays a TouchKeyboardView over them that
 * sends noteOn/noteOff back to this view. layoutKeyboard is the central build step: init calls it,
 * and redraw calls it again after adding octaves or shrinking the width, then scrolls so the
 * middle of lowestNote..highestNote sits near the viewport centre. Hint, highlight, correct and
 * wrong marks are shown through each PianoKeyView's overlayState, while highlightedKeys and
 * labeledKeys carry state that layoutKeyboard re-applies by note number. When layout settles,
 * notifyLayoutFinished lets the StaffTaskFragment start its pending music event.
 */
package com.galmefen.piano.keyboard.pianokeys

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Point
import android.graphics.drawable.LayerDrawable
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children

import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.audio.NotesListener
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragment

import androidx.appcompat.content.res.AppCompatResources

import app.dispatch.DispatchRunnable
import app.dispatch.RunnableDispatcher

import app.core.DisplayUtils

import keyboard.touch.KeyViewFilter
import keyboard.touch.TouchKeyboardView

import logging.AppLogger

import kotlin.math.min

/**
 * Piano keyboard made of key views laid out with a [ConstraintSet], with a touch bar on top
 * that reports the played notes.
 */
open class KeyboardView(context: Context, defStyleAttr: Int) : ConstraintLayout(context, null, defStyleAttr),
    NotesListener {

    /**
     * Obtained in init with defStyleAttr as both the attribute and the default style, and kept so
     * redraw can hand it to layoutKeyboard again.
     */
    val styleAttributes: TypedArray
    /**
     * The defStyleAttr value; createKeys compares it with R.style.KeyboardView_Staff.
     */
    private val styleResId: Int

    /**
     * Cloned from this view in init and kept for the view's lifetime; createKeys and
     * layoutKeyboard add connections to it, and applyTo pushes them onto the current children.
     */
    private val constraintSet: ConstraintSet

    /**
     * Maps a highlighted key to whether its label is shown; entries are matched to live children
     * by tag, and layoutKeyboard moves them onto the new key views with the same note number.
     */
    val highlightedKeys = mutableMapOf<View, Boolean>()
    /**
     * setKeyLabelShown does nothing for keys outside this set, and layoutKeyboard rewrites the
     * label of every member.
     */
    val labeledKeys = mutableSetOf<View>()
    /**
     * Cleared and refilled by createKeys on each layout and handed to the touch bar as its white
     * key list.
     */
    private val whiteKeys = ArrayList<View>()
    /**
     * Five per octave, consumed in order by the tagging loop in layoutKeyboard and handed to the
     * touch bar.
     */
    private val blackKeys = ArrayList<View>()
    /**
     * Filled in ascending note order by layoutKeyboard (each white key, then its black key if
     * any); redraw checks its edge keys and layoutKeyboard restores highlights in this order.
     */
    val orderedKeys = ArrayList<View>()

    /**
     * A new instance is created at the end of each layoutKeyboard and added as the last child, so
     * it lies over the keys; redraw gives it the same offsetX as the keyboard scroll.
     */
    lateinit var keyboardTouchBar: TouchKeyboardView // this view serves to detect all touch events and sends it to its listener/s.

    /**
     * Set by showCorrectKeys (the last matching key wins); highlightKeys gives it EXT_CORRECT,
     * markWrongKey leaves it alone, and releaseNote clears it.
     */
    var correctKey: PianoKeyView? = null
    var keyboardListener: NotesListener? = null // this listener is the one who listens to touch info from the bar

    /**
     * resizeNeeded marks a relayout started by redraw; finishedResized makes its
     * next call report the finish instead of resizing again.
     */
    var finishedResized = false
    var resizeNeeded = false
    /**
     * Set by redraw to keyboardWidth times the fitting ratio; while non-zero, layoutKeyboard uses
     * it instead of the viewport width.
     */
    var savedKeyboardWidth = 0
    /**
     * Pixel width shared by all white keys, set in layoutKeyboard; divided by the white key count
     * to get each key's width and used as the touch bar width.
     */
    var keyboardWidth = 0
    /**
     * Subtracted on both sides of the viewport in getViewPort.
     */
    var screenPaddingHorizontal = 0

    /**
     * Notified through notifyLayoutFinished; while null, finishing a layout does nothing.
     */
    var kbdViewReadyListener: StaffTaskFragment? = null

    /**
     * Multiplies the keyboard width in layoutKeyboard and noteCount in redraw; when both scales
     * are 1, onLayout lays out the touch bar and reports the finish directly.
     */
    var horizontalScale: Float = 1f
    /**
     * Besides scaling, any value other than 1 leaves out the last key's right constraint and the
     * packed chain; redraw multiplies it by 0.9 on tablets when it shows all seven octaves.
     */
    var verticalScale: Float = 1f
    /**
     * Set in init to 40% of the screen height; redraw adds octaves while white keys are shorter
     * than this.
     */
    var minKeyHeight: Float = 0f

    /**
     * Changing it does not rebuild anything by itself; layoutKeyboard must run again to create
     * keys for the new count.
     */
    var numOfOctaves = 4 // this value changes when notes at edges requires the keyboard to be resized.
        set (value) {
            field = value
            AppLogger.logger.log("numOfOctaves $value")
        }

    /**
     * Twelve keys per octave, e.g. 4 octaves give 28 white plus 20 black = 48.
     */
    private fun getKeysCount(): Int {
        return (numOfOctaves * 7) + (numOfOctaves * 5)
    }

    /**
     * Seven white keys per octave, e.g. 4 octaves give 28; layoutKeyboard divides keyboardWidth by
     * this count.
     */
    private fun getWhiteKeysCount(): Int {
        return numOfOctaves * 7
    }

    /**
     * Read once in init; redraw scales verticalScale by 0.9 on tablets for a full keyboard, and
     * layoutKeyboard uses savedKeyboardWidth unscaled on tablets.
     */
    val isTablet: Boolean

    /**
     * Starts from the dimension resources, may be replaced by the style attribute, and is then
     * recomputed from keyboardWidth on every layout.
     */
    var whiteKeyWidth = 0f
    var whiteKeyHeight = 0f
    private var whiteKeyDrawableId = 0
    /**
     * Height divided by width, so a new width from layoutKeyboard keeps each key's proportions.
     */
    private var whiteKeyAspectRatio: Float
    var blackKeyWidth = 0f
    var blackKeyHeight = 0f
    private var blackKeyDrawableId = 0
    /**
     * Computed once in init from the dimension resources, not from the style attributes.
     */
    private val blackKeyWidthRatio: Float
    /**
     * Recomputed in layoutKeyboard from the styled black and white heights.
     */
    var blackKeyHeightRatio = 0f
    /**
     * Fraction of key height used as bottom padding in createKeys and for the middle C marker
     * spacing.
     */
    private val keyPaddingRatio: Float

    /**
     * Default from a color resource, replaced by kbdKeyTextColor when the style sets it, and
     * applied to each new key.
     */
    @ColorInt
    private var keyTextColor = 0

    /**
     * Dimensions read once in init; createKeys multiplies them by key sizes for the Staff style
     * drawables.
     */
    private val blackKeyInsetTop: Float
    private val blackKeyInsetBottom: Float
    private val whiteKeyInsetBottom: Float
    private val whiteKeyShadowHeight: Float
    private val whiteKeyShadowWidth: Float
    private val blackKeyShadowWidth: Float
    /**
     * Read from the style (default 1) in layoutKeyboard and passed on to the touch bar.
     */
    private var blackKeyVerticalShadowRatio: Float = 0f
    private var blackKeyHorizontalShadowRatio: Float = 0f

    /**
     * Range of notes that should be visible; redraw centres on its midpoint and enlarges the
     * keyboard until a key at either end fits on screen.
     */
    var lowestNote = 0
    var highestNote = 0
    /**
     * Selects how getViewPort measures the available width.
     */
    var kbdStyle: KbdStyle = KbdStyle.STAFF_TASK // style decides how we layout the keyboard

    /** How the keyboard is laid out: under a staff, or for a keyboard task (see getViewPort). */
    enum class KbdStyle { STAFF_TASK, KEYBOARD_TASK }

    /**
     * The overlay a key shows on layer 1 of its background; [value] is the drawable state that
     * layer's selector picks it by.
     */
    enum class KeyOverlayState(val value: IntArray) {
        /**
         * Each entry wraps one custom state attribute so it can be passed as a drawable state set.
         */
        NONE(intArrayOf(R.attr.state_key_none)),
        HINT(intArrayOf(R.attr.state_key_hint)),
        HIGHLIGHT(intArrayOf(R.attr.state_key_highlight)),
        EXT_CORRECT(intArrayOf(R.attr.state_key_ext_correct)),
        EXT_WRONG(intArrayOf(R.attr.state_key_ext_wrong))
    }

    /** The keys held down by played notes (see [play]). */
    val pressedKeys = mutableSetOf<View>()

    companion object {

        // Called on a laid-out keyboard; each call may rebuild the keys once and needs a later
        // call to report the finish after a resize.
        @JvmStatic
        fun redraw(keyboard: KeyboardView) {
            // Half the viewport minus one white key width; e.g. viewport 1000 and key width 50
            // give 450.
            val adjustWhiteWidth = keyboard.getViewPort() / 2 - keyboard.whiteKeyWidth.toInt()

            // Integer midpoint of the range, e.g. 36 and 95 give 65; if no key has that note the
            // scroll is computed from x = 0.
            val middleOfRange = (keyboard.highestNote + keyboard.lowestNote) / 2
            val middleOfRangeKey = keyboard.children.firstOrNull { (it.tag as? SynthNote)?.note == middleOfRange }
            val middleOfRangeX = middleOfRangeKey?.x?.toInt() ?: 0
            // Scrolling by key x minus the centre position puts the middle key near the viewport
            // centre, e.g. x 1200 with 450 gives scrollX 750.
            val offsetX = middleOfRangeX - adjustWhiteWidth
            keyboard.scrollX = offsetX
            AppLogger.logger.log(" viewport center: $adjustWhiteWidth middleOfRangeX: $middleOfRangeX offsetX = $offsetX")

            keyboard.keyboardTouchBar.offsetX = offsetX

            // Second call after a resize pass: only the scroll above is updated and the finish is
            // reported.
            if (keyboard.resizeNeeded && keyboard.finishedResized) {
                keyboard.notifyLayoutFinished()
                return
            }

            // With no keys nothing can be checked, so the call falls through to the finish check
            // at the end.
            if (keyboard.orderedKeys.isEmpty()) {
                AppLogger.logger.log("orderedKeys is empty, will not resize keyboard. finish layout")
            } else {
                AppLogger.logger.log(" keyboardWidth ${keyboard.width} widthAfterMeasure ${app.util.ViewUtils.measuredWrapWidth(keyboard)}")
                // the keyboard is resized unless the lowest or the highest note is visible and the keys are tall enough
                val edgeKeyVisible = keyboard.orderedKeys.any { key ->
                    (key.tag as SynthNote).note == keyboard.lowestNote && keyboard.isKeyVisible(key) ||
                        (key.tag as SynthNote).note == keyboard.highestNote && keyboard.isKeyVisible(key)
                }
                // Resizes when neither the lowest nor the highest note key lies fully inside the
                // screen, or when white keys are shorter than minKeyHeight; an octave is added
                // first.
                if (!edgeKeyVisible || keyboard.whiteKeyHeight < keyboard.minKeyHeight) {
                    keyboard.resizeNeeded = true
                    keyboard.numOfOctaves = keyboard.numOfOctaves + 1

                    // get the highest and lowest w.r.t. middle of range (lowestNote + (highestNote - lowestNote)/2)
                    val middle = (keyboard.highestNote + keyboard.lowestNote) / 2
                    // Larger distance from the midpoint to either end, e.g. range 36..95 with
                    // middle 65 gives max(30, 29) = 30.
                    var maxDiff =
                        if (keyboard.highestNote - middle > middle - keyboard.lowestNote) keyboard.highestNote - middle else middle - keyboard.lowestNote

                    maxDiff = maxOf(maxDiff, 4) // at least 4 keys
                    // Example: maxDiff 30 with both scales 1 gives noteCount 36; the floor of 4
                    // keeps it at least 10 at unit scales.
                    val noteCount = (maxDiff * keyboard.horizontalScale * keyboard.verticalScale + 6).toInt()

                    // Above 41 keys the keyboard shows seven octaves, is rebuilt at once, and
                    // finishedResized makes the next redraw only report the finish.
                    if (noteCount > 41) { // a very big keyboard, show all octaves
                        keyboard.numOfOctaves = 7
                        keyboard.verticalScale *= if (keyboard.isTablet) 0.9f else 1.0f
                        AppLogger.logger.log("set full keyboard with numOfOctaves: ${keyboard.numOfOctaves}. Will layout keyboard again. finishedResized: ${keyboard.finishedResized}")
                        keyboard.layoutKeyboard(keyboard.styleAttributes)
                        keyboard.invalidate()
                        keyboard.finishedResized = true
                    } else {
                        // visibleNoteCount is the viewport width in white keys as a float, e.g.
                        // 1000 / 50 = 20.
                        AppLogger.logger.log("keyboardView width ${keyboard.width}")

                        // calculate number of keys that fit in the viewport
                        val visibleNoteCount = keyboard.getViewPort().div(keyboard.whiteKeyWidth)
                        AppLogger.logger.log("noteCount $noteCount, visibleNoteCount $visibleNoteCount, highestNote: ${keyboard.highestNote}, lowestNote: ${keyboard.lowestNote}")

                        // if less than visibleNoteCount, the keyboard fits into view.
                        // else resize keyboard to visibleNoteCount / noteCount
                        if (noteCount < visibleNoteCount) {
                            // The range already fits, so the octave added above is taken back
                            // without rebuilding, and resizeNeeded false lets the finish be
                            // reported below.
                            AppLogger.logger.log("noteCount < visibleNoteCount, no resize needed, will finish keyboard layout.")
                            keyboard.resizeNeeded = false
                            keyboard.numOfOctaves = keyboard.numOfOctaves - 1
                        } else {
                            // Below 1 here because noteCount is at least visibleNoteCount, e.g. 20
                            // / 36 ≈ 0.56; a keyboardWidth of 1400 then saves 777.
                            val resizeRatio = visibleNoteCount.div(noteCount)
                            AppLogger.logger.log(" resizeNeeded: $resizeRatio")

                            keyboard.savedKeyboardWidth = (keyboard.keyboardWidth * resizeRatio).toInt()
                            keyboard.finishedResized = true
                            AppLogger.logger.log("keyboard resize set, will layout keyboard again.")
                            keyboard.layoutKeyboard(keyboard.styleAttributes)
                            keyboard.invalidate()
                        }
                    }
                }
            }
            // After a resize pass resizeNeeded stays true, so the finish is only reported by a
            // later redraw through the check near the top.
            if (!keyboard.resizeNeeded) keyboard.notifyLayoutFinished()
        }

        // Casts the view to PianoKeyView, so any other view type throws ClassCastException; the
        // text becomes the label of the view's SynthNote tag.
        @JvmStatic
        fun setNoteLabel(view: View) {
            with(view as PianoKeyView) {
                val note = view.tag as SynthNote
                view.text = note.label
            }
        }
    }

    /**
     * Order matters: the ConstraintSet and all dimensions must exist before layoutKeyboard runs at
     * the end of init.
     */
    init {
        constraintSet = ConstraintSet()
        // clone current constraints (eg from a layout XML)
        constraintSet.clone(this)
        // get default view style attributes
        styleAttributes = context.theme.obtainStyledAttributes(null, R.styleable.KeyboardView, defStyleAttr, defStyleAttr)
        // get non-view style resource id
        styleResId = defStyleAttr
        // minimal white key height: 40% of the screen height
        minKeyHeight = DisplayUtils.getScreenSize(context).y * 0.4f
        isTablet = DisplayUtils.isTablet(context)
        whiteKeyWidth = resources.getDimension(R.dimen.key_width)
        whiteKeyHeight = resources.getDimension(R.dimen.key_height)
        whiteKeyDrawableId = R.drawable.key_default_white
        blackKeyWidth = resources.getDimension(R.dimen.black_key_width)
        blackKeyHeight = resources.getDimension(R.dimen.black_key_height)
        blackKeyDrawableId = R.drawable.key_default_black
        keyTextColor = resources.getColor(R.color.kbd_key_note_white, null)

        // With the default 4 octaves getFirstMidiCNote gives 36, so the initial range is 36..95.
        lowestNote = getFirstMidiCNote()
        highestNote = 95
        kbdStyle = KbdStyle.STAFF_TASK

        // these ratios are used when we scale the keyboard to fit screen
        whiteKeyAspectRatio = whiteKeyHeight / whiteKeyWidth
        // blackKeyWidthRatio is fixed here; the other two ratios are recomputed in layoutKeyboard
        // from the style values.
        blackKeyWidthRatio = blackKeyWidth / whiteKeyWidth
        blackKeyHeightRatio = blackKeyHeight / whiteKeyHeight
        keyPaddingRatio = 0.15f

        blackKeyInsetTop = DisplayUtils.getDimension(context, R.dimen.black_key_inset_top)
        whiteKeyShadowHeight = DisplayUtils.getDimension(context, R.dimen.white_key_shadow_height)
        whiteKeyShadowWidth = DisplayUtils.getDimension(context, R.dimen.white_key_shadow_width)
        blackKeyShadowWidth = DisplayUtils.getDimension(context, R.dimen.black_key_shadow_width)
        whiteKeyInsetBottom = DisplayUtils.getDimension(context, R.dimen.white_key_inset_bottom)
        blackKeyInsetBottom = DisplayUtils.getDimension(context, R.dimen.black_key_inset_bottom)

        // Builds the keys and the touch bar during construction, so keyboardTouchBar is assigned
        // before the first measure or layout pass.
        layoutKeyboard(styleAttributes)
    } // END init

    /**
     * The touch bar has this view as its keyboardListener; the note is logged and passed on, or
     * dropped when keyboardListener is null.
     */
    override fun noteOff(midiNote: Int) {
        AppLogger.logger.log(midiNote.toString())
        keyboardListener?.noteOff(midiNote)
    }

    override fun noteOn(midiNote: Int) {
        AppLogger.logger.log(midiNote.toString())
        keyboardListener?.noteOn(midiNote)
    }

    /**
     * Each entry is matched to a current child by equal tag, so a view from an earlier layout
     * still clears its replacement; the iterator removes entries without a concurrent modification
     * error.
     */
    fun clearHighlights() {
        val itr = highlightedKeys.iterator()
        while (itr.hasNext()) {
            val entry = itr.next()
            val key = children.firstOrNull { it.tag == entry.key.tag }
            if (key != null) {
                with(key as PianoKeyView) {
                    key.overlayState = KeyOverlayState.NONE
                    if (labeledKeys.contains(key)) setNoteLabel(key)
                }
            }
            itr.remove()
        }
    }

    /**
     * Clears highlight and label state so a view attached again starts without marks.
     */
    final override fun onDetachedFromWindow() {
        highlightedKeys.clear()
        labeledKeys.clear()
        super.onDetachedFromWindow()
    }

    /**
     * super.onLayout places the keys first; with any scale other than 1 a RunnableDispatcher with
     * code 28 is posted to run after this pass instead of finishing here.
     */
    final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (horizontalScale == 1f && verticalScale == 1f) {
            keyboardTouchBar.layout(l, t, r, b)
            notifyLayoutFinished()
        } else {
            post(RunnableDispatcher(this@KeyboardView, 28))
        }
    } // END onLayout

    /**
     * super.onMeasure measures the children; the own size is then replaced by one derived from the
     * white keys.
     */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var heightSize = 0
        // Natural height is key height plus bottom padding, e.g. 300 + 20 = 320; AT_MOST 250 gives
        // 250, EXACTLY takes the spec size.
        val heightAbsoluteMeasure = whiteKeyHeight.toInt() + paddingBottom
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        heightSize = when (heightMode) {
            MeasureSpec.AT_MOST -> min(heightAbsoluteMeasure, MeasureSpec.getSize(heightMeasureSpec))
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            else -> heightAbsoluteMeasure
        }
        var widthSize = 0
        // Natural width is white key width times the number of white keys, e.g. 50 × 28 = 1400.
        val widthAbsoluteMeasure = whiteKeyWidth * whiteKeys.size
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        widthSize = when (widthMode) {
            MeasureSpec.AT_MOST -> min(widthAbsoluteMeasure.toInt(), MeasureSpec.getSize(widthMeasureSpec))
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            else -> widthAbsoluteMeasure.toInt()
        }
        setMeasuredDimension(widthSize, heightSize)
    } // END onMeasure

    /**
     * Only logs the touch bar geometry and sizes; no state changes here.
     */
    final override fun onSizeChanged(finalWidth: Int, finalHeight: Int, oldFinalWidth: Int, oldFinalHeight: Int) {
        super.onSizeChanged(finalWidth, finalHeight, oldFinalWidth, oldFinalHeight)
        val touchBarWidth = keyboardTouchBar.measuredWidth
        val touchBarXPos = keyboardTouchBar.left
        val touchBarScrollX = keyboardTouchBar.scrollX

        val numberOfWhiteKeys = getWhiteKeysCount()
        AppLogger.logger.log("touchBarWidth: $touchBarWidth touchBarXPos: $touchBarXPos touchBarScrollX: $touchBarScrollX whiteKeyWidth: $whiteKeyWidth whiteKeyHeight: $whiteKeyHeight finalHeight: $finalHeight finalWidth: $finalWidth keyboardWidth: $keyboardWidth numberOfWhiteKeys: $numberOfWhiteKeys")
    } // END onSizeChanged

    private fun getFirstMidiCNote(): Int {
        val octavesBelowMiddleC = getOctavesBelowMiddleC()
        // Maps the octave count to a C below middle C: 4 to 6 octaves give 4 - 1 = 3, so 36; 7
        // give 24; 2 or 3 give 48; 1 gives 60.
        val octaveID = 4 - (octavesBelowMiddleC - 1)
        return octaveID * 12
    }

    private fun getOctavesBelowMiddleC(): Int {
        when (numOfOctaves) {
            7 -> return 3
            in 4..6 -> return 2
            2, 3 -> return 1
            1 -> return 0
        }
        // Any count outside 1..7 falls back to one octave below middle C, i.e. 48.
        return 1
    } // END getOctavesBelowMiddleC

    /**
     * Hiding blanks the text through a TextView cast and invalidates; showing rewrites the
     * SynthNote label.
     */
    fun setKeyLabelShown(view: View, show: Boolean) { // key labels shows the note name like C or G
        // do not add anything if not in label list
        if (!labeledKeys.contains(view)) {
            return
        }
        if (show) setNoteLabel(view)
        else {
            (view as TextView).text = ""
            invalidate()
        }
    } // END setKeyLabelShown

    /**
     * The child is found by tag, while the map entry is removed by the view passed in.
     */
    fun removeHighlight(key: View) {
        children.firstOrNull {
            it.tag == key.tag
        }?.apply {
            with(this as PianoKeyView) {
                overlayState = KeyOverlayState.NONE
                if (labeledKeys.contains(this)) {
                    setNoteLabel(this)
                }
            }
        }
        highlightedKeys.remove(key)
    }

    /**
     * KeyViewFilter with mode 1 picks the children to update; among them the correct key wins,
     * then mapped highlights, and any other picked key is reset to NONE.
     */
    fun highlightKeys(notes: List<View>) {
        val keyIterator = children.filter(KeyViewFilter(notes, 1)).iterator()
        while (keyIterator.hasNext()) {
            val keyView = keyIterator.next()
            if (keyView is PianoKeyView) {
                keyView.overlayState = if (correctKey == keyView) {
                    KeyOverlayState.EXT_CORRECT
                } else if (highlightedKeys.containsKey(keyView)) {
                    KeyOverlayState.HIGHLIGHT
                } else {
                    KeyOverlayState.NONE
                }
            }
        } // END while
    } // END highlightKeys

    /**
     * The overlay becomes HIGHLIGHT whether or not show is set; show only controls the label, and
     * the flag is stored for layoutKeyboard to restore.
     */
    fun highlightKey(key: View, show: Boolean) {
        val keyView = children.firstOrNull { it.tag == key.tag }
        if (keyView != null) {
            with(keyView as PianoKeyView) {
                overlayState = KeyOverlayState.HIGHLIGHT
                if (show) setNoteLabel(this)
            }
        }
        highlightedKeys[key] = show
    }

    /**
     * Visible only when both edges lie within scrollX to scrollX plus screen width, e.g. scroll
     * 750 on a 1080 screen allows 750..1830, so a key from 1800 to 1850 is not visible.
     */
    fun isKeyVisible(key: View): Boolean {
        val screenWidth = DisplayUtils.getScreenSize(context).x
        val left = scrollX
        val right = scrollX + screenWidth
        return left <= key.left && key.left <= right && left <= key.right && key.right <= right
    }

    /**
     * Acts only when a StaffTaskFragment is set, its task is completed and its hintEvent differs
     * from pendingEvent; resetting both afterwards makes repeated calls for the same event do
     * nothing.
     */
    fun notifyLayoutFinished() {
        kbdViewReadyListener?.let {
            with(it as StaffTaskFragment) {
                if (staffTaskVC.completed && staffTaskVC.hintEvent != staffTaskVC.pendingEvent) {
                    AppLogger.logger.log("Keyboard layout finished")
                    // A pending event with a known state updates the staff parser and the key
                    // letters before the event starts.
                    val event = staffTaskVC.pendingEvent
                    event?.let {
                        val state = staffTaskVC.findEventState(event)
                        if (state != null) {
                            staffLayout.setParser(state)
                            updateKeyboardLetters(event, state.pitches)
                        }
                        staffLayout.noteStyle = it.noteStyle
                    }
                    if (staffTaskVC.completed) {
                        // A timed music event starts now that the keys show its range, as it starts at
                        // once when they already did (DispatchRunnable 19).
                        event?.takeUnless { it.isStatic }?.let { e -> startMusicEvent(e, staffTaskVC.findEventState(e)?.initialPosition() ?: 0L) } ?: handleMusicEvent()
                        // A null or static event goes to handleMusicEvent instead of
                        // startMusicEvent; the player listener then receives the keyboard height.
                        staffTaskVC.completed = false
                        staffTaskVC.hintEvent = staffTaskVC.pendingEvent
                        playerListener?.invoke(keyboardView.height)
                    }
                }
            }
        }
    }

    /**
     * KeyViewFilter with mode 2 picks the keys; each is marked correct with its label hidden, and
     * a DispatchRunnable with code 11 is posted on it after 1200 ms.
     */
    fun showCorrectKeys(notes: List<View>) {
        val keyIterator = children.filter(KeyViewFilter(notes, 2)).iterator()
        while (keyIterator.hasNext()) {
            val keyView = keyIterator.next()
            if (keyView is PianoKeyView) {
                keyView.overlayState = KeyOverlayState.EXT_CORRECT
                correctKey = keyView
                setKeyLabelShown(keyView, false)
                keyView.postDelayed(DispatchRunnable(11, this, keyView), 1200)
            }
        }
    }

    fun markWrongKey(key: View) {
        // Matched by equality with the given view itself, not by tag as the highlight methods do.
        val keyView = children.firstOrNull { it == key }
        if (keyView is PianoKeyView) {
            // The correct key keeps its EXT_CORRECT mark.
            if (correctKey == keyView) return
            keyView.overlayState = KeyOverlayState.EXT_WRONG
            setKeyLabelShown(keyView, false)
        }
    }

    fun markHintKeys(notes: List<View>) {
        // KeyViewFilter with mode 0 picks the keys that are set to HINT.
        val keyIterator = children.filter(KeyViewFilter(notes, 0)).iterator()

        while (keyIterator.hasNext()) {
            val keyView = keyIterator.next()
            if (keyView is PianoKeyView) {
                AppLogger.logger.log("keyboardView hint KeyView with state: ${keyView.overlayState}")
                keyView.overlayState = KeyOverlayState.HINT
            }
        }
    }

    /**
     * Shows a played note on its key: on presses the key, off releases it as [releaseNote] does.
     * A note outside the keyboard changes nothing.
     */
    fun play(note: Int, on: Boolean) {
        // The first child tagged with this note number; off delegates to releaseKey.
        val key = children.firstOrNull { it.tag is SynthNote && (it.tag as SynthNote).note == note } ?: return
        if (on) {
            key.isPressed = true
            pressedKeys.add(key)
        } else {
            releaseKey(key)
        }
    }

    /**
     * Casts the tag to SynthNote, so a key without one throws; the release itself is looked up
     * again by note number.
     */
    fun releaseKey(key: View) {
        pressedKeys.remove(key)
        releaseNote((key.tag as SynthNote).note)
    }

    /**
     * Once laid out: the range starts no lower than the keyboard's first C, and the keyboard is
     * scrolled (and resized if needed) so the range shows.
     */
    fun checkAndSetKeyboardStartNote() {
        // Example: lowestNote 30 with 4 octaves is raised to 36 before redraw scrolls and resizes.
        lowestNote = maxOf(lowestNote, getFirstMidiCNote())
        redraw(this)
    }

    /**
     * Only a pressed key is changed; HINT or EXT_CORRECT falls back to HIGHLIGHT if mapped, else
     * NONE, with the label restored for labeled keys, while other overlays stay as they are.
     */
    fun releaseNote(midiNote: Int) {
        val key = children.firstOrNull { it.tag is SynthNote && (it.tag as SynthNote).note == midiNote }
        if (key != null && key.isPressed) {
            key.isPressed = false
            when ((key as? PianoKeyView)?.overlayState) {
                KeyOverlayState.HINT, KeyOverlayState.EXT_CORRECT -> {
                    with(key as PianoKeyView) {
                        overlayState = if (highlightedKeys.containsKey(key)) {
                            KeyOverlayState.HIGHLIGHT
                        } else {
                            KeyOverlayState.NONE
                        }
                        setKeyLabelShown(key, true)
                        // Cleared whichever key is released.
                        correctKey = null
                    }
                }
                else -> { }
            }
        }
    }

    /**
     * KEYBOARD_TASK uses the DisplayUtils screen width; other styles use the real display size,
     * which includes system decoration areas.
     */
    private fun getViewPort(): Int {
        val width = when (kbdStyle) {
            KbdStyle.KEYBOARD_TASK -> { DisplayUtils.getScreenSize(context).x }
            else -> {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val realViewPortSize = Point()
                wm.defaultDisplay.getRealSize(realViewPortSize)
                realViewPortSize.x
            }
        }
        // Example: width 1080 with 40 padding per side gives 1000.
        return width - (screenPaddingHorizontal * 2) // left and right padding
    }

    fun layoutKeyboard(attrs: TypedArray?) {
        // Removes the old keys and touch bar, and the reset scroll makes redraw compute a fresh
        // offset.
        removeAllViews()
        // The removed keys leave orderedKeys too, so it holds only the keys of this layout.
        orderedKeys.clear()
        scrollX = 0
        // Without attributes the keyboard is left with no keys and no new touch bar.
        if (attrs == null) return

        attrs.run {
            // Current values serve as defaults, so an attribute missing from the style keeps the
            // last computed size.
            whiteKeyWidth = getDimension(R.styleable.KeyboardView_kbdWhiteKeyWidth, whiteKeyWidth)
            whiteKeyHeight = getDimension(R.styleable.KeyboardView_kbdWhiteKeyHeight, whiteKeyHeight)
            whiteKeyDrawableId = getResourceId(R.styleable.KeyboardView_kbdWhiteKeyDrawable, whiteKeyDrawableId)
            blackKeyWidth = getDimension(R.styleable.KeyboardView_kbdBlackKeyWidth, blackKeyWidth)
            blackKeyHeight = getDimension(R.styleable.KeyboardView_kbdBlackKeyHeight, blackKeyHeight)
            blackKeyDrawableId = getResourceId(R.styleable.KeyboardView_kbdBlackKeyDrawable, blackKeyDrawableId)
            keyTextColor = getColor(R.styleable.KeyboardView_kbdKeyTextColor, keyTextColor)
            whiteKeyAspectRatio = whiteKeyHeight / whiteKeyWidth
            blackKeyHeightRatio = blackKeyHeight / whiteKeyHeight

            blackKeyVerticalShadowRatio = getFloat(R.styleable.KeyboardView_kbdKeyVerticalShadowRatio, 1f)
            blackKeyHorizontalShadowRatio = getFloat(R.styleable.KeyboardView_kbdKeyHorizontalShadowRatio, 1f)

            val viewportWidth = getViewPort()
            // A width saved by redraw takes precedence. On tablets it is used
            // unscaled and without subtracting the padding.
            if (savedKeyboardWidth != 0) {
                // Example: saved 777 on a phone with both scales 1 and padding 0 gives 777; a
                // tablet takes 777 unchanged.
                val saveWidth = if (isTablet) savedKeyboardWidth else (savedKeyboardWidth * horizontalScale * verticalScale).toInt() - paddingLeft - paddingRight
                keyboardWidth = saveWidth
                AppLogger.logger.log("init keyboard width new: $keyboardWidth")
            } else {
                // Example: viewport 1000, scales 1, padding 20 each side gives 960.
                keyboardWidth = (viewportWidth * horizontalScale * verticalScale).toInt() - paddingLeft - paddingRight
                AppLogger.logger.log("init keyboard width: $keyboardWidth")
            }

            AppLogger.logger.log(" ")

            // Example: 960 over 28 white keys gives about 34.3; the key views get the truncated
            // 34, and height and black sizes follow the ratios.
            whiteKeyWidth = keyboardWidth.toFloat().div(getWhiteKeysCount())
            whiteKeyHeight = whiteKeyAspectRatio * whiteKeyWidth
            blackKeyWidth = blackKeyWidthRatio * whiteKeyWidth
            blackKeyHeight = blackKeyHeightRatio * whiteKeyHeight

            // create white keys and store
            createKeys(
                keyDrawableId = whiteKeyDrawableId,
                keyWidth = whiteKeyWidth.toInt(),
                keyHeight = whiteKeyHeight.toInt(),
                keys = whiteKeys,
                keysPerOctave = 7,
                isBlackKey = false
            )

            // lay out the white keys next to each other
            var previous: View? = null
            // First key hangs on the parent's left edge, each later one on the right edge of the
            // one before.
            for (key in whiteKeys) {
                if (previous == null) {
                    constraintSet.connect(key.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                } else {
                    constraintSet.connect(key.id, ConstraintSet.LEFT, previous.id, ConstraintSet.RIGHT, 0) // Next to the previous one
                    // The last key is tied to the parent's right edge only at vertical scale 1,
                    // which lets the packed chain below centre the group.
                    if (key == whiteKeys.last() && verticalScale == 1f) {
                        constraintSet.connect(key.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    }
                }
                previous = key
            }

            val whiteKeyIds = whiteKeys.map { it.id }.toIntArray()
            if (verticalScale == 1f) {
                constraintSet.createHorizontalChain(
                    ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, whiteKeyIds,
                    null,
                    ConstraintSet.CHAIN_PACKED
                )
            }
            // White constraints are applied here and again once the black key connections are
            // added.
            constraintSet.applyTo(this@KeyboardView)

            // black keys are attached to the start of the white key before them
            createKeys(
                keyDrawableId = blackKeyDrawableId,
                keyWidth = blackKeyWidth.toInt(),
                keyHeight = blackKeyHeight.toInt(),
                keys = blackKeys,
                keysPerOctave = 5,
                isBlackKey = true
            )

            // Puts each black key's centre on the boundary after its white key, e.g. white 34 and
            // black 20 give start offset 24, spanning 24..44 around 34.
            val offset = whiteKeyWidth.toInt() - blackKeyWidth.toInt() / 2

            // indexes of the white keys without a black key after them (E and B of each octave)
            var startBlackKeyIdentifier = 2
            // Indexes of E and B keys, which have no black key after them: the loop yields 2, 6,
            // 9, 13, 16, 20 and so on, steps alternating by 4 and 3.
            val blackKeyIdentifiers = IntArray(numOfOctaves * 2)
            for (i in 0 until (numOfOctaves * 2)) {
                if (i % 2 == 0) {
                    blackKeyIdentifiers[i] = i + startBlackKeyIdentifier
                    startBlackKeyIdentifier += 3
                } else {
                    blackKeyIdentifiers[i] = i + startBlackKeyIdentifier
                    startBlackKeyIdentifier += 2
                }
            }

            // Starting at the first C (36 for 4 octaves): C 36 gets black 37, D 38 gets 39, E 40
            // has none, F 41; five black keys per octave, matching blackKeys.
            var startingNote = getFirstMidiCNote()
            var blackKeyPosition = 0
            whiteKeys.forEachIndexed { ind, whiteKey ->
                if (blackKeyIdentifiers.contains(ind)) {
                    whiteKey.tag = SynthNote(startingNote, false)
                    orderedKeys.add(whiteKey)
                    startingNote++
                } else {
                    whiteKey.tag = SynthNote(startingNote, false)
                    orderedKeys.add(whiteKey)
                    // attach black key with specific id
                    val blackKey = blackKeys[blackKeyPosition]
                    blackKey.tag = SynthNote(startingNote + 1, true)
                    orderedKeys.add(blackKey)
                    // Attaches the black key's start to its white key's start with the offset
                    // above.
                    constraintSet.connect(blackKeys[blackKeyPosition].id, ConstraintSet.START, whiteKeys[ind].id, ConstraintSet.START, offset)
                    startingNote += 2
                    blackKeyPosition++
                }
            }
            constraintSet.applyTo(this@KeyboardView)

            // For each new key in note order, the old highlighted entry with the same note is
            // taken out of the map together with its label flag.
            val reAddKeyView = mutableListOf<View>()
            val reAddShow = mutableMapOf<View, Boolean>()
            orderedKeys.map { key -> // MUST HIGHLIGHT IN SORTED ORDER
                val oldKey = highlightedKeys.keys.firstOrNull { (it.tag as SynthNote).note == (key.tag as SynthNote).note }
                if (oldKey != null) {
                    reAddKeyView.add(key)
                    reAddShow[key] = highlightedKeys.remove(oldKey) == true
                }
            }

            // highlightKey re-enters the new views in the map with their saved flags.
            reAddKeyView.map {
                highlightKey(it, reAddShow[it] == true)
            }

            labeledKeys.forEach { setNoteLabel(it) }

            // mark middle C
            children.firstOrNull { (it.tag as SynthNote).note == 60 }?.let {
                // MIDI note 60 gets a marker below its text; the tag cast is safe here because
                // only key views are children before the touch bar is added.
                with(it as TextView) {
                    val clef = resources.getDrawable(R.drawable.ic_marker_c, null)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_marker_c)
                    setPadding(0, 0, 0, getMiddleCMarkBottomPadding())
                    // Spacing is 15% of key height minus the marker height and the 8% bottom
                    // padding, e.g. height 200 with a 10 px marker gives 30 - 10 - 16 = 4.
                    compoundDrawablePadding = (whiteKeyHeight * keyPaddingRatio).toInt() - clef.intrinsicHeight -
                        getMiddleCMarkBottomPadding()
                }
            }

            // The touch bar receives this view as listener, both key lists, the keyboard width
            // with full height (-1 is MATCH_PARENT) and this view's padding.
            keyboardTouchBar = TouchKeyboardView(context).apply {
                keyboardListener = this@KeyboardView
                whiteKeysList = whiteKeys
                blackKeysList = blackKeys
                id = View.generateViewId()
                layoutParams = ConstraintLayout.LayoutParams(this@KeyboardView.keyboardWidth, -1)
                setPadding(
                    this@KeyboardView.paddingLeft,
                    this@KeyboardView.paddingTop,
                    this@KeyboardView.paddingRight,
                    this@KeyboardView.paddingBottom
                )
                kBlackKeyVerticalShadowRatio = blackKeyVerticalShadowRatio
                kBlackKeyHorizontalShadowRatio = blackKeyHorizontalShadowRatio
            }
            // Added last so it lies above every key.
            addView(keyboardTouchBar)
        } // END run
    } // END layoutKeyboard

    // create keys of the octaves
    private fun createKeys(
        keyDrawableId: Int,
        keyWidth: Int, // key width
        keyHeight: Int, // key height
        keys: ArrayList<View>, // existing keys
        keysPerOctave: Int,
        isBlackKey: Boolean
    ) {
        // Starts from an empty list, then adds numOfOctaves × keysPerOctave keys, each a child
        // pinned to the parent top with fixed width and height in constraintSet; a tablet gets its
        // own key style.
        keys.clear()
        val keyStyle = if (DisplayUtils.isTablet(context)) R.style.PianoKey_Tablet else R.style.PianoKey
        for (i in 1..numOfOctaves) {
            for (j in 0 until keysPerOctave) {
                val keyView = PianoKeyView(ContextThemeWrapper(context, keyStyle), null).apply {
                    overlayState = KeyOverlayState.NONE
                    id = View.generateViewId()
                    setTextColor(keyTextColor)
                }
                if (styleResId == R.style.KeyboardView_Staff) {
                    val shadow: LayerDrawable
                    val keyImage: LayerDrawable

                    if (isBlackKey) {
                        shadow = AppCompatResources.getDrawable(context, R.drawable.bg_piano_key_shadow_black) as LayerDrawable
                        keyImage = AppCompatResources.getDrawable(context, R.drawable.black_key_image) as LayerDrawable
                    } else {
                        shadow = AppCompatResources.getDrawable(context, R.drawable.bg_piano_key_shadow_white) as LayerDrawable
                        keyImage = AppCompatResources.getDrawable(context, R.drawable.white_key_image) as LayerDrawable
                    }
                    shadow.setLayerWidth(1, (keyWidth * (if (isBlackKey) blackKeyShadowWidth else whiteKeyShadowWidth)).toInt())
                    shadow.setLayerHeight(1, (keyHeight * (if (isBlackKey) whiteKeyShadowHeight else blackKeyInsetTop)).toInt())
                    shadow.setLayerInsetBottom(1, (keyHeight * (if (isBlackKey) blackKeyInsetBottom else whiteKeyInsetBottom)).toInt())
                    keyImage.setLayerWidth(1, (keyWidth * (if (isBlackKey) blackKeyShadowWidth else whiteKeyShadowWidth)).toInt())
                    keyImage.setLayerHeight(1, (keyHeight * (if (isBlackKey) whiteKeyShadowHeight else blackKeyInsetTop)).toInt())
                    keyImage.setLayerInsetBottom(1, (keyHeight * (if (isBlackKey) blackKeyInsetBottom else whiteKeyInsetBottom)).toInt())
                }

                // The key drawable is loaded through the key's own themed context.
                keyView.background = AppCompatResources.getDrawable(keyView.context, keyDrawableId)

                keyView.layoutParams = ConstraintLayout.LayoutParams(keyWidth, keyHeight)
                // Bottom padding of 15% of key height keeps the label above the key's lower edge.
                keyView.setPadding(0, 0, 0, (keyHeight * keyPaddingRatio).toInt())
                addView(keyView)
                keys += keyView // individual key is added to this list, the touch bar gets its keys from this list
                constraintSet.connect(keyView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                // Width and height are set in constraintSet too, so applyTo keeps the computed
                // sizes.
                constraintSet.getConstraint(keyView.id).layout.mHeight = keyHeight
                constraintSet.getConstraint(keyView.id).layout.mWidth = keyWidth
            } // END for j loop
        }
    } // END createKeys

    /**
     * 8% of white key height, e.g. 200 gives 16.
     */
    private fun getMiddleCMarkBottomPadding() = (whiteKeyHeight * 0.08).toInt()

} // END KeyboardView
