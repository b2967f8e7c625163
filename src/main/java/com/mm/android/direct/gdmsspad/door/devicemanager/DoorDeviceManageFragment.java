/*
 * Shows a door device list on the left and swaps settings, add, card, edit and empty panels into a
 * right-hand child container. Device rows are rebuilt from CloudManager's type-1 device list into
 * DeviceEntry wrappers. Each entry's selected flag also decides whether the row is enabled, and
 * the chosen row is the one whose flag is false. selectedPosition tracks that row and is read by
 * deletion, message routing and re-sorting, so every list rebuild must keep it in range. Cloud
 * refresh results and device-change notices arrive as Handler messages, while handleMessege and
 * onActivityResult send outside events to reload, mark or forward them to the right panel.
 */
package com.mm.android.direct.gdmsspad.door.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceDeleter;
import com.mm.android.direct.gdmsspad.init.InitEditFragment;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.pullListView.PullToRefreshListView;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.buss.cloud.callback.CloudCallback;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * onCreateView must run initData before initViews, because initViews binds deviceAdapter and reads
 * deviceEntries, and most methods here assume both are set.
 */
public class DoorDeviceManageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshListView.OnRefreshListener, CloudCallback {


    /**
     * Pairs a device with a per-row flag, so the list can mark one row without changing
     * DeviceInfo.
     */
    static class DeviceEntry {
        public DeviceInfo device;
        /**
         * True draws the row enabled; the current device's row is set false, which the adapter
         * shows as a disabled, marked row.
         */
        public boolean selected = false;

        public DeviceEntry(boolean selected, DeviceInfo device) {
            this.selected = selected;
            this.device = device;
        }

        /**
         * Wraps each device in input order with selected true, so a fresh list has no marked row
         * until setSelectedPosition or a caller clears one flag.
         */
        public static List<DeviceEntry> toEntries(List<DeviceInfo> infos) {
            List<DeviceEntry> list = new ArrayList<DeviceEntry>();
            for (DeviceInfo info : infos) {
                list.add(new DeviceEntry(true, info));
            }
            return list;
        }
    }

    /**
     * Reads deviceEntries straight from the enclosing fragment, so replacing that field and then
     * calling notifyDataSetChanged is enough to show a new list.
     */
    class DeviceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public DeviceAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return deviceEntries.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the DeviceInfo rather than the entry; deleteDevice casts the result to
            // DeviceInfo.
            return deviceEntries.get(position).device;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the row and caches its four child views only for a new row; recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.layout = convertView.findViewById(R.id.device_item_layout);
                holder.desc = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceInfo device = deviceEntries.get(position).device;
            holder.desc.setText(device.getName());
            holder.arrow.setVisibility(View.GONE);
            // A device with no address gets the error icon, as in the camera device list.
            if (device.getAddress() == null) {
                holder.icon.setBackgroundResource(R.drawable.devicemanager_device_error);
            } else {
                holder.icon.setBackgroundResource(R.drawable.devicemanager_device);
            }
            // All three views follow the entry flag, so the marked row (flag false) is drawn
            // disabled.
            boolean enable = deviceEntries.get(position).selected;
            holder.desc.setEnabled(enable);
            holder.icon.setEnabled(enable);
            holder.layout.setEnabled(enable);
            return convertView;
        }

        class ViewHolder {
            TextView desc;
            ImageView icon;
            ImageView arrow;
            View layout;
        }
    }

    private ImageView qrCodeIcon;
    private TextView qrCodeDesc;
    private View qrCodeBtn;
    private ImageView addDeviceIcon;
    private TextView addDeviceDesc;
    private View addDeviceBtn;
    private View importDeviceBtn;
    private View importDeviceLine;
    private ImageView importDeviceIcon;
    private TextView importDeviceDesc;
    private ImageView importDeviceArrow;
    /**
     * Replaced by a new list object on each reload; code here addresses rows by index, and the
     * list callbacks use position minus one.
     */
    private List<DeviceEntry> deviceEntries;
    private PullToRefreshListView deviceListView;
    private DeviceAdapter deviceAdapter;
    /**
     * Index into deviceEntries of the marked row, or -1 after showEmptyState, or after
     * resolveSelectedEntry finds no devices.
     */
    private int selectedPosition;
    private PopupWindow importSettingPopup;
    private View rootView;
    /**
     * Mirrors whether the import button shows the cloud account; updateCloudState sets it, and
     * refreshCloudDevices calls the cloud only when it is true.
     */
    private boolean cloudLoggedIn = false;
    private SharedPreferences prefs;
    private String ddnsName;
    private String ddnsPassword;
    private int ddnsType;
    private DeviceDeleter deviceDeleter;

    /**
     * Receives message 38 with a device index in arg1, and message 101 built by
     * onCloudDevicesLoaded; any message that arrives while the fragment is not visible is dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!DoorDeviceManageFragment.this.isVisible()) {
                return;
            }

            switch (msg.what) {
                case 38:
                    // arg1 is passed to onDeviceChanged, which works out the marked row again
                    // around that index.
                    int index = msg.arg1;
                    DoorDeviceManageFragment.this.onDeviceChanged(index);
                    break;
                case 101:
                    // The pull-to-refresh spinner is stopped for every result, before any branch.
                    DoorDeviceManageFragment.this.deviceListView.onRefreshComplete();
                    // A nonzero result ends here without changing login state: -1 shows the
                    // timeout toast, 1 shows the empty-device toast, and any other code shows
                    // nothing.
                    if (msg.arg1 != 0) {
                        switch (msg.arg1) {
                            case -1:
                                DoorDeviceManageFragment.this.showToast(R.string.common_msg_request_timeout);
                                break;
                            case 1:
                                DoorDeviceManageFragment.this.showToast(R.string.ddns_empty_dev);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // A result of 0 counts as a successful login, so the import button switches to
                    // the account view.
                    DoorDeviceManageFragment.this.cloudLoggedIn = true;
                    DoorDeviceManageFragment.this.updateCloudState(DoorDeviceManageFragment.this.cloudLoggedIn);
                    // obj is true when the cloud returned at least one device; only then is the
                    // list reloaded and the matching device's settings opened.
                    if (((Boolean) msg.obj).booleanValue()) {
                        DoorDeviceManageFragment.this.reloadDevices(true);
                    }
                    DoorDeviceManageFragment.this.showToast(R.string.ddns_dev_refresh);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Marks the row first, then opens its settings panel keyed by device id; index must be within
     * deviceEntries or get throws.
     */
    private void showDeviceSetting(int index) {
        setSelectedPosition(index);
        final DeviceInfo info = deviceEntries.get(index).device;

        Fragment fragment = new DoorDeviceSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("deviceId", info.getId());
        fragment.setArguments(bundle);
        replaceRightFragment(fragment);
    }

    /**
     * commitAllowingStateLoss lets the swap run even after the fragment's state has been saved;
     * the cost is that this transaction is not kept in that saved state.
     */
    private void replaceRightFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Binds the three action buttons, the sort button and the list, then attaches listeners; it
     * needs deviceAdapter and deviceEntries from initData.
     */
    private void initViews(View view) {
        setupTitle();
        // Each button reuses the row ids (desc, icon, arrow) inside its own view, so the lookups
        // are scoped to the button and not to the root.
        this.addDeviceBtn = view.findViewById(R.id.devicemanager_adddevice_btn);
        this.addDeviceDesc = ((TextView) this.addDeviceBtn.findViewById(R.id.device_item_desc));
        this.addDeviceIcon = ((ImageView) this.addDeviceBtn.findViewById(R.id.device_icon));
        ImageView addDeviceArrow = (ImageView) this.addDeviceBtn.findViewById(R.id.device_arrow);
        this.qrCodeBtn = view.findViewById(R.id.devicemanager_qrcode_btn);
        this.qrCodeDesc = ((TextView) this.qrCodeBtn.findViewById(R.id.device_item_desc));
        this.qrCodeIcon = ((ImageView) this.qrCodeBtn.findViewById(R.id.device_icon));
        this.qrCodeBtn.findViewById(R.id.device_arrow).setVisibility(View.GONE);
        this.importDeviceBtn = view.findViewById(R.id.devicemanager_inportdevice_btn);
        this.importDeviceLine = view.findViewById(R.id.devicemanager_inportdevice_line);
        this.importDeviceDesc = ((TextView) this.importDeviceBtn.findViewById(R.id.device_item_desc));
        this.importDeviceIcon = ((ImageView) this.importDeviceBtn.findViewById(R.id.device_icon));
        this.importDeviceArrow = ((ImageView) this.importDeviceBtn.findViewById(R.id.device_arrow));
        this.deviceListView = ((PullToRefreshListView) view.findViewById(R.id.devicemanager_listview));
        this.addDeviceDesc.setText(R.string.dev_add_device);
        this.addDeviceIcon.setBackgroundResource(R.drawable.cameralist_addcamera);
        addDeviceArrow.setVisibility(View.GONE);
        this.qrCodeDesc.setText(R.string.dev_create_device_card);
        this.qrCodeIcon.setBackgroundResource(R.drawable.devicemanager_createdev_card);
        // The import arrow gets its icon now but stays hidden until updateCloudState(true) shows
        // it.
        this.importDeviceArrow.setImageResource(R.drawable.device_body_logout);
        this.importDeviceArrow.setVisibility(View.GONE);
        // The sort button's arrow is the part that takes clicks; the "sort" tag tells onClick it
        // apart from other views with the same arrow id.
        View sortBtn = view.findViewById(R.id.devicemanager_sort_btn);
        ((ImageView) sortBtn.findViewById(R.id.device_icon)).setBackgroundResource(R.drawable.device_body_list_n);
        ImageView sortArrow = (ImageView) sortBtn.findViewById(R.id.device_arrow);
        sortArrow.setTag("sort");
        sortArrow.setOnClickListener(this);
        // The saved flag sets both the selected state and the icon: true shows the time icon,
        // false shows the name icon.
        boolean sortByTime = PreferenceUtils.getSortConfig(getActivity());
        sortArrow.setSelected(sortByTime);
        if (sortByTime) {
            sortArrow.setImageResource(R.drawable.device_body_time_n);
        } else {
            sortArrow.setImageResource(R.drawable.device_body_name_n);
        }
        initImportPopup();
        // cloudLoggedIn is still false on the first build, so the import button and its divider
        // line start hidden.
        updateCloudState(this.cloudLoggedIn);
        this.addDeviceBtn.setOnClickListener(this);
        this.qrCodeBtn.setOnClickListener(this);
        this.importDeviceBtn.setOnClickListener(this);
        this.deviceListView.setAdapter(this.deviceAdapter);
        this.deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Repeated taps within UIUtility's double-click window are ignored.
                if (UIUtility.isFastDoubleClick(itemView.getId())) {
                    return;
                }

                // Clears the current right panel and any spinner before the new panel opens.
                DoorDeviceManageFragment.this.dismissRightFragment();
                // the list has a header row, so positions are shifted by one
                int i = position - 1;
                DeviceInfo info = deviceEntries.get(i).device;

                Fragment fragment = new DoorDeviceSettingFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", info.getId());
                fragment.setArguments(bundle);
                // Opens settings for the tapped row and marks it, then clears its flag again and
                // redraws the list.
                showDeviceSetting(i);

                deviceEntries.get(i).selected = false;
                deviceAdapter.notifyDataSetChanged();
            }
        });
        // A long press deletes a device, and pulling the list down triggers onRefresh.
        this.deviceListView.setOnItemLongClickListener(this);
        this.deviceListView.setonRefreshListener(this);
        // Header dividers show only when there is at least one device row.
        if (this.deviceEntries.size() > 0) {
            this.deviceListView.setHeaderDividersEnabled(true);
        } else {
            this.deviceListView.setHeaderDividersEnabled(false);
        }
    }

    /**
     * Flips the saved sort preference and the icon, then reads the list again in the new order.
     * Example: a selected arrow (time order) saves false and shows the name icon.
     */
    private void toggleSort(ImageView view) {
        boolean sort = view.isSelected();
        PreferenceUtils.saveSortConfig(getActivity(), !sort);
        view.setSelected(!sort);
        if (sort) {
            view.setImageResource(R.drawable.device_body_name_n);
        } else {
            view.setImageResource(R.drawable.device_body_time_n);
        }
        // refreshSelection keeps the same device marked after the list is reordered.
        refreshSelection();
    }

    /**
     * Rebuilds the list from CloudManager and marks the current device; when jump2setting is true
     * it also opens that device's settings.
     */
    private void reloadDevices(boolean jump2setting) {
        if (this.deviceEntries != null) {
            this.deviceEntries.clear();
            // Swaps in a new list after clearing the old one, so any code still holding the old
            // list sees it empty.
            this.deviceEntries = DeviceEntry
                    .toEntries(CloudManager.getInstance().getDevices(1, getActivity()));
        }

        if (this.deviceEntries != null && this.deviceEntries.size() == 0) {
            this.deviceListView.setHeaderDividersEnabled(false);
        } else {
            this.deviceListView.setHeaderDividersEnabled(true);
        }

        if (this.deviceAdapter != null) {
            this.deviceAdapter.notifyDataSetChanged();
        }

        if (this.deviceEntries != null && this.deviceEntries.size() > 0) {
            int index = 0;
            // The row to mark is DeviceManager's current device, matched by id; if no row matches,
            // index stays 0.
            DeviceInfo info = DeviceManager.getInstance().getCurrentDevice();

            if (info != null) {
                Iterator<DeviceEntry> iterator = this.deviceEntries.iterator();
                while (iterator.hasNext()) {
                    DeviceEntry entry = iterator.next();
                    if (entry.device.getId() == info.getId()) {
                        index = this.deviceEntries.indexOf(entry);
                        break;
                    }

                }
            } else {
                // With no current device the previous position is reused; -1 from the empty state
                // becomes 0.
                index = Math.max(this.selectedPosition, 0);
            }

            // True opens the device's settings panel, which also marks the row; false only marks
            // the row.
            if (jump2setting) {
                showDeviceSetting(index);
            } else {
                setSelectedPosition(index);
            }
        }
    }


    /**
     * Sets the same enabled state on each view given; used to grey out whichever action button
     * owns the right panel.
     */
    private void setViewsEnabled(boolean enable, View... v) {
        for (View view : v) {
            view.setEnabled(enable);
        }
    }


    /**
     * Loads the device list, the adapter and the saved cloud credentials; the device deleter is
     * given this fragment's handler.
     */
    private void initData() {
        this.deviceDeleter = new DeviceDeleter(getActivity(), this.handler);
        this.deviceEntries = DeviceEntry.toEntries(CloudManager.getInstance().getDevices(1, getActivity()));
        this.deviceAdapter = new DeviceAdapter(getActivity());
        // When nothing has been saved, the credentials default to empty strings and the type to 0.
        this.prefs = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        this.ddnsName = this.prefs.getString("ddnsName", "");
        this.ddnsPassword = this.prefs.getString("ddnsPassword", "");
        this.ddnsType = this.prefs.getInt("ddnsType", 0);
    }

    /**
     * Marks position as the current row: clears all marks, sets this row's flag false, stores the
     * position and scrolls to it; an empty list shows the empty panel instead.
     */
    private void setSelectedPosition(int position) {
        if (deviceEntries.size() == 0) {
            showEmptyState();
            return;
        }

        // A position out of range is ignored, leaving the marks, selectedPosition and buttons
        // unchanged.
        if ((position >= deviceEntries.size()) || (position < 0)) {
            return;
        }

        // A marked device means no action button owns the right panel, so all three buttons are
        // enabled again.
        setViewsEnabled(true, addDeviceBtn, importDeviceBtn, qrCodeBtn);
        Iterator<DeviceEntry> iterator = deviceEntries.iterator();
        // Sets every flag true, and once the iterator runs out sets only the chosen row false.
        // Example: three entries and position 1 give flags true, false, true.
        while (true) {
            if (!iterator.hasNext()) {
                deviceEntries.get(position).selected = false;
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
                this.selectedPosition = position;
                this.deviceListView.setSelection(this.selectedPosition);
                return;
            }

            iterator.next().selected = true;
        }

    }

    /**
     * Opens the device card panel: its own button is disabled to show it is the active choice, the
     * other two are enabled, and no device row stays marked.
     */
    private void showCardFragment(View view) {
        setViewsEnabled(false, qrCodeBtn);
        setViewsEnabled(true, addDeviceBtn, importDeviceBtn);
        enableAllDevices();
        Fragment fragment = new DoorDeviceCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("titleTheme", 0);
        fragment.setArguments(bundle);
        replaceRightFragment(fragment);
    }

    /**
     * Works like showCardFragment but for the add-device panel, so the add button is the one
     * disabled.
     */
    private void showDeviceTypeFragment(View view) {
        setViewsEnabled(false, addDeviceBtn);
        setViewsEnabled(true, importDeviceBtn, qrCodeBtn);
        enableAllDevices();
        Fragment fragment = new DoorDeviceTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("titleTheme", 0);
        fragment.setArguments(bundle);
        replaceRightFragment(fragment);
    }

    /**
     * Switches the import button between the signed-in account view and hidden, and keeps
     * cloudLoggedIn in step with what is shown.
     */
    private void updateCloudState(boolean loggedIn) {
        if (loggedIn) {
            // The name shown comes from prefs, not from the ddnsName field that case 6 of
            // handleMessege updates.
            String ddnsname = this.prefs.getString("ddnsName", "");
            importDeviceIcon.setBackgroundResource(R.drawable.devicemanager_username);
            importDeviceDesc.setText(ddnsname);
            importDeviceArrow.setVisibility(View.VISIBLE);
            cloudLoggedIn = true;
            importDeviceBtn.setVisibility(View.VISIBLE);
            importDeviceLine.setVisibility(View.VISIBLE);
        } else {
            importDeviceIcon.setBackgroundResource(R.drawable.devicemanager_importdev);
            importDeviceDesc.setText(getString(R.string.dev_import_cloud_dev));
            importDeviceArrow.setVisibility(View.GONE);
            cloudLoggedIn = false;
            importDeviceBtn.setVisibility(View.GONE);
            importDeviceLine.setVisibility(View.GONE);
        }
    }

    /**
     * Writes into the host activity's title bar, so the activity's views must exist before
     * initViews runs.
     */
    private void setupTitle() {
        View title = getActivity().findViewById(R.id.title);
        ((ImageView) title.findViewById(R.id.title_right_image)).setVisibility(View.INVISIBLE);
        ((TextView) title.findViewById(R.id.title_center)).setText(R.string.fun_dev_manage);
    }


    /**
     * Looks up the device at the list index through the adapter, then passes both the device and
     * the index to DeviceDeleter.
     */
    private void deleteDevice(int position) {
        if (this.deviceDeleter != null) {
            DeviceInfo deviceInfo = (DeviceInfo) this.deviceAdapter.getItem(position);
            this.deviceDeleter.deleteDevice(deviceInfo, position);
        }
    }

    /**
     * Builds the account popup once per view, sized from dimens; its two buttons open the account
     * website or sign out.
     */
    private void initImportPopup() {
        int width = getResources().getDimensionPixelOffset(R.dimen.popup_cloud_account_setting_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.popup_cloud_account_setting_height);
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.device_manager_import_setting_layout, null);
        this.importSettingPopup = new PopupWindow(popupView, width, height);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        this.importSettingPopup.setOutsideTouchable(true);
        this.importSettingPopup.setBackgroundDrawable(new BitmapDrawable());
        this.importSettingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal also hides MainActivity's popup backdrop.
                MainActivity.getInstance().hidePopupBg();
            }
        });

        View modifyPasswordBtn = popupView.findViewById(R.id.devicemanager_modifypassword_btn);
        View logoutBtn = popupView.findViewById(R.id.devicemanager_logout_btn);
        // Both popup buttons are routed to this fragment's onClick.
        modifyPasswordBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    /**
     * Rebuilds the list after a device change and opens the settings of the row that
     * resolveSelectedEntry picks, or the empty panel when no device is left.
     */
    private void onDeviceChanged(int index) {
        if (deviceEntries != null) {
            deviceEntries.clear();
            deviceEntries = DeviceEntry
                    .toEntries(CloudManager.getInstance().getDevices(1, getActivity()));
        }

        if (deviceEntries.size() == 0) {
            deviceListView.setHeaderDividersEnabled(false);
        } else {
            deviceListView.setHeaderDividersEnabled(true);
        }

        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }

        DeviceEntry deviceEntry = resolveSelectedEntry(index);
        if (deviceEntry == null) {
            showEmptyState();
        } else {
            Fragment fragment = new DoorDeviceSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("deviceId", deviceEntry.device.getId());
            fragment.setArguments(bundle);
            // indexOf turns the chosen entry back into a position for showDeviceSetting.
            showDeviceSetting(deviceEntries.indexOf(deviceEntry));
        }
    }

    /**
     * Picks which entry to show after the list changed at index, and adjusts selectedPosition so
     * it still points at the same device where it can.
     */
    private DeviceEntry resolveSelectedEntry(int index) {
        DeviceEntry entry = null;
        if (deviceEntries == null || deviceEntries.size() == 0) {
            entry = null;
            selectedPosition = -1;
        } else if (index == selectedPosition) {
            // When the change was at the marked index, takes the row now at that index, or the
            // last row if the list got shorter. Example: marked 2, index 2, new size 2, so row 1
            // is shown.
            if (deviceEntries.size() > index) {
                entry = deviceEntries.get(index);
            } else {
                entry = deviceEntries.get(deviceEntries.size() - 1);
            }
        } else if (index > selectedPosition) {
            entry = deviceEntries.get(selectedPosition);
        } else if (index < selectedPosition) {
            selectedPosition--;
            entry = deviceEntries.get(selectedPosition);
        }
        return entry;
    }

    /**
     * Opens the first device's settings and marks it; on an empty list it does nothing.
     */
    private void showFirstDevice() {
        if (deviceEntries.size() != 0) {
            DeviceInfo info = deviceEntries.get(0).device;

            Fragment fragment = new DoorDeviceSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("deviceId", info.getId());
            fragment.setArguments(bundle);
            showDeviceSetting(0);
        }
    }

    /**
     * Sets the selection to -1, enables all action buttons and shows the empty panel.
     */
    private void showEmptyState() {
        selectedPosition = -1;
        setViewsEnabled(true, addDeviceBtn, importDeviceBtn, qrCodeBtn);
        replaceRightFragment(new DoorDeviceEmptyFragment());
    }

    /**
     * Clears the current-row mark by enabling every row; used when an action panel replaces the
     * device settings.
     */
    private void enableAllDevices() {
        if (deviceEntries == null || deviceEntries.size() == 0) {
            return;
        }

        for (DeviceEntry entry : deviceEntries) {
            entry.selected = true;
        }
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the list and marks the previously marked device again by its id, so its position can
     * change after re-sorting.
     */
    private void refreshSelection() {
        DeviceEntry oldEntry = null;
        if (this.deviceEntries != null && this.deviceEntries.size() > 0) {
            // The old entry is read before the list is cleared and replaced, because
            // selectedPosition indexes the old order.
            oldEntry = this.deviceEntries.get(this.selectedPosition);
        }

        if (this.deviceEntries != null) {
            this.deviceEntries.clear();
            this.deviceEntries = DeviceEntry.toEntries(CloudManager.getInstance().getDevices(1, getActivity()));
        }

        if (this.deviceEntries.size() == 0) {
            this.deviceListView.setHeaderDividersEnabled(false);
        } else {
            this.deviceListView.setHeaderDividersEnabled(true);
        }

        // Rows are marked again only when no action panel has disabled its button.
        if (this.addDeviceBtn.isEnabled()
                && this.importDeviceBtn.isEnabled()
                && this.qrCodeBtn.isEnabled()
                && this.deviceEntries.size() != 0) {
            Iterator<DeviceEntry> iterator = this.deviceEntries.iterator();
            while (iterator.hasNext()) {
                DeviceEntry entry = iterator.next();
                entry.selected = true;
                // Each entry is reset to enabled; the one whose id matches the old device is
                // cleared and its new index stored.
                if (entry.device.getId() == oldEntry.device.getId()) {
                    entry.selected = false;
                    this.selectedPosition = this.deviceEntries.indexOf(entry);
                }
            }
        }

        if (this.deviceAdapter != null) {
            this.deviceAdapter.notifyDataSetChanged();
        }
        // Scrolls to selectedPosition, which keeps its old value when no id matched.
        this.deviceListView.setSelection(this.selectedPosition);
    }

    /**
     * Replaces the marked entry's device with DeviceManager's copy looked up by id, so the row
     * redraws with the current data.
     */
    private void refreshSelectedDevice() {
        if (deviceEntries == null || deviceAdapter == null) {
            return;
        }

        DeviceEntry entry = deviceEntries.get(selectedPosition);
        if (entry != null) {
            entry.device = DeviceManager.getInstance().getDeviceById(entry.device.getId());
            deviceAdapter.notifyDataSetChanged();
            deviceListView.setSelection(selectedPosition);
        }
    }

    /**
     * Reloads the list, enables all action buttons again and marks DeviceManager's current device.
     */
    private void selectCurrentDevice() {
        setViewsEnabled(true, addDeviceBtn, importDeviceBtn, qrCodeBtn);
        if (deviceEntries != null) {
            deviceEntries.clear();
            deviceEntries = DeviceEntry
                    .toEntries(CloudManager.getInstance().getDevices(1, getActivity()));
        }
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }

        if (deviceEntries != null && deviceEntries.size() > 0) {
            DeviceInfo info = DeviceManager.getInstance().getCurrentDevice();
            DeviceEntry entry = null;

            // All rows are enabled; the last row whose id matches the current device becomes the
            // marked one.
            for (DeviceEntry deviceEntry : deviceEntries) {
                deviceEntry.selected = true;
                if (deviceEntry.device.getId() == info.getId()) {
                    selectedPosition = deviceEntries.indexOf(deviceEntry);
                    entry = deviceEntry;
                }
            }
            entry.selected = false;

            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }

            deviceListView.setSelection(selectedPosition);
        }
    }

    /**
     * Closes the account popup and opens the cloud account website with ACTION_VIEW in whatever
     * app handles the link. The address depends on ddnsType: 1 picks the second host, while 2 and
     * any other value keep the first.
     */
    private void openDdnsWebsite() {
        if (this.importSettingPopup != null && this.importSettingPopup.isShowing()) {
            this.importSettingPopup.dismiss();
        }
        String url = "http://www.primary-host.example";
        switch (ddnsType) {
            case 1:
                url = "http://www.secondary-host.example";
                break;
            case 2:
                url = "http://www.primary-host.example";
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Signs out on the device only: clears the saved password and the auto-login flag, keeps the
     * saved name, and hides the import button.
     */
    private void logoutCloud() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("ddnsPassword", "");
        editor.putBoolean("ddnsAutoLogin", false);
        // commit writes synchronously, so the cleared credentials are stored before the UI
        // changes.
        editor.commit();
        updateCloudState(false);
        if (this.importSettingPopup != null && this.importSettingPopup.isShowing()) {
            this.importSettingPopup.dismiss();
        }
    }

    /**
     * Asks CloudManager to load cloud devices with the saved credentials, with the answer coming
     * back through onCloudDevicesLoaded; when not signed in it just ends the pull-to-refresh with
     * a toast.
     */
    private void refreshCloudDevices() {
        if (cloudLoggedIn) {
            CloudManager.getInstance().loadCloudDevices(getActivity(), ddnsName, ddnsPassword, ddnsType, cloudLoggedIn, this);
            return;
        } else {
            showToast(R.string.ddns_dev_refresh);
            deviceListView.onRefreshComplete();
        }
    }

    /**
     * Closes any open spinner, removes the right panel, then pops the child back stack.
     */
    private void dismissRightFragment() {
        if (CommonSpinnerFragment.instance != null) {
            CommonSpinnerFragment.instance.dismiss();
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.remove(getChildFragmentManager().findFragmentById(R.id.right_fragment));
        fragmentTransaction.commitAllowingStateLoss();
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onRefresh() {
        refreshCloudDevices();
    }

    /**
     * Packs the result into message 101 so the UI updates run on the handler's thread; results
     * that arrive while the fragment is hidden are dropped.
     */
    @Override
    public void onCloudDevicesLoaded(int result, List<DeviceInfo> list) {
        if (!isVisible()) {
            return;

        }
        Message msg = new Message();
        // list must not be null, since size is called on it; obj records whether any device came
        // back.
        msg.obj = Boolean.valueOf(list.size() > 0);
        msg.what = 101;
        msg.arg1 = result;
        handler.sendMessage(msg);
    }

    /**
     * Starts CaptureActivity with request code 100, copying extras and adding the door, init and
     * Wi-Fi flags; an OK result opens InitEditFragment in onActivityResult.
     */
    public void startCaptureActivity(boolean isWifi, Bundle extras) {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putAll(extras);
        bundle.putBoolean("fromDoor", true);
        bundle.putBoolean("fromInit", true);
        bundle.putBoolean("isWifi", isWifi);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * Sends each incoming message on by its code: some codes update cloud state or the list here,
     * a fixed set is forwarded to the right panel, and any other code is ignored.
     */
    @Override
    public void handleMessege(Message message) {
        int what = message.what;

        Bundle bundle = message.getData();
        switch (what) {
            // Code 6 shows the account view and, when a bundle is attached, stores the account
            // name, type and password that the next refresh uses.
            case 6:
                updateCloudState(true);
                if (bundle != null) {
                    ddnsName = bundle.getString("cloudAccount");
                    ddnsType = bundle.getInt("cloudAccountType");
                    ddnsPassword = bundle.getString("cloudPas");
                }
                break;
            case 7:
                // Code 7 deletes the marked device and code 8 reopens its settings, both at
                // selectedPosition.
                deleteDevice(selectedPosition);
                break;
            case 8:
                showDeviceSetting(selectedPosition);
                break;
            case 24:
            case 25:
            case 26:
            case 17:
            case 18:
            case 19:
            case 30:
            case 1001:
            case 1002:
            case 1003:
            case 16:
            case 15:
                // Forwards a new message with the same code and data to the panel in the right
                // container, which must be present and must be a BaseFragment.
                BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.right_fragment);
                Message msg = new Message();
                msg.what = what;
                msg.setData(bundle);
                fragment.handleMessege(msg);
                break;
            // 27 reloads and opens settings, 28 marks the current device again, 29 redraws the
            // marked row, and 1005 reloads without opening settings.
            case 27:
                reloadDevices(true);
                break;
            case 28:
                selectCurrentDevice();
                break;
            case 29:
                refreshSelectedDevice();
                break;
            case 1005:
                reloadDevices(false);
                break;
        }
    }

    /**
     * Request 100 with RESULT_OK (-1) opens the edit panel with the returned extras; after that
     * the result code is checked again in a separate switch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == -1) {
            Fragment editFragment = new InitEditFragment();
            editFragment.setArguments(data.getExtras());
            replaceRightFragment(editFragment);
        }

        switch (resultCode) {
            default:
                return;
            case 108:
                // Result 108 sends code 14 to the right panel, if one is present.
                BaseFragment rightFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.right_fragment);
                if (rightFragment != null) {
                    Message message = new Message();
                    message.what = 14;
                    rightFragment.handleMessege(message);
                }
                return;
            case 101:
                // Result 101 for request 101 passes the data to the detail panel, but only when
                // that panel is the one showing.
                if (requestCode == 101) {
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
                    if (fragment != null && (fragment instanceof DoorDeviceDetailFragment)) {
                        ((DoorDeviceDetailFragment) fragment).onScanResult(data);
                    }

                    return;
                }

                // Result 101 for any other request imports devices from the "request" extra; -11
                // and -12 in the results show error toasts, and any non-empty result reloads the
                // list and opens settings.
                String request = data.getExtras().getString("request");
                List<Integer> results = CloudManager.getInstance().importDevices(request, 1);

                if (!results.isEmpty()) {
                    if (results.contains(Integer.valueOf(-11))) {
                        showToast(R.string.capture_module_error);
                    } else if (results.contains(Integer.valueOf(-12))) {
                        showToast("Scan failed!");
                    }
                    reloadDevices(true);
                }

        }
    }

    /**
     * Handles taps on the action buttons, the popup buttons and the sort arrow; double taps are
     * ignored.
     */
    public void onClick(View view) {
        int id = view.getId();

        if (UIUtility.isFastDoubleClick(id)) {
            return;
        }

        switch (id) {
            // Several views share the device_arrow id, and only the one tagged "sort" toggles
            // sorting.
            case R.id.device_arrow:
                if ("sort".equals(view.getTag())) {
                    toggleSort((ImageView) view);
                }
                return;
            case R.id.devicemanager_qrcode_btn:
                // Both panel buttons clear the current right panel before showing their own.
                dismissRightFragment();
                showCardFragment(view);
                return;
            case R.id.devicemanager_adddevice_btn:
                dismissRightFragment();
                showDeviceTypeFragment(view);
                return;
            case R.id.devicemanager_inportdevice_btn:
                // Opens the account popup below the import button.
                this.importSettingPopup.showAsDropDown(view);
                return;
            case R.id.devicemanager_modifypassword_btn:
                openDdnsWebsite();
                return;
            case R.id.devicemanager_logout_btn:
                logoutCloud();
                return;

        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.importSettingPopup != null && this.importSettingPopup.isShowing()) {
            this.importSettingPopup.dismiss();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns no view; onCreateView is overridden below and builds the layout itself.
     */
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * The order matters: initData creates the list and adapter that initViews binds, and then the
     * right panel starts on the first device or the empty panel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.door_device_manager_fragment_layout, container, false);
        initData();
        initViews(this.rootView);


        if (this.deviceEntries.size() == 0) {
            showEmptyState();
        } else {
            showFirstDevice();
        }


        return this.rootView;
    }

    /**
     * The position counts the list header, so position minus one is the entry index; returning
     * true consumes the long press, so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.deviceDeleter != null) {
            deleteDevice(position - 1);
        }
        return true;
    }

}
