// Stand-in for the sticky-header list library's StickyHeaderAdapter: an adapter that also gives
// each row a header id (rows with the same id share a header) and the header's view.
package com.mm.android;

import android.view.View;
import android.view.ViewGroup;

public interface StickyHeaderAdapter {

	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
