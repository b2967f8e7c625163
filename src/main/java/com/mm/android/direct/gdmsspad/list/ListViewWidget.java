package com.mm.android.direct.gdmsspad.list;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.ArrayList;

/**
 * The channel panel of the live and door preview: a devices tab and a favourites tab (cameras
 * only), each shown as a tree list or as a grid, a views tab (cameras only; a list in mode 3, which
 * opens the chosen saved views) and an add-device button. The page is a fragment of the hosting
 * activity, created when the panel is opened with the channels to show checked
 * (setSelectedChannels) and removed again by reset.
 */
public class ListViewWidget extends LinearLayout implements View.OnClickListener {

    public interface OnAddDeviceListener {
        void onAddDevice();
    }

    private OnAddDeviceListener addDeviceListener;
    private final View deviceTab;
    private final View favoriteTab;
    private final View viewTab;
    private boolean showFavorites;
    private boolean showViews;
    private boolean gridMode;
    private Fragment page;

    public ListViewWidget(Context context) {
        this(context, null);
    }

    public ListViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.channel_list_widget, this);
        deviceTab = findViewById(R.id.list_device_tab);
        favoriteTab = findViewById(R.id.list_favorite_tab);
        viewTab = findViewById(R.id.list_view_tab);
        deviceTab.setOnClickListener(this);
        favoriteTab.setOnClickListener(this);
        viewTab.setOnClickListener(this);
        findViewById(R.id.list_mode_btn).setOnClickListener(this);
        findViewById(R.id.list_add_btn).setOnClickListener(this);
        deviceTab.setSelected(true);
    }

    /** "CCTV" or "DOOR"; the door module has no favourites. */
    public void setType(String type) {
        favoriteTab.setVisibility("DOOR".equals(type) ? View.GONE : View.VISIBLE);
        viewTab.setVisibility(favoriteTab.getVisibility());
    }

    public void setOnAddDeviceListener(OnAddDeviceListener listener) {
        this.addDeviceListener = listener;
    }

    /** Opens the current page with these channel ids checked. */
    public void setSelectedChannels(ArrayList<Integer> channelIds) {
        ChannelDataProvider.getInstance(getContext()).setSelectedChannels(channelIds);
        showPage();
    }

    /** Removes the page; the panel is empty until it is opened again. */
    public void reset() {
        if (page != null) {
            getFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
            page = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.list_add_btn) {
            if (addDeviceListener != null) {
                addDeviceListener.onAddDevice();
            }
            return;
        }
        if (id == R.id.list_mode_btn) {
            gridMode = !gridMode;
            v.setSelected(gridMode);
        } else {
            showFavorites = v == favoriteTab;
            showViews = v == viewTab;
            deviceTab.setSelected(v == deviceTab);
            favoriteTab.setSelected(showFavorites);
            viewTab.setSelected(showViews);
        }
        showPage();
    }

    private void showPage() {
        if (showViews) {
            page = new DeviceChannelListFragment();
            ((BaseListFragment) page).setMode(3);
        } else if (showFavorites) {
            page = gridMode ? new ChannelCollectionGridFragment() : new ChannelCollectionFragment();
        } else {
            page = gridMode ? new DeviceChannelGridFragment() : new DeviceChannelListFragment();
        }
        getFragmentManager().beginTransaction().replace(R.id.list_content, page).commitAllowingStateLoss();
    }

    private FragmentManager getFragmentManager() {
        return ((FragmentActivity) getContext()).getSupportFragmentManager();
    }
}
