/*
 * Lets the user pick a wired or Wi-Fi device to initialize; either choice asks for the CAMERA
 * permission through HiPermission and then opens CaptureActivity. Where that activity is started
 * depends on the host. Inside AddDeviceActivity or DoorAddDeviceActivity, this page starts it
 * itself with request 100; otherwise it asks the parent DeviceManagerFragment or
 * DoorDeviceManageFragment to start it. A request 100 that ends with RESULT_OK merges the returned
 * extras into the arguments and moves on to InitEditFragment. The title's back button returns to
 * one of three device-type pages picked from the argument flags.
 */
package com.mm.android.direct.gdmsspad.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceManageFragment;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class InitDeviceTypeFragment extends BaseFragment {
    @InjectView(id = R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(id = R.id.device_type_wired)
    private View mWiredLayout;
    @InjectView(id = R.id.device_type_wifi)
    private View mWifiLayout;
    @InjectView(id = R.id.content_layout)
    private View mContentLayout;
    /**
     * Title theme from the "titleTheme" argument, 0 when there are no arguments or no such key.
     */
    private int theme = 0;

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.init_device_type_list_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the theme here, before onCreateView, lets setupTitle apply it when the view is
        // built.
        this.readTitleTheme();
    }

    private void readTitleTheme() {
        Bundle args = this.getArguments();
        if (args != null) {
            this.theme = args.getInt("titleTheme", 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.setupViews(view);
        return view;
    }

    /**
     * Replaces the content of R.id.right_fragment in the manager holding this page and records a
     * back-stack entry under this class name, so Back returns here. The commit proceeds even after
     * the activity has saved its state.
     */
    private void showFragment(Fragment target) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, target);
        transaction.addToBackStack(InitDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    private void setupViews(View view) {
        this.setupTitle();

        // onDeny and onGuarantee run the same branch, so the scan starts from either
        // per-permission callback. onClose and onFinish do nothing.
        this.mWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Wi-Fi choice passes true as the flag to the parent fragments and isWifi true
                // in the extras; the wired listener below is the same except that it passes false.
                HiPermission.create(InitDeviceTypeFragment.this.getActivity()).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onDeny(String permission, int requestCode) {
                        // Hosts other than the two add-device activities hand CaptureActivity to
                        // the parent fragment, and the door manager also receives this page's
                        // arguments. If the parent is neither of the two fragment types, nothing
                        // is started.
                        if (!(InitDeviceTypeFragment.this.getActivity() instanceof AddDeviceActivity) && !(InitDeviceTypeFragment.this.getActivity() instanceof DoorAddDeviceActivity)) {
                            if (InitDeviceTypeFragment.this.getParentFragment() instanceof DeviceManagerFragment) {
                                ((DeviceManagerFragment) InitDeviceTypeFragment.this.getParentFragment()).startCaptureActivity(true);
                            } else if (InitDeviceTypeFragment.this.getParentFragment() instanceof DoorDeviceManageFragment) {
                                ((DoorDeviceManageFragment) InitDeviceTypeFragment.this.getParentFragment()).startCaptureActivity(true, InitDeviceTypeFragment.this.getArguments());
                            }
                        } else {
                            // Inside an add-device activity, this fragment starts CaptureActivity
                            // itself, so the result returns to this page's onActivityResult with
                            // request 100. fromInit is always true; isWifi tells the Wi-Fi and
                            // wired paths apart.
                            Intent intent = new Intent(InitDeviceTypeFragment.this.getActivity(), CaptureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromInit", true);
                            bundle.putBoolean("isWifi", true);
                            intent.putExtras(bundle);
                            InitDeviceTypeFragment.this.startActivityForResult(intent, 100);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onGuarantee(String permission, int requestCode) {
                        if (!(InitDeviceTypeFragment.this.getActivity() instanceof AddDeviceActivity) && !(InitDeviceTypeFragment.this.getActivity() instanceof DoorAddDeviceActivity)) {
                            if (InitDeviceTypeFragment.this.getParentFragment() instanceof DeviceManagerFragment) {
                                ((DeviceManagerFragment) InitDeviceTypeFragment.this.getParentFragment()).startCaptureActivity(true);
                            } else if (InitDeviceTypeFragment.this.getParentFragment() instanceof DoorDeviceManageFragment) {
                                ((DoorDeviceManageFragment) InitDeviceTypeFragment.this.getParentFragment()).startCaptureActivity(true, InitDeviceTypeFragment.this.getArguments());
                            }
                        } else {
                            Intent intent = new Intent(InitDeviceTypeFragment.this.getActivity(), CaptureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromInit", true);
                            bundle.putBoolean("isWifi", true);
                            intent.putExtras(bundle);
                            InitDeviceTypeFragment.this.startActivityForResult(intent, 100);
                        }
                    }
                });
            }
        });
        // Wired choice: the same permission check and host routing as the Wi-Fi choice, with
        // isWifi and the parent flag set to false.
        this.mWiredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HiPermission.create(InitDeviceTypeFragment.this.getActivity()).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onDeny(String permission, int requestCode) {
                        // Same routing as the branch above it; the parent fragments get false, so
                        // they can tell this choice from the Wi-Fi one.
                        if (!(InitDeviceTypeFragment.this.getActivity() instanceof AddDeviceActivity) && !(InitDeviceTypeFragment.this.getActivity() instanceof DoorAddDeviceActivity)) {
                            if (InitDeviceTypeFragment.this.getParentFragment() instanceof DeviceManagerFragment) {
                                ((DeviceManagerFragment) InitDeviceTypeFragment.this.getParentFragment()).startCaptureActivity(false);
                            } else if (InitDeviceTypeFragment.this.getParentFragment() instanceof DoorDeviceManageFragment) {
                                ((DoorDeviceManageFragment) InitDeviceTypeFragment.this.getParentFragment()).startCaptureActivity(false, InitDeviceTypeFragment.this.getArguments());
                            }
                        } else {
                            // The request code here is also 100, so both choices end in the same
                            // onActivityResult branch, and only the isWifi extra differs.
                            Intent intent = new Intent(InitDeviceTypeFragment.this.getActivity(), CaptureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromInit", true);
                            bundle.putBoolean("isWifi", false);
                            intent.putExtras(bundle);
                            InitDeviceTypeFragment.this.startActivityForResult(intent, 100);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onGuarantee(String permission, int requestCode) {
                        if (!(InitDeviceTypeFragment.this.getActivity() instanceof AddDeviceActivity) && !(InitDeviceTypeFragment.this.getActivity() instanceof DoorAddDeviceActivity)) {
                            if (InitDeviceTypeFragment.this.getParentFragment() instanceof DeviceManagerFragment) {
                                ((DeviceManagerFragment) InitDeviceTypeFragment.this.getParentFragment()).startCaptureActivity(false);
                            } else if (InitDeviceTypeFragment.this.getParentFragment() instanceof DoorDeviceManageFragment) {
                                ((DoorDeviceManageFragment) InitDeviceTypeFragment.this.getParentFragment()).startCaptureActivity(false, InitDeviceTypeFragment.this.getArguments());
                            }
                        } else {
                            Intent intent = new Intent(InitDeviceTypeFragment.this.getActivity(), CaptureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromInit", true);
                            bundle.putBoolean("isWifi", false);
                            intent.putExtras(bundle);
                            InitDeviceTypeFragment.this.startActivityForResult(intent, 100);
                        }
                    }
                });
            }
        });
    }

    private void setupTitle() {
        this.mTitle.setTitleText(DataUtils.removeTrailingColon(this.getString(R.string.device_init_choose)));
        this.mTitle.setTheme(this.theme);
        this.mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
        // 0 is View.VISIBLE, so the back button always shows on this page whatever the theme.
        this.mTitle.setLeftVisibility(0);
        this.mTitle.setLeftListener(new TitleListener() {
            @Override
            public void onTitleClick(View v) {
                Bundle bundle = InitDeviceTypeFragment.this.getArguments();
                // Needs non-null arguments, because getBoolean is called on the Bundle directly.
                // isfromDoor1 is checked before fromDoor; with neither set, the plain
                // AddDeviceTypeFragment is shown. Each target gets the same arguments Bundle.
                if (bundle.getBoolean("isfromDoor1")) {
                    Fragment target = new DoorDeviceTypeFragment();
                    target.setArguments(InitDeviceTypeFragment.this.getArguments());
                    InitDeviceTypeFragment.this.showFragment(target);
                } else if (bundle.getBoolean("fromDoor")) {
                    Fragment target = new DoorAddDeviceTypeFragment();
                    target.setArguments(InitDeviceTypeFragment.this.getArguments());
                    InitDeviceTypeFragment.this.showFragment(target);
                } else {
                    Fragment target = new AddDeviceTypeFragment();
                    target.setArguments(InitDeviceTypeFragment.this.getArguments());
                    InitDeviceTypeFragment.this.showFragment(target);
                }

            }
        });
        this.mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
        this.mTitle.setRightVisibility(View.VISIBLE);
        // The scan starts from the parent fragment with code 121, so its result goes to the parent
        // and not to this page's onActivityResult.
        this.mTitle.setRightListener(new TitleListener() {
            @Override
            public void onTitleClick(View v) {
                Intent intent = new Intent(InitDeviceTypeFragment.this.getActivity(), CaptureActivity.class);
                // Needs a parent fragment: when this page is attached straight to an activity,
                // getParentFragment returns null.
                InitDeviceTypeFragment.this.getParentFragment().startActivityForResult(intent, 121);
            }
        });
        // The button made visible above is hidden again with 4 (View.INVISIBLE) for themes 0 to 3,
        // so it shows only for other theme values.
        switch (this.theme) {
            case 0:
            case 1:
                this.mTitle.setRightVisibility(4);
                break;
            case 2:
            case 3:
                this.mTitle.setRightVisibility(4);
        }

    }

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Other request codes, cancelled results and any other result
        // code change nothing here.
        if (requestCode == 100 && resultCode == -1) {
            Fragment target = new InitEditFragment();
            // Copies every extra returned by CaptureActivity into the shared arguments, so data
            // must be non-null and carry extras. InitEditFragment then gets that same Bundle,
            // including fromInit and whatever CaptureActivity returned.
            this.getArguments().putAll(data.getExtras());
            target.setArguments(this.getArguments());
            this.showFragment(target);
        }

    }

}
