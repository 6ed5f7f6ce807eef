/*
 * Serves random numbers from the calling thread's ThreadLocalRandom, so each thread uses its own
 * generator without locking.
 */
package app.evtavia

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource(0) {
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override val random: Random
        get() = ThreadLocalRandom.current()
}
