/*
 * Shows a list of PushItem groups passed under "data" and lets the user set the checked children
 * of each group. Tapping a group opens a multi-select CommonSpinnerFragment over its children,
 * stacked on top of this fragment in the same container. When a message with "indexList" arrives
 * through handleMessege, those positions are applied to the children of the group tapped last. The
 * title's back button hands the whole, possibly edited, list to the activity with event 0.
 */
package com.mm.android.direct.gdmsspad.push;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.gdmsspad.spinner.ChannelGroupAdapter;
import com.mm.android.direct.gdmsspad.spinner.CheckableItem;
import com.mm.android.direct.gdmsspad.spinner.SelectableAdapter;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;

import java.util.ArrayList;

public class CommonPushSelectFragment extends BaseFragment implements BaseFragment.onKeyDownLister {

	private String title;
	private ListView listView;
	private ArrayList<PushItem> items;
	private ChannelGroupAdapter adapter;
	private PushItem selectedItem;
	/**
	 * Set in onCreate, set again in onResume if cleared, and nulled in onDestroy.
	 */
	public static CommonPushSelectFragment instance = null;

	/**
	 * Same keys that CommonSpinnerFragment reads; no "titleTheme" is set, so the spinner opens
	 * with theme 0.
	 */
	private Bundle createArguments(String title, boolean b, int eventID) {
		Bundle arguments = new Bundle();
		arguments.putBoolean("isMutSelect", b);
		arguments.putInt("eventId", eventID);
		arguments.putString("title", title);
		return arguments;
	}

	/**
	 * The PushItem's own index, not its list position, becomes the item id, and its checked state
	 * is carried over.
	 */
	private ArrayList<CheckableItem> toAdapterItems(ArrayList<PushItem> sub) {
		ArrayList<CheckableItem> list = new ArrayList<CheckableItem>();
		for (PushItem push : sub) {
			CheckableItem item = new CheckableItem(push.getName(), push.getIndex());
			item.checked = push.isChecked();
			list.add(item);
		}
		return list;
	}

	private void showFragment(Fragment frag) {

		// Hides the fragment now in right_fragment and adds the spinner over it on the back stack,
		// so a later popBackStack shows this list again.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.hide(getFragmentManager().findFragmentById(R.id.right_fragment));
		ft.add(R.id.right_fragment, frag);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	private void initList(View v) {
		listView = (ListView) v.findViewById(R.id.common_list);

		View emptyHeader = new View(getActivity());

		listView.addHeaderView(emptyHeader);

		adapter = new ChannelGroupAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// positions are shifted by the empty header view
				selectedItem = items.get(position - 1);
				// Multi-select with event id 0.
				showSpinner(toAdapterItems(selectedItem.getChildren()), true, selectedItem.getName(), 0);
			}
		});
		initTitle(v);
	}

	/**
	 * Clears every child first, so an empty index list unchecks them all; each index must be a
	 * valid position in the list.
	 */
	private void updateSelection(ArrayList<PushItem> list, ArrayList<Integer> indexs) {
		for (PushItem item : list) {
			item.setChecked(false);
		}
		for (Integer i : indexs) {
			list.get(i).setChecked( true);
		}
		adapter.notifyDataSetChanged();
	}

	private void showSpinner(ArrayList<CheckableItem> list, boolean isMutSelect, String title, int EventId) {

		CommonSpinnerFragment spinnerFragment = CommonSpinnerFragment.newInstance(new SelectableAdapter(list, isMutSelect, getActivity()));
		spinnerFragment.setArguments(createArguments(title, isMutSelect, EventId));
		showFragment(spinnerFragment);
	}

	private void readArguments() {
		title = getArguments().getString("title");
		// The "data" argument must hold an ArrayList of PushItem.
		items = (ArrayList<PushItem>) getArguments().getSerializable("data");
	}

	private void initTitle(View v) {
		final View parent = v.findViewById(R.id.parent);

		// Without "titleTheme", theme 0 leaves header dividers and backgrounds as inflated.
		int theme = getArguments().getInt("titleTheme", 0);
		final CommonTitle commonTitle = (CommonTitle) v.findViewById(R.id.common_title);
		commonTitle.setTheme(theme);

		int leftVisable = getArguments().getInt("leftVisable", View.VISIBLE);
		commonTitle.setLeftVisibility(leftVisable);

		commonTitle.setLeftIcon(R.drawable.common_title_back);
		commonTitle.setLeftListener(new TitleListener() {
			@Override
			public void onTitleClick(View view) {
				// Dismisses first, then sends items with event 0 so the activity gets the
				// selections made here.
				dismiss();
				Bundle data = new Bundle();
				data.putSerializable("data", items);
				sendToActivity(0, data, com.mm.android.direct.thailand_psi_pad_ocs.R.id.main_fragment);
			}
		});

		commonTitle.setRightVisibility(View.INVISIBLE);
		commonTitle.setRightExVisibility(View.INVISIBLE);

		commonTitle.setTitleText(title);

		// Themes 1 and 3 hide the header divider; themes 2 and 3 drop the parent background and
		// use the popup list background.
		switch (theme) {
		case 1:
			listView.setHeaderDividersEnabled(false);
			break;
		case 2:
			parent.setBackgroundDrawable(null);
			listView.setBackgroundResource(R.drawable.common_popup_list_bg);
			break;
		case 3:
			listView.setHeaderDividersEnabled(false);
			parent.setBackgroundDrawable(null);
			listView.setBackgroundResource(R.drawable.common_popup_list_bg);
			break;
		default:
			break;
		}

	}

	/**
	 * Pops the latest back-stack entry and then removes this fragment in a second transaction;
	 * nothing happens once it has no FragmentManager.
	 */
	public void dismiss() {
		if (getFragmentManager() != null) {
			getFragmentManager().popBackStack();

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			adapter = new ChannelGroupAdapter(savedInstanceState, getActivity());
		}
		instance = this;
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);

		// Must run before initList, because the list and title use items and title.
		readArguments();
		initList(view);

		setOnBackKeyLister(this);

		return view;
	}

	@Override
	public void handleMessege(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			// Expects selectedItem set by an earlier row tap and positions from the spinner's
			// multi-select result.
			ArrayList<Integer> indexList = data.getIntegerArrayList("indexList");
			updateSelection(selectedItem.getChildren(), indexList);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setOnBackKeyLister(null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Re-registers for the back key when this fragment is shown again after a stacked
			// fragment is popped.
			setOnBackKeyLister(this);
		}
	}

	@Override
	public boolean onBackPressed() {
		dismiss();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (instance == null) {
			instance = this;
		}
		
		 hindSoftKeyboard();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
