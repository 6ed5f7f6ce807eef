/*
 * The parts taken out of UiRunnable.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 33-43 of the first commit's UiRunnable.kt
            else -> {
                val listener = target as w_2
                val player = listener.c.a
                // The event is sent only when the value actually changes, so repeated calls with
                // the same flag are ignored.
                if (player.p0 != flag) {
                    player.p0 = flag
                    val event = x_2(flag, 1)
                    player.B.e(23, event)
                }
            }
