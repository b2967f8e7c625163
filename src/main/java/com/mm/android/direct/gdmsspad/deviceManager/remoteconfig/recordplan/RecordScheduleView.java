/*
 * Turns a map of days to slots into the flat list DetectView draws: for each day in map order,
 * three lists with the normal, motion and alarm periods of all that day's slots, so list day * 3 +
 * kind lines up with that kind's band.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import android.content.Context;
import android.util.AttributeSet;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectView;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.model.TimePeriod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Week chart of a record plan: each day's bar has a band for normal (green), motion (yellow) and alarm (red) records. */
public class RecordScheduleView extends DetectView {

    private static final int[] KIND_COLORS = { 0xFF2EB82E, 0xFFFFC107, 0xFFE53935 };

    public RecordScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimes(Map<String, List<RecordTimeSlot>> times) {
        List<List<TimePeriod>> periods = new ArrayList<List<TimePeriod>>();
        for (List<RecordTimeSlot> slots : times.values()) {
            // The kind order must match KIND_COLORS and RecordTimeSlot.getPeriod, or a kind is
            // painted in another kind's colour.
            for (int kind = 0; kind < KIND_COLORS.length; kind++) {
                List<TimePeriod> kindPeriods = new ArrayList<TimePeriod>();
                for (RecordTimeSlot slot : slots) {
                    // Slots with the kind off add nothing; a day with no slots still gets three
                    // empty lists, which keeps the indices aligned.
                    if (slot.getPeriod(kind) != null) {
                        kindPeriods.add(slot.getPeriod(kind));
                    }
                }
                periods.add(kindPeriods);
            }
        }
        // The key set and the values of the same map iterate in the same order, so each day name
        // lines up with its periods.
        setRows(new ArrayList<String>(times.keySet()), periods, KIND_COLORS);
    }
}
