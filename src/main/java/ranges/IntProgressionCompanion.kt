package ranges

import kotlin.jvm.internal.DefaultConstructorMarker

/** Type of the companion instance held by the int progression class. */
public class IntProgressionCompanion(marker: DefaultConstructorMarker?)
