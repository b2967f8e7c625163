package com.mm.android.direct.gdmsspad.list;

/**
 * Told by ChannelAdapter when the check box of a row is tapped.
 */
public interface ItemClickCallback {
    void onCheckClick(int position);
}
