/*
 * Checks that the period text TimeUtils.formatTimeSection produces, when handed to the fragment's
 * private saveTimeRange, is stored in the plan and formats back to the same text. The fragment is
 * created with new and never attached, so its plan and selected day are injected by reflection
 * before the private method is invoked.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.logic.utility.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The period text the setting page shows is what it parses back into the plan. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class RecordPlanTimeRangeTest {

    /**
     * Looks up fields declared on RecordPlanSettingFragment itself, so inherited fields cannot be
     * set this way.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = RecordPlanSettingFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void formattedPeriodParsesBackIntoThePlan() throws Exception {
        CFG_TIME_SECTION section = new CFG_TIME_SECTION();
        section.nBeginHour = 8;
        section.nBeginMin = 5;
        section.nEndHour = 23;
        section.nEndMin = 59;
        section.nEndSec = 59;
        String text = TimeUtils.formatTimeSection(section);
        // The begin seconds are never set and stay 0, hence the "00" in the middle.
        assertEquals("08:05:00-23:59:59", text);

        RecordPlanSettingFragment page = new RecordPlanSettingFragment();
        CFG_RECORD_INFO plan = new CFG_RECORD_INFO();
        set(page, "recordInfo", plan);
        set(page, "selectedDay", 3);
        Method save = RecordPlanSettingFragment.class.getDeclaredMethod("saveTimeRange", int.class, String.class);
        save.setAccessible(true);
        // With selectedDay 3 and index 4 the parsed section is expected at stuTimeSection[3][4],
        // day first and then slot.
        save.invoke(page, 4, text);
        assertEquals(text, TimeUtils.formatTimeSection(plan.stuTimeSection[3][4]));
    }
}
