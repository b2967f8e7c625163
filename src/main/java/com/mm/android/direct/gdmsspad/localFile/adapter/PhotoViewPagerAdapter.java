/*
 * Feeds a JazzyViewPager with full-screen, zoomable photo pages built from a path list.
 * instantiateItem inflates a PhotoView, starts the image load, adds it to the container, wires
 * double-tap zoom and registers the view with the pager under its position. destroyItem looks the
 * view up through that registration, removes it and clears the entry. isViewFromObject looks
 * inside an OutlineContainer, because the pager may wrap each page in one.
 */
package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseImageLoader;
import com.mm.jazzyviewpager.JazzyViewPager;
import com.mm.jazzyviewpager.OutlineContainer;
import com.mm.photoview.DefaultOnDoubleTapListener;
import com.mm.photoview.PhotoView;
import com.mm.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class PhotoViewPagerAdapter extends PagerAdapter {

	Context context;
	ArrayList<String> paths;
	JazzyViewPager pager;

	DisplayImageOptions options;

	public PhotoViewPagerAdapter(Context context, ArrayList<String> paths, JazzyViewPager pager) {
		this.context = context;
		this.paths = paths;
		this.pager = pager;

		// Unlike the grids, these options do not cache in memory, and the view is cleared before
		// each load.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading().build();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view comes from the pager's registration by position rather than from the object
		// argument.
		View views = pager.findViewFromObject(position);
		if (views != null) {
			container.removeView(views);
		}

		pager.setObjectForPosition(null, position);
		System.gc();
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		PhotoView view = (PhotoView) LayoutInflater.from(context).inflate(R.layout.localfile_ui_photoview, container, false);

		BaseImageLoader.display(context, view, paths.get(position), options);
		container.addView(view);
		// The view's implementation must be a PhotoViewAttacher, or this cast throws.
		view.setOnDoubleTapListener(new DefaultOnDoubleTapListener((PhotoViewAttacher) view.getIPhotoViewImplementation()));
		pager.setObjectForPosition(view, position);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == object;
		} else {
			return view == object;
		}
	}
}
