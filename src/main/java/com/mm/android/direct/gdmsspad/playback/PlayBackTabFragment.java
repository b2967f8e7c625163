/*
 * A playback tab that shows either the video playback page or the image playback page in its
 * fragment_content container, replacing the child whenever the base class's tab callbacks fire. It
 * inflates its own title bar with only a left button, hides the host MainActivity's title bar, and
 * passes left clicks to that activity. Activity results are forwarded to whichever child page was
 * shown last, because the image page launches its device picker through this parent fragment.
 */
package com.mm.android.direct.gdmsspad.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseTabFragment;

/**
 * it's a tab fragment
 * 
 */
public class PlayBackTabFragment extends BaseTabFragment {

	/**
	 * The child page shown most recently. onActivityResult dereferences it, so it stays null until
	 * showOneFragment or showTwoFragment has run.
	 */
	private Fragment currentsubFragment;

	/**
	 * host activity
	 */
	private MainActivity activity;

	@Override
	public void handleMessege(Message msg) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PlaybackImageFragment starts its picker with getParentFragment().startActivityForResult,
		// so the result arrives here and must be passed down for the child to start playback.
		currentsubFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected View onCreateTabView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.playback_tab_layout, container, false);
		initTitleViews();
		// The cast requires the host to be MainActivity; any other host throws ClassCastException.
		activity = (MainActivity) getActivity();
		activity.hideTitleBar();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	protected void onLeftButtonClick(View v) {
		activity.onTitleLeftClick(v);
	}

	/**
	 * PlayBackTabFragment onRightButtonClick this fragment does not have a
	 * right button.
	 */
	@Override
	protected void onRightButtonClick(View v) {
	}

	/**
	 * PlayBackTabFragment showOneFragment shows the video playback page
	 */
	@Override
	protected void showOneFragment(View v) {
		// A new page is created on every switch, and replace() drops the previous child along with
		// its playback state.
		currentsubFragment = new PlaybackFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_content, currentsubFragment);
		ft.commit();
	}

	/**
	 * PlayBackTabFragment showTwoFragment shows the image playback page
	 */
	@Override
	protected void showTwoFragment(View v) {
		currentsubFragment = new PlaybackImageFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_content, currentsubFragment);
		ft.commit();
	}

	/**
	 * PlayBackTabFragment initTitleViews
	 * 
	 */
	private void initTitleViews() {
		title_left = (ImageView) rootView.findViewById(R.id.title_left);

		title_right = (ImageView) rootView.findViewById(R.id.title_right);
		// Hidden to match onRightButtonClick, which does nothing.
		title_right.setVisibility(View.GONE);

		tab_One = (ImageView) rootView.findViewById(R.id.tag_video);
		tab_Two = (ImageView) rootView.findViewById(R.id.tag_photo);

	}
}
