package com.mm.android.direct.gdmsspad.utility;

import com.company.NetSDK.CFG_TIME_SECTION;

import java.util.Locale;

/** Writes a schedule period as "HH:mm:ss-HH:mm:ss", the form the period editors read back. */
public class TimeSectionFormatter {

    public static String format(CFG_TIME_SECTION section) {
        return String.format(Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d", section.nBeginHour, section.nBeginMin,
                section.nBeginSec, section.nEndHour, section.nEndMin, section.nEndSec);
    }
}
