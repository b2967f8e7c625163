/*
 * Lists the ways to add a door device and routes the choice. The p2p, IP and smart-config rows
 * open DoorDeviceDetailFragment in "add" mode, the init row opens InitDeviceTypeFragment, and the
 * title's scan icon starts CaptureActivity. The title theme, read from the arguments in onCreate,
 * decides the content background and whether the scan icon stays visible. Views are filled through
 * the InjectView annotations and clicks arrive through InjectClickListener, so no direct calls to
 * the two click handlers appear here.
 */
package com.mm.android.direct.gdmsspad.door.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.init.InitDeviceTypeFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;

public class DoorDeviceTypeFragment extends BaseFragment {

    @InjectView(id = R.id.common_title)
    private CommonTitle mTitle;
    /**
     * goDeviceEdit reads the clicked view's tag as an Integer and forwards it as "type"; these
     * three rows are declared with tags 0, 3 and 5.
     */
    @InjectView(id = R.id.device_type_p2p, tag = 0)
    private View mP2PLayout;
    @InjectView(id = R.id.device_type_ip, tag = 3)
    private View mIPLayout;
    @InjectView(id = R.id.device_type_smart_config, tag = 5)
    private View mWifiLayout;
    @InjectView(id = R.id.device_type_init)
    private View mInitLayout;
    @InjectView(id = R.id.content_layout)
    private View mContentLayout;
    /**
     * Stays 0 when there are no arguments or the Bundle has no "titleTheme" key.
     */
    private int titleTheme = 0;

    private void readTitleTheme() {
        Bundle b = getArguments();
        if (b != null) {
            titleTheme = b.getInt("titleTheme", 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readTitleTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    /**
     * The back-stack entry is named after this class, so Back restores this list;
     * commitAllowingStateLoss still commits after state has been saved.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.addToBackStack(DoorDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    private void initViews(View view) {
        setupTitle();
    }

    /**
     * 设置标题
     */
    private void setupTitle() {
        mTitle.setTitleText(DataUtils.removeTrailingColon(getString(R.string.dev_type)));
        mTitle.setTheme(titleTheme);
        mTitle.setLeftVisibility(View.INVISIBLE);
        mTitle.setRightIcon(com.mm.android.direct.thailand_psi_pad_ocs.R.drawable.device_body_scanning_h);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleListener() {
            @Override
            public void onTitleClick(View v) {
                // The activity is started from the parent fragment with request code 121, so the
                // scan result goes to that parent's onActivityResult, not here; this needs the
                // fragment to be nested inside another fragment.
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                getParentFragment().startActivityForResult(intent, 121);
            }
        });
        // Themes 0 and 1 remove the content background; 2 and 3 use the popup form background and
        // hide the scan icon made visible just above; any other value keeps the layout's own
        // background and the visible icon.
        switch (titleTheme) {
        case 0:
        case 1:
            mContentLayout.setBackgroundDrawable(null);
            break;
        case 2:
        case 3:
            mContentLayout.setBackgroundResource(R.drawable.common_popup_form_bg);
            mTitle.setRightVisibility(View.INVISIBLE);
            break;
        }
    }

    @InjectClickListener(id = R.id.device_type_ip, secondId = R.id.device_type_p2p, thirdId = R.id.device_type_smart_config)
    private void goDeviceEdit(View view) {
        // The tag must be an Integer; a row without one throws here.
        int type = (Integer) view.getTag();
        BaseFragment fragement = new DoorDeviceDetailFragment();
        // This fragment's own arguments Bundle is edited and handed on, so the detail page also
        // receives "titleTheme" and any other keys passed in, and "type" and "editType" remain in
        // this fragment's arguments afterwards.
        Bundle args = getArguments();
        args.putInt("type", type);
        args.putString("editType", "add");
        fragement.setArguments(args);
        showFragment(fragement);
    }

    @InjectClickListener(id = R.id.device_type_init)
    private void goDeviceInit(View view) {
        Fragment fragment = new InitDeviceTypeFragment();
        Bundle args = getArguments();
        // Uses the same shared Bundle as goDeviceEdit, with the flag added before it is handed
        // over.
        args.putBoolean("isfromDoor1", true);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.door_device_type_list_layout, container, false);
    }

}
