/*
 * Lower-cases the inherited toString text with Locale.ROOT, ignoring the device locale.
 */
package app.dispatch3

import java.util.Locale

class LowerCaseToString {
       override fun toString() = super.toString().lowercase(Locale.ROOT)
}
