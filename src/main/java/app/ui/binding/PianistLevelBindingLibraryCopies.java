/*
 * The parts taken out of PianistLevelBinding.java so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 26-28 of the first commit's PianistLevelBinding.java
    /**
     * The label argument is not stored.
     */
