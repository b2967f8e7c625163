/*
 * Reads the disk state passed as a serialized argument, copies its first disks into an array and
 * lists them through an ArrayAdapter that reuses the device-list row layout. The title's back
 * button pops this page off the fragment back stack. Each row shows a numbered name, free space
 * over total size and a working or failed icon; the page reacts to no messages.
 */
package com.mm.android.direct.gdmsspad.diskInfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;

/**
 * The hard disks a device reported (argument "diskInfo"): one row per disk with its free and
 * total space, and an icon for whether it works (state 1).
 */
public class DeviceDiskInfoListFragment extends BaseFragment {
    /**
     * Sizes arrive in megabytes; multiplying by this long turns them into bytes for Formatter and
     * keeps the product in long range.
     */
    private static final long MB = 1024L * 1024L;

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
        CommonTitle title = (CommonTitle) view.findViewById(R.id.common_title);
        title.setLeftVisibility(View.VISIBLE);
        title.setLeftIcon(R.drawable.common_title_back);
        title.setLeftListener(new TitleListener() {
            @Override
            public void onTitleClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        title.setRightVisibility(View.INVISIBLE);
        title.setTitleText(getString(R.string.hdd_info));

        SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) getArguments().getSerializable("diskInfo");
        // The count is also bounded by the array length, so a disk count larger than the array
        // can't index past it; a missing argument gives an empty list.
        int count = state == null ? 0 : Math.min(state.dwDiskNum, state.stDisks.length);
        SDK_HARDDISK_STATE.Disk[] disks = new SDK_HARDDISK_STATE.Disk[count];
        for (int i = 0; i < count; i++) {
            disks[i] = state.stDisks[i];
        }
        ListView list = (ListView) view.findViewById(R.id.common_list);
        list.setAdapter(new DiskAdapter(getActivity(), disks));
        return view;
    }

    @Override
    public void handleMessege(Message msg) {
    }

    private class DiskAdapter extends ArrayAdapter<SDK_HARDDISK_STATE.Disk> {
        DiskAdapter(Context context, SDK_HARDDISK_STATE.Disk[] disks) {
            // Resource 0 is never inflated, because getView builds every row itself.
            super(context, 0, disks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The fixed parts of a row are set up only when it is first inflated; a recycled
                // row keeps them.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_item, parent, false);
                convertView.findViewById(R.id.device_arrow).setVisibility(View.GONE);
                convertView.findViewById(R.id.device_state).setVisibility(View.GONE);
                convertView.findViewById(R.id.device_item_second_desc).setVisibility(View.VISIBLE);
            }
            // Rows are numbered from 1, so position 0 shows as disk 1.
            SDK_HARDDISK_STATE.Disk disk = getItem(position);
            ((TextView) convertView.findViewById(R.id.device_item_desc))
                    .setText(getString(R.string.hdd_info) + " " + (position + 1));
            ((TextView) convertView.findViewById(R.id.device_item_second_desc))
                    .setText(Formatter.formatFileSize(getContext(), disk.dwFreeSpace * MB) + " / "
                            + Formatter.formatFileSize(getContext(), disk.dwVolume * MB));
            ((ImageView) convertView.findViewById(R.id.device_icon)).setImageResource(disk.dwStatus == 1
                    ? R.drawable.device_body_lnitialize_ok_n : R.drawable.device_body_lnitialize_failure_n);
            return convertView;
        }
    }
}
