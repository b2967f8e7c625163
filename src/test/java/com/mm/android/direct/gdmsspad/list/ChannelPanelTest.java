/*
 * Checks the channel tree that MainActivity shows in its channel panel and in the favourite tree
 * dialog, against devices, channels and groups stored before each test. The panel opens from
 * title_right and puts its page into list_content; tabs switch between the device tree, favourite
 * groups and saved views. Rows are tapped by position, so each assertion depends on which rows are
 * expanded at that moment. Tests check the start-button count, the open state shown when the panel
 * reopens, the add-device launch, a saved view opening four playing windows, and the channel ids
 * the dialog confirms.
 */
package com.mm.android.direct.gdmsspad.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.favorite.FavTreeDialogFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.data.AppManager;
import com.mm.data.ChannelGroup;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteChannel;
import com.mm.data.FavoriteManager;
import com.mm.data.FavoriteStore;
import com.mm.data.ModuleDeviceInfo;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The channel tree as the live preview's panel and the favourite group editor
 * show it in MainActivity; the panel's views tab opens a saved view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class ChannelPanelTest {
    /**
     * Id of the only camera device; the channels and favourites below are keyed to it.
     */
    private int recorderId;
    /**
     * Id of the channel at index 1, the one tests open and preselect.
     */
    private int secondChannelId;

    @Before
    public void storeDevices() throws Exception {
        // Called first so every test starts from StandIn's reset state before the stores below are
        // filled.
        StandIn.reset();
        DeviceInfo recorder = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        recorderId = recorder.getId();
        // Adds four channels, at indexes 0 to 3, all named "Channel".
        ChannelManager.getInstance().addChannel(recorderId, 4, "Channel");
        secondChannelId = ChannelManager.getInstance().getChannel(recorderId, 1).getId();
        // The door device is stored too, but the tree must leave it out, as the first test's
        // one-row count shows.
        ModuleDeviceInfo door = new ModuleDeviceInfo();
        door.setName("Door");
        DeviceManager.getInstance().addDevice(door);
        // Entrance has type 0, which the favourites tab lists; its only channel is the second one,
        // so the group shows checked once that channel is open.
        FavoriteStore.getInstance().addGroup(new ChannelGroup("Entrance", 0));
        int groupId = AppManager.getInstance().nextId("view");
        FavoriteManager.getInstance().addChannel(groupId, new FavoriteChannel(secondChannelId, recorderId, 0, 0, groupId));
    }

    private static Fragment page(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        // Idles first so the panel's latest fragment is committed; after the panel closes this
        // returns null.
        return activity.getSupportFragmentManager().findFragmentById(R.id.list_content);
    }

    private static ListView tree(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.list_tree);
    }

    @Test
    public void chosenChannelStartsPlayingAndShowsOpenedWhenThePanelReopens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.title_right).performClick();
        Fragment page = page(activity);
        assertTrue(page instanceof DeviceChannelListFragment);
        ListView tree = tree(page);
        assertEquals("only the camera module's devices", 1, tree.getAdapter().getCount());

        // Expanding row 0, the recorder, adds its four channels below it: 1 + 4 = 5 rows.
        tree.performItemClick(null, 0, 0);
        assertEquals(5, tree.getAdapter().getCount());
        // Row 2 is the second channel (row 1 is the first), and the start label counts one choice
        // as "(1)".
        tree.performItemClick(null, 2, 2);
        TextView start = (TextView) page.getView().findViewById(R.id.start_preview);
        assertEquals(activity.getString(R.string.dev_start_preview) + "(1)", start.getText().toString());
        page.getView().findViewById(R.id.start_parent).performClick();
        assertNull("opened windows close the panel and remove its page", page(activity));

        activity.findViewById(R.id.title_right).performClick();
        tree = tree(page(activity));
        // The reopened panel shows the recorder collapsed, so it is expanded again before row 2 is
        // read.
        tree.performItemClick(null, 0, 0);
        assertTrue(((ChannelAdapter) tree.getAdapter()).getElement(2).isShow());

        activity.findViewById(R.id.list_favorite_tab).performClick();
        page = page(activity);
        assertTrue(page instanceof ChannelCollectionFragment);
        tree = tree(page);
        assertEquals("Entrance", ((ChannelAdapter) tree.getAdapter()).getElement(0).getName());
        assertTrue("a group whose channels are all open is checked", ((ChannelAdapter) tree.getAdapter()).getElement(0).isShow());

        activity.findViewById(R.id.list_mode_btn).performClick();
        // The mode button swaps the list page for the grid page in the same container.
        assertTrue(page(activity) instanceof ChannelCollectionGridFragment);
    }

    @Test
    public void savedViewChosenOnTheViewsTabOpensItsWindows() throws Exception {
        // Type 1 places this group on the views tab, where Entrance, type 0, does not appear.
        FavoriteStore.getInstance().addGroup(new ChannelGroup("Four", 1, 4));
        int viewId = AppManager.getInstance().nextId("view");
        ArrayList<FavoriteChannel> cameras = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // One entry per channel index 0 to 3, each passing i as its third argument and 1 as
            // its fourth.
            cameras.add(new FavoriteChannel(ChannelManager.getInstance().getChannel(recorderId, i).getId(), recorderId, i, 1, viewId));
        }
        FavoriteManager.getInstance().saveChannels(viewId, cameras);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.title_right).performClick();
        activity.findViewById(R.id.list_view_tab).performClick();
        Fragment page = page(activity);
        ListView tree = tree(page);
        // Row 0 has to be expanded before Four appears at position 1.
        tree.performItemClick(null, 0, 0);
        assertEquals("Four", ((ChannelAdapter) tree.getAdapter()).getElement(1).getName());
        tree.performItemClick(null, 1, 1);
        page.getView().findViewById(R.id.start_parent).performClick();
        final PlayWindow window = (PlayWindow) activity.findViewById(R.id.preview_window);
        // Playback starts asynchronously, so the test waits through StandIn.await until all four
        // windows report a played stream.
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return window.isStreamPlayed(0) && window.isStreamPlayed(1) && window.isStreamPlayed(2) && window.isStreamPlayed(3);
            }
        });
        assertEquals(4, window.getSplitNumber());
    }

    @Test
    public void addButtonOpensTheAddDevicePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.title_right).performClick();
        // Idles so the panel page is attached before its add button is tapped.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.list_add_btn).performClick();
        // The add page must be started for a result, so it is read from that queue rather than the
        // plain started-activity one.
        assertEquals(AddDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void favoriteTreeConfirmsThePreselectedAndTheCheckedChannels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ArrayList<Integer> confirmed = new ArrayList<>();
        // The second channel is passed in preselected, so the confirm label starts at "(1)".
        FavTreeDialogFragment dialog = new FavTreeDialogFragment(activity, new ArrayList<>(Arrays.asList(secondChannelId)));
        dialog.setCallback(new FavTreeDialogFragment.SelectionCallback() {
            @Override
            public void onConfirm(ArrayList<Integer> selectedIndex) {
                confirmed.addAll(selectedIndex);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "tree");
        ShadowLooper.idleMainLooper();
        Fragment list = dialog.getChildFragmentManager().findFragmentById(R.id.fav_tree);
        TextView confirm = (TextView) list.getView().findViewById(R.id.start_preview);
        assertEquals(activity.getString(R.string.common_confirm) + "(1)", confirm.getText().toString());
        ListView tree = tree(list);
        // Row 0 expands the recorder, making rows 1 to 4 its channels at indexes 0 to 3.
        tree.performItemClick(null, 0, 0);
        ((ChannelAdapter) tree.getAdapter()).getView(4, null, tree).findViewById(R.id.device_check).performClick();
        // Position 4 is the fourth channel (index 3); its check box is clicked on a view built
        // from the adapter.
        list.getView().findViewById(R.id.start_parent).performClick();
        int fourth = ChannelManager.getInstance().getChannel(recorderId, 3).getId();
        // The preselected id comes first and the newly checked one follows.
        assertEquals(Arrays.asList(secondChannelId, fourth), confirmed);
    }
}
