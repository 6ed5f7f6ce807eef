package app.pool

/**
 * Release is not overridden, so only acquire and tryRelease take the lock.
 */
class SynchronizedObjectPool(maxSize: Int) : ObjectPool(maxSize) {

  val lock = Any()

  override fun acquire(): Any? {
    synchronized(lock) {
      return super.acquire()
    }
  }

  override fun tryRelease(instance: Any): Boolean {
    synchronized(lock) {
      return super.tryRelease(instance)
    }
  }
}
