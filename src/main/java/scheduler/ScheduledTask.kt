/*
 * A named unit of scheduled work whose runOnce returns a Long; toString gives its name.
 */
package scheduler

abstract class ScheduledTask(@JvmField val name: String) {
  @JvmField var queue: TaskQueue? = null
  @JvmField val active: Boolean = true
  @JvmField var nextExecuteNanoTime: Long = -1L

  abstract fun runOnce(): Long

  final override fun toString() = name
}
