/*
 * Shows the favorite channel groups, the store entries queried with type 0, as a list inside the
 * right pane of FavoriteManagerFragment. Tapping a row replaces this list with a
 * FavoriteGroupChannelFragment for that group's id. A long press opens a rename/delete menu.
 * Adding and renaming go through DialogActivity, started from the parent fragment with request
 * codes 104 and 105. The parent hands the returned name back to onGroupResult, which writes it to
 * FavoriteStore and reloads the list. The long press stores its row in selectedGroup, which the
 * rename result later reads.
 */
package com.mm.android.direct.gdmsspad.favorite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.data.FavoriteStore;
import com.mm.data.ChannelGroup;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.common.dialog.CommonAlertDialog.OnDialogClickListener;

import java.util.List;

public class FavoriteGroupFragment extends BaseFragment {
	/**
	 * Rows shown by the adapter. reloadGroups refills this same list object, while confirmDelete
	 * points it at a freshly queried list and passes that list to the adapter.
	 */
	private List<ChannelGroup> groups;
	private FavoriteGroupAdapter adapter = null;
	private Activity activity;
	private ListView listView;
	private View emptyView;
	/**
	 * The group whose menu was opened last. onGroupResult renames it for code 105, and only its id
	 * survives recreation, through the saved-state bundle.
	 */
	private ChannelGroup selectedGroup;
	/**
	 * Kept so onDestroy can dismiss a menu that is still showing, rather than leave it attached to
	 * a finished activity.
	 */
	private Dialog dialog;

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the selection by looking its id up among the current type-0 groups; if that
		// group was deleted meanwhile, selectedGroup stays null.
		if (savedInstanceState != null && savedInstanceState.containsKey("selectedGroupId")) {
			int selectedId = savedInstanceState.getInt("selectedGroupId");
			for (ChannelGroup group : FavoriteStore.getInstance().queryGroups(0)) {
				if (group.getId() == selectedId) {
					selectedGroup = group;
					break;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is saved, because the ChannelGroup object itself is not put into the Bundle.
		if (selectedGroup != null) {
			outState.putInt("selectedGroupId", selectedGroup.getId());
		}
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorite_channel_fragment_layout, container, false);

		// loadData must run first because initViews builds the adapter from groups and activity,
		// and updateEmptyState needs the views that initViews looks up.
		loadData();
		initViews(rootView);
		updateEmptyState(groups.isEmpty());
		return rootView;
	}

	@Override
	public void handleMessege(Message message) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void loadData() {
		activity = getActivity();
		groups = FavoriteStore.getInstance().queryGroups(0);
	}

	private void confirmDelete(int position) {
		// The id is read now, at the tapped position, so the later confirmation deletes that group
		// even though the dialog runs asynchronously.
		final int groupId = adapter.getItemAt(position).getId();
		showConfirmAndCancelDialog(getActivity(), R.string.common_msg_del_confirm, new OnDialogClickListener() {
			@Override
			public void onClick(CommonAlertDialog dialog, int which) {
				FavoriteStore.getInstance().deleteGroup(groupId);
				// Re-queries instead of removing one row, so the list matches the store exactly,
				// and hands the new list object to the adapter.
				groups.clear();
				groups = FavoriteStore.getInstance().queryGroups(0);
				adapter.setItems(groups);
				updateEmptyState(groups.isEmpty());
				dialog.cancel();
			}
		});
	}

	/**
	 * getFragmentManager here is the manager that placed this fragment in right_fragment, so the
	 * channel view replaces this list; addToBackStack lets Back return to it.
	 */
	private void showRightFragment(Fragment fragment) {
		FragmentManager fManager = getFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		ft.replace(R.id.right_fragment, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	private void initViews(View rootView) {
		initTitle(rootView);
		emptyView = rootView.findViewById(R.id.favorite_group_empty_layout);
		listView = (ListView) rootView.findViewById(R.id.fav_list);
		// The adapter starts out holding the same list object as groups.
		adapter = new FavoriteGroupAdapter(activity, groups);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Fragment frg = new FavoriteGroupChannelFragment();
				Bundle intent = new Bundle();
				// The list has no header rows, so the click position indexes groups directly.
				intent.putInt("groupId", groups.get(position).getId());
				frg.setArguments(intent);
				showRightFragment(frg);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				selectedGroup = groups.get(position);
				String[] titles = {getString(R.string.fav_group_rename), getString(R.string.common_title_del)};
				dialog = new CommonAlertDialog(getActivity(), R.style.myDialogActivity).setDismissible(true).setTitleResId(R.string.common_msg_title).setItems(titles, new OnDialogClickListener() {

					@Override
					public void onClick(CommonAlertDialog dialog, int which) {
						switch (which) {
						case 0:
						editGroup(position);
						break;
						case 1:
						confirmDelete(position);
						break;
						}

					}
				});
				dialog.show();
				// Returning true consumes the long press, so the item click that would open the
				// channel view does not also fire.
				return true;
			}

		});

	}

	private void updateEmptyState(boolean isEmpty) {
		if (isEmpty) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears and refills the existing list in place, so the adapter's reference stays valid before
	 * setItems triggers a redraw.
	 */
	private void reloadGroups() {
		groups.clear();
		List<ChannelGroup> temp = FavoriteStore.getInstance().queryGroups(0);
		groups.addAll(temp);
		adapter.setItems(groups);

		updateEmptyState(groups.isEmpty());
	}

	/**
	 * Opens DialogActivity in rename mode (type 4) with the current name. It is started from the
	 * parent so that request 105 reaches FavoriteManagerFragment.onActivityResult, which reads the
	 * "groupname" extra.
	 */
	private void editGroup(int position) {
		String groupName = groups.get(position).getName();
		Intent intent = new Intent();
		intent.putExtra("type", 4);
		intent.putExtra("groupname", groupName);
		intent.setClass(activity, DialogActivity.class);
		getParentFragment().startActivityForResult(intent, 105);
	}

	private void initTitle(View rootView) {
		CommonTitle mTitle = (CommonTitle) rootView.findViewById(R.id.title_layout);
		mTitle.setTheme(1);
		mTitle.setLeftVisibility(View.INVISIBLE);
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightIcon(R.drawable.common_title_add);
		mTitle.setRightListener(new TitleListener() {
			@Override
			public void onTitleClick(View v) {
				// The fast double-click check keeps a quick double tap from opening two add
				// dialogs.
				if (!UIUtility.isFastDoubleClick(v.getId())) {
					Intent intent = new Intent();
					// Type 3 asks DialogActivity for a new name, and request code 104 makes the
					// parent route the result to onGroupResult as an add.
					intent.putExtra("type", 3);
					intent.setClass(activity, DialogActivity.class);
					getParentFragment().startActivityForResult(intent, 104);

				}
			}
		});
		mTitle.setRightExVisibility(View.INVISIBLE);
		mTitle.setTitleText(getResources().getString(R.string.group_title));
	}

	private class FavoriteGroupAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ChannelGroup> items;

		public FavoriteGroupAdapter(Context context, List<ChannelGroup> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public ChannelGroup getItemAt(int position) {
			return items.get(position);
		}

		public void setItems(List<ChannelGroup> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id is not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			// Each row view is inflated once and reused through its ViewHolder tag. The icon is
			// hidden and the arrow shown because tapping a group opens its channels.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_item, null);
				vHolder = new ViewHolder();
				vHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				vHolder.description = (TextView) convertView.findViewById(R.id.device_item_desc);
				vHolder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
				vHolder.icon.setVisibility(View.GONE);
				vHolder.arrow.setVisibility(View.VISIBLE);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			vHolder.description.setText(items.get(position).getName());

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView description;
			ImageView arrow;
		}
	}

	// 104: a new group was named, 105: the selected group was renamed
	public void onGroupResult(int what, String result) {
		if (what == 104) {
			// Type 0 matches queryGroups(0), so a returned name such as "Lobby" becomes
			// ChannelGroup("Lobby", 0) and appears after reloadGroups.
			selectedGroup = new ChannelGroup(result, 0);
			FavoriteStore.getInstance().addGroup(selectedGroup);
		} else if (what == 105) {
			// This relies on selectedGroup having been set by the long press or restored in
			// onCreate before the rename dialog returned.
			selectedGroup.setName(result);
			FavoriteStore.getInstance().updateGroup(selectedGroup);
		}
		reloadGroups();
	}
}
