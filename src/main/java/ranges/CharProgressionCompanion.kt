/*
 * Declares an empty class whose only constructor takes a DefaultConstructorMarker.
 */
package ranges

import kotlin.jvm.internal.DefaultConstructorMarker

public class CharProgressionCompanion(marker: DefaultConstructorMarker?)
