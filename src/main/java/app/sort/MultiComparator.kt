/*
 * Supplies many unrelated orderings behind one Comparator, chosen once by the kind given to the
 * constructor. Each compare call casts both arguments to the type its kind expects, so any other
 * type throws ClassCastException. Several kinds put larger or newer values first by comparing the
 * second argument against the first. Kind 12 builds its own kind 15 and kind 16 instances to pick
 * list maxima, and any kind without its own branch falls through to the NoteChord ordering.
 */
package app.sort

import app.cache.SortableRecord
import app.callback.LogReport
import app.crash2.CrashReport
import app.crash2.CrashShield
import app.feature.ReportFeature
import app.report.ReportConfig
import app.report.ReportGroup
import app.report.ReportItem
import app.report.ReportSummary
import app.session.SessionKey
import app.staff.NoteChord
import app.subtitle.cea608.CueWrapper
import app.timing.SessionEvent
import app.timing.TimedEntry
import com.google.android.exoplayer2.N_2
import com.google.common.collect.v_2
import com.google.common.collect.x_2
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence
import java.io.File
import java.util.Collections

/** Comparator whose ordering is selected by [kind]. */
class MultiComparator(val kind: Int) : Comparator<Any?> {

    override fun compare(o1: Any?, o2: Any?): Int {
        when (kind) {
            // Shorter arrays sort first regardless of content. Arrays of equal length compare byte
            // by byte as signed values; for [1, -1] against [1, 2], the second bytes give -1 - 2 =
            // -3, so the first array comes first.
            0 -> {
                val first = o1 as ByteArray
                val second = o2 as ByteArray
                if (first.size != second.size) {
                    return first.size - second.size
                }

                for (i in first.indices) {
                    if (first[i] != second[i]) {
                        return first[i] - second[i]
                    }
                }
                return 0
            }
            // Descending by b, then ascending by c, then ascending by d. For example, b 5 sorts
            // before b 3.
            17 -> {
                val first = o1 as SessionKey
                val second = o2 as SessionKey

                var compareValue = second.b.compareTo(first.b)
                if (compareValue == 0) {
                    compareValue = first.c.compareTo(second.c)
                    if (compareValue == 0) {
                        compareValue = first.d.compareTo(second.d)
                    }
                }
                return compareValue
            }
            // Fully descending on a, then c, then d, because the second argument is always on the
            // left.
            18 -> {
                val first = o1 as SessionKey
                val second = o2 as SessionKey

                var compareValue = second.a.compareTo(first.a)
                if (compareValue == 0) {
                    compareValue = second.c.compareTo(first.c)
                    if (compareValue == 0) {
                        compareValue = second.d.compareTo(first.d)
                    }
                }
                return compareValue
            }
            // Only the first element of each list is compared, through ReportItem.c. An empty list
            // throws IndexOutOfBoundsException.
            14 -> {
                val first = o1 as List<*>
                val second = o2 as List<*>

                return (first[0] as ReportItem).c(second[0] as ReportItem)
            }
            // Each list is reduced to its natural-order maximum, which must be a ReportGroup.
            // Collections.max throws NoSuchElementException on an empty list.
            13 -> {
                @Suppress("UNCHECKED_CAST")
                val first = o1 as List<Comparable<Any?>>
                @Suppress("UNCHECKED_CAST")
                val second = o2 as List<Comparable<Any?>>

                return (Collections.max(first) as ReportGroup).c(
                    Collections.max(second) as ReportGroup
                )
            }
            // The v_2 calls receive, in order, the kind 15 comparison of both list maxima, then
            // the two list sizes, then each list's maximum under kind 16 together with the kind 16
            // comparator. The result comes from the final e().
            12 -> {
                val first = o1 as List<*>
                val second = o2 as List<*>

                val comparator = MultiComparator(15)
                val firstMax = Collections.max(first, comparator) as ReportSummary
                val secondMax = Collections.max(second, comparator) as ReportSummary
                val secondaryComparator = MultiComparator(16)

                return v_2.f(ReportSummary.c(firstMax, secondMax))
                    .a(first.size, second.size)
                    .b(
                        Collections.max(first, secondaryComparator) as ReportSummary,
                        Collections.max(second, secondaryComparator) as ReportSummary,
                        secondaryComparator
                    )
                    .e()
            }
            11 -> {
                val first = o1 as Int
                val second = o2 as Int

                // Always returns 0, so every pair of Ints counts as equal and a stable sort keeps
                // the input order.
                ReportConfig.j
                return 0
            }
            // Descending by w. For w 10 against w 4, the result is 4 - 10 = -6, so 10 comes first.
            9 -> {
                val first = o1 as N_2
                val second = o2 as N_2

                return second.w - first.w
            }
            15 -> {
                return ReportSummary.c(o1 as ReportSummary, o2 as ReportSummary)
            }
            16 -> {
                val first = o1 as ReportSummary
                val second = o2 as ReportSummary

                // Only the first argument's e and w choose between ReportConfig.j and j.c(), and
                // only its i.L chooses the order used for the first x comparison.
                val order = if (first.e && first.w) ReportConfig.j else ReportConfig.j.c()
                // x is compared first, then y and x again, each time with the order chosen above.
                return x_2.a
                    .b(
                        first.x,
                        second.x,
                        if (first.i.L) {
                            ReportConfig.j.c()
                        } else {
                            ReportConfig.k
                        }
                    )
                    .b(first.y, second.y, order)
                    .b(first.x, second.x, order)
                    .e()
            }
            // -1 sorts before every other value and equals only itself; all other values compare
            // by difference. (-1, 5) gives -1 and (7, 3) gives 4.
            10 -> {
                val first = o1 as Int
                val second = o2 as Int

                if (first == -1) {
                    return if (second == -1) 0 else -1
                } else if (second == -1) {
                    return 1
                }
                return first - second
            }
            // Descending by g, with a null g on the first argument placed ahead. For g 9 against g
            // 4, the result is -1, so 9 comes first; a non-null first g against a null second g
            // gives 1.
            2 -> {
                val first = o1 as LogReport
                val second = o2 as LogReport

                val firstTimestamp = first.g
                if (firstTimestamp != null) {
                    val secondTimestamp = second.g
                    if (secondTimestamp != null) {
                        if (secondTimestamp < firstTimestamp) {
                            return -1
                        }
                        if (secondTimestamp == firstTimestamp) {
                            return 0
                        }
                    }
                    return 1
                }
                return -1
            }
            // Same ordering as kind 2, but only while CrashShield has not disabled ReportFeature.
            // When it is disabled, or when the comparison throws, the result is 0, and any
            // throwable goes to reportCrash.
            1 -> {
                val first = o1 as LogReport
                val second = o2 as LogReport

                if (!CrashShield.isDisabled(ReportFeature::class.java)) {
                    try {
                        val firstTimestamp = first.g
                        if (firstTimestamp != null) {
                            val secondTimestamp = second.g
                            if (secondTimestamp != null) {
                                if (secondTimestamp < firstTimestamp) {
                                    return -1
                                }
                                if (secondTimestamp == firstTimestamp) {
                                    return 0
                                }
                            }
                            return 1
                        }
                        return -1
                    } catch (throwable: Throwable) {
                        CrashShield.reportCrash(
                            ReportFeature::class.java,
                            throwable
                        )
                    }
                }
                return 0
            }
            // Same descending pattern with null first arguments placed ahead as kind 2, applied to
            // CrashReport.c.
            3 -> {
                val first = o1 as CrashReport
                val second = o2 as CrashReport

                val firstTimestamp = first.c
                if (firstTimestamp != null) {
                    val secondTimestamp = second.c
                    if (secondTimestamp != null) {
                        if (secondTimestamp < firstTimestamp) {
                            return -1
                        }
                        if (secondTimestamp == firstTimestamp) {
                            return 0
                        }
                    }
                    return 1
                }
                return -1
            }
            // Descending by b.
            4 -> {
                val first = o1 as CueWrapper
                val second = o2 as CueWrapper

                return second.b.compareTo(first.b)
            }
            // Ascending by c. Kind 19 orders the same record type ascending by a instead.
            20 -> {
                val first = o1 as SortableRecord
                val second = o2 as SortableRecord

                return first.c.compareTo(second.c)
            }
            // Ascending by b.
            8 -> {
                val first = o1 as TimedEntry
                val second = o2 as TimedEntry

                return first.b.compareTo(second.b)
            }
            19 -> {
                val first = o1 as SortableRecord
                val second = o2 as SortableRecord

                return first.a - second.a
            }
            // Ascending by the b of each event's a.
            7 -> {
                val first = o1 as SessionEvent
                val second = o2 as SessionEvent

                return first.a.b.compareTo(second.a.b)
            }
            // Kinds 5 and 6 hand File ordering to two different CrashlyticsReportPersistence
            // functions, d and c.
            5 -> {
                return CrashlyticsReportPersistence.d(o1 as File, o2 as File)
            }
            6 -> {
                return CrashlyticsReportPersistence.c(o1 as File, o2 as File)
            }
            else -> {
                // Every kind not listed above lands here and must be given NoteChord values; sorts
                // by start time ascending.
                val first = o1 as NoteChord
                val second = o2 as NoteChord

                // Start times 120 and 80 give 40, so the chord starting at 80 sorts first.
                return first.startTime - second.startTime
            }
        }
    }
}
