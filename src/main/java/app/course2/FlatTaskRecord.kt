package app.course2

import app.flat.FlatTable

/**
 * A task of the course file: uid 4, title 6, subtitle 8, premium 10, skippable 12, type 14,
 * subtype 16, staffType 18, stopOnMissingKeystroke 20, failOnMissingKeystrokes 22, resources 24
 * (resource uids), events 26 (event tables), and the scoring thresholds oneStar 28, twoStars 30,
 * threeStars 32, abortThreshold 34.
 */
class FlatTaskRecord : FlatTable() {

    fun uid(): String? = stringField(4)

    fun title(): String? = stringField(6)

    fun subtitle(): String? = stringField(8)

    fun premium(): Boolean = boolField(10)

    fun skippable(): Boolean = boolField(12)

    fun type(): String? = stringField(14)

    fun subtype(): String? = stringField(16)

    fun staffType(): String? = stringField(18)

    fun stopOnMissingKeystroke(): Boolean = boolField(20)

    fun failOnMissingKeystrokes(): Int = intField(22)

    fun resources(): List<String> = strings(24)

    fun eventsLength(): Int = vectorSize(26)

    fun events(index: Int): CourseBuffer = tableAt(26, index, CourseBuffer())

    fun oneStar(): Float = floatField(28)

    fun twoStars(): Float = floatField(30)

    fun threeStars(): Float = floatField(32)

    fun abortThreshold(): Float = floatField(34)
}
