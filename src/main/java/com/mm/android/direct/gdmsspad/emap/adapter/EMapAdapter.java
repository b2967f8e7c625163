/*
 * Binds a list of MapItem to grid cells that show a name, a description, a thumbnail loaded
 * through BaseImageLoader and a delete button. The list is the caller's own object and is read
 * live by getCount and getView, so the owner changes it and then calls notifyDataSetChanged. Edit
 * mode only controls whether the delete button is visible. A delete tap and every notify are
 * reported through ItemActionListener, which is how the owner learns that the list became empty.
 */
package com.mm.android.direct.gdmsspad.emap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.data.MapItem;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Adapter for E-Map grid.
 */
public class EMapAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so changes made by the caller appear on the next notify.
     */
    private ArrayList<MapItem> items; // Data source
    private Context context;
    private ItemActionListener listener;

    /**
     * defaultOptions keeps the old bitmap while loading; resetOptions also clears the view first
     * and is used when a cell now shows a different path.
     */
    private DisplayImageOptions defaultOptions;
    private DisplayImageOptions resetOptions;

    private boolean editMode; // Show DEL button

    public MapItem getMapItem(int index) {
        return this.items.get(index);
    }

    public interface ItemActionListener {
        public void onItemDelete(MapItem item);

        public void onEmptyChanged(boolean isEmpty);
    }

    public void setListener(ItemActionListener _listener) {
        this.listener = _listener;
    }

    /**
     * Notifies so that visible cells redraw with or without the delete button.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public EMapAdapter(Context _context, ArrayList<MapItem> _infos) {
        super();
        this.context = _context;

        this.items = _infos;
        this.editMode = false;

        // Display options for image loader
        this.defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.localfile_body_dav_n)
                .cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();

        this.resetOptions = new DisplayImageOptions.Builder()
                .cloneFrom(this.defaultOptions).resetViewBeforeLoading().build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getMapItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs do not stay tied to an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View cacheView, ViewGroup parent) {
        ViewHolder holder = null;
        if (cacheView == null) {
            cacheView = LayoutInflater.from(this.context).inflate(
                    R.layout.emap_grid_item, parent, false);
            holder = new ViewHolder();
            holder.deleteButton = (ImageView) cacheView
                    .findViewById(R.id.emap_delete_img);
            holder.image = (ImageView) cacheView
                    .findViewById(R.id.emap_item_image);
            holder.nameText = (TextView) cacheView
                    .findViewById(R.id.emap_item_text);
            holder.idText = (TextView) cacheView
                    .findViewById(R.id.emap_item_id);
            cacheView.setTag(holder);
        } else {
            holder = (ViewHolder) cacheView.getTag();
        }

        if (this.isEditMode()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Rebound on every call because a recycled cell may now show a different position; the
        // listener captures this call's position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(getMapItem(position));
                }

            }
        });

        holder.nameText.setText(items.get(position).getName());
        holder.idText.setText(items.get(position).getDesc());
        // The ID goes into the hint, which the field only shows when its text, the description, is
        // empty.
        holder.idText.setHint(String.valueOf(items.get(position).getId()));

        // Reset the view only when the image path changed
        boolean invalidate = !getMapItem(position).getPath().equals(holder.cachedPath);
        holder.cachedPath = getMapItem(position).getPath();
        BaseImageLoader.display(this.context, holder.image,
                getMapItem(position).getPath(), (invalidate ? resetOptions : defaultOptions));

        return cacheView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null) {
            // Reports emptiness after every notify, including the ones from setEditMode, so the
            // listener receives repeated calls.
            listener.onEmptyChanged(this.getCount() == 0);
        }
    }

    class ViewHolder {
        ImageView image;
        TextView nameText;
        TextView idText;
        ImageView deleteButton;
        /**
         * The path last bound to this cell, compared on the next bind to choose the display
         * options.
         */
        String cachedPath;

    }

}
