package com.mm.android.direct.gdmsspad.emap;

import android.widget.ImageView;

/**
 * Holder of a map image view and its region.
 */
public class MapViewHolder {
    public ImageView imageView;
    public MapRegion region;
    /**
     * Starts at -1 until an index is assigned.
     */
    public int index = -1;
}
