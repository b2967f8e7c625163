/*
 * Lists the favorite views, the store entries with type 0 replaced by type 1, and follows the same
 * flow as FavoriteGroupFragment. A long press offers rename or delete. Rename (type 2, request
 * 106) goes through DialogActivity, started from the parent fragment, which returns the name to
 * onViewResult. Tapping a row does nothing. The title's add action sends request 103, but that
 * button is set invisible. onViewResult writes to FavoriteStore and reloads the list. selectedView
 * links the long press to a later rename.
 */
package com.mm.android.direct.gdmsspad.favorite;

import android.app.Activity;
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
import android.widget.TextView;

import com.mm.data.FavoriteStore;
import com.mm.data.ChannelGroup;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.common.dialog.CommonAlertDialog.OnDialogClickListener;

import java.util.List;

public class FavoriteViewFragment extends BaseFragment {
	/**
	 * Rows shown by the adapter; reloadViews refills this object, while confirmDelete replaces it
	 * with a freshly queried list.
	 */
	private List<ChannelGroup> views;
	private FavoriteViewAdapter adapter = null;
	private Activity activity;
	private ListView listView;
	private View emptyView;
	/**
	 * The view chosen by the last long press, which onViewResult renames for code 106; unlike the
	 * group fragment, it is not saved across recreation.
	 */
	private ChannelGroup selectedView;

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorite_channel_fragment_layout, container, false);

		// loadData runs before initViews because the adapter is built from views and activity, and
		// updateEmptyState needs the looked-up views.
		loadData();
		initViews(rootView);
		updateEmptyState(views.isEmpty());

		return rootView;
	}

	@Override
	public void handleMessege(Message message) {

	}

	private void loadData() {
		activity = getActivity();
		// Type 1 separates views from the type-0 groups held in the same store, and onViewResult
		// creates entries with type 1 so they appear here.
		views = FavoriteStore.getInstance().queryGroups(1);
	}

	private void confirmDelete(int position) {
		// The id is taken before the confirmation is shown, so the delete applies to the row
		// tapped at that moment.
		final int viewId = adapter.getItemAt(position).getId();
		showConfirmAndCancelDialog(getActivity(), R.string.common_msg_del_confirm, new OnDialogClickListener() {
			@Override
			public void onClick(CommonAlertDialog dialog, int which) {
				FavoriteStore.getInstance().deleteGroup(viewId);
				// The list is re-queried after the delete and the new object is given to the
				// adapter, with the empty state refreshed to match.
				views.clear();
				views = FavoriteStore.getInstance().queryGroups(1);
				adapter.setItems(views);
				updateEmptyState(views.isEmpty());
				dialog.cancel();
			}
		});
	}

	private void initViews(View rootView) {
		initTitle(rootView);
		emptyView = rootView.findViewById(R.id.favorite_group_empty_layout);
		listView = (ListView) rootView.findViewById(R.id.fav_list);
		adapter = new FavoriteViewAdapter(activity, views);
		listView.setAdapter(adapter);
		// Rows have no tap action, which is why the adapter hides the arrow.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// Records the row so a rename result can be applied to it later. Menu item 0
				// renames and item 1 deletes.
				selectedView = views.get(position);
				String[] titles = {getString(R.string.fav_group_rename), getString(R.string.common_title_del)};
				new CommonAlertDialog(getActivity(), R.style.myDialogActivity).setDismissible(true).setTitleResId(R.string.common_msg_title).setItems(titles, new OnDialogClickListener() {

					@Override
					public void onClick(CommonAlertDialog dialog, int which) {
						switch (which) {
						case 0:
							editView(position);
							break;
						case 1:
							confirmDelete(position);
							break;
						}

					}
				}).show();
				// Returning false leaves the long press unconsumed, so the empty item click
				// handler may also run.
				return false;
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
	 * Refills the same list in place and redraws it; the empty state is not updated here.
	 */
	private void reloadViews() {
		views.clear();
		List<ChannelGroup> temp = FavoriteStore.getInstance().queryGroups(1);
		views.addAll(temp);
		adapter.setItems(views);
	}

	private void editView(int position) {
		String viewName = views.get(position).getName();
		Intent intent = new Intent();
		// Type 2 opens DialogActivity in rename mode with the current name, and request 106 sends
		// the result back through the parent.
		intent.putExtra("type", 2);
		intent.putExtra("viewname", viewName);
		intent.setClass(activity, DialogActivity.class);
		getParentFragment().startActivityForResult(intent, 106);
	}

	private void initTitle(View rootView) {
		CommonTitle mTitle = (CommonTitle) rootView.findViewById(R.id.title_layout);
		mTitle.setTheme(1);
		mTitle.setLeftVisibility(View.INVISIBLE);
		mTitle.setRightVisibility(View.INVISIBLE);
		mTitle.setRightIcon(R.drawable.common_title_add);
		mTitle.setRightListener(new TitleListener() {
			@Override
			public void onTitleClick(View v) {
				Intent intent = new Intent();
				// Type 1 asks for a new view name under request 103, which the parent turns into
				// an add in onViewResult.
				intent.putExtra("type", 1);
				intent.setClass(activity, DialogActivity.class);
				getParentFragment().startActivityForResult(intent, 103);
			}
		});
		mTitle.setRightExVisibility(View.INVISIBLE);
		mTitle.setTitleText(getResources().getString(R.string.view_favorite_title));
	}

	/**
	 * Same row recycling as the group adapter, but both the icon and the arrow are hidden, since a
	 * view row opens nothing.
	 */
	private class FavoriteViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ChannelGroup> items;

		public FavoriteViewAdapter(Context context, List<ChannelGroup> items) {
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
			// Item ids are just positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_item, null);
				vHolder = new ViewHolder();
				vHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				vHolder.description = (TextView) convertView.findViewById(R.id.device_item_desc);
				vHolder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
				vHolder.icon.setVisibility(View.GONE);
				vHolder.arrow.setVisibility(View.GONE);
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

	// 103: a new view was named, 106: the selected view was renamed
	public void onViewResult(int what, String result) {
		if (what == 103) {
			// A returned name such as "Night" becomes ChannelGroup("Night", 1) and shows in this
			// list after reloadViews.
			selectedView = new ChannelGroup(result, 1);
			FavoriteStore.getInstance().addGroup(selectedView);
		} else if (what == 106) {
			// This relies on selectedView having been set by the long press that opened the rename
			// dialog.
			selectedView.setName(result);
			FavoriteStore.getInstance().updateGroup(selectedView);
		}
		reloadViews();
	}
}
