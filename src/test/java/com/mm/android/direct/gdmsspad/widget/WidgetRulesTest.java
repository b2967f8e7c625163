/*
 * Checks widget behaviour in isolation by building each view directly on a themed application
 * context, with no activity. Views get a fixed size through layout and synthetic touches through
 * touch, which calls onTouchEvent directly, so no dispatch or interception takes place. Listeners
 * append to the shared events list, and each test asserts on its order and content. JUnit makes a
 * new instance per test, so the list starts empty in each, and only the clear calls within a test
 * matter.
 */
package com.mm.android.direct.gdmsspad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.localFile.ui.PlayBackControlBar;
import com.mm.android.direct.gdmsspad.widget.ExpendListView.BaseGridView;
import com.mm.android.direct.gdmsspad.widget.ExpendListView.ExpendListView;
import com.mm.android.direct.gdmsspad.widget.devTitle.DevTitleBar;
import com.mm.android.direct.gdmsspad.widget.pullListView.PullToRefreshListView;
import com.mm.android.direct.gdmsspad.widget.rudder.CloudFunPan;
import com.mm.android.direct.gdmsspad.widget.rudder.Rudder;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.uc.IWindowListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Rules of the app's widgets that the pages rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class WidgetRulesTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_holo);
    private final List<Object> events = new ArrayList<Object>();

    /**
     * Exact measure specs fix the size whatever the view would ask for. The touch coordinates in
     * the tests are chosen against these sizes.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Down time and event time are both now, and meta state is 0. The event is recycled after the
     * call, so the view must not keep it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private TitleListener recorder(final String name) {
        return new TitleListener() {
            @Override
            public void onTitleClick(View v) {
                events.add(name);
            }
        };
    }

    @Test
    public void titleButtonsCallTheirListeners() {
        CommonTitle title = new CommonTitle(context, null);
        title.setLeftListener(recorder("left"));
        title.setRightListener(recorder("right"));
        // Clicking right then left and getting the same order shows that each button reaches its
        // own listener.
        title.findViewById(R.id.title_right).performClick();
        title.findViewById(R.id.title_left).performClick();
        assertEquals(Arrays.<Object>asList("right", "left"), events);

        // A DevTitleBar over the same views: the right button goes to its right listener, the
        // left one to the title click listener.
        events.clear();
        // The bar takes over the same title's views. After this, left goes to the title click
        // listener instead of the left listener.
        DevTitleBar bar = new DevTitleBar(title);
        bar.setRightListener(recorder("bar right"));
        bar.setOnTitleClickListener(recorder("bar title"));
        title.findViewById(R.id.title_left).performClick();
        title.findViewById(R.id.title_right).performClick();
        assertEquals(Arrays.<Object>asList("bar title", "bar right"), events);
    }

    @Test
    public void pullListOffsetsRowsByTheHeaderAndRefreshesOnAPull() {
        PullToRefreshListView list = new PullToRefreshListView(context, null);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
        list.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                events.add("refresh");
            }
        });
        layout(list, 400, 600);
        // The header counts as a row, so there are 4 rows and adapter position 1 holds "a".
        assertEquals(4, list.getCount());
        assertEquals("a", list.getItemAtPosition(1));

        // A short drag does nothing; a drag past the header refreshes once until it completes.
        touch(list, MotionEvent.ACTION_DOWN, 100, 10);
        touch(list, MotionEvent.ACTION_UP, 100, 30);
        assertTrue(events.isEmpty());
        // Two full pulls: the second one arrives while the first refresh is still running and is
        // ignored, leaving one event.
        for (int i = 0; i < 2; i++) {
            touch(list, MotionEvent.ACTION_DOWN, 100, 10);
            touch(list, MotionEvent.ACTION_MOVE, 100, 150);
            touch(list, MotionEvent.ACTION_UP, 100, 300);
        }
        assertEquals(1, events.size());
        // Completing frees the list, and refresh() then calls the listener directly, giving the
        // second event.
        list.onRefreshComplete();
        list.refresh();
        assertEquals(2, events.size());
    }

    /**
     * Ids are group * 10 + i, so the groups' ids (0 to 2 and 10 to 12) never clash. The sort order
     * equals the group, like the header's.
     */
    private static ArrayList<ListElement> channels(int group, int count) {
        ArrayList<ListElement> channels = new ArrayList<ListElement>();
        for (int i = 0; i < count; i++) {
            ListElement channel = new ListElement(group * 10 + i, i, "ch" + i, true, false, group, "g", 1, false, 1, 0, 0);
            channel.setSortOrder(group);
            channels.add(channel);
        }
        return channels;
    }

    @Test
    public void groupChecksAndGridTapsStayWithinTheMaximum() {
        ArrayList<ListElement> headers = new ArrayList<ListElement>();
        ArrayList<ArrayList<ListElement>> groups = new ArrayList<ArrayList<ListElement>>();
        for (int g = 0; g < 2; g++) {
            // Header ids start at 100, clear of the channel ids.
            ListElement header = new ListElement(100 + g, 0, "group" + g, false, true, -1, "", 0, true, 1, 0, 0);
            header.setSortOrder(g);
            headers.add(header);
            groups.add(channels(g, 3));
        }
        ExpendListView view = new ExpendListView(context, null);
        // At most 4 channels may be selected at once.
        view.setMaxSelect(4);
        view.setData(headers, groups);
        view.setOnExpendItemClick(new ExpendListView.OnMaxSelectListener() {
            @Override
            public void onMaxSelectExceeded() {
                events.add("max");
            }
        });
        ViewGroup container = (ViewGroup) view.findViewById(R.id.list);
        ViewGroup group0 = (ViewGroup) container.getChildAt(0), group1 = (ViewGroup) container.getChildAt(1);

        ((ViewGroup) group0.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(3, view.getSelectedChannels().size());
        assertTrue(headers.get(0).isFavorite());

        // Three more would make six: refused, nothing changes.
        ((ViewGroup) group1.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(Arrays.<Object>asList("max"), events);
        assertEquals(3, view.getSelectedChannels().size());

        // The first grid tap makes 4. The second would make 5, so it is refused with a second
        // "max": channel 0 is shown and channel 1 is not.
        BaseGridView grid1 = (BaseGridView) group1.getChildAt(1);
        grid1.performItemClick(null, 0, 0);
        grid1.performItemClick(null, 1, 1);
        assertEquals(4, view.getSelectedChannels().size());
        assertEquals(2, events.size());
        assertTrue(groups.get(1).get(0).isShow());
        assertFalse(groups.get(1).get(1).isShow());
    }

    @Test
    public void ptzPadsReportDirectionsAndLensCommands() {
        Rudder rudder = new Rudder(context, null);
        // 200 by 200 puts the centre at (100, 100).
        layout(rudder, 200, 200);
        rudder.setRudderListener(new Rudder.RudderListener() {
            @Override
            public void onDirectionChanged(int dura, IWindowListener.Direction direction) {
                events.add(direction);
            }
        });
        // The down at (190, 100) is right of centre. The 5 px move keeps that direction, so it
        // adds no event. (30, 170) is 70 left and 70 down, which is Left_down. Lifting reports
        // Unkown_Value.
        touch(rudder, MotionEvent.ACTION_DOWN, 190, 100);
        touch(rudder, MotionEvent.ACTION_MOVE, 195, 105);
        touch(rudder, MotionEvent.ACTION_MOVE, 30, 170);
        touch(rudder, MotionEvent.ACTION_UP, 30, 170);
        assertEquals(Arrays.<Object>asList(IWindowListener.Direction.Right, IWindowListener.Direction.Left_down,
                IWindowListener.Direction.Unkown_Value), events);

        events.clear();
        CloudFunPan pan = new CloudFunPan(context, null);
        // Four 100 px rows by three 100 px columns.
        layout(pan, 300, 400);
        pan.setOnPTZControlClickListener(new CloudFunPan.OnPtzControlClickListener() {
            @Override
            public void onPtzValueClick(int value) {
                events.add(value);
            }

            @Override
            public void onPtzControl(CloudFunPan.PtzCommand command) {
                events.add(command);
            }
        });
        // Rows zoom, focus, iris, preset; columns minus, middle, plus.
        int[][] taps = { { 250, 50 }, { 50, 250 }, { 250, 350 }, { 150, 350 } };
        for (int[] tap : taps) {
            touch(pan, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
            touch(pan, MotionEvent.ACTION_UP, tap[0], tap[1]);
        }
        assertEquals(Arrays.<Object>asList(CloudFunPan.PtzCommand.ZOOM_INCREASE, CloudFunPan.PtzCommand.APRETURE_DECREASE, 2),
                events);
    }

    /**
     * Milliseconds are zeroed so the millisecond comparisons below are exact.
     */
    private static Calendar at(int h, int m, int s) {
        Calendar c = Calendar.getInstance();
        c.set(2024, 0, 1, h, m, s);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void controlBarMapsTimesOnItsRangeAndHandsThemOver() {
        PlayBackControlBar port = new PlayBackControlBar(context, null);
        PlayBackControlBar land = new PlayBackControlBar(context, null);
        ArrayList<Pair<Calendar, Calendar>> slices = new ArrayList<Pair<Calendar, Calendar>>();
        slices.add(new Pair<Calendar, Calendar>(at(10, 0, 0), at(10, 4, 0)));
        slices.add(new Pair<Calendar, Calendar>(at(10, 6, 0), at(10, 10, 0)));
        // The range runs from the first start to the last end, 10:00 to 10:10, or 600 s. 10:02:30
        // is 150 s in, so progress is 0.25.
        port.setTimeSlices(slices);
        port.setTime(at(10, 2, 30));
        assertEquals(0.25f, port.getTimeProgress(), 0.001f);

        // As on rotation: the other bar takes over the range and position.
        land.copyStateFrom(port);
        assertEquals(0.25f, land.getTimeProgress(), 0.001f);
        // Progress maps linearly across the gap as well, so 0.5 is 10:05, between the two slices.
        assertEquals(at(10, 5, 0).getTimeInMillis(), land.getTimeAtProgress(0.5f).getTimeInMillis());
        // After reset no range is left, so no time maps.
        land.reset();
        assertEquals(null, land.getTimeAtProgress(0.5f));
    }
}
