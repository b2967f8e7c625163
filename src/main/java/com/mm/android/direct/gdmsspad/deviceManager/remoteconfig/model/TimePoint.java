/*
 * An immutable hour, minute and second, used by the charts through toSeconds to place times on a
 * day's bar.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.model;

/** A time of day. */
public class TimePoint {

    private final int hour;
    private final int minute;
    private final int second;

    public TimePoint(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /** Seconds since midnight, e.g. 08:30:00 gives 30600. */
    public int toSeconds() {
        // There is no range check: 24:00:00 gives 86400, one past the last second of a day.
        return hour * 3600 + minute * 60 + second;
    }
}
