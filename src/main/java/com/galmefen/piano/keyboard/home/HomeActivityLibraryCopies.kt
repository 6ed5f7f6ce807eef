/*
 * The parts taken out of HomeActivity.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 156-161 of the first commit's HomeActivity.kt
        runOnUiThread {
            navigateHome(true)
            super.onLogoutSuccess {
                closeDrawer()
            }
        }
