/*
 * Builds a fixed page for an empty device list by inflating the shared title-and-list layout,
 * hiding the list and showing the empty view in its place; it reacts to no messages.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;

/**
 * Right pane of the device manager while the device list is empty: a title and the empty-state
 * view instead of a device page.
 */
public class DeviceEmptyFragment extends BaseFragment {

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
        CommonTitle title = (CommonTitle) view.findViewById(R.id.common_title);
        // Theme 1 is passed to CommonTitle as is, and both title buttons are hidden, so the page
        // offers no navigation of its own.
        title.setTheme(1);
        title.setLeftVisibility(View.INVISIBLE);
        title.setRightVisibility(View.INVISIBLE);
        title.setTitleText(getString(R.string.fun_dev_manage));
        // The shared layout shows the list by default, so it is swapped for the empty view and the
        // page never shows rows.
        view.findViewById(R.id.common_list).setVisibility(View.GONE);
        view.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void handleMessege(Message msg) {
    }
}
