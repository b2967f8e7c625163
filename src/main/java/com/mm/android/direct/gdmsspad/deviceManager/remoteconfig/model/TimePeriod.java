/*
 * An immutable start and end pair read by the chart views; nothing checks that start comes before
 * end.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.model;

/** A span of one day from start to end. */
public class TimePeriod {

    private final TimePoint start;
    private final TimePoint end;

    public TimePeriod(TimePoint start, TimePoint end) {
        this.start = start;
        this.end = end;
    }

    public TimePoint getStart() {
        return start;
    }

    public TimePoint getEnd() {
        return end;
    }
}
