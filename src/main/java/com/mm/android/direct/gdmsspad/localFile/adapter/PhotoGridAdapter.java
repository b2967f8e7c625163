/*
 * Draws one photo cell for the grid. Each cell has the image plus a checkbox overlay, which
 * appears only in edit mode and mirrors the base class selection. The holder remembers the path it
 * last showed. A recycled cell that now shows a different path is loaded with options that clear
 * the view first. A cell showing the same path keeps the memory-cached options and is not blanked.
 */
package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseFileAdapter {

	Context context;

	DisplayImageOptions thumbOptions;
	DisplayImageOptions reloadOptions;

	public PhotoGridAdapter(Context context, ArrayList<String> paths, ArrayList<String> filteredPaths) {
		super(context, paths, filteredPaths);
		this.context = context;

		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving memory per
		// thumbnail.
		thumbOptions = new DisplayImageOptions.Builder().cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();
		reloadOptions = new DisplayImageOptions.Builder().cloneFrom(thumbOptions).resetViewBeforeLoading().build();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		PhotoHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.localfile_photo_item, null);

			holder = new PhotoHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.photo_image);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.photo_checked);

			convertView.setTag(holder);
			
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}

		if (isEditMode()) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setSelected(isSelected(position));
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		boolean reload = false;
		// A new holder's boundPath is null, so a cell's first bind always uses the reload options.
		if (!getPath(position).equals(holder.boundPath)) {
			reload = true;
		}

		holder.boundPath = getPath(position);
		try {
			BaseImageLoader.display(context, holder.image, getPath(position), reload ? reloadOptions : thumbOptions);
			
		} catch (OutOfMemoryError e) {
			// The cell is still returned, showing whatever image it already held.
			Log.e("localfile", "OutOfMemoryError");
		}

		return convertView;
	}

	class PhotoHolder {
		ImageView image;
		ImageView checkBox;
		String boundPath;
	}

}
