/*
 * The parts taken out of StaffTaskController.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 19-25 of the first commit's StaffTaskController.kt
import app.staff.StaffScoreParser
import motion.ServiceLocator
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragmentVC.TextMessageType
import u4.AppEvent2
import u4.AppEventLabel
import u4.AppEventPayload
import x1.AnalyticsLogger
