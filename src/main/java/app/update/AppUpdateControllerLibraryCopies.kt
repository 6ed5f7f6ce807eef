/*
 * The parts taken out of AppUpdateController.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 17-24 of the first commit's AppUpdateController.kt
            // Lazily creates the shared holder, preferring the application context
            val holder = synchronized(O3.b_2::class.java) {
                if (O3.b_2.a == null) {
                    val applicationContext: Context? = context.applicationContext
                    O3.b_2.a = N0.b_2(O3.f_2(applicationContext ?: context, 0))
                }
                O3.b_2.a
            }
