/*
 * Gives each chord state a one-element IntArray holding its R.attr state attribute, so each state
 * can be passed wherever an attribute array is expected.
 */
package com.galmefen.piano.keyboard.staff

import com.galmefen.piano.keyboard.R

enum class ChordState(val value: IntArray) {
  HIT(value = intArrayOf(R.attr.state_hit)),
  LATE_HIT(value = intArrayOf(R.attr.state_late_hit)),
  MISS(value = intArrayOf(R.attr.state_miss)),
  NORMAL(value = intArrayOf(R.attr.state_normal)),
  /**
   * The two disabled states share one attribute.
   */
  DISABLED_HIT(value = intArrayOf(R.attr.state_disabled)),
  DISABLED_MISS(value = intArrayOf(R.attr.state_disabled)),
}
