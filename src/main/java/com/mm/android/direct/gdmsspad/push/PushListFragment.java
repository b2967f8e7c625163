/*
 * Lists the account's devices with their push state and opens a per-device push configuration
 * screen when one is tapped. loadDevices builds DeviceItem rows from the cloud device list: the
 * push flag comes from ClockSync, and the selected flag with a status text comes from the device
 * ids stored by PushService, which are seeded with the currently enabled ids on first use.
 * PushAdapter renders those rows straight from the shared devices list. A tap logs in on a worker
 * thread, queries an alarm-input count and then shows PushConfigFragment in the right-hand pane.
 * The destroyed flag, written by the view lifecycle, tells that worker whether it may still touch
 * the UI.
 */
package com.mm.android.direct.gdmsspad.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.data.ClockSync;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.push.PushService;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.logic.utility.ErrorMessageUtility;

import java.util.ArrayList;
import java.util.List;

public class PushListFragment extends BaseFragment {

    private ListView listView;
    private PushAdapter adapter = null;

    /**
     * Shared by loadDevices, the adapter, the click listener and handleMessege; row positions in
     * the ListView index straight into this list.
     */
    private List<DeviceItem> devices;
    private Activity activity;
    /**
     * Written on the UI thread in loadDevices and onDestroyView, and read by the worker thread
     * started from a list tap.
     */
    private boolean destroyed = false;
    private List<Integer> pushDeviceIds;

    /**
     * Linear search by device id that returns the first match, or null when no item carries that
     * id.
     */
    private DeviceItem findDevice(int id) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getId() == id) {
                return devices.get(i);
            }
        }
        return null;
    }

    private void loadDevices() {

        activity = getActivity();
        destroyed = false;
        // Clearing rather than replacing keeps the same list instance for anything already holding
        // a reference to it.
        if (devices == null) {
            devices = new ArrayList<DeviceItem>();
        } else {
            devices.clear();
        }
        DeviceItem item = null;
        ArrayList<Integer> enabledIds = new ArrayList<Integer>();
        long now = System.currentTimeMillis();
        if (ClockSync.getInstance().checkTime(now)) {
        }

        List<DeviceInfo> devs = CloudManager.getInstance().getDeviceList(0, activity);
        for (DeviceInfo dev : devs) {
            item = new DeviceItem();
            // Push on or off is decided per device by ClockSync; the enabled ids are gathered so
            // they can seed the stored list below.
            if (ClockSync.getInstance().hasPushConfig(dev.getId())) {
                enabledIds.add(dev.getId());
                item.setPushOn(true);
            } else {
                item.setPushOn(false);
            }
            item.setId(dev.getId());
            item.setDesc(dev.getName());
            item.setSelected(false);
            devices.add(item);
        }
        pushDeviceIds = PushService.getInstance().getPushDeviceIds(activity);
        // nothing saved yet: store the devices that currently have push enabled
        if (pushDeviceIds == null) {
            PushService.getInstance().savePushDeviceIds(activity, enabledIds);
            pushDeviceIds = enabledIds;
        }
        // Stored ids with no matching device are skipped. For example, with stored ids [3, 7] and
        // devices 3 and 5, only device 3 becomes selected and gets the refresh prompt as its
        // status text.
        for (Integer id : pushDeviceIds) {
            DeviceItem saved = findDevice(id);
            if (saved == null) {
                continue;
            }
            saved.setSelected(true);
            saved.setStatusText(getResources().getString(R.string.push_refresh_prompt));
        }
    }

    /**
     * Hands the device id and alarm-input count to the configuration fragment through its argument
     * Bundle under the keys "deviceId" and "alarmInCount".
     */
    private void showConfigFragment(int devId, int alarmInCount) {
        PushConfigFragment fragment = new PushConfigFragment();
        Bundle args = new Bundle();
        args.putInt("alarmInCount", alarmInCount);
        args.putInt("deviceId", devId);
        fragment.setArguments(args);
        showRightFragment(fragment);
    }

    /**
     * The fragment goes into the right_fragment container and onto the back stack, so Back returns
     * to the previous pane; commitAllowingStateLoss lets the commit go ahead even after the
     * activity state was saved.
     */
    private void showRightFragment(Fragment fragment) {
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.replace(R.id.right_fragment, fragment);
        tran.addToBackStack(null);
        tran.commitAllowingStateLoss();
    }

    private void setupListView(View root) {
        setupTitle(root);
        listView = (ListView) root.findViewById(R.id.common_list);
        adapter = new PushAdapter(activity);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Ignores a repeated tap that arrives too quickly, so two logins are not started
                // for one click.
                if (UIUtility.isFastDoubleClick(v.getId())) {
                    return;
                }
                // The device id is read on the UI thread before the worker starts, so the worker
                // does not index into devices.
                final int deviceId = devices.get(position).getId();
                showProgressDialog(getString(R.string.common_msg_wait), false);

                new Thread() {
                    public void run() {
                        // Login and the SDK query can block, which is why this work runs off the
                        // UI thread.
                        LoginHandle loginHandle = loginDevice(deviceId);
                        if (loginHandle.handle != 0) {

                            // Queries I/O control state type 1 with a 5000 ms timeout; a false
                            // return leaves the count at 0.
                            Integer cnt = new Integer(0);
                            if (!INetSDK.QueryIOControlState(loginHandle.handle,
                                    1, null, cnt, 5000))
                                cnt = 0;
                            // Skips showing the screen when the view was destroyed while the query
                            // was running.
                            if (!destroyed) {
                                showConfigFragment(deviceId, cnt);
                            }

                            // Releases the login keyed by the device id string once the count has
                            // been read; nothing is released when login failed.
                            LoginManager.instance().release(String.valueOf(deviceId));
                        }
                        // Runs on both the success and failure paths, so the wait dialog is always
                        // dismissed.
                        hindProgressDialog();
                    }
                }.start();
            }
        });
    }

    /**
     * A handle of 0 means login failed; the error toast and the dialog dismissal happen only while
     * the view is still alive.
     */
    private LoginHandle loginDevice(final int deviceId) {
        LoginHandle loginHandle = DeviceLoginManager.getInstance()
                .getLoginHandle(DeviceManager.getInstance().getDeviceById(deviceId));
        if (loginHandle.handle == 0 && !destroyed) {
            showToast(ErrorMessageUtility.getErrorMessage(loginHandle.errorCode, activity));
            hindProgressDialog();
        }
        return loginHandle;
    }

    private void setupTitle(View root) {
        CommonTitle title = (CommonTitle) root.findViewById(R.id.common_title);
        title.setTheme(1);
        title.setLeftVisibility(View.INVISIBLE);
        title.setRightVisibility(View.INVISIBLE);
        title.setRightExVisibility(View.INVISIBLE);
        title.setTitleText(getResources().getString(R.string.fun_push_config));
    }

    /**
     * Reads the fragment's devices list directly, so any change to that list shows on the next
     * redraw.
     */
    private class PushAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PushAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public DeviceItem getDevice(int index) {
            return devices.get(index);
        }

        public int getCount() {
            // Returns 0 before loadDevices has created the list.
            return devices == null ? 0 : devices.size();
        }

        public Object getItem(int position) {
            return getDevice(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {

            ImageView icon;
            TextView descText;
            TextView stateText;
            ImageView arrow;
        }

        /**
         * Uses the view-holder pattern: child views are looked up once per inflated row and then
         * reused through the tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.stateText = (TextView) convertView.findViewById(R.id.device_state);
                holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceItem device = devices.get(position);
            // Visibility is reset on every call because a recycled row may still have the state
            // text hidden from a previous device.
            holder.icon.setVisibility(View.GONE);
            holder.stateText.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);

            holder.arrow.setImageResource(R.drawable.common_body_next);
            holder.descText.setText(devices.get(position).getDesc());

            // Three cases apply: push off shows the "closed" string; push on and selected shows
            // the stored status text; push on but not selected hides the state text.
            if (device.isPushOn()) {
                if (device.isSelected()) {
                    holder.stateText.setText(device.getStatusText());
                } else {
                    holder.stateText.setVisibility(View.GONE);
                }
            } else {
                holder.stateText.setText(R.string.push_closed);
            }
            return convertView;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mPushListPage = inflater.inflate(R.layout.common_sectitle_list_layout, container,
                false);
        // Must run before setupListView, because loadDevices sets the activity field that the
        // adapter uses to build its inflater.
        loadDevices();
        setupListView(mPushListPage);
        return mPushListPage;
    }

    public void onDestroyView() {
        // Set before teardown so a worker thread that is still running skips its toast and
        // fragment switch.
        destroyed = true;
        super.onDestroyView();
        hindProgressDialog();
    }

    @Override
    public void handleMessege(Message msg) {

        Bundle data = msg.getData();
        if (data == null) {
            return;
        }
        // Uses -1 when the message carries no device id, and such messages are ignored.
        int id = data.getInt("deviceId", -1);
        switch (msg.what) {
            // Message codes 41 and 42 are handled the same way: each clears the selected flag of
            // the named device.
            case 41:
                if (id != -1) {
                    findDevice(id).setSelected(false);
                }
                break;
            case 42:
                if (id != -1) {
                    findDevice(id).setSelected(false);
                }
                break;
        }
    }

}
