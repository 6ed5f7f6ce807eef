/*
 * The parts taken out of TaskActionRunnable.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 59-69 of the first commit's TaskActionRunnable.kt
            1 -> {
                val listener = this.target as ValueListener
                listener.onValue(value)
            }
            2 -> {
                val sideSheet = this.target as SideSheetBehavior<View>
                val sheet = sideSheet.E.get()
                if (sheet != null) {
                    sideSheet.y(sheet, value, false)
                }
            }

// lines 74-115 of the first commit's TaskActionRunnable.kt
            4 -> {
                val source = (this.target as com.google.android.exoplayer2.b_2).b
                val focusChange = value
                // Values follow the AudioManager focus-change constants: -3 is a loss that may
                // duck, -2 a transient loss, -1 a permanent loss and 1 a gain. Any other value is
                // only logged.
                when (focusChange) {
                    -3 -> {
                        source.b(3)
                    }
                    -2 -> {
                        source.c?.let {
                            val facade = it.a
                            val player = facade.M()
                            facade.e0(0, if (player) 2 else 1, player)
                        }
                        source.b(2)
                    }
                    -1 -> {
                        source.c?.let {
                            val facade = it.a
                            val player = facade.M()
                            facade.e0(-1, if (player) 2 else 1, player)
                        }
                        source.a()
                    }
                    // On gain the local state changes before the callback runs. On the loss cases
                    // the callback runs first.
                    1 -> {
                        source.b(1)
                        source.c?.let {
                            val facade = it.a
                            val player = facade.M()
                            facade.e0(1, 1, player)
                        }
                    }
                    else -> {
                        Log.w("AudioFocusManager", "Unknown focus change type: $focusChange")
                    }
                }
            }

