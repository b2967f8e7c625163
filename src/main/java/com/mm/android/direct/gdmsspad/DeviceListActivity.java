/*
 * Shows a two-section pick list, favorite groups first and then devices, each of which can expand
 * to its channels, and returns the chosen channel id to the caller through setResult. loadItems
 * builds three shared lists from the favorite, channel and cloud device stores. TreeAdapter draws
 * visibleItems, while ItemClickListener copies child rows in from allItems or removes them as
 * groups open and close, keeping one top-level group open at a time. The type extra switches
 * behavior: playback_single and picture show a start and end time editor whose pop-up pickers
 * check the span, and playback_single also offers a record type choice and keeps its range in
 * preferences between runs. onCreate must run loadItems before initViews, because the views and
 * adapter read the type, the lists and the stored times.
 */
package com.mm.android.direct.gdmsspad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.data.AppManager;
import com.mm.data.ChannelGroup;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteChannel;
import com.mm.data.FavoriteManager;
import com.mm.data.FavoriteStore;
import com.mm.android.direct.gdmsspad.utility.DateHelper;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.common.baseClass.BaseActivity;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.logic.utility.UIUtility;
import com.mm.widgets.scrollview.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements OnClickListener
{
	private ListViewForScrollView deviceList;
	private TreeAdapter adapter;
	private ListElement selectedItem;
	
	private View playbackTimeLayout;
	private View startTimeEdit;
	private View finishTimeEdit;
	private TextView startTimeText;
	private TextView finishTimeText;
	/**
	 * Current time pop-up and its two pickers; showTimePicker replaces all three each time it
	 * opens, and updateTimeText reads the pickers directly.
	 */
	private PopupWindow timePopup;
	private DatePicker datePicker;
	private TimePicker timePicker;
	
	private ImageView normalCheckbox;
	private ImageView alarmCheckbox;
	private ImageView motionCheckbox;
	
	/**
	 * Channel ids the caller already has open, taken from the openChannels extra; picking one of
	 * them is refused with a dialog.
	 */
	private ArrayList<Integer> openChannels;
	
	/**
	 * Mode from the type extra: playback_single, picture, multi, multiopen and emap each change
	 * behavior below; any other value gives a plain channel pick.
	 */
	private String type;
	/**
	 * Full yyyy-MM-dd HH:mm:ss strings of the chosen range, mirrored from the hints of the time
	 * texts and sent back with the result.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Message shown when the span exceeds maxSpanSeconds, chosen by type in loadItems.
	 */
	private int invalidTimeRes;

	// 要展示的条目
	private ArrayList<ListElement> visibleItems = new ArrayList<ListElement>();// 展示列表
	/**
	 * Title and group rows only; the click handler scans them for the open group so it can close
	 * it.
	 */
	private ArrayList<ListElement> groupItems = new ArrayList<ListElement>();
	/**
	 * Every row, including the children of closed groups; expanding a group copies its children
	 * from here into visibleItems.
	 */
	private ArrayList<ListElement> allItems = new ArrayList<ListElement>();// 全部列表
	
	/**
	 * 0 means the current end time is valid; otherwise it holds the string resource to show when
	 * the picker closes.
	 */
	private int timeErrorRes = 0;
	/**
	 * Set per type in loadItems: picture allows 600 seconds and moves the end 10 minutes after a
	 * new start, while playback_single allows 86400 seconds with a 60 minute step.
	 */
	private int maxSpanSeconds = 10;
	private int stepMinutes = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_channel_list);

		adjustPopupSize();
		// loadItems must come before initViews: initTimeViews reads type and the stored times, and
		// the adapter reads visibleItems.
		loadItems();
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Only single playback keeps its range; loadItems reads these keys back on the next run,
		// while picture mode always resets to the last ten minutes.
		if ("playback_single".equals(type))
		{
			SharedPreferences preferences = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("startTime", startTime);
			editor.putString("endTime", endTime);
			editor.commit();
		}
		
		AppManager.getInstance().release();
		releaseData();
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    adjustPopupSize();
	    	    
	    // In emap mode a configuration change ends the screen with result code 0 instead of laying
	    // it out again.
	    if ("emap".equals(type))
	    {
	    	this.setResult(0);
	    	releaseData();
	    	finish();
	    }
	}
	
	/**
	 * Caps the window height at the usable screen height (display height minus the status bar) or
	 * the popup_body_height dimension, whichever is smaller, and sets the width to
	 * popup_body_width. For example, a usable height of 700 px against a 900 px dimension gives
	 * 700.
	 */
	private void adjustPopupSize()
	{
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight() - UIUtility.getStatusBarHeight(this);
		int normalHeight = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
		int height = windowHeight <= normalHeight ? windowHeight : normalHeight;

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = height;
		params.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
		getWindow().setAttributes(params);
	}
	
	/**
	 * Cached child views of one recycled row, stored as that row's tag.
	 */
	class ViewHolder
	{
		ImageView marginIcon;
		ImageView icon;
		TextView descText;
		TextView secondDescText;
		ImageView arrowIcon;
	}

	/**
	 * Draws visibleItems. Because rows are recycled, getView resets every visibility, text size,
	 * padding, height and icon for each position instead of relying on the inflated defaults.
	 */
	private class TreeAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int foldIcon = R.drawable.cameralist_fold;
		private int unfoldIcon = R.drawable.cameralist_unfold;
		private int cameraIcon = R.drawable.cameralist_camera;

		public TreeAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return visibleItems == null ? 0 : visibleItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.device_item, null);
				viewHolder = new ViewHolder();
				viewHolder.marginIcon = (ImageView) convertView.findViewById(R.id.device_magin);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
				viewHolder.secondDescText = (TextView) convertView.findViewById(R.id.device_item_second_desc);
				viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ListElement listElement = visibleItems.get(position);
			convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
			viewHolder.descText.setText(listElement.getName());
			viewHolder.secondDescText.setVisibility(View.GONE);
			viewHolder.marginIcon.setVisibility(View.GONE);
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.arrowIcon.setVisibility(View.VISIBLE);
			viewHolder.descText.setTextSize(18);
	    	// The selector colors are parsed for each row; if parsing throws, the row keeps
	    	// whatever text color it already had.
	    	XmlResourceParser xrp = getResources().getXml(R.color.camerlist_text_selector);
	    	ColorStateList cs;
	      	try
			{
	      		cs = ColorStateList.createFromXml(getResources(), xrp);
	      		viewHolder.descText.setTextColor(cs);
			}
			catch (Exception ex)
			{
			}
	      	
	      	int padding = getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
			convertView.setPadding(padding, 0, 0, 0);

			// Id -4 marks the two section titles built in loadItems: a 32 dp row with smaller text
			// and no icon or arrow. All other rows are 48 dp.
			if (listElement.getId() == -4)
			{
				viewHolder.icon.setVisibility(View.GONE);
				viewHolder.descText.setText(listElement.getName());
				viewHolder.descText.setTextSize(14);
				viewHolder.arrowIcon.setVisibility(View.GONE);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dpToPx(DeviceListActivity.this, 32));
				convertView.setLayoutParams(params);
			}
			else
			{
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dpToPx(DeviceListActivity.this, 48));
				convertView.setLayoutParams(params);
				// 组
				if (!listElement.isHasParent())
				{
					// The arrow shows only in multi mode, for groups and channels alike.
					if (type != null && type.equals("multi"))
					{
						viewHolder.arrowIcon.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.arrowIcon.setVisibility(View.GONE);
					}
					
					// The group icon follows the expanded flag, which ItemClickListener flips.
					if (listElement.isExpanded())
					{
						viewHolder.icon.setBackgroundResource(unfoldIcon);
					}
					else
					{
						viewHolder.icon.setBackgroundResource(foldIcon);
					}
				}
				// 元素
				else
				{
					if (type != null && type.equals("multi"))
					{
						viewHolder.arrowIcon.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.arrowIcon.setVisibility(View.GONE);
					}
					
					// Children of favorite groups, built with -5 in loadItems, add a second line
					// with the owning device's name and 3 dp of vertical padding.
					if (listElement.getParentId() == -5)
					{
						convertView.setPadding(padding, UIUtility.dpToPx(DeviceListActivity.this, 3), 0, UIUtility.dpToPx(DeviceListActivity.this, 3));
						viewHolder.secondDescText.setVisibility(View.VISIBLE);
						String deviceName = DeviceManager.getInstance().getDeviceByChannel(listElement.getId()).getName();
						viewHolder.secondDescText.setText(deviceName);
					}
					
					// INVISIBLE rather than GONE keeps the margin icon's space, so channels are
					// indented under their group.
					viewHolder.marginIcon.setVisibility(View.INVISIBLE);
					viewHolder.icon.setBackgroundResource(cameraIcon);
				}
			}

			return convertView;
		}
	}
	
	/**
	 * Handles taps: a channel row returns the pick, a group row toggles its children, and opening
	 * one top-level group closes the one that was open before.
	 */
	private class ItemClickListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			selectedItem = visibleItems.get(position);
			
			// Section titles do nothing.
			if (selectedItem.getId() == -4)
			{
				return;
			}
			
			ListElement selectedTempGroup = null;
			
			// The open group is found before this tap changes anything; it is the first expanded
			// entry in groupItems and is closed at the end if a different group was opened.
			Iterator<ListElement> groupIterator = groupItems.iterator();
			while (groupIterator.hasNext())
			{
				ListElement listElement = groupIterator.next();
				
				if (listElement.isExpanded())
				{
					selectedTempGroup = listElement;
					break;
				}
			}

			// 选中了子元素
			if (!selectedItem.isHasChild())
			{
				// In multiopen mode channel taps are ignored.
				if ((type != null) && (type.equals("multiopen")))
				{
					return;
				}
				
				// 是否已经开启
				for (int openedChannel : openChannels)
				{
					if (openedChannel == selectedItem.getId())
					{
						// The channel is already open for the caller, so the screen stays open
						// after the dialog.
						BaseActivity.showConfirmDialog(DeviceListActivity.this, R.string.preview_chn_already_open, null);
						return;
					}
				}
				
				// Ends the pick: the extras are built, the lists freed and the activity finished,
				// so nothing after this block runs for channel taps.
				Intent result = new Intent();
				result.putExtra("channelId", selectedItem.getId());
				
				if ("playback_single".equals(type))
				{
					result.putExtra("startTime", startTime);
					result.putExtra("endTime", endTime);
					result.putExtra("recordType", getRecordType());
				}
				else if ("picture".equals(type))
				{
					result.putExtra("channelNum", selectedItem.getNum());
					result.putExtra("startTime", startTime);
					result.putExtra("endTime", endTime);
				}
				
				// Result code 100 carries channelId. Playback adds the time range and record type,
				// and pictures add the channel number and the time range.
				setResult(100, result);
				releaseData();
				finish();
				return;
			}

			// 选中了展开的组,则收缩
			if (selectedItem.isExpanded())
			{
				// Collapse: drop the rows after this one while their level is deeper, stopping at
				// the first row at the same or a shallower level. For a group at level L followed
				// by three channels at L+1 and then another group at L, only the three channels
				// are removed.
				selectedItem.setExpanded(false);
				ArrayList<ListElement> removeChildren = new ArrayList<ListElement>();
				for (int i = position + 1; i < visibleItems.size(); i++)
				{
					if (selectedItem.getLevel() < visibleItems.get(i).getLevel())
					{
						removeChildren.add(visibleItems.get(i));
					}
					// 同级别的话,就应该是停止条件
					else
					{
						break;
					}
				}

				visibleItems.removeAll(removeChildren);
				adapter.notifyDataSetChanged();
			}
			// 展开组
			else if (!selectedItem.isExpanded())
			{
				// Expand: children are found in allItems by group id for favorite groups (parent
				// id -3) and by parent id for device groups.
				selectedItem.setExpanded(true);
				boolean isGroupExist = false;
				if (selectedItem.getParentId() == -3)
				{
					isGroupExist = true;
				}
				// Children get a level one deeper than the group, which both collapse loops rely
				// on.
				int level = selectedItem.getLevel() + 1;
				// 把它下面的孩子加进来
				for (int i = allItems.size() - 1; i > 0; i--)
				{
					// allItems is walked backwards while each match is inserted at position + 1,
					// which keeps the stored order: for children A, B, C the inserts give C, then
					// B C, then A B C, so preview-numbered channels stay first. Index 0 is the
					// first section title, never a child.
					if (isGroupExist)
					{
						if (selectedItem.getId() == allItems.get(i).getGroupId())
						{
							allItems.get(i).setLevel(level);
							allItems.get(i).setExpanded(false);
							visibleItems.add(position + 1, allItems.get(i));// 每次添加到选中item的下面
						}
					}
					else
					{
						if (selectedItem.getId() == allItems.get(i).getParentId())
						{
							// 先设置层次,再添加
							allItems.get(i).setLevel(level);
							allItems.get(i).setExpanded(false);
							visibleItems.add(position + 1, allItems.get(i));// 每次添加到选中item的下面
						}
					}
				}
				
				// Scroll so the tapped group stays where it was on screen, with its new children
				// below it.
				deviceList.smoothScrollToPositionFromTop(position, view.getTop());
			}
			
			// 展开其他组的时候，隐藏上一次展开的组
			if ((selectedTempGroup != null) && selectedTempGroup.isExpanded() 
					&& !selectedTempGroup.isHasParent() && !selectedItem.isHasParent() 
					&& (selectedTempGroup != selectedItem))
			{
				// Runs only when the earlier open group differs from the tapped one and both are
				// top-level. Its children are removed the same way as in the collapse branch, and
				// it is located with indexOf because the rows above it may have shifted.
				selectedTempGroup.setExpanded(false);
				int parentIndex = visibleItems.indexOf(selectedTempGroup);
				ArrayList<ListElement> removeChildren = new ArrayList<ListElement>();
				for (int i = parentIndex + 1; i < visibleItems.size(); i++)
				{
					if (selectedTempGroup.getLevel() < visibleItems.get(i).getLevel())
					{
						removeChildren.add(visibleItems.get(i));
					}
					// 同级别的话,就应该是停止条件
					else
					{
						break;
					}
				}

				visibleItems.removeAll(removeChildren);
			}
			// One refresh covers both the expand branch and the closing of the other group.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void handleLongPress(ListElement listElement)
	{
	}

	/**
	 * Reads the mode, the open channels and the stored time range, sets the span limits for the
	 * mode, then builds the rows. Each section starts with a -4 title, and its groups go into all
	 * three lists while their channels go only into allItems, since every group starts closed.
	 * Within a group, channels with a preview number come first and channels whose preview number
	 * is -1 are appended after them.
	 */
	private void loadItems()
	{
		type = getIntent().getStringExtra("type");
		openChannels = getIntent().getIntegerArrayListExtra("openChannels");
		
		SharedPreferences preferences = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		startTime = preferences.getString("startTime", null);
		endTime = preferences.getString("endTime", null);
		if ("picture".equals(type))
		{
			maxSpanSeconds = 600;
			stepMinutes = 10;
			invalidTimeRes = R.string.pb_picture_time_invalid;
		}
		else if ("playback_single".equals(type))
		{
			maxSpanSeconds = 86400;
			stepMinutes = 60;
			invalidTimeRes = R.string.pb_time_invalid;
		}

		visibleItems.clear();
		allItems.clear();
		groupItems.clear();
		
		// 首先加载收藏信息
		ListElement titleElement = new ListElement(-4, -1, getString(R.string.group_title), false, 
				true, -4, null, 0, false, 1, 0, -1);
		visibleItems.add(titleElement);
		allItems.add(titleElement);
		groupItems.add(titleElement);
		
		List<ChannelGroup> channelGroups = FavoriteStore.getInstance().getGroups(0);
		for (ChannelGroup group : channelGroups)
		{
			List<FavoriteChannel> channels = FavoriteManager.getInstance().getChannels(group.getId());
			// Favorite groups with no channels are left out entirely, and a favorite whose channel
			// is not found in ChannelManager is skipped.
			if (channels.size() > 0)
			{
				ListElement groupElement = new ListElement(group.getId(), -1, group.getName(), false, 
						true, -3, null, 0, false, 1, 0, -1);
				
				visibleItems.add(groupElement);
				
				groupItems.add(groupElement);
				allItems.add(groupElement);

				List<ListElement> lastChildsElements = new ArrayList<ListElement>();
				
				for (FavoriteChannel favoriteChannel : channels)
				{
					ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(favoriteChannel.getChannelId());
					if (channelInfo != null)
					{
						ListElement childElement = new ListElement(channelInfo.getId(), channelInfo.getIndex(), 
								channelInfo.getName(), true, false, -5, group.getName(), 1, 
								false, 1, 0, group.getId());
						int channelNo = channelInfo.getPreviewNum();
						if (channelNo == -1)
						{
							lastChildsElements.add(childElement);
						}
						else
						{
							childElement.setPreviewNum(channelNo);
							allItems.add(childElement);
						}
					}
				}
			
				allItems.addAll(lastChildsElements);
			}
		}
		
		// 加载设备信息
		titleElement = new ListElement(-4, -1, getString(R.string.common_dev_list), false, 
				true, -4, null, 0, false, 1, 0, -1);
		visibleItems.add(titleElement);
		allItems.add(titleElement);
		groupItems.add(titleElement);
		
		// Device groups are built with -2 where favorite groups use -3, and their channels with
		// the device id where favorite channels use -5; getView uses that difference to add the
		// device name.
		List<DeviceInfo> deviceItems = CloudManager.getInstance().getDevices(0, DeviceListActivity.this);
		for (int i = 0; i < deviceItems.size(); i++)
		{
	        DeviceInfo info = deviceItems.get(i);
	        ListElement groupElement = new ListElement(info.getId(), -1, info.getName(), false, true, -2, null, 0, false, 1, 0, -1);

	        visibleItems.add(groupElement);
	        
	        groupItems.add(groupElement);
			allItems.add(groupElement);
			
			// 有预览序号的通道在前，其余在后
			List<ChannelInfo> channelInfos = ChannelManager.getInstance().getChannels(info.getId());			
			
			List<ListElement> channelElements = new ArrayList<ListElement>();
			
			for (ChannelInfo channelInfo : channelInfos)
			{
				ListElement childElement = new ListElement(channelInfo.getId(), channelInfo.getIndex(), channelInfo.getName(), 
						true, false, info.getId(), info.getName(), 1, false, 1, 0, -1);
				int channelNo = channelInfo.getPreviewNum();
				if (channelNo == -1)
				{
					channelElements.add(childElement);
				}
				else
				{
					childElement.setPreviewNum(channelNo);
					allItems.add(childElement);
				}
			}

			allItems.addAll(channelElements);
		}
	}

	/**
	 * Sets up the optional time and record-type panels, scrolls the outer ScrollView to the top,
	 * then binds the adapter and both listeners to the list.
	 */
	private void initViews()
	{
		initTimeViews();				
		initTypeViews();
		scrollToTop();
		
		findViewById(R.id.title).setVisibility(View.VISIBLE);
		deviceList = (ListViewForScrollView) findViewById(R.id.list_tree);
		adapter = new TreeAdapter(this);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new ItemClickListener());
		deviceList.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Long presses on channel rows are reported as handled; group and title rows
				// return false.
				boolean isHandle = false;
				ListElement listElement = visibleItems.get(position);
				
				if (!listElement.isHasChild())
				{
					handleLongPress(listElement);
					isHandle = true;
				}
				
				return isHandle;
			}
		});
	}
	
	/**
	 * Shows the time panel only for playback_single and picture. Each TextView displays minutes
	 * while its hint holds the full seconds string, which the picker and the range check read
	 * back. Picture mode always starts from the last ten minutes; playback reuses the stored
	 * range, or otherwise runs from midnight today to the current minute.
	 */
	private void initTimeViews()
	{
		playbackTimeLayout = findViewById(R.id.playback_time_layout);
		playbackTimeLayout.setVisibility(View.VISIBLE);
		
		if (!("playback_single".equals(type) || "picture".equals(type)))
		{
			playbackTimeLayout.setVisibility(View.GONE);
			return;
		}
		
		startTimeEdit = findViewById(R.id.playback_starttime_edittext);
		finishTimeEdit = findViewById(R.id.playback_finishtime_edittext);
		startTimeText = (TextView) findViewById(R.id.playback_starttime_text);
		finishTimeText = (TextView) findViewById(R.id.playback_finishtime_text);
				
		Date currentDate = null;
		String shortStartTime = null;
		String shortEndTime = null;
		
		if ("picture".equals(type))
		{
			// For a current time of 14:23:17 this gives an end of 14:23:59 and a start of
			// 14:13:00.
			currentDate = new Date();
			currentDate.setSeconds(59);
			shortEndTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm");
			endTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm:ss");
			
			currentDate = DateHelper.addTime(currentDate, Calendar.MINUTE, -10);
			currentDate.setSeconds(0);
			shortStartTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm");
			startTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm:ss");
		}
		else if ((startTime != null) && (endTime != null))
		{
			Date currentStartDate = DateHelper.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
			Date currentEndDate = DateHelper.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
			shortStartTime = DateHelper.formatDate(currentStartDate, "yyyy-MM-dd HH:mm");
			shortEndTime = DateHelper.formatDate(currentEndDate, "yyyy-MM-dd HH:mm");
		}
		else
		{
			// The default range at 14:23:17 is 00:00:00 today to 14:23:59.
			currentDate = new Date();
			currentDate.setSeconds(59);
			shortEndTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm");
			endTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm:ss");
			
			currentDate = new Date();
			currentDate.setHours(0);
			currentDate.setMinutes(0);
			currentDate.setSeconds(0);
			shortStartTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm");
			startTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm:ss");
		}
		
		startTimeText.setText(shortStartTime);
		startTimeText.setHint(startTime);
		finishTimeText.setText(shortEndTime);
		finishTimeText.setHint(endTime);
		
		startTimeEdit.setOnClickListener(this);
		finishTimeEdit.setOnClickListener(this);
	}
		
	/**
	 * The record type checkboxes exist only for playback_single; in other modes normalCheckbox and
	 * the other two stay null.
	 */
	private void initTypeViews()
	{
		View playbackTypeLayout = findViewById(R.id.playback_type_layout);
		playbackTypeLayout.setVisibility(View.VISIBLE);
		
		if (!"playback_single".equals(type))
		{
			playbackTypeLayout.setVisibility(View.GONE);
			return;
		}
		
		normalCheckbox = (ImageView)findViewById(R.id.normal_checkbox);
		alarmCheckbox = (ImageView)findViewById(R.id.alarm_checkbox);
		motionCheckbox = (ImageView)findViewById(R.id.motion_checkbox);
		
		normalCheckbox.setOnClickListener(this);
		alarmCheckbox.setOnClickListener(this);
		motionCheckbox.setOnClickListener(this);
	}
	
	private void scrollToTop()
	{
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Time rows open the picker for their text. Each checkbox clears the other two and then flips
	 * itself, so at most one record type is selected.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.playback_starttime_edittext:
			showTimePicker(startTimeText);
			break;
		case R.id.playback_finishtime_edittext:
			showTimePicker(finishTimeText);
		    break;
		case R.id.normal_checkbox:
			UIUtility.setViewsSelected(false, alarmCheckbox, motionCheckbox);
			toggleCheckbox(normalCheckbox);			
			break;
		case R.id.alarm_checkbox:			
		    UIUtility.setViewsSelected(false, normalCheckbox, motionCheckbox);
		    toggleCheckbox(alarmCheckbox);
		    break;
		case R.id.motion_checkbox:
			UIUtility.setViewsSelected(false, normalCheckbox, alarmCheckbox);
			toggleCheckbox(motionCheckbox);
		    break;
		default:
			break;
		}
	}
	
	/**
	 * Maps the selected checkbox to 0 for normal, 1 for alarm and 2 for motion, or -1 when none is
	 * selected.
	 */
	private int getRecordType()
	{
		int recordType = -1;
		
		if (normalCheckbox.isSelected())
		{
			recordType = 0;
		}
		else if (alarmCheckbox.isSelected())
		{
			recordType = 1;
		}
		else if (motionCheckbox.isSelected())
		{
			recordType = 2;
		}
		
		return recordType;
	}
	
	private void toggleCheckbox(View view)
	{
		boolean isChecked = !view.isSelected();
		UIUtility.setViewsSelected(isChecked, view);
	}
	
	/**
	 * Drops the row lists and repaints the now-empty list. The null checks let onDestroy call this
	 * again after a channel tap has already finished the screen.
	 */
	private void releaseData()
	{
		if(null != visibleItems)
		{
			visibleItems.clear();
			visibleItems = null;
			
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		
		if (null != allItems)
		{
			allItems.clear();
			allItems = null;
		}
		
		if (null != groupItems)
		{
			groupItems.clear();
			groupItems = null;
		}
		
		selectedItem = null;
		
		System.gc();
	}
	

	/**
	 * Checks a new end time against the start. An end at or before the start is struck through in
	 * red with pb_time_restrict, and a span over maxSpanSeconds gets the same look with
	 * invalidTimeRes. Only a valid end clears the styling and is copied into endTime. Example in
	 * picture mode: 10:00:00 to 10:12:59 is 779 seconds, which is over 600, so it is rejected.
	 */
	private void checkTimeRange(Date startDate, Date endDate)
	{
		// There is nothing to check when the time panel was never set up.
		if (startTimeText == null || finishTimeText == null)
		{
			return;
		}
		
		if (startDate.compareTo(endDate) >= 0)
		{
			finishTimeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			finishTimeText.getPaint().setAntiAlias(true);
			finishTimeText.setTextColor(Color.RED);
			timeErrorRes = R.string.pb_time_restrict;
			
			return;
		}
		
		long timeSpan = (endDate.getTime() - startDate.getTime()) / DateUtils.SECOND_IN_MILLIS;
		if (timeSpan > maxSpanSeconds)
		{
			finishTimeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			finishTimeText.getPaint().setAntiAlias(true);
			finishTimeText.setTextColor(Color.RED);
			timeErrorRes = invalidTimeRes;
		}
		else
		{
			finishTimeText.setTextColor(getResources().getColor(R.color.common_list_text30_white));
			finishTimeText.getPaint().setFlags(0);
			finishTimeText.getPaint().setAntiAlias(true);
			
			timeErrorRes = 0;
			endTime = finishTimeText.getHint().toString().trim();
		}
	}
	
	/**
	 * Opens a date and time pop-up under the row of the given text, preset from its hint. Every
	 * picker change calls updateTimeText at once, and the end time from before opening is kept in
	 * finishTimeText's tag so that a rejected edit can be undone when the pop-up closes.
	 */
	private void showTimePicker(final View view)
	{
		if ( !(view instanceof TextView))
		{
			return;
		}
		
		final int viewId = view.getId();
		Date currentDate = DateHelper.parseDate(((TextView)view).getHint().toString().trim(), "yyyy-MM-dd HH:mm:ss");
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup popupWindowView = (ViewGroup) inflater.inflate(R.layout.playback_timepicker_layout, null);
		datePicker = (DatePicker) popupWindowView.findViewById(R.id.playback_date);
		timePicker = (TimePicker) popupWindowView.findViewById(R.id.playback_time);
		timePicker.setIs24HourView(true);
		
		timePicker.setCurrentHour(currentDate.getHours());
		timePicker.setCurrentMinute(currentDate.getMinutes());
		
		timePopup = new PopupWindow(popupWindowView, deviceList.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		timePopup.setBackgroundDrawable(new BitmapDrawable());
		timePopup.setFocusable(true);
		timePopup.setOutsideTouchable(true);
		timePopup.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// 时间无效时提示，并恢复弹出前的结束时间
				if (timeErrorRes != 0)
				{
					BaseActivity.showConfirmDialog(DeviceListActivity.this, timeErrorRes, new CommonAlertDialog.OnDialogClickListener()
					{
						@Override
						public void onClick(CommonAlertDialog dialog, int index)
						{
							// Restore the end saved in the tag by showTimePicker and clear the
							// error styling.
							String endTimeHint = (String) finishTimeText.getTag();
							Date endTimeDate = DateHelper.parseDate(endTimeHint, "yyyy-MM-dd HH:mm:ss");
							String displayText = DateHelper.formatDate(endTimeDate, "yyyy-MM-dd HH:mm");
							finishTimeText.setText(displayText);
							finishTimeText.setHint(endTimeHint);
							finishTimeText.setTextColor(getResources().getColor(R.color.common_list_text30_white));
							finishTimeText.getPaint().setFlags(0);
							finishTimeText.getPaint().setAntiAlias(true);
							timeErrorRes = 0;
							endTime = finishTimeText.getHint().toString().trim();
						}
						
					});
				}
				timePopup = null;
			}
		});
		
		// Date years count from 1900 while DatePicker expects the full year; updateTimeText
		// subtracts 1900 again.
		datePicker.init(currentDate.getYear() + 1900, currentDate.getMonth(), 
				currentDate.getDate(), new OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
			{
				updateTimeText((TextView)view, viewId);
			}
		});
		
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker picker, int hourOfDay, int minute)
			{
				updateTimeText((TextView)view, viewId);
			}
		});
	
		if (timePopup.isShowing())
		{
			return;
		}
		// Saved before showing so the dismiss handler can restore it.
		finishTimeText.setTag(endTime);
		// The pop-up is anchored to the grandparent of the text view.
		timePopup.showAsDropDown((View) view.getParent().getParent());
	}
	
	/**
	 * Builds the picked moment with seconds set to 0 for the start and 59 for the end, so both
	 * ends of a minute are included, and writes it to the text and hint. A new start pushes the
	 * end to start plus stepMinutes and accepts both without a range check, while a new end is
	 * checked by checkTimeRange.
	 */
	private void updateTimeText(TextView view, int viewId)
	{
		Date currentDate = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth());
		currentDate.setHours(timePicker.getCurrentHour());
		currentDate.setMinutes(timePicker.getCurrentMinute());
		
		if (viewId == R.id.playback_starttime_text)
		{
			currentDate.setSeconds(0);
		}
		else
		{
			currentDate.setSeconds(59);
		}
		
		String shortTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm");
		String longTime = DateHelper.formatDate(currentDate, "yyyy-MM-dd HH:mm:ss");
		view.setText(shortTime);
		view.setHint(longTime);
		
		if (viewId == R.id.playback_starttime_text)
		{
			// In playback mode a start of 08:00:00 gives an end of 09:00:59.
			Date endDate = DateHelper.addTime(currentDate, Calendar.MINUTE, stepMinutes);
			endDate.setSeconds(59);
			shortTime = DateHelper.formatDate(endDate, "yyyy-MM-dd HH:mm");
			longTime = DateHelper.formatDate(endDate, "yyyy-MM-dd HH:mm:ss");
			
			finishTimeText.setText(shortTime);
			finishTimeText.setHint(longTime);
			
			timeErrorRes = 0;
			startTime = startTimeText.getHint().toString().trim();
			endTime = finishTimeText.getHint().toString().trim();
		}
		else
		{
			Date startDate = DateHelper .parseDate(startTimeText.getHint().toString().trim(), "yyyy-MM-dd HH:mm:ss");
			Date endDate = currentDate;
			checkTimeRange(startDate, endDate);
		}
	}
}
