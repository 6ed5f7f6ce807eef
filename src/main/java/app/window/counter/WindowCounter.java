/*
 * The same fields serve two unrelated uses. Built with a stream id (kind 0), the object counts a
 * running total and an acknowledged amount for one stream; the static add grows both under the
 * object's lock, unacknowledged reads their difference, and toString reports all four values.
 * Built with no arguments (kind 1), computeDaylight overwrites total, acknowledged and streamId
 * with sunset, sunrise and a day/night flag. The static instance field can hold one shared object.
 */
package app.window.counter;

public final class WindowCounter {
    /**
     * Set only by the constructor used, and only kind 0 gets the detailed toString.
     */
    public final int kind;
    public int streamId;
    public long total;
    public long acknowledged;

    public WindowCounter(int streamId) {
        this.kind = 0;
        this.streamId = streamId;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("WindowCounter(streamId=");
                sb.append(this.streamId);
                sb.append(", total=");
                sb.append(this.total);
                sb.append(", acknowledged=");
                sb.append(this.acknowledged);
                sb.append(", unacknowledged=");
                sb.append(unacknowledged());
                sb.append(')');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public static WindowCounter instance = null;

    public WindowCounter() {
        this.kind = 1;
    }

    /**
     * Bit 1 of defaultsMask zeroes totalDelta and bit 2 zeroes acknowledgedDelta. Both deltas must
     * be non-negative, and afterwards acknowledged may not exceed total; for example, total 100,
     * acknowledged 90 and deltas 0 and 20 fail because 110 > 100.
     */
    public static void add(WindowCounter windowCounter, long totalDelta, long acknowledgedDelta, int defaultsMask) {
        if ((defaultsMask & 1) != 0) {
            totalDelta = 0;
        }
        if ((defaultsMask & 2) != 0) {
            acknowledgedDelta = 0;
        }
        // Locks the same monitor as the synchronized unacknowledged, so a reader never sees one
        // field updated without the other.
        synchronized (windowCounter) {
            if (totalDelta < 0) {
                throw new IllegalStateException("Check failed.");
            }
            if (acknowledgedDelta < 0) {
                throw new IllegalStateException("Check failed.");
            }
            long newTotal = windowCounter.total += totalDelta;
            long newAcknowledged = windowCounter.acknowledged += acknowledgedDelta;
            if (newAcknowledged > newTotal) {
                throw new IllegalStateException("Check failed.");
            }
        }
    }

    /**
     * Stays non-negative as long as only add changes the two fields.
     */
    public final synchronized long unacknowledged() {
        return this.total - this.acknowledged;
    }

    // Computes sunrise (stored in acknowledged) and sunset (stored in total) for the given time;
    // streamId becomes 0 during the day and 1 at night.
    public final void computeDaylight(double latitude, double longitude, long time) {
        // Elapsed days from the fixed reference time, which is added back when converting the
        // results to milliseconds.
        float daysSince2000 = (time - 946728000000L) / 86400000.0f;
        float meanAnomaly = 0.01720197f * daysSince2000 + 6.24006f;
        double anomaly = meanAnomaly;
        // Sine corrections of the mean anomaly, plus fixed offsets, give the ecliptic longitude
        // used for declination and transit.
        double centerStep1 = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        double centerStep2 = Math.sin(2.0f * meanAnomaly) * 0.00034906598739326 + centerStep1;
        double eclipticLongitude = Math.sin(meanAnomaly * 3.0f) * 5.236000106378924e-06 + centerStep2 + 1.796593063
                + 3.141592653589793;
        // Shifts the transit by -longitude/360 of a day; for example, 90 degrees east gives -0.25,
        // moving the transit a quarter day earlier.
        double longitudeFraction = -longitude / 360.0;
        double transitBase = Math.round(daysSince2000 - 0.0009f - longitudeFraction) + 0.0009f + longitudeFraction;
        double transitStep = Math.sin(anomaly) * 0.0053 + transitBase;
        double solarTransit = Math.sin(2.0 * eclipticLongitude) * -0.0069 + transitStep;
        double sinEclLon = Math.sin(eclipticLongitude);
        double declination = Math.asin(Math.sin(0.4092797040939331) * sinEclLon);
        double latRad = 0.01745329238474369 * latitude;
        double sinAltitude = Math.sin(-0.10471975803375244);
        double sinLat = Math.sin(latRad);
        double cosHaNumerator = sinAltitude - Math.sin(declination) * sinLat;
        double cosLat = Math.cos(latRad);
        double cosHourAngle = cosHaNumerator / (Math.cos(declination) * cosLat);
        // A cosine at or above 1 means the sun never climbs to the rise altitude, so both times
        // become -1 and the flag says night; a cosine at or below -1 means it never sinks, so the
        // flag says day.
        if (cosHourAngle >= 1.0d) {
            this.total = -1;
            this.acknowledged = -1;
            this.streamId = 1;
        } else if (cosHourAngle <= -1.0d) {
            this.total = -1;
            this.acknowledged = -1;
            this.streamId = 0;
        } else {
            // The hour angle is a fraction of a full turn, and so of a day: sunset is transit plus
            // it and sunrise is transit minus it, each scaled by 86400000 ms per day. For example,
            // 0.25 puts sunrise six hours before transit.
            double hourAngle = (float) (Math.acos(cosHourAngle) / 6.283185307179586);
            this.total = Math.round((solarTransit + hourAngle) * 8.64E07) + 946728000000L;
            this.acknowledged = Math.round((solarTransit - hourAngle) * 8.64E07) + 946728000000L;
            // The flag is day only when time lies strictly between sunrise and sunset; every other
            // case falls through to night.
            if (this.acknowledged < time) {
                long sunset = this.total;
                if (sunset > time) {
                    this.streamId = 0;
                    return;
                }
            }
            this.streamId = 1;
        }
    }
}
