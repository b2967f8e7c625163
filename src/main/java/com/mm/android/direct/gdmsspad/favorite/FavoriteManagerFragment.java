/*
 * Hosts the favorites screen: two tab buttons, groups and views, with a right_fragment pane that
 * shows FavoriteGroupFragment or FavoriteViewFragment. The child fragments start DialogActivity
 * through getParentFragment(), so their results land in this class's onActivityResult. That method
 * then passes the entered name to whichever child currently fills the pane.
 */
package com.mm.android.direct.gdmsspad.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

public class FavoriteManagerFragment extends BaseFragment {
	private View groupButton;
	private View viewButton;

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		Fragment frg;
		String strValue;
		// The request code selects the target: 103 and 106 belong to views and 104 and 105 to
		// groups. The result code is not checked, and only a non-null name extra is forwarded.
		switch (arg0) {
		case 103:
		case 106:
			frg = getChildFragmentManager().findFragmentById(R.id.right_fragment);
			// If the user switched tabs while the dialog was open, the pane holds the other
			// fragment type and the result is dropped.
			if (frg != null && frg instanceof FavoriteViewFragment) {
				if (arg2 != null) {
					strValue = arg2.getStringExtra("viewname");
					if (strValue != null) {
						((FavoriteViewFragment) frg).onViewResult(arg0, strValue);
					}
				}
			}
			break;
		case 104:
		case 105:
			frg = getChildFragmentManager().findFragmentById(R.id.right_fragment);
			if (frg != null && frg instanceof FavoriteGroupFragment) {
				if (arg2 != null) {
					strValue = arg2.getStringExtra("groupname");
					if (strValue != null) {
						((FavoriteGroupFragment) frg).onGroupResult(arg0, strValue);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorite_manager_fragment_layout, container, false);
		initState();
		initButtons(rootView);
		// Groups is the initial tab, matching the button selection set at the end of initButtons.
		showChildFragment(new FavoriteGroupFragment());
		return rootView;
	}

	@Override
	public void handleMessege(Message message) {

	}

	private void initState() {

	}

	/**
	 * No back stack is used, so switching tabs replaces the pane without adding Back history; each
	 * switch builds a new fragment that reloads from FavoriteStore.
	 */
	private void showChildFragment(Fragment frg) {
		FragmentManager fManager = getChildFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		ft.replace(R.id.right_fragment, frg);
		ft.commitAllowingStateLoss();
	}

	private void initButtons(View rootView) {
		initTitle();
		groupButton = rootView.findViewById(R.id.favorite_devicecollection_btn);
		TextView groupTextView = (TextView) groupButton.findViewById(R.id.device_item_desc);
		ImageView groupImageView = (ImageView) groupButton.findViewById(R.id.device_icon);
		View arrow = groupButton.findViewById(R.id.device_arrow);
		// Both tab buttons reuse the device_item row layout, so the arrow meant for list rows is
		// hidden.
		arrow.setVisibility(View.GONE);
		viewButton = rootView.findViewById(R.id.favorite_viewcollection_btn);
		TextView viewTextView = (TextView) viewButton.findViewById(R.id.device_item_desc);
		ImageView viewImageView = (ImageView) viewButton.findViewById(R.id.device_icon);
		arrow = viewButton.findViewById(R.id.device_arrow);
		arrow.setVisibility(View.GONE);

		groupTextView.setText(R.string.group_title);
		groupImageView.setBackgroundResource(R.drawable.favorite_body_chnfav);
		viewTextView.setText(R.string.view_favorite_title);
		viewImageView.setBackgroundResource(R.drawable.favorite_body_viewfav);

		groupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection state marks the active tab, and the two listeners keep exactly one
				// button selected.
				viewButton.setSelected(false);
				groupButton.setSelected(true);
				Fragment frg = new FavoriteGroupFragment();
				showChildFragment(frg);
			}
		});
		viewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				groupButton.setSelected(false);
				viewButton.setSelected(true);
				Fragment frg = new FavoriteViewFragment();
				showChildFragment(frg);
			}
		});
		groupButton.setSelected(true);
		viewButton.setSelected(false);
	}

	private void initTitle() {
		// The title bar is looked up in the host activity's layout, not in this fragment's root
		// view, so it must be called after the activity has inflated its content.
		View view = getActivity().findViewById(R.id.title_layout);
		((ImageView) view.findViewById(R.id.title_right)).setVisibility(View.INVISIBLE);
		((ImageView) view.findViewById(R.id.title_right_ex)).setVisibility(View.INVISIBLE);
		((TextView) view.findViewById(R.id.title_center)).setText(R.string.fun_favorite);
	}
}
