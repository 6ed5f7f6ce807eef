package app.strictmode

class StrictModePolicy {
    @JvmField
    val flags: Set<Nothing>

    // The allowed violations are accepted but not kept.
    constructor(flags: Set<Nothing>, allowedViolations: Map<*, *>) {
        this.flags = flags
    }

    /**
     * PERMISSIVE carries an empty flag set and no allowed violations.
     */
    companion object {
        @JvmField
        val PERMISSIVE = StrictModePolicy(emptySet(), emptyMap<Any?, Any?>())
    }
}
