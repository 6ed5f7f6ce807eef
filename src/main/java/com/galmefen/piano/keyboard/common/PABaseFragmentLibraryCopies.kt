/*
 * The parts taken out of PABaseFragment.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 60-65 of the first commit's PABaseFragment.kt
        val lockCallback: () -> Unit = {
            fragment.childFragmentManager.beginTransaction()
                .replace(containerId, lockScreen())
                .commit()
        }
        val unlockCallback: () -> Unit = { removeLockScreenFromView(fragment, lockScreen()) }
