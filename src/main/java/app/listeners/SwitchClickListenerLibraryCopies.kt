/*
 * The parts taken out of SwitchClickListener.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 43-47 of the first commit's SwitchClickListener.kt
            0 -> {
                val dialog = target as LocaleSwitcherDialog
                (argument as ViewClickDispatcher).onClick(view)
                dialog.onResult(1)
            }
