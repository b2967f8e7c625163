/*
 * Lets the user pick device channels from a list of names and reports the choice to the fragment
 * that opened it. The arguments give the channel names, the channels already checked and a type.
 * With type 100 the list is single choice: tapping an unchecked channel reports it at once and
 * closes. With any other type, taps toggle check marks until the save button reports all checked
 * channels together. checkedChannels holds the current choice. ChannelAdapter draws each row's
 * check from it and tags the check image "on" or "off", and onChannelClicked reads that tag to
 * decide what a tap does. The caller is notified through a chain of instanceof checks on
 * targetFragment.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet.AlarmNetFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline.AlarmIpcOutlineFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside.AlarmIpcOutsideFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.encode.ChannelConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanConfigFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChannelChooseFragment extends BaseFragment
{
	private ListView      listView;
	private ChannelAdapter adapter;
	
	private String[]          channelNames;
	private Fragment          targetFragment;
	private int               type;
	/**
	 * Checked channel positions, stored as both key and value; only the keys are read.
	 */
	private Map<Integer, Integer> checkedChannels = new HashMap<Integer, Integer>();
	
	/**
	 * The target is held in a field, not in the arguments Bundle.
	 */
	public static ChannelChooseFragment newInstance(Fragment fragment)
	{
		ChannelChooseFragment f = new ChannelChooseFragment();
		f.targetFragment = fragment;
		
		return f;
	}
	
	private void goBack()
	{
		FragmentManager manager = this.getFragmentManager();
		manager.popBackStack();
	}
	
	private void initViews(View v)
	{
		ImageView back = (ImageView) v.findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				goBack();
			}
		});
		
		TextView title = (TextView) v.findViewById(R.id.title_center);
		title.setText(R.string.remote_chn_chose);
		
		ImageView ok = (ImageView) v.findViewById(R.id.title_right_image);
		
		// Single-choice mode reports on each tap, so the save button is hidden.
		if (this.type == 100) {
			ok.setVisibility(View.INVISIBLE);
		}
		else {
			ok.setVisibility(View.VISIBLE);
			ok.setBackgroundResource(R.drawable.title_save_btn);
			ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Copies the checked positions into an array in HashMap iteration order, which
					// is not sorted. Example: checking 0, 2 and 5 gives an array of length 3
					// holding those three values in some order.
					int[] mask = new int[checkedChannels.size()];
					int idx = 0;
					for (Iterator<Map.Entry<Integer, Integer>> it = checkedChannels.entrySet().iterator(); it.hasNext();)
					{
						mask[idx++] = it.next().getKey();
					}
					
					// Multi-choice results pass the array and -1 as the single position. Only
					// these six target types receive them; any other target gets nothing, but the
					// screen still closes below.
					if (targetFragment != null && targetFragment instanceof MotionDetectConfigFragment)
					{
						((MotionDetectConfigFragment) targetFragment).onChannelsChosen(getArguments().getInt("requestCode"), mask, -1);
					}
					else if (targetFragment != null && targetFragment instanceof BlindDetectConfigFragment)
					{
						((BlindDetectConfigFragment) targetFragment).onChannelSelected(getArguments().getInt("requestCode"), mask, -1);
					}
					else if (targetFragment != null && targetFragment instanceof AlarmIpcOutsideFragment)
					{
						((AlarmIpcOutsideFragment) targetFragment).onChannelChosen(getArguments().getInt("requestCode"), mask, -1);
					}
					else if (targetFragment != null && targetFragment instanceof AlarmIpcOutlineFragment)
					{
						((AlarmIpcOutlineFragment) targetFragment).applyChannelChoice(getArguments().getInt("requestCode"), mask, -1);
					}
					else if (targetFragment != null && targetFragment instanceof AlarmNetFragment)
					{
						((AlarmNetFragment) targetFragment).onChannelsSelected(getArguments().getInt("requestCode"), mask, -1);
					}
					else if (targetFragment != null && targetFragment instanceof AlarmMotionFragment)
					{
						((AlarmMotionFragment) targetFragment).applyChannelMask(getArguments().getInt("requestCode"), mask, -1);
					}
					
					FragmentManager manager = getFragmentManager();
					manager.popBackStack();
				}
			});
		}
		
		this.listView = (ListView) v.findViewById(android.R.id.list);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row tap and a tap on the check image itself, which is wired in getView, both
				// go through onChannelClicked.
				ImageView check = (ImageView) view.findViewById(R.id.device_arrow);
				onChannelClicked(check, position);
			}
		});
		this.adapter = new ChannelAdapter(this.getActivity());
		this.listView.setAdapter(this.adapter);
	}
	
	private void onChannelClicked(ImageView check, int pos)
	{
		// The tag set in getView tells whether this row is currently checked. In single-choice
		// mode, tapping the checked row does nothing and does not close the screen.
		if (check.getTag().equals("on")) {
			if (type == 100)
				return;
			else
				checkedChannels.remove(pos);
		}
		else {
			// Single choice replaces the whole selection with this one position.
			if (type == 100) {
				checkedChannels.clear();
				checkedChannels.put(pos, pos);
			}
			else
				checkedChannels.put(pos, pos);
		}
		
		// Single-choice results pass null and the tapped position. This chain also reaches
		// RecordPlanConfigFragment and ChannelConfigFragment, which the save button path does not.
		if (type == 100) {
			if (targetFragment != null && targetFragment instanceof MotionDetectConfigFragment)
			{
				((MotionDetectConfigFragment) targetFragment).onChannelsChosen(getArguments().getInt("requestCode"), null, pos);
			}
			else if (targetFragment != null && targetFragment instanceof BlindDetectConfigFragment)
			{
				((BlindDetectConfigFragment) targetFragment).onChannelSelected(getArguments().getInt("requestCode"), null, pos);
			}
			else if (targetFragment != null && targetFragment instanceof RecordPlanConfigFragment) {
				((RecordPlanConfigFragment) targetFragment).onChannelSelected(getArguments().getInt("requestCode"), null, pos);
			}
			else if (targetFragment != null && targetFragment instanceof AlarmIpcOutsideFragment)
			{
				((AlarmIpcOutsideFragment) targetFragment).onChannelChosen(getArguments().getInt("requestCode"), null, pos);
			}
			else if (targetFragment != null && targetFragment instanceof AlarmIpcOutlineFragment)
			{
				((AlarmIpcOutlineFragment) targetFragment).applyChannelChoice(getArguments().getInt("requestCode"), null, pos);
			}
			else if (targetFragment != null && targetFragment instanceof AlarmNetFragment)
			{
				((AlarmNetFragment) targetFragment).onChannelsSelected(getArguments().getInt("requestCode"), null, pos);
			}
			else if (targetFragment != null && targetFragment instanceof AlarmMotionFragment)
			{
				((AlarmMotionFragment) targetFragment).applyChannelMask(getArguments().getInt("requestCode"), null, pos);
			}
			else if (targetFragment != null && targetFragment instanceof ChannelConfigFragment) {
				((ChannelConfigFragment) targetFragment).onChannelChosen(getArguments().getInt("requestCode"), null, pos);
			}
			// Closes after reporting, whether or not the target matched any of the types.
			getFragmentManager().popBackStack();
		}
		else {
			// In multi-choice mode the list is only redrawn, so the check marks follow
			// checkedChannels.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void readArguments()
	{
		this.type = this.getArguments().getInt("type", 0);
		
		this.channelNames = this.getArguments().getStringArray("channelNames");
		
		// usefulChannel must be present, because its length is read without a null check. Its
		// entries start out checked; in single-choice mode the tapped row replaces them.
		int[] usefulChannel = this.getArguments().getIntArray("usefulChannel");
		for (int i = 0; i < usefulChannel.length; i++)
		{
			this.checkedChannels.put(usefulChannel[i], usefulChannel[i]);
		}
	}
	
	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.listtree, container, false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// The arguments must be read first, because initViews uses type to set up the save button.
		this.readArguments();
		this.initViews(v);
		
		return v;
	}

	@Override
	public void handleMessege(Message message)
	{
		
	}
	
	private class ChannelAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		public ChannelAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			// A missing channelNames argument gives an empty list.
			return channelNames == null ? 0 : channelNames.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = this.inflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.check = (ImageView) convertView.findViewById(R.id.device_arrow);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			

			holder.icon.setVisibility(View.GONE);
			holder.name.setText(channelNames[position]);
			// Clears any image so that only the background drawable shows the check state.
			holder.check.setImageDrawable(null);
			
			// The check state is recomputed on every draw, so a recycled row always matches
			// checkedChannels.
			if (checkedChannels.containsKey(position))
			{
				holder.check.setTag("on");
				holder.check.setBackgroundResource(R.drawable.cameralist_body_check_h);
			}
			else {
				holder.check.setTag("off");
				holder.check.setBackgroundResource(R.drawable.cameralist_body_check_n);
			}
			
			// The listener is set on every draw so that it carries this row's position, not the
			// position of the row the view last showed.
			holder.check.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onChannelClicked((ImageView) v, position);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView icon;
			
			TextView  name;
			
			ImageView check;
		}
	}
}
