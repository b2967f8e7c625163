/*
 * Lists the cloud devices as switches and lets the user pick one device to receive test pushes
 * from PushTestService. The choice is kept in the "simlutePush" preferences under "deviceId" and
 * shown as checked when the list is built. Tapping an unchecked device starts a LoginTask;
 * onLoginResult then saves the choice, unchecks the previous device, starts pushes for the new one
 * and releases the login. selectedDeviceId and previousDeviceId carry the pending choice from the
 * click to the callback, and the adapter renders straight from the shared devices list.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.data.ClockSync;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.PushTestService;
import com.mm.android.direct.gdmsspad.login.task.LoginTask;
import com.mm.android.direct.gdmsspad.push.DeviceItem;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.controller.title.CommonTitle;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SimlutePushFragment extends BaseFragment implements
		LoginTask.LoginCallback {
	private static String prefsName = "simlutePush";

	private Activity activity;
	private DeviceAdapter adapter = null;
	private ListView listView;
	private List<DeviceItem> devices;
	private SharedPreferences prefs;

	/**
	 * -1 means no device. selectedDeviceId may hold a choice whose login has not finished, and
	 * previousDeviceId lets a failed login roll it back.
	 */
	private int selectedDeviceId = -1;
	private int previousDeviceId = -1;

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
		View view = inflater.inflate(R.layout.common_sectitle_list_layout,
				container, false);

		loadDevices();
		initViews(view);

		return view;
	}

	private void loadDevices() {
		activity = getActivity();
		prefs = getActivity().getSharedPreferences(prefsName, 0);
		// The saved id is read each time the view is built, so a device chosen earlier shows as
		// checked again.
		selectedDeviceId = prefs.getInt("deviceId", -1);

		// An existing list is cleared rather than replaced, so rebuilding the view does not
		// duplicate entries.
		if (null == devices) {
			devices = new ArrayList<DeviceItem>();
		} else {
			devices.clear();
		}

		long currentTime = System.currentTimeMillis();
		ClockSync.getInstance().checkTime(currentTime);
		List<DeviceInfo> deviceInfos = CloudManager.getInstance().getDeviceList(0, activity);
		// Each entry copies only the id and name and is marked online; nothing about offline state
		// is taken from DeviceInfo.
		for (DeviceInfo deviceInfo : deviceInfos) {
			DeviceItem deviceItem = new DeviceItem();
			if (deviceInfo.getId() == selectedDeviceId) {
				deviceItem.setChecked(true);
			} else {
				deviceItem.setChecked(false);
			}

			deviceItem.setDeviceId(deviceInfo.getId());
			deviceItem.setName(deviceInfo.getName());
			deviceItem.setOffline(false);

			devices.add(deviceItem);
		}
	}

	private void initViews(View view) {
		initTitle(view);

		listView = (ListView) view.findViewById(R.id.common_list);

		adapter = new DeviceAdapter(activity);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps that UIUtility counts as a fast double click are dropped.
				if (UIUtility.isFastDoubleClick(view.getId())) {
					return;
				}

				int chosenIndex = position;
				DeviceItem deviceItem = devices.get(chosenIndex);
				// Tapping the selected, checked device only unchecks it and stops pushes.
				// selectedDeviceId and the stored preference keep its id, so tapping it again goes
				// through login with previousDeviceId equal to that same id.
				if (selectedDeviceId == deviceItem.getDeviceId() && deviceItem.isChecked()) {
					// 已经选择，设为未选择
					deviceItem.setChecked(false);
					adapter.notifyDataSetChanged();

					// stop send push
					PushTestService.getInstance().stopPush();
				} else {
					// The progress dialog stays up until onLoginResult closes it.
					showProgressDialog(getString(R.string.common_msg_wait), false);
					previousDeviceId = selectedDeviceId;
					selectedDeviceId = devices.get(position).getDeviceId();

					// The login target is looked up by id in DeviceManager, not taken from the
					// list item.
					DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(
							selectedDeviceId);

					new LoginTask(deviceInfo, 0, SimlutePushFragment.this).execute();
				}
			}
		});
	}

	private void initTitle(View view) {
		CommonTitle commonTitle = (CommonTitle) view
				.findViewById(R.id.common_title);
		commonTitle.setTheme(1);
		commonTitle.setLeftVisibility(View.INVISIBLE);
		commonTitle.setRightVisibility(View.INVISIBLE);
		commonTitle.setRightExVisibility(View.INVISIBLE);
		commonTitle.setTitleText(getResources().getString(
				R.string.fun_push_config));
	}

	private DeviceItem findDevice(int deviceId) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getDeviceId() == deviceId) {
				return (DeviceItem) devices.get(i);
			}
		}
		return null;
	}

	private class DeviceAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public DeviceAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public DeviceItem getDevice(int position) {
			return devices.get(position);
		}

		@Override
		public int getCount() {
			// A null list reads as empty.
			return devices == null ? 0 : devices.size();
		}

		@Override
		public Object getItem(int position) {
			return getDevice(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are reused through the ViewHolder tag; every bind below resets visibility, size
			// and selected state, so nothing carries over from the device the row showed before.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_item, null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.descText = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.checkBox = (ImageView) convertView
						.findViewById(R.id.device_check);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DeviceItem item = devices.get(position);
			holder.icon.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			android.widget.RelativeLayout.LayoutParams rlParams = (android.widget.RelativeLayout.LayoutParams) holder.checkBox
					.getLayoutParams();
			// The check image is sized to 52 by 28 dp to fit the switch drawable; the existing
			// params object is changed in place.
			rlParams.width = UIUtility.dip2px(
					SimlutePushFragment.this.getActivity(), 52f);
			rlParams.height = UIUtility.dip2px(
					SimlutePushFragment.this.getActivity(), 28f);
			holder.checkBox
					.setImageResource(R.drawable.common_body_switch);
			holder.descText
					.setText(devices.get(position).getName());
			if (item.isChecked()) {
				holder.checkBox.setSelected(true);
			} else {
				holder.checkBox.setSelected(false);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView descText;
			ImageView checkBox;
		}
	}

	@Override
	public void handleMessege(Message msg) {
		Bundle bundle = msg.getData();
		if (null != bundle) {
			// Messages 41 and 42 carry a deviceId, and both mark that device online; -1 is ignored
			// and the list is not redrawn.
			int deviceId = bundle.getInt("deviceId", -1);
			switch (msg.what) {
			case 41:
				if (deviceId != -1) {
					findDevice(deviceId).setOffline(false);
				}
				break;
			case 42:
				if (deviceId != -1) {
					findDevice(deviceId).setOffline(false);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onLoginResult(int retCode, LoginHandle handle, int flag) {
		// The progress dialog is closed before the visibility check, so it never stays up. If the
		// fragment is no longer visible, selectedDeviceId keeps the new id and nothing is saved.
		hindProgressDialog();

		if (!isVisible()) {
			return;
		}

		if (retCode == 0) {
			// remember user choice
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("deviceId", selectedDeviceId);
			edit.commit();

			// Example: switching from device 5 to device 9 unchecks 5 and stops pushes before 9 is
			// checked and started; reselecting the same device stops and then restarts it.
			if (-1 != previousDeviceId) {
				DeviceItem previousItem = findDevice(previousDeviceId);
				if (null != previousItem) {
					previousItem.setChecked(false);
				}
				PushTestService.getInstance().stopPush();
			}

			findDevice(selectedDeviceId).setChecked(true);
			adapter.notifyDataSetChanged();

			// start send push
			PushTestService.getInstance().startPush(selectedDeviceId);

			// The login handle is released right after pushes start, keyed by the device id as a
			// string.
			LoginManager.instance().release(String.valueOf(selectedDeviceId));
		} else {
			// On failure the choice reverts to the previous id, and the return code is shown as an
			// error message.
			selectedDeviceId = previousDeviceId;
			showToast(ErrorMessages.getErrorMessage(retCode, activity));
		}
	}
}
