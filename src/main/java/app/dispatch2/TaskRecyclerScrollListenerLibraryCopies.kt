/*
 * The parts taken out of TaskRecyclerScrollListener.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 106-146 of the first commit's TaskRecyclerScrollListener.kt
            3 -> {
                val horizontalOffset = recyclerView.computeHorizontalScrollOffset()
                val verticalOffset = recyclerView.computeVerticalScrollOffset()
                val scroller = this.target as t_2
                val verticalRange = scroller.s.computeVerticalScrollRange()
                val trackHeight = scroller.r
                val minSize = scroller.a
                // A vertical bar counts only when the range exceeds trackHeight and trackHeight is
                // at least minSize. The horizontal check below uses the same rule.
                scroller.t = verticalRange - trackHeight > 0 && trackHeight >= minSize
                val horizontalRange = scroller.s.computeHorizontalScrollRange()
                val trackWidth = scroller.q
                val horizontalVisible = horizontalRange - trackWidth > 0 && trackWidth >= minSize
                scroller.u = horizontalVisible
                val verticalVisible = scroller.t
                if (!verticalVisible && !horizontalVisible) {
                    if (scroller.v != 0) {
                        scroller.g(0)
                    }
                } else {
                    if (verticalVisible) {
                        val offset = verticalOffset.toFloat()
                        // Only reached when the range exceeds trackHeight. With a track of 500, a
                        // range of 2000 and an offset of 0, the position is 125 and the length is
                        // min(500, 250000 / 2000) = 125.
                        scroller.l = (trackHeight.toFloat() * (offset + trackHeight.toFloat() / 2.0f) / verticalRange).toInt()
                        scroller.k = min(trackHeight,trackHeight * trackHeight / verticalRange)
                    }

                    if (scroller.u) {
                        val offset2 = horizontalOffset.toFloat()
                        scroller.o = (trackWidth.toFloat() * (offset2 + trackWidth.toFloat() / 2.0f) / horizontalRange).toInt()
                        scroller.n = min(trackWidth,trackWidth * trackWidth / horizontalRange)
                    }
                    val state = scroller.v
                    // g(1) is called only while v is 0 or 1. Other values of v are left alone.
                    if (state == 0 || state == 1) {
                        scroller.g(1)
                    }
                }
            }
