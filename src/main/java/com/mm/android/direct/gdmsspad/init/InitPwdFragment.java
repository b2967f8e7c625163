/*
 * Sets the admin password and an optional recovery contact on a device found by the LAN search,
 * then runs a cloud step. onClick checks the form, shows the loading panel and calls
 * INetSDK.InitDevAccount on a worker thread. The outcome comes back to handleMessege as message 11
 * or 12. Message 11 starts a CloudInitTask, whose onResult always opens InitResultFragment with
 * code 11. Message 12 opens InitResultFragment with code 12 and a reference to this fragment.
 * Device data comes from the "devicNetInfo" argument read in onCreate, before setupView uses
 * contactType.
 */
package com.mm.android.direct.gdmsspad.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceMessageEvent;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.gdmsspad.widget.PwdStrengthBar.PwdStrengthBar;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudInitCallback;
import com.mm.buss.cloud.CloudInitTask;
import com.mm.common.util.DensityUtils;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;

public class InitPwdFragment extends BaseFragment implements View.OnClickListener, CloudInitCallback  {
    @InjectView(R.id.main_layout)
    private View mMainLayout;
    @InjectView(R.id.ing_layout)
    private View mIngLayout;
    /**
     * Holder of the new-password strength bar, shown only while the new-password field has focus.
     */
    @InjectView(R.id.device_new_pwd_strength_layout) private View newPwdBarLayout;
    /**
     * Title style from the "titleTheme" argument, 0 when absent.
     */
    private int titleTheme = 0;
    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(R.id.devicemanager_next)
    private View mSure;
    @InjectView(R.id.content_layout)
    private View mContentLayout;
    @InjectView(R.id.device_password)
    private EditText newPwd;
    @InjectView(R.id.device_password_again)
    private EditText confirmPwd;
    @InjectView(R.id.device_new_pwd_strength)
    private PwdStrengthBar newPwdBar;
    @InjectView(R.id.device_again_pwd_strength)
    private PwdStrengthBar confirmPwdBar;
    @InjectView(R.id.username_mail)
    private EditText contact;

    @InjectView(R.id.device_username)
    private TextView userName;

    /**
     * Device data from the search step; when it is null, submitting reports error -404 instead of
     * calling the SDK.
     */
    private DEVICE_NET_INFO_EX deviceNetInfo;
    /**
     * 1 means the contact field takes an e-mail address, 0 a phone number; it stays 0 when there
     * is no device data.
     */
    private int contactType;

    /**
     * Replaces the R.id.right_fragment content, records the step on the back stack under this
     * class name and commits even after state has been saved.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.right_fragment, fragment);
        ft.addToBackStack(InitPwdFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    private void setupView(View reInflat) {
        setupTitle();
        mSure.setOnClickListener(this);
        // The account name is fixed to "admin". The same literal is sent to InitDevAccount and to
        // CloudInitTask.
        userName.setText(getResources().getString(R.string.dev_username) + "admin");
        newPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strength is recomputed from the full text on every edit.
                newPwdBar.updateStrength(DataUtils.getPasswordStrength(s.toString()));
            }
        });

        confirmPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmPwdBar.updateStrength(DataUtils.getPasswordStrength(s.toString()));
            }
        });
        
        newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPwdBarLayout.setVisibility(View.VISIBLE);
                } else {
                    newPwdBarLayout.setVisibility(View.GONE);
                }
            }
        });

        // Unlike the new-password field, this hides the bar view itself rather than a wrapping
        // layout.
        confirmPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmPwdBar.setVisibility(View.VISIBLE);
                } else {
                    confirmPwdBar.setVisibility(View.GONE);
                }
            }
        });

        // Phone mode limits input to 11 characters, and onClick rejects lengths 1 to 10, so a
        // phone contact is either empty or exactly 11 long.
        if (contactType == 1) {
            contact.setHint(getResources().getString(R.string.device_init_email));
        }else {
            contact.setInputType(InputType.TYPE_CLASS_PHONE);
            contact.setHint(getResources().getString(R.string.device_init_phone));
            contact.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            titleTheme = args.getInt("titleTheme", 0);
            deviceNetInfo = (DEVICE_NET_INFO_EX)args.getSerializable("devicNetInfo");
            if (deviceNetInfo != null) {
                // The test needs more than two elements, otherwise phone mode applies. For
                // example, an array ending 1, 0 gives e-mail, and one ending 0, 1 gives phone.
                byte[] resetWay = DataUtils.byteToBits(deviceNetInfo.byPwdResetWay);
                // Contact is an e-mail address when the device resets passwords by mail
                if (resetWay.length > 2 && resetWay[resetWay.length - 2] == 0x01) {
                    contactType = 1;
                }else {
                    contactType = 0;
                }
            }
        }
    }

    /**
     * Swaps the form for the progress panel and hides Next and Back, so the user can't resubmit or
     * leave while InitDevAccount runs.
     */
    private void showLoadingState() {
        mIngLayout.setVisibility(View.VISIBLE);
        mMainLayout.setVisibility(View.GONE);
        mSure.setVisibility(View.GONE);
        mTitle.setLeftVisibility(View.INVISIBLE);
    }

    /**
     * Restores the form, Next and Back; cases 11, 12 and 13 of handleMessege call it first.
     */
    private void showMainState() {
        mIngLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
        mSure.setVisibility(View.VISIBLE);
        mTitle.setLeftVisibility(View.VISIBLE);
    }

    private void setupTitle() {
        mTitle.setTitleText(
                DataUtils.removeTrailingColon(getString(R.string.device_init)));
        mTitle.setTheme(titleTheme);
        mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftListener(new TitleListener() {
            @Override
            public void onTitleClick(View view) {
                // The Back target depends on the hosting activity; with any other host the click
                // does nothing.
                if (getActivity() instanceof MainActivity
                        || getActivity() instanceof AddDeviceActivity) {
                    Fragment fragment = new AddDeviceTypeFragment();
                    fragment.setArguments(getArguments());
                    replaceFragment(fragment);
                } else if (getActivity() instanceof DoorAddDeviceActivity) {
                    Fragment fragment = new DoorAddDeviceTypeFragment();
                    fragment.setArguments(getArguments());
                    replaceFragment(fragment);
                } else if (getActivity() instanceof DoorActivity) {
                    Fragment fragment = new DoorDeviceTypeFragment();
                    fragment.setArguments(getArguments());
                    replaceFragment(fragment);
                }
            }
        });
        mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleListener() {
            @Override
            public void onTitleClick(View view) {
                Intent openCameraIntent = new Intent(getActivity(),
                        CaptureActivity.class);
                getParentFragment().startActivityForResult(openCameraIntent,
                        121);
            }
        });
        // Content background and scan button depend on the title theme
        switch (titleTheme) {
        // Themes 0 and 1 clear the background, and 2 and 3 use the popup form background; the scan
        // icon stays visible only for other values.
        case 0:
        case 1:
            mContentLayout.setBackgroundDrawable(null);
            mTitle.setRightVisibility(View.INVISIBLE);
            break;
        case 2:
        case 3:
            mContentLayout.setBackgroundResource(R.drawable.common_popup_form_bg);
            mTitle.setRightVisibility(View.INVISIBLE);
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.init_pwd_list_layout, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container,
                savedInstanceState);
        setupView(contentView);
        return contentView;
    }

    /**
     * Posts message 13 instead of calling onClick directly, so the submit runs through
     * handleMessege and its activity check.
     */
    public void submit() {
        mHandler.sendEmptyMessage(13);
    }

    @Override
    public void onResult(int iResultCode) {
        hindProgressDialog();
        EventBus.getDefault().post(new DeviceMessageEvent(""));
        Fragment fragment = new InitResultFragment();
        getArguments().putInt("result", 11);
        fragment.setArguments(getArguments());
        replaceFragment(fragment);
    }
    
    @Override  
    public void handleMessege(Message msg) {
        // Messages may arrive after the host activity has gone; they are then dropped without
        // touching views.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Any dialog is dismissed before each case; case 11 then opens a new one for the cloud
        // step.
        hindProgressDialog();
        switch (msg.what) {
        // Device account set: the form comes back behind a wait dialog while CloudInitTask runs
        // with the MAC text, "admin" and the new password; onResult continues from there.
        case 11: {
            showMainState();
            showProgressDialog(R.string.common_msg_wait, false);
            CloudInitTask task = new CloudInitTask(true,true, this);
            // szMac bytes are decoded with the platform charset and trimmed; the result is the
            // first task argument.
            String ip = new String(deviceNetInfo.szMac).trim();
            task.execute(new String[]{ip,"admin",newPwd.getEditableText().toString()});
        }
            break;
        // Account setup failed or there was no device data; the error code in msg.obj is not used
        // here. The result screen receives this fragment through setPwdFragment.
        case 12: {
            showMainState();
            Fragment fragment = new InitResultFragment();
            getArguments().putInt("result", 12);
            ((InitResultFragment)fragment).setPwdFragment(this);
            fragment.setArguments(getArguments());
            replaceFragment(fragment);
        }
            break;
        // Re-entry from submit(). onClick still applies its fast double-click guard, so a call
        // right after a tap is ignored.
        case 13: {
            // onClick shows the loading state once the submit goes ahead.
            showMainState();
            onClick(mSure);
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated taps within the guard interval are ignored, so only one worker thread starts.
        if (DensityUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
        case R.id.devicemanager_next: {
            hindSoftKeyboard();
            // Checks stop at the first failure: results 60001, 60002 and 60003 from
            // validatePasswordPair each pick their own toast, and only then is the contact
            // checked.
            int iRet = DataUtils.validatePasswordPair(newPwd.getText().toString(),
                    confirmPwd.getText().toString());
            if (iRet == 60001) {
                showToast(getResources().getString(
                        R.string.common_msg_pwd_modify_dif_pwd));
                return;
            } else if (iRet == 60002) {
                showToast(getResources().getString(
                        R.string.device_password_rule));
                return;
            } else if (iRet == 60003) {
                showToast(getResources().getString(
                        R.string.device_password_rule_length));
                return;
            } else if (contact.getText().toString().length() > 0
                    && contactType == 1
                    && !DataUtils.isValidEmail(contact.getText().toString())) {
                // Reached only when an e-mail contact is non-empty and fails isValidEmail; an
                // empty contact is allowed.
                showToast(getResources().getString(
                        R.string.ddns_invalid_email));
                return;
            } else if (contactType != 1
                    && contact.getText().toString().length() < 11
                    && contact.getText().toString().length() > 0) {
                // Phone mode: for example "1380013" (7 digits) is rejected, while an empty field
                // or 11 digits passes.
                showToast(getResources().getString(
                        R.string.device_init_china_tips));
                return;
            }

            // Values are read on the UI thread before the worker starts, so the thread does not
            // touch the views.
            showLoadingState();
            final String contactStr = contact.getText().toString();
            final String pwd = newPwd.getText().toString();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Without device data the worker reports error -404 through message 12 instead
                    // of calling the SDK.
                    if (deviceNetInfo != null) {
                        NET_IN_INIT_DEVICE_ACCOUNT inParam = new NET_IN_INIT_DEVICE_ACCOUNT();
                        // The request reuses the searched device's init status, reset way and MAC
                        // bytes.
                        inParam.byInitStatus = deviceNetInfo.byInitStatus;
                        inParam.byPwdResetWay = deviceNetInfo.byPwdResetWay;
                        System.arraycopy(deviceNetInfo.szMac, 0, inParam.szMac, 0, deviceNetInfo.szMac.length);
                        try {
                            System.arraycopy(pwd.getBytes("UTF-8"), 0, inParam.szPwd, 0, pwd.getBytes("UTF-8").length);
                            System.arraycopy("admin".getBytes("UTF-8"), 0, inParam.szUserName, 0, "admin".getBytes("UTF-8").length);
                            // An empty contact leaves both szMail and szCellPhone untouched;
                            // otherwise contactType picks the field.
                            if (contactStr.length() != 0) {
                                if (contactType == 1) {
                                    System.arraycopy(contactStr.getBytes("UTF-8"), 0, inParam.szMail, 0, contactStr.getBytes("UTF-8").length);
                                }else {
                                    System.arraycopy(contactStr.getBytes("UTF-8"), 0, inParam.szCellPhone, 0, contactStr.getBytes("UTF-8").length);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        
                        NET_OUT_INIT_DEVICE_ACCOUNT outParam = new NET_OUT_INIT_DEVICE_ACCOUNT();
                        // A blocking call with a 5000 ms timeout, which is why it runs off the UI
                        // thread; the results return through mHandler.
                        boolean ret  = INetSDK.InitDevAccount(inParam, outParam, 5000, null);
                        if(ret)
                        {
                            mHandler.obtainMessage(11).sendToTarget();
                        } else {
                            // On failure, the value of INetSDK.GetLastError() goes with message 12
                            // as obj.
                            Message msg = mHandler.obtainMessage(12, Integer.valueOf(INetSDK.GetLastError()));
                            mHandler.sendMessage(msg);
                        }
                    }else {
                        Message msg = mHandler.obtainMessage(12, Integer.valueOf(-404));
                        mHandler.sendMessage(msg);
                    }
                }
                
            }).start();
          
        } 
            break;

        default:
            break;
        }
    }

}
