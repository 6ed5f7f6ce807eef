/*
 * The parts taken out of MenuAdapter.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 20-24 of the first commit's MenuAdapter.kt
import t0.C_2
import t0.J_2
import t0.b_2
import t0.d_2
import t0.h0_2

// lines 51-70 of the first commit's MenuAdapter.kt
    init {
        val listListener = C_2(this)
        val updateCallback = c1.e_2(this, 28)
        // Shared diff executor, created once
        synchronized(b_2.a) {
            if (b_2.b == null) {
                b_2.b = Executors.newFixedThreadPool(2)
            }
        }

        // This must follow the block above, so b_2.b is non-null when passed in.
        differ = t0.e_2(updateCallback, l1.b_2(10, b_2.b, diffCallback))
        differ.d.add(listListener)
    }

    override fun a(): Int {
        return differ.f.size
    }

    override fun f(holder: h0_2, position: Int) {

// lines 173-202 of the first commit's MenuAdapter.kt

    fun submitList(list: List<Any>?) {
        // The counter rises on every call, even when the list is unchanged, and the new value goes
        // to the background diff.
        val generation = ++differ.g
        val previousList = differ.e
        // This is an identity check: passing the same list instance again does nothing, even after
        // in-place edits.
        if (list !== previousList) {
            // Two non-null lists go to the shared executor with the generation, so that case
            // returns before any comparison runs.
            val updateCallback = differ.a
            // Here previousList is non-null, since null against null is caught by the identity
            // check.
            if (list == null) {
                val removedCount = previousList.size
                differ.e = null
                differ.f = Collections.EMPTY_LIST
                updateCallback.S(0, removedCount)
                differ.a()
            } else if (previousList == null) {
                differ.e = list
                differ.f = Collections.unmodifiableList(list)
                updateCallback.Q(0, list.size)
                differ.a()
            } else {
                (differ.b.b as ExecutorService).execute(d_2(differ, differ.e, list, generation))
            }
        }
    }
