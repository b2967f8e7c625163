/*
 * Lists the ways a device can be added and opens the editor for the chosen one. Four option views
 * are injected with the integer tags 0 to 3, which goDeviceEdit writes into the arguments as
 * "type" before replacing this page in the right pane with DeviceEditFragment. The back arrow
 * replaces it with AddDeviceTypeFragment in the same way. onCreate reads the title theme from the
 * arguments, and setupView hides one option when auto login is off.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;

public class DeviceTypeFragment extends BaseFragment
{
    @InjectView(id = R.id.device_type_p2p, tag = 0)
    private View mP2PLayout;
    
    @InjectView(id = R.id.device_type_quick_ddns, tag = 1)
    private View mQuickLayout;
    
    @InjectView(id = R.id.device_type_dahua_ddns, tag = 2)
    private View mDahuaLayout;
    
    @InjectView(id = R.id.device_type_ip, tag = 3)
    private View mIPLayout;
    
    @InjectView(id = R.id.content_layout)
    private View mContentLayout;
    
    @InjectView(id = R.id.common_title)
    private CommonTitle mTitle;
    
    /**
     * Stays 0 when there are no arguments or no "titleTheme" key; the title bar is styled with it.
     */
    private int titleTheme = 0;
    
    @Override
    public void handleMessege(Message msg)
    {
        
    }
    
    private void loadArguments()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            titleTheme = bundle.getInt("titleTheme", 0);
        }
    }
    
    private void replaceFragment(Fragment fragment)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        // The back stack entry is named after this class.
        transaction.addToBackStack(DeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadArguments();
    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.device_type_list_layout, container, false);
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupView(view);
        return view;
    }
    
    private void setupView(View root)
    {
        setupTitle();
        // Only the exact string "false" hides the option; any other value keeps it visible.
        if (AppConfig.getInstance().getAutoLogin().equals("false"))
        {
            mDahuaLayout.setVisibility(View.GONE);
        }
    }
    
    private void setupTitle()
    {
        mTitle.setTitleText(DataUtils.removeTrailingColon(getString(R.string.add_device_type_wired)));
        mTitle.setTheme(titleTheme);
        mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftListener(new TitleListener()
        {
            @Override
            public void onTitleClick(View v)
            {
                openAddDeviceType();
            }
        });
        mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleListener()
        {
            @Override
            public void onTitleClick(View v)
            {
                Intent i = new Intent(getActivity(), CaptureActivity.class);
                // Started from the parent fragment, so the scan result with request code 0x79 is
                // delivered to the parent rather than to this page.
                getParentFragment().startActivityForResult(i, 0x79);
            }
        });
        // For themes 0 to 3 the scan icon shown just above is made invisible again; any other
        // theme keeps it visible.
        switch (titleTheme)
        {
        case 0:
        case 1:
            mTitle.setRightVisibility(View.INVISIBLE);
            break;
        case 2:
        case 3:
            mTitle.setRightVisibility(View.INVISIBLE);
            break;
        }
    }
    
    private void openAddDeviceType()
    {
        Fragment fragment;
        fragment = new AddDeviceTypeFragment();
        // The same arguments bundle is passed on, so the next page sees the title theme and every
        // other key given to this one.
        fragment.setArguments(getArguments());
        replaceFragment(fragment);
    }
    
    @InjectClickListener(id = R.id.device_type_p2p, secondId = R.id.device_type_quick_ddns, thirdId = R.id.device_type_dahua_ddns, fourthId = R.id.device_type_ip, fifthId = R.id.device_type_smart_config)
    private void goDeviceEdit(View v)
    {
        // The tag is the Integer set by the injection; for example, tapping the quick DDNS row
        // gives the editor "type" 1.
        int type = (Integer) v.getTag();
        BaseFragment addWifi = new DeviceEditFragment();
        // The bundle is changed in place and then shared with the editor, so "type" and "editType"
        // also end up in this fragment's own arguments.
        Bundle bundle = getArguments();
        bundle.putInt("type", type);
        bundle.putString("editType", "add");
        addWifi.setArguments(bundle);
        replaceFragment(addWifi);
    }
}
