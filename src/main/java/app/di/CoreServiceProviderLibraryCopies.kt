/*
 * The parts taken out of CoreServiceProvider.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-5 of the first commit's CoreServiceProvider.kt
import D6.C_2
import D6.h_2
import T6.b_2
