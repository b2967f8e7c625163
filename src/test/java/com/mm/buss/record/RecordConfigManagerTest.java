package com.mm.buss.record;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.buss.StandIn;
import com.mm.data.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class RecordConfigManagerTest {
	private final List<Object[]> results = new ArrayList<Object[]>();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void recordPlanPeriodsAreSavedAndReadBack() throws Exception {
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		RecordConfigManager.RecordConfigListener listener = new RecordConfigManager.RecordConfigListener() {
			@Override
			public void onGetRecordConfig(int result, CFG_RECORD_INFO info) {
				results.add(new Object[] { result, info });
			}

			@Override
			public void onSetRecordConfig(int result) {
				results.add(new Object[] { result });
			}
		};
		RecordConfigManager.getInstance().getRecordConfig(nvr, 3, listener);
		StandIn.await(() -> results.size() == 1);
		assertEquals(0, results.get(0)[0]);
		CFG_RECORD_INFO plan = (CFG_RECORD_INFO) results.get(0)[1];
		assertEquals(4, plan.stuTimeSection[0][0].dwRecordMask);
		CFG_TIME_SECTION motion = plan.stuTimeSection[6][1];
		motion.dwRecordMask = 1;
		motion.nBeginHour = 20;
		motion.nEndHour = 22;
		plan.stuTimeSection[6][0].dwRecordMask = 0;
		RecordConfigManager.getInstance().setRecordConfig(nvr, 3, plan, listener);
		StandIn.await(() -> results.size() == 2);
		assertEquals(0, results.get(1)[0]);

		RecordConfigManager.getInstance().getRecordConfig(nvr, 3, listener);
		StandIn.await(() -> results.size() == 3);
		CFG_RECORD_INFO read = (CFG_RECORD_INFO) results.get(2)[1];
		assertEquals(0, read.stuTimeSection[6][0].dwRecordMask);
		assertEquals(1, read.stuTimeSection[6][1].dwRecordMask);
		assertEquals(20, read.stuTimeSection[6][1].nBeginHour);
		assertEquals(22, read.stuTimeSection[6][1].nEndHour);
		assertEquals(4, read.stuTimeSection[5][0].dwRecordMask);
	}
}
