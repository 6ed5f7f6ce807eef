/*
 * The parts taken out of ActionCallback.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 5-16 of the first commit's ActionCallback.kt
import app.handler.HandlerDispatcher
import app.logging.AppLogger
import app.navigation.AnimationSpec
import app.navigation.BackStackEntry
import app.navigation.Destination
import app.navigation.DestinationGraph
import app.navigation.DestinationNavigator
import app.navigation.NavigationHost
import app.navigation.NavigationOptions
import app.navigation.OptionsBuilder
import app.navigation.PopUpSpec
import app.storage.FileStoreEditor

// lines 64-104 of the first commit's ActionCallback.kt
        2 -> {
            // Kind 2 sets up the top bar for a task summary. The menu and back buttons are set up
            // with false before resetButtons runs. The title text comes from the summary's view
            // controller and is drawn at 0.6 alpha. The close button follows showsCloseButton().
            val view = payload as View
            val topNavBar = target as TopNavBarFragment
            topNavBar.setupMenuButton(view, false, null)
            topNavBar.setupBackButton(view, false)
            topNavBar.resetButtons(view)
            val summary = arg as TaskSummaryFragment
            topNavBar.binding.title.text = summary.vc.titleText()
            topNavBar.binding.title.alpha = 0.6f
            topNavBar.setupCloseButton(view, summary.vc.showsCloseButton())
            Unit
        }
        3 -> {
            // Kind 3 picks the overlay's buttons by the ordinal of the summary type. Ordinals 0
            // and 2 get the next button configured and shown, and 1 gets replay and back. Any
            // other ordinal leaves the overlay as it was.
            val view = payload as View
            val summary = target as TaskSummaryFragment
            val summaryType = summary.vc.summaryType.ordinal
            val overlay = arg as TaskNavigationOverlayFragment
            when (summaryType) {
                0, 2 -> {
                    overlay.setupNextButton(view, summary.vc.nextButtonConfig())
                    overlay.showNextButton(view, true)
                }
                1 -> {
                    overlay.showReplayButton(view, true)
                    overlay.showBackButton(view, true)
                }
            }
            Unit
        }
        4 -> {
            val editor = arg as FileStoreEditor
            // The write error is reported while holding the lock on target. A null target throws
            // at the !! before onWriteError runs.
            synchronized(target!!) {
                editor.onWriteError()
            }
            Unit
        }

// lines 139-205 of the first commit's ActionCallback.kt
        8 -> {
            val builder = payload as OptionsBuilder
            val animBuilder = SimpleFunction(13)
            val anim = AnimationSpec()
            // Both values start at -1 before the builder runs, so any value it leaves untouched
            // stays -1. The pop animations are set to -1 in every case.
            anim.enter = -1
            anim.exit = -1
            animBuilder.invoke(anim)
            val options = builder.options
            options.enterAnim = anim.enter
            options.exitAnim = anim.exit
            options.popEnterAnim = -1
            options.popExitAnim = -1
            val destination = target as Destination
            if (destination is DestinationGraph) {
                val host = arg as NavigationHost
                // Only pop to the graph's start destination when the current destination's parent is not in this hierarchy
                val isInHierarchy = generateSequence(destination, SimpleFunction(18)).any {
                    it == host.controller.currentDestination()?.parent
                }
                if (!isInHierarchy) {
                    val graph = host.controller.graph()
                    // The pop-up target is the id of the last element of the sequence that starts
                    // at the graph. Inclusiveness is read from the PopUpSpec after the builder has
                    // filled it.
                    val startId = (generateSequence(graph, SimpleFunction(19)).last() as Destination).info.id
                    val popUpToBuilder = SimpleFunction(14)
                    builder.popUpToId = startId
                    val popUpTo = PopUpSpec()
                    popUpToBuilder.invoke(popUpTo)
                    builder.popUpToInclusive = popUpTo.inclusive
                }
            }
            Unit
        }
        9 -> {
            val entry = payload as BackStackEntry
            // Kind 9 returns null when the entry has no destination or the navigator returns null.
            // Navigating to the same destination reuses the entry. A different destination gets a
            // new entry whose arguments come from withDefaultArgs applied to the state's
            // arguments.
            var result: BackStackEntry? = null
            val destination = entry.destination
            if (destination != null) {
                val state = entry.state
                val args = state.a()
                val navigator = target as DestinationNavigator
                val navigated = navigator.navigate(destination, args, arg as NavigationOptions?)
                if (navigated != null) {
                    result = if (navigated == destination) {
                        entry
                    } else {
                        navigator.entryFactory().createEntry(navigated, navigated.withDefaultArgs(state.a()))
                    }
                }
            }
            result
        }
        10 -> {
            (target as HandlerDispatcher).handler.removeCallbacks(arg as Runnable)
            Unit
        }
        11 -> {
            (target as a_2).f(null)
            Unit
        }
