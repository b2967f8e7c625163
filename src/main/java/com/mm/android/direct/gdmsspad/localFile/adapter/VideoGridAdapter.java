/*
 * Draws one video cell for the grid, with a thumbnail, a checkbox and a time label. The label text
 * comes from DateHelper.extractTime applied to the item's path. In edit mode the checkbox and the
 * label's selected state both mirror the base class selection. Outside edit mode the checkbox is
 * hidden and the label is unselected. The loader shows the default video drawable when the image
 * fails to load. As in the photo grid, a recycled cell bound to a new path is cleared before
 * loading.
 */
package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.utility.DateHelper;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class VideoGridAdapter extends BaseFileAdapter {

	Context context;
	
	DisplayImageOptions iconOptions;
	DisplayImageOptions reloadOptions;

	public VideoGridAdapter(Context context, ArrayList<String> paths, ArrayList<String> filteredPaths) {
		super(context, paths, filteredPaths);
		this.context = context;

		// showImageOnFail shows the .dav placeholder drawable whenever the thumbnail cannot be
		// loaded.
		iconOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.localfile_body_dav_n).cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();
		reloadOptions = new DisplayImageOptions.Builder().cloneFrom(iconOptions).resetViewBeforeLoading().build();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		VideoHolder holder = null;

		if (convertView == null) {
			// Passing parent with attachToRoot false lets the item's layout parameters take effect
			// without adding the view twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.localfile_video_item, parent, false);

			holder = new VideoHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.check);
			holder.nameView = (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(holder);
		} else {
			holder = (VideoHolder) convertView.getTag();
		}

		if (isEditMode()) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setSelected(isSelected(position));
			holder.nameView.setSelected(isSelected(position));
		} else {
			holder.checkBox.setVisibility(View.GONE);
			// Clears the label's selected state so a recycled cell does not keep the highlight
			// after edit mode ends.
			holder.nameView.setSelected(false);
		}

		String title = DateHelper.extractTime(getPath(position)); 
		holder.nameView.setText(title);

		boolean reload = false;
		// A null boundPath on a fresh holder makes the first bind use the reload options.
		if (!getPath(position).equals(holder.boundPath)) {
			reload = true;
		}
		
		holder.boundPath = getPath(position);
		
		try {
			BaseImageLoader.display(context, holder.thumbnail, getPath(position), reload ? reloadOptions : iconOptions);
		} catch (OutOfMemoryError e) {
			// The error is logged and the cell is returned with its current image.
			Log.e("localfile", "OutOfMemoryError");
		}
		
		return convertView;
	}

	class VideoHolder {
		ImageView thumbnail;
		ImageView checkBox;
		TextView nameView;
		String boundPath;
	}
}
