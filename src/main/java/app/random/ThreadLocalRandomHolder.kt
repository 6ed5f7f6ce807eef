package app.random

import java.util.Random

/**
 * Implementation of [RandomSource] that stores a thread-local instance of `Random`.
 */
class ThreadLocalRandomHolder : RandomSource(0) {
    @JvmField
    val randomHolder = RandomThreadLocal()
    override val random: Random
        get() = randomHolder.get()

    /**
     * Each thread lazily gets its own Random, so no instance is shared between threads.
     */
    class RandomThreadLocal : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
