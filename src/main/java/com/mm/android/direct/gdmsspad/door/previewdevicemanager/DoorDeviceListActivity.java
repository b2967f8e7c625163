/*
 * Lets the user pick one door channel from an expandable tree of devices and their channels, and
 * returns that choice to the caller. loadItems builds three lists. rootItems holds the header row
 * and one row per device. allItems holds those rows plus each channel whose group id is -1.
 * visibleItems holds the rows the adapter shows, which starts as the header and the devices. The
 * click handler expands and collapses a device by inserting or removing its children in
 * visibleItems, and it keeps at most one device open. Channels listed in the "openChannels" extra
 * are refused with a dialog. Picking any other channel returns RESULT_OK with its id, number, name
 * and device name. The lists are cleared and the activity finishes.
 */
package com.mm.android.direct.gdmsspad.door.previewdevicemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseActivity;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.logic.utility.UIUtility;

import java.util.ArrayList;
import java.util.List;

public class DoorDeviceListActivity extends BaseActivity {
	/**
	 * Rows in display order; the adapter and the click position index straight into this list.
	 */
	private ArrayList<ListElement>	visibleItems	= new ArrayList<ListElement>();
	/**
	 * Header and device rows only; scanned to find which device is expanded.
	 */
	private ArrayList<ListElement>	rootItems		= new ArrayList<ListElement>();
	/**
	 * Every row, including channels; expand copies children from here into visibleItems.
	 */
	private ArrayList<ListElement>	allItems		= new ArrayList<ListElement>();

	private ListView					listView;

	private ChannelAdapter				adapter;

	private ListElement				selectedItem;

	private String						type;

	/**
	 * Ids of channels already open, taken from the intent; it is null if the extra is absent, so
	 * each use checks for null.
	 */
	private ArrayList<Integer>					openChannelIds		= new ArrayList<Integer>();
	
	/**
	 * Cached row subviews, stored on the row with setTag.
	 */
	class ViewHolder {
		public ImageView	marginView;
		public ImageView	iconView;
		public TextView		descView;
		public ImageView	arrowView;
	};

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Clicks are acted on only while UIUtility.isLoggedIn() returns false; otherwise the
			// tap is ignored.
			if (!UIUtility.isLoggedIn()) {
				selectedItem = visibleItems.get(arg2);
				// Id -4 marks the header row, which does nothing when tapped.
				if (selectedItem.getId() == -4) {
					return;
				}

				// Remembers the currently expanded device before toggling, so it can be collapsed
				// afterwards.
				ListElement item = null;
				for (ListElement it : rootItems) {
					if (it.isExpanded()) {
						item = it;
						break;
					}
				}
				if (!selectedItem.isHasChild()) {
					if (openChannelIds != null && openChannelIds.size() > 0) {
						for (Integer openId : openChannelIds) {
							// The Integer is unboxed, so ids are compared by value.
							if (openId == selectedItem.getId()) {
								new AlertDialog.Builder(DoorDeviceListActivity.this).setTitle(R.string.common_msg_title).setMessage(R.string.preview_chn_already_open)
																					.setCancelable(false).setPositiveButton(R.string.common_confirm, null).show();
								return;
							}
						}
					}
					Intent intent = new Intent();
					intent.putExtra("channelId", selectedItem.getId());
					intent.putExtra("channelNum", selectedItem.getNum());
					intent.putExtra("channelName", selectedItem.getName());
					intent.putExtra("deviceName", selectedItem.getParentName());
					DoorDeviceListActivity.this.setResult(RESULT_OK, intent);
					// Clears the lists before finishing, after the result has been set.
					release();
					DoorDeviceListActivity.this.finish();
					return;
				}
				// Collapse removes the rows that follow and are deeper than the device, stopping
				// at the first row that is not deeper. Example: a device at position 2 with
				// channels at 3, 4 and 5, and the next device at 6; rows 3 to 5 are removed.
				if (selectedItem.isExpanded()) {
					selectedItem.setExpanded(false);
					ArrayList<ListElement>	tempItems = new ArrayList<ListElement>();
					for (int nIndex = arg2 + 1; nIndex < visibleItems.size(); nIndex++) {
						ListElement tempFra = visibleItems.get(nIndex);
						if (selectedItem.getLevel() < tempFra.getLevel()) {
							tempItems.add(tempFra);
						} else {
							break;
						}
					}
					visibleItems.removeAll(tempItems);
					adapter.notifyDataSetChanged();
				} else {
					selectedItem.setExpanded(true);
					// Children are placed one level below the device being expanded.
					int index = selectedItem.getLevel() + 1;
					int lastPosition = allItems.size() - 1;
					// Walks allItems backwards and inserts each match at arg2 + 1, which keeps the
					// children in their original order. Example: children A, B, C; C goes in
					// first, then B before C, then A before B. A child matches when its parent id
					// equals the device id and its online value matches. Index 0, the header, is
					// not visited.
					for (int nIndex = lastPosition; nIndex > 0; nIndex--) {
						int itemType = selectedItem.getOnline();
						if (selectedItem.getId() == allItems.get(nIndex).getParentId() && allItems.get(nIndex).getOnline() == itemType) {
							allItems.get(nIndex).setLevel(index);
							allItems.get(nIndex).setExpanded(false);
							visibleItems.add(arg2 + 1, allItems.get(nIndex));
						}
					}
				}
				// Keeps one device open: if another top-level device was expanded, its children
				// are removed now.
				if (item != null && item.isExpanded() && !item.isHasParent() && !selectedItem.isHasParent() && item != selectedItem) {
					item.setExpanded(false);
					// Looked up again because the insertions above may have shifted positions.
					int indexTemp = visibleItems.indexOf(item);
					ArrayList<ListElement> tempItems = new ArrayList<ListElement>();
					for (int nIndex = indexTemp + 1; nIndex < visibleItems.size(); nIndex++) {
						ListElement tempFra = visibleItems.get(nIndex);
						if (item.getLevel() < tempFra.getLevel()) {
							tempItems.add(tempFra);
						} else {
							break;
						}
					}
					visibleItems.removeAll(tempItems);
				}
				// Scrolls the list so the tapped row is selected.
				for (ListElement fra : visibleItems) {
					if (selectedItem == fra) {
						listView.setSelection(visibleItems.indexOf(fra));
						break;
					}
				}
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	private void adjustWindowSize(){
		// Height is the smaller of the usable screen height and popup_body_height; width is fixed.
		// Example: an 800px screen with a 50px status bar gives 750; with a 600px dimen the height
		// is 600.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight() - UIUtility.getStatusBarHeight(this);
		int height = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.height = (screenHeight > height ? height : screenHeight);
		attrs.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
		getWindow().setAttributes(attrs);
	}
	
	/**
	 * A linear scan; returns false when the list is null or empty.
	 */
	private boolean isChannelOpen(int channelId) {
		if (null != openChannelIds && openChannelIds.size() > 0) {
			for (Integer openid : openChannelIds) {
				if (openid == channelId) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadItems() {
		// Cleared first because onCreate and onResume both call this, and rows would otherwise be
		// added twice.
		visibleItems.clear();
		allItems.clear();
		rootItems.clear();

		// The header row, id -4, goes into all three lists but never acts as a parent.
		ListElement fra = new ListElement(-4, -1, getString(R.string.common_dev_list), false, true, -2, null, 0, false, 1, 0, -1);
		visibleItems.add(fra);
		allItems.add(fra);
		rootItems.add(fra);

		List<DeviceInfo> deviceList = DeviceManager.getInstance().getDeviceList(1);
		for (DeviceInfo df : deviceList) {
			fra = new ListElement(df.getId(), -1, df.getDeviceName(), false, true, -2, null, 0, false, 1, 0, -1);
			visibleItems.add(fra);
			allItems.add(fra);
			rootItems.add(fra);

			List<ChannelInfo> channlList = ChannelManager.getInstance().getChannelList(df.getId());
			// A device with no channels gets one channel named "channel1" stored in
			// ChannelManager; the list is then read again, so every device has at least one child.
			if (channlList.size() <= 0) {
				ChannelManager.getInstance().addChannels(df.getId(), new String[] { "channel" + 1 });
				channlList = ChannelManager.getInstance().getChannelList(df.getId());
			}
			List<ListElement> allItemsList = new ArrayList<ListElement>();
			for (ChannelInfo cel : channlList) {
				ListElement itemChannel = new ListElement(cel.getId(), cel.getNum(), cel.getName(), true, false, df.getId(), df.getDeviceName(), 1, false, 1, 0, -1);
				// Channels already open are marked ALL_SELECTED, the others NO_SELECTED.
				if (isChannelOpen(cel.getId())){
					itemChannel.setSelectState(ListElement.SelectState.ALL_SELECTED);
				} else {
					itemChannel.setSelectState(ListElement.SelectState.NO_SELECTED);
				}
				// Only channels with group id -1 are listed; all others are left out.
				if (cel.getGroupId() == -1) {
					allItemsList.add(itemChannel);
				}
			}
			// Channels go only into allItems, so they stay hidden until their device is expanded.
			allItems.addAll(allItemsList);
		}
	}
	
	private void initViews() {
		TextView txt = null;
		ImageView view = (ImageView) this.findViewById(R.id.title_left_image);
		// The left title button is hidden, even though it is given a back listener.
		view.setVisibility(View.GONE);
		view.setBackgroundResource(R.drawable.title_btn_back);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt = (TextView) this.findViewById(R.id.title_center);
		txt.setText(R.string.common_dev_list);
		view = (ImageView) this.findViewById(R.id.title_right_image);
		view.setVisibility(View.INVISIBLE);
		listView = (ListView) this.findViewById(R.id.list_tree);
		adapter = new ChannelAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Reads the activity's visibleItems directly; getItem and getItemId return placeholders, and
	 * the click handler uses the position instead.
	 */
	private class ChannelAdapter extends BaseAdapter {

		private LayoutInflater	inflater;
		private int				normalIcon		= R.drawable.cameralist_rightopen_select;
		private int				collapsedIcon	= R.drawable.cameralist_downopen_select;
		private int				cameraIcon		= R.drawable.cameralist_camera1_select;
		private int				checkedIcon		= R.drawable.cameralist_body_check_h;
		private int				uncheckedIcon	= R.drawable.cameralist_body_check_n;

		public ChannelAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Guards against release setting visibleItems to null and then notifying the adapter.
			return visibleItems == null ? 0 : visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.marginView = (ImageView) convertView.findViewById(R.id.device_magin);
				holder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.descView = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListElement cf = visibleItems.get(position);
			holder.descView.setText(cf.getName());
			// Every property is reset on each bind, because a recycled row still carries the
			// previous row's settings.
			holder.marginView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			holder.iconView.setPadding(0, holder.iconView.getPaddingTop(), 0, holder.iconView.getPaddingBottom());
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.descView.setTextColor(getResources().getColorStateList(R.color.camerlist_text_selector));
			holder.descView.setTextSize(18);
			int iconTopPadding = getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
			int iconLeftPadding = getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
			convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
			convertView.setPadding(iconLeftPadding, 0, 0, 0);
			// Header row: no icon or arrow, smaller gray text, a transparent background and a
			// height of 32dp instead of 48dp.
			if (cf.getId() == -4) {
				holder.iconView.setVisibility(View.GONE);
				holder.descView.setText(cf.getName());
				holder.descView.setTextColor(getResources().getColor(R.color.common_seclist_text14_gray));
				holder.descView.setTextSize(14);
				holder.arrowView.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.color.transparent);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dpToPx(DoorDeviceListActivity.this, 32)));
			} else {
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dpToPx(DoorDeviceListActivity.this, 48)));
				// Device row: its icon shows whether it is expanded.
				if (!cf.isHasParent()) {
					holder.arrowView.setVisibility(View.GONE);
					if (cf.isExpanded()) {
						holder.iconView.setBackgroundResource(normalIcon);
					} else {
						holder.iconView.setBackgroundResource(collapsedIcon);
					}
				} else {
					// Channel row: a camera icon, and the margin view keeps its space while
					// invisible.
					holder.arrowView.setVisibility(View.GONE);
					holder.marginView.setVisibility(View.INVISIBLE);
					holder.iconView.setBackgroundResource(cameraIcon);
					if (cf.getOnline() == 1){
						DeviceInfo mDeviceInfo = DeviceManager.getInstance().getDeviceById(cf.getId()); 
						if (mDeviceInfo != null ) {
							showToast("error ,need titleex, need modify");
						}
					}
				}

				switch (cf.getSelectState()) {
					case ALL_SELECTED:
						holder.arrowView.setBackgroundResource(checkedIcon);
						break;
					case NO_SELECTED:
						holder.arrowView.setBackgroundResource(uncheckedIcon);
						break;
					default:
						holder.arrowView.setBackgroundResource(uncheckedIcon);
						break;
				}
			}
			return convertView;
		}
		
	}
	
    /**
     * Empties and nulls the three lists, notifies the adapter so it counts zero rows, drops the
     * selection and asks for garbage collection.
     */
    private void release() {
    	if (visibleItems != null) {
    		visibleItems.clear();
    		visibleItems = null;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
    	if (allItems != null) {
    		allItems.clear();
    		allItems = null;
		}
    	if (rootItems != null) {
    		rootItems.clear();
			rootItems = null;
		}
		selectedItem = null;
		System.gc();
    }
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	// A child activity's result code 100 is passed straight to this activity's caller, and this
	// activity then finishes.
	if (resultCode == 100) {
	    setResult(100, data);
	    finish();
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.door_device_channel_list);
    	type = getIntent().getStringExtra("type");
    	// Read before loadItems, because isChannelOpen relies on it to mark rows.
    	openChannelIds = getIntent().getIntegerArrayListExtra("openChannels");
    	adjustWindowSize();
    	loadItems();
    	
    	// Runs after loadItems, so the new adapter sees a filled visibleItems.
    	initViews();
    }

    @Override
    protected void onResume() {
	// Rebuilds the rows on every resume, including the first one after onCreate; the rows are new
	// objects, so every device appears collapsed again.
	loadItems();
	if (adapter != null) {
		adapter.notifyDataSetChanged();
	}
	super.onResume();
    }
}
