package com.galmefen.piano.keyboard.course.model

/**
 * Thresholds are fractions of a full score, e.g. 0.85 means 85 percent.
 */
class ScoringPolicy(
    var oneStar: Float = 0.75f,
    var twoStars: Float = 0.85f,
    var threeStars: Float = 0.95f,
    var abortThreshold: Float = 0.10f,  // stop exercise if less than 10 percent is correct
    var weight: Float = 1f   // weight of exercise score
    ) {

    // Scoring policy from content delivery descriptor structure
    constructor(oneStar: Float, twoStars: Float, threeStars: Float, abortThreshold: Float): this() {
        // Non-positive values keep the defaults, e.g. oneStar = 0 leaves 0.75; weight stays 1.
        if (oneStar > 0) this.oneStar = oneStar
        if (twoStars > 0) this.twoStars = twoStars
        if (threeStars > 0) this.threeStars = threeStars
        if (abortThreshold > 0) this.abortThreshold = abortThreshold
    }

    // Scoring policy from music XML descriptor
    constructor(scoringPolicyString: String): this() {
        // Fewer than four comma-separated parts leave weight at 1; "0.7,0.8,0.9,2" sets weight 2
        // and keeps default thresholds. A non-numeric fourth part throws NumberFormatException.
        if (scoringPolicyString.isNotBlank()) {
            val components = scoringPolicyString.split(",")
            if (components.isNotEmpty() && components.size > 3)
            {
                // only the fourth component (exercise weight) is used
                weight = components[3].toFloat()
            }
        }
    }
}
