/*
 * Shows the outcome of a device initialization and sends the user on from there. The integer
 * "result" argument picks the image and the text, and it decides whether the again group or the
 * over group is visible. The over button and the title's back icon open a device-type list, and
 * the class of that list depends on the hosting activity. Retry pops this page and, 500 ms later,
 * calls submit on the InitPwdFragment given through setPwdFragment, so that setter must run first
 * for the resubmit to happen. The "titleTheme" argument is read in onCreate and styles the title
 * in setupTitle.
 */
package com.mm.android.direct.gdmsspad.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;

public class InitResultFragment extends BaseFragment {
    @InjectView(id = R.id.common_title)
    private CommonTitle mTitle;
    /**
     * Stays 0 when there are no arguments or no "titleTheme" key; setupTitle passes it to the
     * title and also uses it to decide whether the scan icon shows.
     */
    private int titleTheme = 0;

    @InjectView(id = R.id.content_layout)
    private View mContentLayout;
    @InjectView(id = R.id.result_img)
    private ImageView mResultImg;
    @InjectView(id = R.id.result_text)
    private TextView mResultText;
    @InjectView(id = R.id.again)
    private View mAgain;
    @InjectView(id = R.id.over)
    private View mOver;
    
    @InjectView(id = R.id.retry)
    private View mRetry;
    @InjectView(id = R.id.back)
    private View mBack;
    
    private void loadTitleTheme() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleTheme = bundle.getInt("titleTheme", 0);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loadTitleTheme();
    }
    
    /**
     * Page whose submit() the retry button calls; while it is null, retry only pops the back
     * stack.
     */
    private InitPwdFragment pwdFragment;
    public void setPwdFragment(InitPwdFragment pwdFragment) {
        this.pwdFragment = pwdFragment;
    }
    
    /**
     * Replaces the R.id.right_fragment container and records the step on the back stack under this
     * class's name, so Back returns here. commitAllowingStateLoss lets the commit go through even
     * after the activity has saved its state, but then this transaction can be absent from a
     * restored state.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.right_fragment, fragment);
        ft.addToBackStack(InitResultFragment.class.getName());
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Results 3 and 11 both show the success image, hide again and show over, and differ only in
     * their text. Result 12 shows the failure image, shows again and hides over. A missing key
     * reads as 0, matches no case, and leaves the visibilities set by the layout.
     */
    private void bindResult(View layout) {
        setupTitle();
        Bundle bundle = getArguments();
        if (bundle != null) {
            int result = bundle.getInt("result");
            switch (result) {
            case 3:
            	mResultImg.setImageResource(R.drawable.device_body_lnitialize_ok_n);
                mResultText.setText(R.string.device_init_over);
                mAgain.setVisibility(View.GONE);
                mOver.setVisibility(View.VISIBLE);
            	break;
            case 11: // 激活成功
                mResultImg.setImageResource(R.drawable.device_body_lnitialize_ok_n);
                mResultText.setText(R.string.device_init_success);
                mAgain.setVisibility(View.GONE);
                mOver.setVisibility(View.VISIBLE);
                break;
            case 12: // 激活失败
                mResultImg.setImageResource(R.drawable.device_body_lnitialize_failure_n);
                mResultText.setText(R.string.device_init_failed);
                mAgain.setVisibility(View.VISIBLE);
                mOver.setVisibility(View.GONE);
                break;
            }
        }
        mOver.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // MainActivity and AddDeviceActivity get AddDeviceTypeFragment, DoorActivity gets
                // DoorDeviceTypeFragment, and any other host gets DoorAddDeviceTypeFragment. Each
                // of them receives this fragment's own arguments bundle, result code included.
                if (getActivity() instanceof MainActivity || getActivity() instanceof AddDeviceActivity) {
                    AddDeviceTypeFragment flAddDevice = new AddDeviceTypeFragment();
                    flAddDevice.setArguments(getArguments());
                    showFragment(flAddDevice);   
                } else if (getActivity() instanceof DoorActivity) {
                	Fragment fragment = new DoorDeviceTypeFragment();
                	fragment.setArguments(getArguments());
                	showFragment(fragment);
                } else {
                	 DoorAddDeviceTypeFragment flAddDevice = new DoorAddDeviceTypeFragment();
                     flAddDevice.setArguments(getArguments());
                     showFragment(flAddDevice);   
                }                
            }
        });
        
        mRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // popBackStack is asynchronous, so submit is posted 500 ms later rather than
                // called here, by which time the previous page is normally back in place.
                getFragmentManager().popBackStack();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (pwdFragment != null) {
                            pwdFragment.submit();
                        }
                    }
                };
                mHandler.postDelayed(runnable, 500);
            }
        });
        
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }
    
    /**
     * The title text is device_init with its trailing colon removed. The back icon's action
     * depends on "result", and the scan icon's visibility depends on the theme.
     */
    private void setupTitle() {
        mTitle.setTitleText(DataUtils.removeTrailingColon(getString(R.string.device_init)));
        mTitle.setTheme(titleTheme);
        mTitle.setDividerVisibility(View.GONE);
        
        mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftListener(new TitleListener() {
            @Override
            public void onTitleClick(View arg0) {
                // Back follows the result: 3 and 11 open the same device-type list as the over
                // button, 12 pops back to the previous page, and any other value does nothing. A
                // missing key reads as 0 and so also does nothing.
                Bundle bundle = getArguments();
                if (bundle != null) {
                    int result = bundle.getInt("result");
                    switch (result) {
                    case 3:
                	    if (getActivity() instanceof MainActivity || getActivity() instanceof AddDeviceActivity) {
                	        AddDeviceTypeFragment flAddDevice = new AddDeviceTypeFragment();
                	        flAddDevice.setArguments(getArguments());
                	        showFragment(flAddDevice);   
                	    }else if (getActivity() instanceof DoorActivity) {
                        	Fragment fragment = new DoorDeviceTypeFragment();
                        	fragment.setArguments(getArguments());
                        	showFragment(fragment);
                        } else {
                            DoorAddDeviceTypeFragment flAddDevice = new DoorAddDeviceTypeFragment();
                            flAddDevice.setArguments(getArguments());
                            showFragment(flAddDevice);   
                        }
                    	break;
                    case 11: // 激活成功
                        if (getActivity() instanceof MainActivity || getActivity() instanceof AddDeviceActivity) {
                            AddDeviceTypeFragment flAddDevice = new AddDeviceTypeFragment();
                            flAddDevice.setArguments(getArguments());
                            showFragment(flAddDevice);   
                        } else if (getActivity() instanceof DoorActivity) {
                        	Fragment fragment = new DoorDeviceTypeFragment();
                        	fragment.setArguments(getArguments());
                        	showFragment(fragment);
                        } else {
                            DoorAddDeviceTypeFragment flAddDevice = new DoorAddDeviceTypeFragment();
                            flAddDevice.setArguments(getArguments());
                            showFragment(flAddDevice);   
                        }
                        break;
                    case 12: // 激活失败
                    	getFragmentManager().popBackStack();
                        break;
                    }
                }
            }            
        });
        
        mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleListener() {
            @Override
            public void onTitleClick(View arg0) {                
                // Started through the parent fragment with request code 121, so the scan result
                // goes to the parent's onActivityResult, not to this fragment; getParentFragment
                // must not be null here.
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                getParentFragment().startActivityForResult(intent, 121);
            }            
        });
        
        // Themes 0 to 3 hide the scan icon again while keeping its space (INVISIBLE), and any
        // other theme leaves it visible as set above. For example, theme 2 hides it and theme 4
        // shows it.
        switch (titleTheme) {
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
    
    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.init_result_list_layout, container, false);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindResult runs after super.onCreateView has produced the view, because it sets content
        // and listeners on that view's widgets.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindResult(view);
        return view;
    }

}
