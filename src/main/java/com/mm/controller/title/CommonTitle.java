/*
 * Inflates a title-bar layout into this RelativeLayout and exposes setters for its center text and
 * image, its left, right and extra-right icons, and their click callbacks. The constructor looks
 * up every child view and registers this object as the single click listener. onClick then
 * dispatches by view id to whichever TitleListener is currently set, so listeners can be set or
 * replaced at any time after construction. setTheme stores a number and immediately calls
 * applyTheme, which resizes the top container and shows or hides the divider and top line.
 */
package com.mm.controller.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.logic.R;
import com.mm.logic.utility.UIUtility;

public class CommonTitle extends RelativeLayout implements
		android.view.View.OnClickListener
{
	private TextView titleText;

	private ImageView leftIcon;
	private ImageView rightIcon;
	private ImageView rightExIcon;
	private View topContainer;

	/**
	 * Callbacks for each tappable area; while one is null, onClick ignores taps on that area.
	 */
	private TitleListener leftListener;
	private TitleListener rightListener;
	private TitleListener rightExListener;
	private TitleListener centerListener;

	private ImageView centerImage;

	private View centerParent;

	/**
	 * Theme index read by applyTheme, where only 0 to 3 have cases. Nothing is applied until
	 * setTheme is called, so the inflated layout's own sizes hold until then.
	 */
	private int theme = 0;

	private View divider;

	private View topLine;

	public CommonTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Inflating with this as the root attaches the layout's views as children, which is why
		// the findViewById calls below can find them.
		LayoutInflater.from(context).inflate(
				R.layout.device_title_layout, this);

		centerParent = findViewById(R.id.title_center_parent);

		titleText = (TextView) findViewById(R.id.title_center);

		centerImage = (ImageView) findViewById(R.id.title_center_image);

		leftIcon = (ImageView) findViewById(R.id.title_left);

		rightIcon = (ImageView) findViewById(R.id.title_right);

		rightExIcon = (ImageView) findViewById(R.id.title_rightEx);

		topContainer = findViewById(R.id.top);

		divider = findViewById(R.id.divider_padding);

		topLine = findViewById(R.id.top_line);

		// All four targets share this object as listener; onClick tells them apart by id.
		centerParent.setOnClickListener(this);
		leftIcon.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
		rightExIcon.setOnClickListener(this);
	}

	/**
	 * Themes 0 and 1 make the top container 48dp tall and themes 2 and 3 make it 56dp. Even themes
	 * show the divider, and themes 0 and 1 show the top line. The height goes through dpToPx, e.g.
	 * 48dp at density 2.0 becomes 96px; the background colour is the same in every case.
	 */
	private void applyTheme()
	{
		LayoutParams params = null;
		switch (theme)
		{
		case 0:
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					UIUtility.dpToPx(getContext(), 48));
			topContainer.setBackgroundColor(this.getResources().getColor(
					R.color.listview_item_bg_color));
			divider.setVisibility(View.VISIBLE);
			topLine.setVisibility(View.VISIBLE);
			break;

		case 1:
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					UIUtility.dpToPx(getContext(), 48));
			topContainer.setBackgroundColor(this.getResources().getColor(
					R.color.listview_item_bg_color));
			divider.setVisibility(View.GONE);
			topLine.setVisibility(View.VISIBLE);
			break;

		case 2:
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					UIUtility.dpToPx(getContext(), 56));
			topContainer.setBackgroundColor(this.getResources().getColor(
					R.color.listview_item_bg_color));
			divider.setVisibility(View.VISIBLE);
			topLine.setVisibility(View.GONE);
			break;

		case 3:
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					UIUtility.dpToPx(getContext(), 56));
			topContainer.setBackgroundColor(this.getResources().getColor(
					R.color.listview_item_bg_color));
			divider.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
			break;
		}

		// New params replace any rules set in the XML, so horizontal centering has to be added
		// back here.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		topContainer.setLayoutParams(params);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// The center check is a separate if rather than part of the else-if chain below; since the
		// ids differ, only one branch fires per click.
		if (id == R.id.title_center_parent && centerListener != null)
		{
			centerListener.onTitleClick(v);
		}

		if (id == R.id.title_left && leftListener != null)
		{
			leftListener.onTitleClick(v);
		}

		else if (id == R.id.title_right && rightListener != null)
		{
			rightListener.onTitleClick(v);
		}

		else if (id == R.id.title_rightEx && rightExListener != null)
		{
			rightExListener.onTitleClick(v);
		}
	}

	/* 控制title中间图标是否显示 */
	public void setCenterIconVisibility(int flag)
	{
		centerImage.setVisibility(flag);
	}

	/**
	 * user center click listener
	 */
	public void setCenterListener(TitleListener listener)
	{
		this.centerListener = listener;
	}

	/**
	 * Overrides what the current theme chose for the divider, until setTheme runs again.
	 */
	public void setDividerVisibility(int visibility)
	{
		divider.setVisibility(visibility);
	}

	/**
	 * A disabled view receives no touch clicks, so leftListener is not reached while this is
	 * false.
	 */
	public void setLeftEnable(boolean f)
	{
		leftIcon.setEnabled(f);
	}

	public void setLeftIcon(int left_res)
	{
		leftIcon.setImageResource(left_res);
	}

	/**
	 * user left click listener
	 */
	public void setLeftListener(TitleListener listener)
	{
		this.leftListener = listener;
	}

	// 设置titlebar左侧是否显示
	public void setLeftVisibility(int flag)
	{
		leftIcon.setVisibility(flag);
	}

	public void setRightExIcon(int rightIcon_res)
	{
		rightExIcon.setImageResource(rightIcon_res);
		this.findViewById(R.id.title_left);
	}

	/**
	 * user extra right click listener
	 */
	public void setRightExListener(TitleListener listener)
	{
		this.rightExListener = listener;
	}

	public void setRightExVisibility(int flag)
	{
		rightExIcon.setVisibility(flag);
	}

	public void setRightIcon(int rightIcon_res)
	{
		rightIcon.setImageResource(rightIcon_res);
	}

	/**
	 * user right click listener
	 */
	public void setRightListener(TitleListener listener)
	{
		this.rightListener = listener;
	}

	// 设置title栏右侧是否显示
	public void setRightVisibility(int flag)
	{
		rightIcon.setVisibility(flag);
	}

	/**
	 * <p>
	 * theme 0 means the size of 48 title title bar and show divider
	 * </p>
	 * <p>
	 * theme 1 means the size of 48 title title bar and hide divider
	 * </p>
	 * <p>
	 * theme 2 means the size of 56 title title bar and show divider
	 * </p>
	 * <p>
	 * theme 3 means the size of 56 title title bar and hide divider
	 * </p>
	 */
	public void setTheme(int theme)
	{
		// Takes effect at once; calling again with the same value rebuilds the layout params.
		this.theme = theme;
		applyTheme();
	}

	public void setTitleText(String text)
	{
		// titleText comes from the constructor lookup; the check covers a layout without
		// title_center.
		if (titleText != null)
		{
			titleText.setText(text);
		}
	}
}
