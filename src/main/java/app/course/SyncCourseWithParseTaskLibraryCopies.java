/*
 * The parts taken out of SyncCourseWithParseTask.java so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 15-17 of the first commit's SyncCourseWithParseTask.java
import kotlin.collections.s_2;
import kotlin.collections.t_2;
import kotlin.collections.x_2;
