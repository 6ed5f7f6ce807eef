package app.update

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.s_2
import androidx.lifecycle.t_2
import androidx.lifecycle.v_2
import androidx.navigation.fragment.FragmentNavigator
import app.core.UpdateManager
import logging.AppLogger
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol
import n0.j_2

/**
 * One function object serves two callbacks; kind picks the branch, and handler, subject and
 * argument are cast to different types in each.
 */
class UpdateResultHandler(
    val handler: Any?,
    val subject: Any?,
    val argument: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
    when (kind) {
      0 -> {
        val it = p1 as O3.a_2
        @Suppress("UNCHECKED_CAST")
        val update = handler as Function1<Any?, Any?>

        // Any availability code other than 2 lets the caller continue without updating.
        if (it.a != 2) {
          // App update is not available
          AppLogger.debug("appUpdate not available")
          update.invoke(InAppUpdateProtocol.NewVersionAlertResult.CONTINUE)

          return Unit
        }

        // An update is available
        val inAppUpdateProtocol = subject as UpdateManager
        val updateAllowed = it.a(O3.m_2.a(inAppUpdateProtocol.updateType()))
        // A null result means the chosen update type is not permitted for this update, so the
        // caller continues instead.
        if (updateAllowed != null) {
          AppLogger.debug(
            "appUpdate available, starting update flow for " +
              inAppUpdateProtocol.updateType(),
          )

          val type = inAppUpdateProtocol.updateType()
          inAppUpdateProtocol.startUpdateFlow(argument as Activity, it, type, update)
        } else {
          AppLogger.debug(
            "appUpdate available, " + inAppUpdateProtocol.updateType() +
              " update not allowed",
          )

          update.invoke(InAppUpdateProtocol.NewVersionAlertResult.CONTINUE)
        }
        return Unit
      }
      else -> {
        val owner = p1 as t_2?
        val navigator = handler as FragmentNavigator
        val pendingOps = navigator.g
        val fragment = subject as Fragment
        // A fragment whose tag still has a pending operation in the navigator gets no observer
        // here.
        val isPending = pendingOps.any { (it as Pair<*, *>).first == fragment.tag }
        if (owner != null && !isPending) {
          val lifecycle = fragment.viewLifecycleOwner.lifecycle
          // The observer is only added once the view lifecycle has reached at least CREATED.
          if ((lifecycle as v_2).c.isAtLeast(Lifecycle.State.CREATED)) {
            val entry = argument as j_2
            lifecycle.a(navigator.i.invoke(entry) as s_2)
          }
        }
        return Unit
      }
    }
  }
}
