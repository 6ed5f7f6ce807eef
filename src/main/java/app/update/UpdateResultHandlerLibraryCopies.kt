/*
 * The parts taken out of UpdateResultHandler.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 4-9 of the first commit's UpdateResultHandler.kt
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.s_2
import androidx.lifecycle.t_2
import androidx.lifecycle.v_2
import androidx.navigation.fragment.FragmentNavigator

// lines 64-81 of the first commit's UpdateResultHandler.kt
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
