/*
 * Keeps up to maxSize released objects in a stack: acquire pops the most recently released one or
 * returns null when empty, while release and tryRelease push onto the top. It has no locking of
 * its own.
 */
package app.pool

open class ObjectPool(maxSize: Int) {
  init {
    require(maxSize > 0) { "The max pool size must be > 0" }
  }

  val items = arrayOfNulls<Any>(maxSize)
  var size: Int = 0

  constructor() : this(256)

  open fun acquire(): Any? {
    if (size > 0) {
      val lastItemIndex = size - 1
      val instance = items[lastItemIndex]
      items[lastItemIndex] = null
      size--
      return instance
    }
    return null
  }

  open fun release(instance: x.b_2) {
    if (size < items.size) {
      items[size] = instance
      size++
    }
  }

  open fun tryRelease(instance: Any): Boolean {
    val isInPool = containsReference(instance)
    // An instance already in the pool, compared by identity, throws IllegalStateException; a full
    // pool returns false.
    check(!isInPool) { "Already in the pool!" }

    if (size < items.size) {
      items[size] = instance
      size++
      return true
    }

    return false
  }

  private fun containsReference(o: Any): Boolean {
    for (i in 0 until size) {

      val cachedInstance = items[i]
      if (cachedInstance === o) {
        return true
      }
    }
    return false
  }
}
