package util

import kotlin.random.Random

/** The one random source the app's identifiers are drawn from. */
object SharedRandom {
    @JvmField
    val random: Random = Random.Default
}
