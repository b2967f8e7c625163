/*
 * Dialog that hosts a DeviceChannelListFragment for choosing channels, starting from a given list
 * of selected IDs. The IDs are handed to ChannelDataProvider before the list fragment is added.
 * The list reports its choice back through onChannelsSelected, and the result is forwarded to the
 * SelectionCallback. Any dismissal, including the one after a confirm, ends with onCancel, after
 * which the callback is dropped.
 */
package com.mm.android.direct.gdmsspad.favorite;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.list.BaseListFragment;
import com.mm.android.direct.gdmsspad.list.DeviceChannelListFragment;
import com.mm.android.direct.gdmsspad.list.ChannelDataProvider;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.ArrayList;

public class FavTreeDialogFragment extends DialogFragment
        implements BaseListFragment.OnChannelsSelectedListener {
    private FragmentActivity activity;
    private SelectionCallback callback = null;
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    public void setCallback(SelectionCallback _callback) {
        this.callback = _callback;
    }

    public interface SelectionCallback {
        public void onConfirm(ArrayList<Integer> selectedIndex);

        public void onCancel();
    }

    public FavTreeDialogFragment(FragmentActivity activity, ArrayList<Integer> selectedIds) {
        this.activity = activity;
        this.selectedIds = selectedIds;
    }

    @Override
    public void onChannelsSelected(ArrayList<Integer> channelIds) {
        if (this.callback != null) {
            this.callback.onConfirm(channelIds);
        }
        // Dismissing here also triggers onDismiss, so the callback receives onConfirm followed by
        // onCancel.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Color 0 is fully transparent, so only the inflated layout is visible.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View layout = inflater.inflate(R.layout.favorite_device_tree_layout, container, false);

        // Set before the list fragment is created and added below.
        ChannelDataProvider.getInstance(this.activity).setSelectedChannels(this.selectedIds);

        DeviceChannelListFragment list = new DeviceChannelListFragment();
        list.setMode(4);
        list.setOnChannelsSelectedListener(this);
        FragmentTransaction trans = this.getChildFragmentManager().beginTransaction();
        trans.replace(R.id.fav_tree, list);
        trans.commitAllowingStateLoss();
        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.callback != null) {
            this.callback.onCancel();
        }
        // Cleared so that a later dismissal cannot call the callback again.
        this.callback = null;
    }

}
