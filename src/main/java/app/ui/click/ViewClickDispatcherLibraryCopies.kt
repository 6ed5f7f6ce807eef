/*
 * The parts taken out of ViewClickDispatcher.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 8-13 of the first commit's ViewClickDispatcher.kt
import com.facebook.login.DeviceAuthDialog
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.play.core.install.InstallException
import com.galmefen.piano.keyboard.audio.SoundFXManager

// lines 20-23 of the first commit's ViewClickDispatcher.kt
import appupdate.UpdateManager
import appupdate.UpdateRunnable
import appupdate.UpdateService
import appupdate.internal.UpdateLogger

// lines 36-113 of the first commit's ViewClickDispatcher.kt
            0 -> {
                val view = target as ProgressView
                // Nothing happens when the view has no edit text. Otherwise the text is cleared
                // before refreshState, so the refresh sees the empty field.
                view.editText?.let { editText ->
                    editText.text?.clear()
                    view.refreshState()
                }
            }
            1 -> {
                (target as DataSpec).handleClick()
            }
            2 -> { // Toggles password visibility and keeps the cursor position
                val view = target as HintView
                view.editText?.let { editText ->
                    val selectionEnd = editText.selectionEnd
                    val transformation = editText.transformationMethod
                    // Masking counts as on only when the current method is a
                    // PasswordTransformationMethod. Any other method, or none, switches masking
                    // on.
                    if (editText.let {
                            transformation != null && transformation is PasswordTransformationMethod
                        }) {
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // The end saved before the switch is put back. A negative value means there is
                    // no selection, so it is skipped.
                    if (selectionEnd >= 0) {
                        editText.setSelection(selectionEnd)
                    }
                    view.refreshState()
                }
            }
            3 -> {
                val dialog = target as AppDialog
                dialog.cancel()
            }
            4 -> { // Play Core completeUpdate flow
                val model = (target as CourseSession).updateManager as UpdateManager?
                if (model != null) {
                    val packageName = model.context.packageName
                    val service = model.service
                    val connection = service.connection
                    // Without a connection the request cannot be posted, so code -9 is logged and
                    // wrapped in InstallException instead.
                    if (connection == null) {
                        val args = arrayOf<Any>(-9)
                        val log = UpdateService.logger
                        // 6 is Log.ERROR. The message is only formatted when the PlayCore tag logs
                        // at that level.
                        if (Log.isLoggable("PlayCore", 6)) {
                            Log.e("PlayCore", UpdateLogger.format(log.tag, "onError(%d)", args))
                        }
                        Tasks.forException<Void>(InstallException(-9))
                    } else {
                        UpdateService.logger.info("completeUpdate(%s)", arrayOf<Any>(packageName))
                        val completionSource = TaskCompletionSource<Void>()
                        val runnable1 = UpdateRunnable(service, completionSource, completionSource, packageName, 1)
                        // runnable1 is wrapped in runnable2, which runs on the connection's
                        // handler. The same completion source is passed twice, and its task tracks
                        // the outcome.
                        val runnable2 = UpdateRunnable(connection, completionSource, completionSource, runnable1, 2)
                        connection.handler().post(runnable2)
                        completionSource.task
                    }
                }
            }
            5 -> {
                val fragmentActivity = target as DeviceAuthDialog
                fragmentActivity.U()
            }
            6 -> {
                val datePicker = target as MaterialDatePicker<*>
                datePicker.S()
                throw java.lang.NullPointerException()
            }
