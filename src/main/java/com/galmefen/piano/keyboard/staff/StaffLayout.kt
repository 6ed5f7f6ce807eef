/*
 * Shows a scrolling music staff: a clef strip on the left, one or two staves in a horizontal
 * scroll view wrapped by a FadeEdgeLayout, a timeline overlay, and two marker views for the early
 * and late touch windows. setParser must come first: it rebuilds the staves from the parsed score,
 * sets the clef, key and time-signature drawables, and derives the pixels-per-second factor that
 * sizes the markers. onLayout places the timeline at a fixed fraction of the screen width and pads
 * the staves so they can scroll up to it. scrollToTime uses the same factor to turn a playback
 * time into a scroll offset, and does nothing until a parser is set.
 */
package com.galmefen.piano.keyboard.staff

import com.galmefen.piano.keyboard.PAApp

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import app.core.DisplayUtils
import M1.ConsumeTouchListener
import logging.AppLogger
import app.util.ViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.config.GlobalSettings
import app.staff.ClefView
import app.staff.FadeEdgeLayout
import app.staff.MusicXmlParser
import app.staff.StaffGroupView
import app.staff.StaffHitlineContainer
import app.staff.StaffView

class StaffLayout(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    lateinit var settings : GlobalSettings
    lateinit var scrollView : HorizontalScrollView
    lateinit var staffGroup: StaffGroupView
    lateinit var clefView : ClefView
    lateinit var timeline : StaffHitlineContainer
    val scrollContainer : FadeEdgeLayout?
    private var parser: MusicXmlParser? = null
    /**
     * Starts GONE; its width comes from setTimeToScreenMultiplier and is applied exactly in
     * onMeasure.
     */
    val lateTouchMarker : View = View(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        setBackgroundColor(context.getColor(R.color.late_touch_marker_color))
        visibility = View.GONE
        }
    /**
     * Last offset given to clefView, used to request a new layout only when the offset changes.
     */
    private var lastClefOffset : Int = 0

    val earlyTouchMarker : View = View(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        setBackgroundColor(context.getColor(R.color.early_touch_marker_color))
        visibility = View.GONE
    }
    companion object{
        /**
         * Part index of the first staff; the second staff always reads part DEFAULT_INDEX+1.
         */
        const val DEFAULT_INDEX = 0

    }


    /**
     * setParser reads this value from staffGroup when it creates each StaffView, so set it before
     * calling setParser.
     */
    var configNotesPositionShift : Float = 0f
        set(value) {
            field = value
            staffGroup.configNotesPositionShift = value
        }


    var isStatic : Boolean = false
        set(value) {
            field = value
            staffGroup.isStatic = value
        }

    var noteStyle: NoteStyle = NoteStyle.ALL_SIGNS
        set(v) {
            field = v
            staffGroup.noteStyle = v
        }


    var staffOffsetX : Float = 0f


    /**
     * How far the staff area starts into the clef strip: 0.7 of its width on a scrolling tablet,
     * 0.5 on a scrolling phone, 0.3 when static.
     */
    private val staffStartPercentFromClefView : Float get() = when {
        DisplayUtils.isTablet(context) && !isStatic -> 0.7f
        !isStatic -> 0.5f
        else -> 0.3f
    }


    private fun setClefViewSecondStaffVerticalOffset(value: Int) {
        clefView.offset = value
        // onLayout calls this on every pass, so an unconditional requestLayout would keep
        // triggering new layouts; the check stops that.
        if (value != lastClefOffset) {
            AppLogger.log("StaffLayout - update clefview offset to $value, requesting layout")
            ViewUtils.runBeforeNextDraw(clefView) {
                requestLayout()
            }
            clefView.requestLayout()
        }
            lastClefOffset = value
    }





    init {
        settings = PAApp.component.settingsProvider.get()

        scrollView = HorizontalScrollView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setOnTouchListener(ConsumeTouchListener(1))
        }

        staffGroup = StaffGroupView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
        }

        clefView = ClefView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            offset = this@StaffLayout.staffGroup.height / 2
        }

        timeline = StaffHitlineContainer(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        }

        scrollContainer = FadeEdgeLayout(context, this)
        scrollView.addView(staffGroup)
        scrollContainer?.addView(scrollView)
        // Children draw in the order they are added, so the markers sit above the timeline, which
        // sits above the staves and the clef.
        addView(clefView)
        addView(scrollContainer)
        addView(timeline)
        addView(lateTouchMarker)
        addView(earlyTouchMarker)
    }



    private fun setTimeToScreenMultiplier(v: Float) {

        // Both marker widths are the settings' time windows scaled by v; when v is 0 they collapse
        // to 0 and the visibility and layout steps below are skipped.
        lateTouchMarker.layoutParams.width = (settings.noteLateTouchTimeWindow * v).toInt()
        earlyTouchMarker.layoutParams.width = (settings.noteEarlyTouchTimeWindow * v).toInt()
        if (v == 0f) return
        if (!isStatic){timeline.hitline.visibility = View.VISIBLE}
        ViewUtils.setVisibleOrGone(timeline, !isStatic)
        requestLayout()
    }


    fun scrollToTime(time: Long, onlyForward : Boolean) {
        parser?.let {
            if (staffGroup.measuredWidth < 1) return
            // Example: multiplier 100, time 2000 ms gives 2 s, and 0.5 seconds per division gives
            // delta 400 px.
            val delta = staffGroup.timeToScreenMultiplier * (time / 1000.0f) / it.getSecondsPerDivision()// delta in screen pixels
            val offset = delta.toInt()
            // With onlyForward, a target left of the current scroll position is ignored, so
            // playback never scrolls the staff backwards.
            if (offset < scrollView.scrollX && onlyForward) return
            scrollView.scrollTo(offset, 0)
        }
    }

    /** Follows the playback: while [isScrolling], the staff scrolls forward to [positionMs]. */
    fun updatePosition(positionMs: Long, isScrolling: Boolean) {
        if (isScrolling) scrollToTime(positionMs, true)
    }

    fun setParser(p: MusicXmlParser) {
        AppLogger.log("music tempo: ${p.tempo}")
        this.parser = p
        // Clears the old staves, so calling this again replaces them instead of adding more.
        staffGroup.removeAllViews()
        staffGroup.parser = p
        val staff = StaffView(staffGroup.context).apply {
            isStatic = staffGroup.isStatic
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply { weight = 1f }

                configNotesPositionShift = staffGroup.configNotesPositionShift

            setParsedData(staffGroup.parser.buildPart(DEFAULT_INDEX), staffGroup.parser.singleStaff)
        }
        staffGroup.addView(staff)
        // A second staff, marked as staff 2, is added only for two-staff scores; both share the
        // group's height through weight 1.
        if (!staffGroup.parser.singleStaff) {
            val staff2 = StaffView(staffGroup.context).apply {
                this.staff = 2
                isStatic = staffGroup.isStatic
                layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ).apply { weight = 1f }
                configNotesPositionShift = staffGroup.configNotesPositionShift
                setParsedData(staffGroup.parser.buildPart(DEFAULT_INDEX+1), staffGroup.parser.singleStaff)
            }
            staffGroup.addView(staff2)
        }
        // Static staves fade in from alpha 0 through the animator; scrolling staves appear at full
        // alpha at once.
        if (staffGroup.isStatic) {
            staffGroup.paint.alpha = 0
            staffGroup.fadeInAnimator.start()
        } else {
            staffGroup.paint.alpha = 255
        }
        staffGroup.invalidate()
        clefView.staffGroup = p

        val isTabletAndSingleHand = p.singleStaff && DisplayUtils.isTablet(clefView.context)
        // Example: single-staff tablet gives 28, so heightDivisor is (28+8+28)*1 = 64; a
        // single-staff phone gives (6+8+6)*1 = 20; two staves always use 6, giving (6+8+6)*2 = 40.
        val topLineIndex = if (isTabletAndSingleHand) 28 else 6
        clefView.heightDivisor = (topLineIndex + 8 + (if (isTabletAndSingleHand) 28 else 6)) * (if (p.singleStaff) 1 else 2)
        clefView.topLineIndex = topLineIndex
        clefView.unit = clefView.height / clefView.heightDivisor
        // Key signatures come from the fifths value of parts 0 and 1.
        clefView.staffGroup?.let {
            clefView.topKeySig = it.buildPart(DEFAULT_INDEX+0).fifths
            clefView.staffGroup?.let { second ->
                clefView.bottomKeySig = second.buildPart(DEFAULT_INDEX+1).fifths
            }
        }

        val staff1 = p.buildPart(DEFAULT_INDEX+0)
        val staff2 = p.buildPart(DEFAULT_INDEX+1)
        clefView.showFirstLabel = staff1.isGClef()

        // A "G" sign picks the G clef drawable and "F" the F clef; any other sign, or none, leaves
        // the current drawable in place.
        staff1.clef?.sign?.let {
            val res = when (it) {
                "G" -> R.drawable.g_clef
                "F" -> R.drawable.f_clef
                else -> null
            }
            res?.run {
                clefView.trebleClef = clefView.resources.getDrawable(this, null)
            }
        }

        staff2.clef?.sign?.let {
            val res = when (it) {
                "G" -> R.drawable.g_clef
                "F" -> R.drawable.f_clef
                else -> null
            }
            res?.run {
                clefView.bassClef = clefView.resources.getDrawable(this, null)
            }
        }

        staff1.let {
            // Beat type 4 with 2, 3 or 4 beats picks the matching drawable, beat type 8 uses the
            // eighth drawable for any beat count, and every other signature keeps the previous
            // drawable.
            when(it.beatType) { //bottom digit in time signature
                4 -> when(it.beats) { //top digit in time signature
                    2 -> R.drawable.c_time_2
                    3 -> R.drawable.c_time_3
                    4 -> R.drawable.c_time_4
                    else -> null
                }
                8 -> R.drawable.c_time_eight
                else -> null
            }
        }?.let {
            clefView.beats = clefView.resources.getDrawable(it, null)
        }

        staff2.let {
            when(it.beatType) { //bottom digit in time signature
                4 -> when(it.beats) { //top digit in time signature
                    2 -> R.drawable.c_time_2
                    3 -> R.drawable.c_time_3
                    4 -> R.drawable.c_time_4
                    else -> null
                }
                8 -> R.drawable.c_time_eight
                else -> null
            }
        }?.let {
            clefView.beats2 = clefView.resources.getDrawable(it, null)
        }
        clefView.invalidate()
        parser?.let {
            // The group's multiplier divided by seconds per division gives pixels per second, the
            // same factor scrollToTime uses.
            setTimeToScreenMultiplier(staffGroup.timeToScreenMultiplier / it.getSecondsPerDivision())
            timeline.singleStaff = it.singleStaff
            requestLayout()
        }
        invalidate()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        AppLogger.log("staffLayout - onLayout called: clefView.measuredWidth: ${clefView.measuredWidth} staffGroup.timeToScreenMultiplier: ${staffGroup.timeToScreenMultiplier}")

        val clefOuterHitTickLeft : Float = clefView.measuredWidth * staffStartPercentFromClefView



        val tlWidth = timeline.measuredWidth
        // An infinite seconds-per-division value falls back to 1, and so does a missing parser, so
        // the timeline offset stays finite.
        val divisionToScreenTime = if (parser != null) parser!!.getSecondsPerDivision().let { if (it.isInfinite()) 1f else it } else 1f
        val viewFrameSize = DisplayUtils.getScreenSize(context).x + clefOuterHitTickLeft
        // The timeline sits at a fixed fraction of the visible width, centred on its own width
        val timeLeft = ((if (isStatic) 0.15f else 0.34f) * viewFrameSize - tlWidth * 0.5f * divisionToScreenTime).toInt()

        AppLogger.log("staffLayout timeline x position: $timeLeft viewFramseSize: $viewFrameSize " +
                "absX of timeline: ${ViewUtils.screenLeft(this) + timeLeft} tWidth: $tlWidth")

        // The right padding is the space between the timeline's right edge and r (1080 - 381 - 40
        // = 659 in the example), so the end of the staff can scroll up to the timeline; static
        // staves get none.
        val staffPaddingRight = if (!isStatic) r - timeLeft - tlWidth else 0

        staffGroup.setPadding(0,0,staffPaddingRight,0)
        staffGroup.staffStartX = clefOuterHitTickLeft

        // The timeline spans the full height at its computed x; the clef strip stops short of the
        // padding and is as tall as the staves.
        timeline.layout(timeLeft, 0, tlWidth + timeLeft, b)
        clefView.layout(0, 0, r - staffPaddingRight, staffGroup.measuredHeight)
        scrollView.layout(clefOuterHitTickLeft.toInt(), 0, r, b)
        scrollContainer?.layout(0,0,r,b)

        // The second staff's clef offset is the first staff's height; with no staves yet it is 0.
        setClefViewSecondStaffVerticalOffset((if (staffGroup.childCount==0) 0 else (staffGroup.getChildAt(0).height)))

    }



    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each child is measured with this view's own specs, so each may take the full available
        // size.
        clefView.measure(widthMeasureSpec, heightMeasureSpec)
        scrollView.measure(widthMeasureSpec, heightMeasureSpec)
        timeline.measure(widthMeasureSpec, heightMeasureSpec)

        // The markers are measured at exactly the widths set in setTimeToScreenMultiplier, using
        // the parent's height spec.
        earlyTouchMarker.measure(
                MeasureSpec.makeMeasureSpec(earlyTouchMarker.layoutParams.width, MeasureSpec.EXACTLY),
                heightMeasureSpec
        )
        lateTouchMarker.measure(
                MeasureSpec.makeMeasureSpec(lateTouchMarker.layoutParams.width, MeasureSpec.EXACTLY),
                heightMeasureSpec
        )
    }

}
