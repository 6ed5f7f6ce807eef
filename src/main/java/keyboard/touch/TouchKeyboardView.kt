/*
 * Turns touches into piano key presses: each pointer is matched to a key view from the black and
 * white key lists, that view is marked pressed, and noteOn or noteOff goes to the listener.
 * activePointers links pointer ids to the key each one holds. pressKey adds entries, releaseKey
 * removes them, and every dispatch path reads the map to decide whether a key changed.
 * onTouchEvent chooses a PointerAction kind, and dispatchPointerEvent applies it to every pointer
 * in the event.
 */
package keyboard.touch

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import com.galmefen.piano.keyboard.audio.NotesListener
import logging.AppLogger

class TouchKeyboardView(context: Context) : View(context, null, 0) {
    var whiteKeysList: List<View>? = null
    var blackKeysList: List<View>? = null
    var kBlackKeyVerticalShadowRatio: Float = 1.00f
    var kBlackKeyHorizontalShadowRatio: Float = 1.00f
    var keyboardListener: NotesListener? = null
    /**
     * Insertion-ordered map from pointer id to held key; a pointer with no entry holds nothing.
     */
    val activePointers: MutableMap<Int, View?> = LinkedHashMap()

    init {
        foreground = null
    }

    var offsetX : Int = 0
        set(value) {
            field = value
            invalidate()

            // Example: value 100 lays the view out from 200 and translates it by -100, so it is
            // drawn from 100; dispatchPointerEvent adds offsetX back to touch x.
            translationX =  (value * -1).toFloat()
            layout(2 * value, top, 2 * value + width, bottom)

            AppLogger.instance.let {
                it.log(" layout touchbar: l = "+left+" r = " +right+ " transX = "+translationX)
            }
        }

    // Convenience method handling every pointer of a touch event with the given action.
    // Keys are found by linear searches over the key lists.
    fun dispatchPointerEvent(event: MotionEvent, pointerAction: PointerAction) {
        for (i in 0 until event.pointerCount) {

            // Adding offsetX undoes the view's shift, so x matches the coordinates of the key
            // bounds.
            val x = event.getX(i) + offsetX
            val y = event.getY(i)
            // The pointer id, not its index, keys activePointers, because ids stay stable while
            // other fingers lift.
            val pointerIndex = event.getPointerId(i)

            val currentKey = activePointers[pointerIndex]
            val nextKey = findKeyAt(x.toInt(), y.toInt())
            when (pointerAction.kind) {
                PointerAction.kindMove -> {
                    val keyView = pointerAction.keyboard
                    // Swaps keys only when the pointer is over another key or no pointer holds the
                    // key under it; releaseKey ignores a null current key, so a first touch only
                    // presses.
                    if (nextKey != currentKey || !keyView.activePointers.containsValue(nextKey)) {
                        if (nextKey == null) {
                            keyView.releaseKey(currentKey, pointerIndex)
                        } else {
                            keyView.releaseKey(currentKey, pointerIndex)
                            keyView.pressKey(nextKey, pointerIndex)
                        }
                    }
                }
                PointerAction.kindUp ->  {
                    val keyView = pointerAction.keyboard
                    // On up or cancel every pointer releases what it holds; pointers with no entry
                    // do nothing.
                    keyView.releaseKey(keyView.activePointers[pointerIndex],pointerIndex)
                }
                else -> {
                    val keyView = pointerAction.keyboard
                    // Only pointers that hold no key yet get pressed, so fingers already down keep
                    // their keys.
                    if (!keyView.activePointers.containsKey(pointerIndex)) {
                        keyView.releaseKey(currentKey, pointerIndex)
                        if (nextKey != null) keyView.pressKey(nextKey, pointerIndex)
                    }
                }
            }
        }
    }

    fun findKeyAt(x: Int, y: Int): View? {
        var found: View? = null
        // Black keys are checked first because they lie over white keys. Their hit area is inset
        // by width times the horizontal ratio on each side and by height times the vertical ratio
        // at the bottom. Example: width 60 with ratio 0.1 insets 6 px per side; a ratio of 0.5 or
        // more leaves no area.
        blackKeysList?.let {
            for (key in it) {
                val xRatio = key.width * kBlackKeyHorizontalShadowRatio
                val yRatio = key.height * kBlackKeyVerticalShadowRatio
                val keyArea = Rect(key.left + xRatio.toInt(), key.top, key.right - xRatio.toInt(), key.bottom - yRatio.toInt())
                if (keyArea.contains(x, y)) {
                    found = key
                    break
                }
            }
        }
        if (found != null) return found
        whiteKeysList?.let {
            for (key in it) {
                if (key == null ) continue
                val keyLeft = key.left
                // Bounds are inclusive on both sides, so a point on a shared edge goes to the
                // first matching key in the list.
                if (x <= key.right && keyLeft <= x) {
                    val keyTop = key.top
                    if (y <= key.bottom && keyTop <= y) {
                        found = key
                        break
                    }
                }
            }
        }
        return found
    }

    fun pressKey(key: View?, pointerIndex: Int) {
        key?.let {
            it.isPressed = true
            // Key views must carry a SynthNote tag or this cast throws.
            keyboardListener?.noteOn((it.tag as SynthNote).note)
            // An existing entry for the pointer is replaced without releasing its old key, so
            // callers release first.
            activePointers[pointerIndex] = it
        }
    }

    fun releaseKey(key: View?, pointerIndex: Int) {
        key?.let {
            it.isPressed = false
            keyboardListener?.noteOff((it.tag as SynthNote).note)
            // Removes the entry by pointer id, whichever key was passed.
            activePointers.remove(pointerIndex)
        }
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            // Masking drops the pointer index bits; after masking, ACTION_POINTER_1_DOWN equals
            // ACTION_POINTER_DOWN, so every extra finger going down is caught.
            when (it.action and MotionEvent.ACTION_MASK) {
                // A first down is handled as a move: the pointer holds nothing yet, so the key
                // under it is pressed.
                MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_DOWN -> { dispatchPointerEvent(it,PointerAction(PointerAction.kindMove,this)) ; return true }
                // For multi-touch
                MotionEvent.ACTION_POINTER_1_DOWN -> { dispatchPointerEvent(it,PointerAction(PointerAction.kindDown,this)); return true }
                // Only the lifting pointer is released; (action & 0xff00) >> 8 gives its index,
                // e.g. 0x0106 gives index 1.
                MotionEvent.ACTION_POINTER_UP -> {
                    val ptIndex = it.action.and(0xff00).shr(8)
                    if (activePointers.containsKey(it.getPointerId(ptIndex))) {
                        releaseKey(activePointers[it.getPointerId(ptIndex)], it.getPointerId(ptIndex))
                    }
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> { dispatchPointerEvent(it,PointerAction(PointerAction.kindUp,this)); return true }
            }
        }
        // Pointer-up falls through to here; any non-null event returns true, so the view keeps
        // receiving the gesture.
        return event != null
    }


    /**
     * Pairs an action kind with the keyboard whose activePointers, pressKey and releaseKey the
     * dispatch uses.
     */
    class PointerAction(val kind: Int, val keyboard: TouchKeyboardView) {

        companion object {
            const val kindMove = 0
            const val kindUp = 1
            const val kindDown = 2
        }
    }
}
