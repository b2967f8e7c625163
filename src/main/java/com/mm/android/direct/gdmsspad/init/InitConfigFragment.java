/*
 * Hosts the steps of a device setup flow: a three-part step indicator in its own layout, with step
 * pages placed in the child container R.id.fragment_comment, starting from InitStep1Fragment. The
 * current step is kept in currentStep and changed only through setStep, which runs on view
 * creation and when handleMessege receives codes 1001 to 1003. Pages that leave the flow replace
 * R.id.right_fragment in the outer fragment manager, and each is handed the same arguments Bundle,
 * which showInitPwd and showResult also write into. The title's back button acts only on step 1,
 * returning to a device-type page picked from the argument flags.
 */
package com.mm.android.direct.gdmsspad.init;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.AddWifiDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;

public class InitConfigFragment extends BaseFragment implements InitStep2Fragment.Host {
    @InjectView(id = R.id.title)
    private CommonTitle mTitle;
    @InjectView(id = R.id.step1_img)
    private LinearLayout mStep1ImageView;
    @InjectView(id = R.id.step2_img)
    private LinearLayout mStep2ImageView;
    @InjectView(id = R.id.step3_img)
    private LinearLayout mStep3ImageView;
    @InjectView(id = R.id.step1_tx)
    private TextView mStep1TextView;
    @InjectView(id = R.id.step2_tx)
    private TextView mStep2TextView;
    @InjectView(id = R.id.step3_tx)
    private TextView mStep3TextView;
    @InjectView(id = R.id.content_view)
    private View mContentLayout;
    /**
     * The step last passed to setStep; the back button reads it to decide whether to act.
     */
    private int currentStep = 1;
    /**
     * Title theme, read in onCreate from "titleTheme", with 1 as the default when it is absent.
     * onCreateChildView also uses it, so it must be read before the view is built, which the order
     * of onCreate before onCreateView ensures.
     */
    private int theme = 1;

    @Override
    protected View onCreateChildView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.smartconfig_steps, container, false);
        // Themes 2 and 3 swap in the dialog layout; 0, 1 and any other value keep the standard
        // one.
        switch (this.theme) {
            case 0:
            case 1:
            default:
                break;
            case 2:
            case 3:
                v = inflater.inflate(R.layout.smartconfig_steps_dialog, container, false);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readTitleTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.setupViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first step page goes into the child manager, so its back stack is separate from the
        // outer pages swapped by showFragment. It is given the same arguments Bundle.
        Fragment target = new InitStep1Fragment();
        target.setArguments(this.getArguments());
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_comment, target);
        transaction.addToBackStack((String) null);
        transaction.commitAllowingStateLoss();
        // Sets the indicator and currentStep to step 1 to match the page just added.
        setStep(1);
    }

    private void showFragment(Fragment target) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, target);
        // Back-stack entries are recorded under AddWifiDeviceTypeFragment's class name, not this
        // class's.
        transaction.addToBackStack(AddWifiDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    private void setupViews(View view) {
        this.setupTitle();

        // Hides only the third step's image container; its text view keeps its visibility.
        this.mStep3ImageView.setVisibility(View.GONE);

    }

    private void readTitleTheme() {
        Bundle args = this.getArguments();
        if (args != null) {
            this.theme = args.getInt("titleTheme", 1);
        }

    }

    private void setupTitle() {
        this.mTitle.setTitleText(this.getString(R.string.smartconfig_step1));
        this.mTitle.setLeftIcon(R.drawable.common_title_back);
        this.mTitle.setLeftListener(new TitleListener() {
            @Override
            public void onTitleClick(View v) {
                InitConfigFragment.this.getFragmentManager();
                // Steps 2, 3 and any other value do nothing, so back has no effect after step 1;
                // setStep also hides the button at step 2.
                switch (InitConfigFragment.this.currentStep) {
                    case 1:
                        Bundle bundle = InitConfigFragment.this.getArguments();
                        // isfromDoor1 is checked first, so it wins when both flags are set. With
                        // no arguments, the plain add-device type page is shown.
                        if (bundle != null && bundle.getBoolean("isfromDoor1")) {
                            InitConfigFragment.this.showDoorDeviceType();
                        } else if (bundle != null && bundle.getBoolean("fromDoor")) {
                            InitConfigFragment.this.showDoorAddDeviceType();
                        } else {
                            InitConfigFragment.this.showAddDeviceType();
                        }
                        break;
                    case 2:
                    case 3:
                    default:
                }
            }
        });
        this.mTitle.setTheme(this.theme);
        switch (this.theme) {
            case 0:
            case 1:
            case 2:
            case 3:
        }

    }

    private void showAddDeviceType() {
        Fragment target = new AddDeviceTypeFragment();
        target.setArguments(this.getArguments());
        this.showFragment(target);
    }

    public void showDoorAddDeviceType() {
        Fragment target = new DoorAddDeviceTypeFragment();
        target.setArguments(this.getArguments());
        this.showFragment(target);
    }

    /**
     * Each of steps 1 to 3 sets all three backgrounds and text colours, and earlier steps show
     * their finished image. Step 3 swaps the left icon to close but does not set its visibility,
     * so after step 2 it stays hidden. Any other value changes no view but is still stored in
     * currentStep.
     */
    public void setStep(int step) {
        switch (step) {
            case 1:
                this.mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_h);
                this.mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_n1);
                this.mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
                this.mStep1TextView.setTextColor(this.getResources().getColor(R.color.common_item_pressed_blue));
                this.mStep2TextView.setTextColor(this.getResources().getColor(R.color.common_list_text30_white));
                this.mStep3TextView.setTextColor(this.getResources().getColor(R.color.common_list_text30_white));
                this.mTitle.setLeftVisibility(View.VISIBLE);
                this.mTitle.setLeftIcon(R.drawable.common_title_back);
                break;
            case 2:
                this.mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
                this.mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_h1);
                this.mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
                this.mStep1TextView.setTextColor(this.getResources().getColor(R.color.common_item_pressed_blue));
                this.mStep2TextView.setTextColor(this.getResources().getColor(R.color.common_item_pressed_blue));
                this.mStep3TextView.setTextColor(this.getResources().getColor(R.color.common_list_text30_white));
                this.mTitle.setLeftVisibility(View.GONE);
                break;
            case 3:
                this.mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
                this.mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_ok_h);
                this.mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_h);
                this.mStep1TextView.setTextColor(this.getResources().getColor(R.color.common_item_pressed_blue));
                this.mStep2TextView.setTextColor(this.getResources().getColor(R.color.common_item_pressed_blue));
                this.mStep3TextView.setTextColor(this.getResources().getColor(R.color.common_item_pressed_blue));
                this.mTitle.setLeftIcon(R.drawable.common_title_close);
        }

        this.currentStep = step;
    }

    @Override
    public void handleMessege(Message msg) {
        // Codes other than 1001, 1002 and 1003 are ignored.
        switch (msg.what) {
            case 1001:
                this.setStep(1);
                break;
            case 1002:
                this.setStep(2);
                break;
            case 1003:
                this.setStep(3);
        }

    }

    public void showInitPwd(DEVICE_NET_INFO_EX devicNetInfo) {
        Fragment target = new InitPwdFragment();
        // Adds devicNetInfo to the shared arguments before passing them on, which needs non-null
        // arguments; putSerializable compiles only because DEVICE_NET_INFO_EX is Serializable.
        this.getArguments().putSerializable("devicNetInfo", devicNetInfo);
        target.setArguments(this.getArguments());
        this.showFragment(target);
    }

    public void showDoorDeviceType() {
        Fragment target = new DoorDeviceTypeFragment();
        target.setArguments(this.getArguments());
        this.showFragment(target);
    }

    public void showResult() {
        Fragment target = new InitResultFragment();
        // Stores 3 under "result" in the shared arguments handed to InitResultFragment.
        this.getArguments().putInt("result", 3);
        target.setArguments(this.getArguments());
        this.showFragment(target);
    }
}
