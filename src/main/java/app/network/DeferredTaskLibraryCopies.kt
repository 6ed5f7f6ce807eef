/*
 * The parts taken out of DeferredTask.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 45-52 of the first commit's DeferredTask.kt
    // The entry itself is not kept.
    constructor(
        entry: BackStackEntry?,
        state: BackStackState?,
        navigator: FragmentNavigator?,
        fragment: Fragment?
    ) : this(state, navigator, fragment, 10)


// lines 59-79 of the first commit's DeferredTask.kt
            0 -> {
                val chainCleaner = (this.primary as CertPinner).chainCleaner
                var certificates = this.secondary as List<*>
                // With no chainCleaner, or when the cleaner returns null, the certificate list is
                // used as given.
                if (chainCleaner != null) {
                    val cleaned = chainCleaner.e(this.tertiary as String, certificates)
                    if (cleaned != null) {
                        certificates = cleaned
                    }
                }
                // Every element must be an X509Certificate or this cast throws.
                return certificates.map { it as X509Certificate }
            }
            1 -> {
                // Unlike kind 0, this kind requires a chainCleaner; a null one throws
                // NullPointerException here.
                val chainCleaner = (this.primary as CertPinner).chainCleaner!!
                val certificates = (this.secondary as CertificateProvider).certificates()
                return chainCleaner.e((this.tertiary as CourseData).header.host, certificates)
            }

// lines 265-282 of the first commit's DeferredTask.kt
            10 -> {
                val state = this.primary as BackStackState
                // Every entry from the transitions flow is marked complete; the fragment appears
                // only in the log message.
                val entries = (state.transitions.flow as y_2<*>).e() as Iterable<BackStackEntry>
                for (entry in entries) {
                    // The check only gates verbose logging; each entry is marked complete either
                    // way.
                    if (FragmentNavigator.n()) {
                        Log.v(
                            "FragmentNavigator",
                            "Marking transition complete for entry " + entry + " due to fragment " + (this.tertiary as Fragment) + " viewmodel being cleared"
                        )
                    }
                    state.markTransitionComplete(entry)
                }
                return Unit
            }
