/*
 * Holds the three per-kind periods in one array, so the chart can loop over the kinds by index.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.model.TimePeriod;

/** One record period of a day with the period for each record kind, null where that kind is off. */
public class RecordTimeSlot {

    /** Kinds, in the order getPeriod takes them: normal, motion, alarm. */
    private final TimePeriod[] periods;

    public RecordTimeSlot(TimePeriod normal, TimePeriod motion, TimePeriod alarm) {
        periods = new TimePeriod[] { normal, motion, alarm };
    }

    /** kind 0 normal, 1 motion, 2 alarm. */
    public TimePeriod getPeriod(int kind) {
        // Any kind outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return periods[kind];
    }
}
