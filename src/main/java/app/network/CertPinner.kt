/*
 * Holds a set of certificate pins and an optional chain cleaner, and two instances are equal only
 * when both match. check throws whenever the pin set is non-empty.
 */
package app.network

import android.support.v4.media.session.b_2
import androidx.privacysandbox.ads.adservices.java.internal.a_2
import java.security.cert.Certificate

class CertPinner(pins: Set<Any>, chainCleaner: b_2?) {
    companion object {
        /**
         * Shared instance with no pins and no cleaner, so check on it returns without throwing.
         */
        @JvmField
        val DEFAULT = CertPinner(ArrayList<Any>().toSet(), null)
    }

    val chainCleaner: b_2?
    val pins: Set<Any>

    init {
        this.pins = pins
        this.chainCleaner = chainCleaner
    }

    override fun equals(obj: Any?): Boolean {
        return obj is CertPinner && obj.pins == this.pins && obj.chainCleaner == this.chainCleaner
    }

    override fun hashCode(): Int {
        // An empty set hashes to 0, so DEFAULT hashes to (0 + 1517) * 41 = 62197.
        return ((this.pins.hashCode() + 1517) * 41) + (if (this.chainCleaner != null) this.chainCleaner.hashCode() else 0)
    }

    // Throws as soon as any pin is configured; the certificate supplier is never invoked.
    fun check(hostname: String, cleanedPeerCertificatesFn: () -> List<Certificate>) {
        val certificates: List<Certificate> = emptyList()
        val it = this.pins.iterator()
        if (it.hasNext()) {
            throw a_2.g(it)
        }
    }
}
