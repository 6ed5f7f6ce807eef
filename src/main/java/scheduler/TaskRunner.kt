/*
 * A single Runnable that runs one of many unrelated actions, chosen by type and applied to target
 * cast to the class that action needs. Type 0 drains a TaskScheduler on the current thread, naming
 * the thread after each task and reporting each result back under the scheduler's lock. Type 4
 * posts itself again for each animation frame until scrolling stops. Type 7 blocks on a reference
 * queue until interrupted. The other types do one step and return. A target of the wrong class
 * throws ClassCastException.
 */
package scheduler

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import androidx.datastore.preferences.protobuf.h0_2
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.anim.ProgressAnimator
import app.bottomsheet.BottomSheetWrapper
import app.drag.DrawerDragCallback
import app.drawable.AnimatedDrawable
import app.drawer.BottomSheetCallback
import app.ui.drawer.DrawerLayoutParams
import app.logging.EventSender
import app.logging.Logging
import app.menu.MenuBuilder2
import app.network.EmojiRepo
import app.reference.Reference2
import app.scroll.AutoScroller
import app.state.MenuHost
import app.ui.drawer.DrawerController
import app.view.ThemedView
import app.work.PendingTask
import com.bumptech.glide.k_2
import com.google.android.gms.internal.play_billing.zzie
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.galmefen.piano.keyboard.utils.ui.lineardrawerlayout.DrawerLayout
import java.lang.ref.ReferenceQueue
import java.util.logging.Level

/** Shared runnable: [type] selects which action is run on [target]. */
class TaskRunner(@JvmField val target: Any?, @JvmField val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                // Runs queued tasks on this thread until none is left.
                val scheduler = target as TaskScheduler
                // The counter bump and the first dequeue share one lock. A null task means there
                // is nothing to run, so the runner returns without renaming the thread.
                val first = synchronized(scheduler) {
                    scheduler.runCallCount++
                    scheduler.nextTask()
                }
                if (first != null) {
                    val currentThread = Thread.currentThread()
                    // The original name is restored on every exit: after a normal drain, and when
                    // a task or finishTask throws.
                    val oldName = currentThread.name
                    var task: ScheduledTask = first
                    while (true) {
                        val next = try {
                            currentThread.name = task.name
                            val logger = (target as TaskScheduler).logger
                            // A task without a queue throws here, inside the try, so it goes
                            // through the failure path below.
                            val taskQueue = task.queue!!
                            val loggable = logger.isLoggable(Level.FINE)
                            val startNanoTime: Long
                            // Timing is taken only when FINE logging is on. Otherwise
                            // startNanoTime stays -1 and is never read.
                            if (loggable) {
                                startNanoTime = System.nanoTime()
                                h0_2.a(logger, task, taskQueue, "starting")
                            } else {
                                startNanoTime = -1L
                            }
                            val nextExecuteNanoTime = try {
                                task.runOnce()
                            } catch (e: Throwable) {
                                if (loggable) {
                                    h0_2.a(
                                        logger, task, taskQueue,
                                        "failed a run in " + h0_2.j(System.nanoTime() - startNanoTime)
                                    )
                                }
                                // Rethrown so the outer catch finishes the task as failed and
                                // restores the thread name.
                                throw e
                            }
                            if (loggable) {
                                h0_2.a(
                                    logger, task, taskQueue,
                                    "finished run in " + h0_2.j(System.nanoTime() - startNanoTime)
                                )
                            }
                            // Finishing this task and taking the next happen under one lock, so no
                            // other runner dequeues in between. The value returned here becomes
                            // next.
                            synchronized(scheduler) {
                                TaskScheduler.finishTask(scheduler, task, nextExecuteNanoTime, true)
                                scheduler.nextTask()
                            }
                        } catch (e: Throwable) {
                            // A failed task is finished with -1 and false. The finally restores
                            // the name even if finishTask throws, in which case its exception
                            // replaces the original one.
                            try {
                                synchronized(scheduler) {
                                    TaskScheduler.finishTask(scheduler, task, -1L, false)
                                }
                            } finally {
                                currentThread.name = oldName
                            }
                            throw e
                        }
                        if (next == null) {
                            currentThread.name = oldName
                            return
                        }
                        task = next
                    }
                }
            }
            1 -> {
                // Peeks the drawer on the callback's side unless it is already open or locked.
                val callback = target as DrawerDragCallback
                val edgeSize = (callback.dragHelper as BottomSheetCallback).edgeSize
                val gravity = callback.gravity
                // Gravity 3 takes the left branch and looks up drawer 3. Any other value looks up
                // drawer 5.
                val isLeft = gravity == 3
                val drawerLayout = callback.drawerLayout as DrawerLayout
                val drawer: View?
                val childLeft: Int
                if (isLeft) {
                    drawer = drawerLayout.findDrawer(3)
                    // Peek position: a left drawer 300 wide with edgeSize 20 gives -280, which
                    // leaves 20 px visible. On the right, a layout 1080 wide gives 1060.
                    childLeft = (if (drawer != null) -drawer.width else 0) + edgeSize
                } else {
                    drawer = drawerLayout.findDrawer(5)
                    childLeft = drawerLayout.width - edgeSize
                }
                // Slides only a drawer still hidden beyond the peek position, for example a left
                // drawer at -300 < -280, and only when its lock mode is 0.
                if (drawer != null && (isLeft && drawer.left < childLeft || !isLeft && drawer.left > childLeft)
                    && drawerLayout.getDrawerLockMode(drawer) == 0
                ) {
                    val layoutParams = drawer.layoutParams as DrawerLayoutParams
                    (callback.dragHelper as BottomSheetCallback).smoothSlideViewTo(drawer, childLeft, drawer.top)
                    layoutParams.isPeeking = true
                    drawerLayout.invalidate()
                    val otherDrawer = drawerLayout.findDrawer(if (gravity == 3) 5 else 3)
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer)
                    }
                    // A single ACTION_CANCEL goes to every child so they drop any touch in
                    // progress. The flag stops this from repeating.
                    if (!drawerLayout.childrenCanceledTouch) {
                        val now = SystemClock.uptimeMillis()
                        val cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0)
                        val childCount = drawerLayout.childCount
                        for (index in 0 until childCount) {
                            drawerLayout.getChildAt(index).dispatchTouchEvent(cancelEvent)
                        }
                        cancelEvent.recycle()
                        drawerLayout.childrenCanceledTouch = true
                    }
                }
            }
            2 -> (target as BottomSheetCallback).setDragState(0)
            3 -> {
                // Clicks the end icon as a tap would, then skips the drawable state-change
                // animation.
                val endIconView = (target as TextInputLayout).c.v
                endIconView.performClick()
                endIconView.jumpDrawablesToCurrentState()
            }
            4 -> {
                val autoScroller = target as AutoScroller
                // Once animating is false nothing is posted again, which ends the per-frame chain.
                if (autoScroller.animating) {
                    val needsReset = autoScroller.needsReset
                    val scrollerState = autoScroller.scroller
                    // After a reset, timing restarts at now. A stopTime of -1 skips the stop check
                    // below.
                    if (needsReset) {
                        autoScroller.needsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        scrollerState.startTime = now
                        scrollerState.stopTime = -1L
                        scrollerState.deltaTime = now
                        scrollerState.stopValue = 0.5f
                    }
                    // Stops when the ramp-down has passed after a set stop time, for example
                    // stopTime 1000 plus rampDown 500 means after 1500, or when shouldAnimate says
                    // no.
                    if (scrollerState.stopTime > 0L &&
                        AnimationUtils.currentAnimationTimeMillis() > scrollerState.stopTime + scrollerState.rampDownDuration ||
                        !autoScroller.shouldAnimate()
                    ) {
                        autoScroller.animating = false
                    } else {
                        val needsCancel = autoScroller.needsCancel
                        val view = autoScroller.targetView
                        // The cancel event is sent on the first frame only, so the view drops its
                        // own touch handling while the list scrolls.
                        if (needsCancel) {
                            autoScroller.needsCancel = false
                            val now = SystemClock.uptimeMillis()
                            val cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0)
                            view.onTouchEvent(cancelEvent)
                            cancelEvent.recycle()
                        }
                        if (scrollerState.deltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = scrollerState.valueAt(currentTime)
                        // deltaTime moves to now, so the next frame measures only its own
                        // interval.
                        val elapsed = currentTime - scrollerState.deltaTime
                        scrollerState.deltaTime = currentTime
                        // Elapsed time times the ramped velocity gives the scroll delta.
                        val interval =
                            (elapsed * (value * 4.0f + -4.0f * value * value) * scrollerState.targetVelocityY).toInt()
                        // The factor 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5.
                        // For example, 16 ms at v = 0.5 with velocity 0.2 gives 3.2, which toInt
                        // truncates to 3 px.
                        autoScroller.listView.scrollListBy(interval)
                        // Posting the same runnable schedules the next frame.
                        view.postOnAnimation(this)
                    }
                }
            }
            5 -> {
                val eventSender = target as EventSender
                val reporter = eventSender.reporter
                // Reports the timeout for the pending operation, then finishes the sender with the
                // same timeout result.
                reporter.setStatus(0)
                val reason = zzie.EXECUTE_ASYNC_TIMEOUT
                val result = Logging.timeoutResult
                reporter.report(eventSender.operation, result, reason)
                eventSender.finish(result)
            }
            6 -> (target as DrawerController).setState(0)
            7 -> {
                // Cleans up collected references until the thread is interrupted.
                val repo = target as EmojiRepo
                // This branch returns only on interrupt, so it needs a thread of its own; remove() blocks
                // until a reference is enqueued.
                while (true) {
                    try {
                        while (true) {
                            // Each dequeued reference goes to cleanUp. An entry that is not a
                            // Reference2 throws ClassCastException and ends the loop.
                            repo.cleanUp((repo.referenceQueue as ReferenceQueue<*>).remove() as Reference2)
                        }
                    } catch (e: InterruptedException) {
                        // Catching InterruptedException clears the thread's interrupt flag, so it
                        // is set again for code further up the stack.
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
            8 -> {
                val requestManager = target as k_2
                requestManager.c.j(requestManager)
            }
            9 -> (target as PendingTask).execute()
            10 -> {
                val menuHost = target as MenuHost
                val callback = menuHost.windowCallback
                // Updates are suspended only when the menu is a MenuBuilder2. The finally resumes
                // them even if a callback throws.
                val menu = menuHost.obtainMenu()
                val menuBuilder = menu as? MenuBuilder2
                menuBuilder?.suspendUpdates()
                try {
                    menu.clear()
                    // If creation returns false, onPreparePanel is not called. Either callback
                    // returning false leaves the menu empty.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    menuBuilder?.resumeUpdates()
                }
            }
            11 -> {
                val drawable = target as AnimatedDrawable
                drawable.animate(true)
                drawable.invalidateSelf()
            }
            12 -> {
                val view = target as ThemedView
                view.pendingStateUpdate = null
                view.drawableStateChanged()
            }
            13 -> {
                val searchAutoComplete = target as SearchAutoComplete
                if (searchAutoComplete.i) {
                    (searchAutoComplete.context.getSystemService("input_method") as InputMethodManager)
                        .showSoftInput(searchAutoComplete, 0)
                    searchAutoComplete.i = false
                }
            }
            14 -> (target as Toolbar).v()
            15 -> {
                val wrapper = target as BottomSheetWrapper
                wrapper.settlePending = false
                val behavior = wrapper.behavior as BottomSheetBehavior<*>
                val dragHelper = behavior.b0
                // While the helper is still settling, the wrapper is asked again to settle to
                // targetState. Once it stops, targetState is applied only if the behavior is still
                // in STATE_SETTLING.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    wrapper.settleTo(wrapper.targetState)
                } else if (behavior.a0 == BottomSheetBehavior.STATE_SETTLING) {
                    behavior.I(wrapper.targetState)
                }
            }
            16 -> {
                val progressAnimator = target as ProgressAnimator
                val animationState = progressAnimator.animationState
                val animator = progressAnimator.animator
                // Only states 1 and 2 go on. State 1 cancels its running animator first.
                if (animationState != 1) {
                    if (animationState != 2) {
                        return
                    }
                } else {
                    animator.cancel()
                }
                progressAnimator.animationState = 3
                // Animates from the current value down to 0, for example from 0.7 to 0 over 500
                // ms. animatedValue must be a Float for this cast.
                animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                animator.setDuration(500)
                animator.start()
            }
            else -> (target as StaggeredGridLayoutManager).C0()
        }
    }
}
