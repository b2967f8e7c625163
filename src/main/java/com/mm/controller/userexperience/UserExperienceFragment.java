/*
 * Shows a screen with a title bar and one checkbox image that toggles the analytics switch.
 * onCreate reads the stored switch into checked before onCreateView builds the view, so
 * initCheckBox can show the stored state. Each tap flips checked, writes it back through
 * AnalyticsSwitch and updates the checkbox's selected state. The back icon finishes the host
 * activity and is visible only when AccountState.getLoginType() returns 0.
 */
package com.mm.controller.userexperience;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.common.util.AnalyticsSwitch;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.AccountState;
import com.mm.logic.R;

public class UserExperienceFragment extends BaseFragment implements
		View.OnClickListener
{
	/**
	 * Mirror of the stored switch: loadChecked fills it, and setChecked keeps it in step with the
	 * store and the view.
	 */
	private boolean checked = false;

	private ImageView checkBox;

	private void exitActivity()
	{
		this.getActivity().finish();
	}

	private void initTitle(View contentView)
	{
		final CommonTitle title = (CommonTitle) contentView
				.findViewById(R.id.title);
		// Theme 1 gives a 48dp bar with the divider hidden and the top line shown.
		title.setTheme(1);
		title.setLeftIcon(R.drawable.common_title_back);
		title.setLeftListener(new TitleListener()
		{
			@Override
			public void onTitleClick(View foucsView)
			{
				exitActivity();
			}
		});
		if (AccountState.getLoginType() == 0)
		{
			title.setLeftVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the left slot's space, so the title does not shift.
			title.setLeftVisibility(View.INVISIBLE);

		}
		title.setTitleText(getString(R.string.user_experience));
	}

	/**
	 * Writes the store, then the view, then the field; onClick passes the negation of the current
	 * value.
	 */
	private void setChecked(boolean checked)
	{
		AnalyticsSwitch.setEnabled(this.getActivity(), checked);
		checkBox.setSelected(checked);
		this.checked = checked;
	}

	private void loadChecked()
	{
		checked = AnalyticsSwitch.isEnabled(this.getActivity());
	}

	private void initCheckBox(View contentView)
	{
		checkBox = (ImageView) contentView
				.findViewById(R.id.user_experience_checkbox);
		checkBox.setOnClickListener(this);
		checkBox.setSelected(checked);
	}

	/**
	 * This screen handles no messages.
	 */
	@Override
	public void handleMessege( Message msg )
	{	
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.user_experience_checkbox)
		{
			setChecked(!checked);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		loadChecked();
	}

	/**
	 * This screen builds its view in onCreateView below; this override supplies no child view.
	 */
	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View contentView = inflater.inflate(
				R.layout.user_experience_layout, container, false);

		initTitle(contentView);

		initCheckBox(contentView);

		return contentView;
	}

}
