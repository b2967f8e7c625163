/*
 * Shows one device's alarm outputs as a list of on/off switches and sends switch changes to the
 * device. readArguments builds alarmControls from the channel list in the arguments, one entry per
 * row in the same order. Each switch tap flips one entry and sends the whole array through
 * AlarmOutManager, with this fragment as listener. onAlarmOutResult either stores the returned
 * states through ConfigNameManager and redraws, or rolls the array back to the states shown. A
 * long press hands the channel to DialogActivity for renaming, through the parent fragment.
 */
package com.mm.android.direct.gdmsspad.alarmOut;

import android.content.Context;
import android.content.Intent;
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

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.emptyLayout.CommonEmptyLayout;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.alarm.AlarmOutManager;
import com.mm.buss.alarm.AlarmOutTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.data.AlarmChannel;
import com.mm.data.ConfigNameManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmOutFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener,
		AlarmOutTask.OnAlarmOutListener {
	// 页面主题
	private static final int THEME_NORMAL = 1;
	/**
	 * Hides the title bar and draws the list on a popup background. Rows are transparent with
	 * light text, and long presses do nothing.
	 */
	private static final int THEME_POPUP_DIALOG = 2;
	/**
	 * Set by readArguments when the device has no alarm output channels, so the empty layout shows
	 * instead of the list.
	 */
	private static final int THEME_NONE = 3;

	private static final int UPDATE_DEVICEPROPERTY = 14;
	private static final int DIALOG_NICKNAME = 5;
	/**
	 * The rename dialog's result goes to the parent fragment's onActivityResult, because the
	 * parent starts the activity.
	 */
	private static final int REQUEST_NICKNAME = 108;

	private CommonTitle titleBar;
	private ListView listView;
	private AlarmAdapter adapter;
	/**
	 * Parallel to alarmChannels: entry i holds the index and state of row i. The whole array is
	 * what each tap sends to the device.
	 */
	private ALARM_CONTROL[] alarmControls;
	private List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
	private int titleTheme;
	private DeviceInfo device;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
		readArguments();
		setupViews(view);
		return view;
	}

	/**
	 * Without arguments, titleTheme stays 0 and device stays null, and setupViews then shows the
	 * list as for the normal theme. When the id matches no device, the theme passed in is kept and
	 * alarmControls stays null.
	 */
	private void readArguments() {
		Bundle argument = getArguments();
		if (argument != null) {
			titleTheme = argument.getInt("titleTheme", THEME_NORMAL);
			int deviceId = argument.getInt("deviceId", -1);

			device = DeviceManager.getInstance().getDeviceById(deviceId);
			if (device != null) {
				List<AlarmChannel> channels = (List<AlarmChannel>) argument.getSerializable("alarmChannels");
				// A copy, so that the reload after a switch and onDestroy leave the arguments' list whole.
				alarmChannels = channels == null ? new ArrayList<AlarmChannel>() : new ArrayList<AlarmChannel>(channels);

				// An empty list forces THEME_NONE over any theme passed in.
				if (alarmChannels != null && alarmChannels.size() != 0) { // 判断是否有报警输出通道
					alarmControls = new ALARM_CONTROL[alarmChannels.size()];
					for (int i = 0; i < alarmChannels.size(); i++) {
						ALARM_CONTROL alarmControl = new ALARM_CONTROL();
						// ALARM_CONTROL has short fields, so the int index and state are narrowed
						// by cast.
						alarmControl.index = (short) (alarmChannels.get(i).getIndex());
						alarmControl.state = (short) (alarmChannels.get(i).getState());

						alarmControls[i] = alarmControl;
					}
				} else {
					titleTheme = THEME_NONE;
				}
			}
		}
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		return null;
	}

	private void setupViews(View view) {
		setupTitleBar(view);

		// THEME_NONE gets no adapter, so adapter stays null on that page.
		if (titleTheme == THEME_NONE) {
			setupEmptyLayout(view);
		} else {
			setupListView(view);
		}

		if (titleTheme == THEME_POPUP_DIALOG) {
			titleBar.setVisibility(View.GONE);
			listView.setBackgroundResource(R.drawable.common_body_pop_bg);
			listView.setHeaderDividersEnabled(false);
			((View) listView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparent));
		} else if (titleTheme == THEME_NONE) {
			titleBar.setTheme(1);
		}
	}

	private void setupTitleBar(View view) {
		titleBar = (CommonTitle) view.findViewById(R.id.common_title);
		titleBar.setLeftVisibility(View.VISIBLE);
		titleBar.setLeftIcon(R.drawable.common_title_back);
		titleBar.setLeftListener(new TitleListener() {

			@Override
			public void onTitleClick(View view) {
				getFragmentManager().popBackStack();
				getFragmentManager().beginTransaction().remove(AlarmOutFragment.this);
			}
		});
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setTitleText(getString(R.string.dev_fun_alarmout));
	}

	private void setupEmptyLayout(View view) {
		listView = (ListView) view.findViewById(R.id.common_list);
		CommonEmptyLayout emptyLayout = (CommonEmptyLayout) view.findViewById(R.id.empty_layout);
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	private void setupListView(View view) {
		listView = (ListView) view.findViewById(R.id.common_list);
		View paddingView = new View(getActivity());
		// The blank header takes list position 0, so adapter row i sits at position i + 1.
		// onItemLongClick subtracts one for this.
		listView.addHeaderView(paddingView);
		listView.setHeaderDividersEnabled(true);

		adapter = new AlarmAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void handleMessege(Message msg) {
		switch (msg.what) {
		// Stores the current alarmControls as a successful set would.
		case UPDATE_DEVICEPROPERTY:
			saveAlarmControls(alarmControls);
			break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (titleTheme != THEME_POPUP_DIALOG) {
			// 列表第一行为头部视图
			AlarmChannel localDevice = (AlarmChannel) adapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.putExtra("type", DIALOG_NICKNAME);
			intent.putExtra("deviceId", device.getId());
			intent.putExtra("channelId", localDevice.getIndex());
			intent.putExtra("alarmoutName", localDevice.getName());
			intent.setClass(getActivity(), DialogActivity.class);
			// The intent carries the channel index and current name so the dialog can rename that
			// one output.
			getParentFragment().startActivityForResult(intent, REQUEST_NICKNAME);
		}
		return false;
	}

	@Override
	public void onAlarmOutResult(int id, ALARM_CONTROL[] alarmControls) {
		// Results that arrive after the fragment is detached or hidden are dropped, leaving views
		// and arguments untouched.
		if (getActivity() == null || !isVisible()) {
			return;
		}

		// Only id 0 counts as success. Any other id puts the states back to the ones shown, so the
		// next tap sends what the switches show.
		if (id == 0) {
			saveAlarmControls(alarmControls);
		} else {
			// Example: row 0 showed off (state 0) and was tapped to 1. A failed result sets
			// alarmControls[0].state back to 0.
			for (int i = 0; i < this.alarmControls.length; i++) {
				this.alarmControls[i].state = (short) alarmChannels.get(i).getState();
			}
		}
	}

	/**
	 * Only index and state go to ConfigNameManager, with the remote alarm out text. The rows are
	 * then reloaded from ConfigNameManager, and getView takes names from them. The given array
	 * becomes alarmControls, so it has to match the reloaded list row for row.
	 */
	private void saveAlarmControls(ALARM_CONTROL[] alarmControls) {
		List<AlarmChannel> alarmOutList = new ArrayList<AlarmChannel>();
		for (int i = 0; i < alarmControls.length; i++) {
			AlarmChannel channelInfo = new AlarmChannel();
			channelInfo.setIndex(alarmControls[i].index);
			channelInfo.setState(alarmControls[i].state);
			alarmOutList.add(channelInfo);
		}
		ConfigNameManager.getInstance().updateChannels(this.device.getId(), alarmOutList, getString(R.string.remote_alarm_out));
		this.alarmControls = alarmControls;

		this.alarmChannels.clear();
		this.alarmChannels = ConfigNameManager.getInstance().getChannels(this.device.getId());
		// A recreated view reads the states from the arguments.
		getArguments().putSerializable("alarmChannels", new ArrayList<AlarmChannel>(this.alarmChannels));
		this.adapter.notifyDataSetInvalidated();
	}

	class AlarmAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AlarmAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// alarmChannels is null after onDestroy, which makes the list empty.
			return alarmChannels == null ? 0 : alarmChannels.size();
		}

		@Override
		public Object getItem(int position) {
			return alarmChannels == null ? null : alarmChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_item, null);
				viewHolder = new ViewHolder();
				viewHolder.descView = (TextView) convertView.findViewById(R.id.device_item_desc);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.checkView = (ImageView) convertView.findViewById(R.id.device_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (titleTheme == THEME_POPUP_DIALOG) {
				convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
				viewHolder.descView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
			}
			// The device icon is hidden, and the check image becomes a 52 x 28 dp switch,
			// converted to pixels for this screen.
			viewHolder.iconView.setVisibility(View.GONE);
			viewHolder.checkView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) viewHolder.checkView.getLayoutParams();
			lParams.width = UIUtility.dip2px(getActivity(), 52.0f);
			lParams.height = UIUtility.dip2px(getActivity(), 28.0f);
			viewHolder.checkView.setImageResource(R.drawable.common_body_switch);

			viewHolder.descView.setText(alarmChannels.get(position).getName());
			// Only state 1 shows as on; every other value shows off.
			if (alarmChannels.get(position).getState() == 1) {
				viewHolder.checkView.setSelected(true);
			} else {
				viewHolder.checkView.setSelected(false);
			}
			// A tap flips state 0 to 1 or 1 to 0, leaves any other value as it is, and still sends
			// the whole array. The switch image is not changed here. It follows alarmChannels,
			// which changes only when a successful result is saved.
			viewHolder.checkView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (alarmControls[position].state) {
					case 0:
						alarmControls[position].state = 1;
						break;
					case 1:
						alarmControls[position].state = 0;
						break;
					default:
						break;
					}

					AlarmOutManager.getInstance().setAlarmOut(device, alarmControls, AlarmOutFragment.this);
				}
			});
			return convertView;
		}

		/**
		 * Kept in the row's tag so a reused row skips the findViewById calls.
		 */
		class ViewHolder {
			TextView descView;
			ImageView iconView;
			ImageView checkView;
		}
	}

	@Override
	public void onDestroy() {
		// With both lists dropped, any later redraw through the adapter counts zero rows.
		alarmControls = null;
		alarmChannels.clear();
		alarmChannels = null;
		super.onDestroy();
	}

}
