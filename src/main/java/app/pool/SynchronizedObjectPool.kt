/*
 * Runs each stack operation of ObjectPool under the lock object, so concurrent acquire and release
 * calls cannot interleave their updates to size and items.
 */
package app.pool

/**
 * acquire, release and tryRelease all take the lock.
 */
class SynchronizedObjectPool(maxSize: Int) : ObjectPool(maxSize) {

  val lock = Any()

  override fun acquire(): Any? {
    synchronized(lock) {
      return super.acquire()
    }
  }

  override fun release(instance: x.b_2) {
    synchronized(lock) {
      super.release(instance)
    }
  }

  override fun tryRelease(instance: Any): Boolean {
    synchronized(lock) {
      return super.tryRelease(instance)
    }
  }
}
