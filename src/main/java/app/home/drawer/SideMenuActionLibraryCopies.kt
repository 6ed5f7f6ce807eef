/*
 * The parts taken out of SideMenuAction.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 22-33 of the first commit's SideMenuAction.kt
                val controllerImpl = navController.impl
                // The listener is added before the replay, so it also receives later destination
                // changes. With an empty back queue nothing is replayed.
                controllerImpl.o.add(drawerReceiver)
                val backQueue = controllerImpl.f
                if (!backQueue.isEmpty()) {
                    val entry = backQueue.last() as BackStackEntry
                    val destination = entry.destination
                    entry.state.resolve()
                    // Replays only the last entry, after resolving its state.
                    drawerReceiver.refreshDrawer(controllerImpl.a_3, destination)
                }
