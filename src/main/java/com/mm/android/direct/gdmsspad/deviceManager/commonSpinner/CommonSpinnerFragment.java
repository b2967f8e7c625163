/*
 * Shows a list of choices as a full-screen fragment and returns the chosen positions to the
 * fragment that opened it. The arguments give either a ready list of SpinnerItem objects with
 * their selected flags, or item titles plus the selected positions, from which the items are
 * built. SpinnerAdapter then draws the items. In single-select mode a tap selects one row and
 * returns at once; in multi-select mode taps toggle rows and the back button returns the whole
 * set. Results reach the caller only when it is a ChannelConfigFragment, through onSpinnerResult
 * with the eventId from the arguments.
 */
package com.mm.android.direct.gdmsspad.deviceManager.commonSpinner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.encode.ChannelConfigFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

public class CommonSpinnerFragment extends BaseFragment {
	
	/**
	 * Holds the selected row positions in tap order, not sorted; this list is what gets passed
	 * back as the result.
	 */
	private ArrayList<Integer> selectedIds;
	private ArrayList<SpinnerItem> items;
	private SpinnerAdapter adapter;
	private ListView listView;
	
	/**
	 * Set by newInstance rather than stored in the arguments, so it is not part of the Bundle.
	 */
	private Fragment targetFragment;
	
	private String title;
	private boolean multiSelect;
	private int eventId;
	
	
	public static Fragment newInstance(Fragment fragment){
		CommonSpinnerFragment f = new CommonSpinnerFragment();
		f.targetFragment = fragment;
		return f;
	}
	
	/**
	 * A result is delivered only on RESULT_OK and only to a ChannelConfigFragment target. The back
	 * stack is popped in every case, so the screen closes even when nothing is delivered.
	 */
	private void finishWithResult(int resultCode) {
		
		if (resultCode == Activity.RESULT_OK && targetFragment != null) {
			if (targetFragment instanceof ChannelConfigFragment) {
				((ChannelConfigFragment)targetFragment).onSpinnerResult(eventId, selectedIds);
			}
		}
		
		getFragmentManager().popBackStack();
	}
	
	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_list, container, false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// readArguments must run before initListView, because it creates the adapter that the list
		// view is given.
		readArguments();
		initListView(v);
		
		return v;
	}

	private void initListView(View v) {
		initTitleBar(v);
		
		listView  = (ListView) v.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(multiSelect) {
					SpinnerItem itemSelected = (SpinnerItem) adapter.getItem(position);
					if (itemSelected.selected) {
						itemSelected.selected = false;
						// Integer.valueOf makes this remove by value, whereas remove(position)
						// with a bare int would remove by index. Example: tapping 2 then 0 gives
						// [2, 0]; tapping 2 again leaves [0].
						selectedIds.remove(Integer.valueOf(position));
					}
					else {
						itemSelected.selected = true;
						selectedIds.add(position);
					}
					adapter.notifyDataSetChanged();
				}
				else {
					// In single-select mode only the tapped row is marked; it becomes the sole
					// result and the screen closes immediately.
					for (int i = 0; i < adapter.getCount(); i++) {
						SpinnerItem item = (SpinnerItem) adapter.getItem(i);
						if (i == position) {
							item.selected = true;
						}
						else {
							item.selected = false;
						}
					}
					selectedIds.clear();
					selectedIds.add(position);
					finishWithResult(Activity.RESULT_OK);
				}
			}
		});
	}

	private void readArguments() {
		items        = (ArrayList<SpinnerItem>) getArguments().getSerializable("items");
		title        = getArguments().getString("title");
		multiSelect  = getArguments().getBoolean("isMutSelect", false);
		eventId      = getArguments().getInt("eventId", 0);
		
		// A non-empty items list takes priority, and its selected flags give the selection.
		// Otherwise item_titles and item_selected_ids must both be present, and each title becomes
		// an item whose position is its index.
		if (items != null && items.size() > 0)
			selectedIds = getSelectedPositions();
		else {
			selectedIds = getArguments().getIntegerArrayList("item_selected_ids");
			ArrayList<String> itemNames = getArguments().getStringArrayList("item_titles");
			
			items = new ArrayList<SpinnerItem>();
			for( int i = 0 ; i < itemNames.size() ; ++i){
				SpinnerItem item = new SpinnerItem(itemNames.get(i), i);
				items.add(item);
				if(selectedIds.contains(i))
					item.selected = true;
			}
		}
		adapter = new SpinnerAdapter(items, multiSelect, getActivity());
	}
	
	private void initTitleBar(View v) {
		View title_layout = v.findViewById(R.id.title_layout);
		
		TextView center = (TextView) title_layout.findViewById(R.id.title_center);
		center.setText(title);
		
		
		ImageView left_image = (ImageView) title_layout.findViewById(R.id.title_left_image);
		left_image.setBackgroundResource(R.drawable.title_back_btn_s);
		left_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Back confirms in multi-select mode, since the shown code offers no other way to
				// finish there. In single-select mode it cancels.
				if(multiSelect)
					finishWithResult(Activity.RESULT_OK);
				else
					finishWithResult(Activity.RESULT_CANCELED);
			}
		});
		
	}

	/**
	 * Collects the indexes of the items flagged selected, in list order.
	 */
	public ArrayList<Integer> getSelectedPositions() {
		ArrayList<Integer> selectedIds = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			SpinnerItem item = items.get(i);
			if (item.selected)
				selectedIds.add(i);
		}
		return selectedIds;
	}

	@Override
	public void handleMessege(Message message) {
		
	}

	

}
