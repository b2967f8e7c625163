/*
 * Shows a page with two toggles and a next button that starts cloud initialization of a device and
 * then moves on to a result page. Both toggles start selected. Pressing next shows a wait dialog
 * and runs CloudInitTask with the two toggle states and the mac and pwd taken from the fragment
 * arguments. The task reports back through onResult, which hides the dialog, writes the outcome
 * into the shared arguments Bundle and replaces this page with InitResultFragment. While the page
 * is started, a hosting add-device activity has its freezing flag set.
 */
package com.mm.android.direct.gdmsspad.init;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudInitCallback;
import com.mm.buss.cloud.CloudInitTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.logic.utility.DataUtils;

public class InitCloudFragment extends BaseFragment implements View.OnClickListener, CloudInitCallback {
    @InjectView(id = R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(id = R.id.check1)
    private ImageView mCheck1;
    @InjectView(id = R.id.check2)
    private ImageView mCheck2;
    @InjectView(id = R.id.devicemanager_next)
    private View mNext;
    @InjectView(id = R.id.content_layout)
    private View mContentLayout;
    /**
     * Title theme taken from the "titleTheme" argument; it stays 0 when there are no arguments or
     * no such key.
     */
    private int titleTheme = 0;

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.init_cloud_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.readTitleTheme();
    }

    private void readTitleTheme() {
        Bundle args = this.getArguments();
        if (args != null) {
            this.titleTheme = args.getInt("titleTheme", 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.setupViews(view);
        return view;
    }

    /**
     * Replaces whatever sits in R.id.right_fragment of the manager holding this page and records a
     * back-stack entry under this class name, so Back returns here. The commit goes through even
     * if the activity state has already been saved.
     */
    private void showFragment(Fragment target) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, target);
        transaction.addToBackStack(InitCloudFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    private void setupViews(View view) {
        this.setupTitle();

        // Both options start selected, so submitInit sends true for each unless the user clears
        // them.
        this.mCheck1.setSelected(true);
        this.mCheck2.setSelected(true);

        this.mCheck1.setOnClickListener(this);
        this.mCheck2.setOnClickListener(this);
        this.mNext.setOnClickListener(this);

    }

    private void setupTitle() {
        this.mTitle.setTitleText(DataUtils.removeTrailingColon(this.getString(R.string.device_cloud_update)));
        this.mTitle.setTheme(this.titleTheme);
        // Themes 0 to 3 all hide both title buttons with 4 (View.INVISIBLE), which keeps their
        // space; any other theme leaves their visibility as it was.
        switch (this.titleTheme) {
            case 0:
            case 1:
                this.mTitle.setRightVisibility(4);
                this.mTitle.setLeftVisibility(4);
                break;
            case 2:
            case 3:
                this.mTitle.setRightVisibility(4);
                this.mTitle.setLeftVisibility(4);
                break;
            default:
                break;
        }

    }

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check1:
                this.mCheck1.setSelected(!this.mCheck1.isSelected());
                break;
            case R.id.check2:
                this.mCheck2.setSelected(!this.mCheck2.isSelected());
                break;
            // Only this case starts work; the dialog shown here is hidden again in onResult.
            case R.id.devicemanager_next:
                this.showProgressDialog(R.string.common_msg_wait, false);
                this.submitInit();
        }

    }

    /**
     * Needs non-null arguments holding "mac" and "pwd". The task gets them as params with the
     * fixed user name "admin" between them, the two toggle states as flags, and this page as its
     * callback.
     */
    private void submitInit() {
        (new CloudInitTask(this.mCheck1.isSelected(), this.mCheck2.isSelected(), this)).execute(new String[]{this.getArguments().getString("mac"), "admin", this.getArguments().getString("pwd")});
    }

    @Override
    public void onResult(int result) {
        this.hindProgressDialog();
        Fragment target = new InitResultFragment();
        // Writes into the same Bundle this page holds and then hands that Bundle to the result
        // page, so both pages share it. A result of 0 becomes 11; any other value becomes 12.
        this.getArguments().putInt("result", result == 0 ? 11 : 12);
        target.setArguments(this.getArguments());
        this.showFragment(target);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flag the hosting add-device activity while this page is visible
        if (this.getActivity() instanceof AddDeviceActivity) {
            ((AddDeviceActivity) this.getActivity()).freezing = true;
        } else if (this.getActivity() instanceof DoorAddDeviceActivity) {
            ((DoorAddDeviceActivity) this.getActivity()).freezing = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the flag set in onStart; hosts of any other type are left untouched by both
        // methods.
        if (this.getActivity() instanceof AddDeviceActivity) {
            ((AddDeviceActivity) this.getActivity()).freezing = false;
        } else if (this.getActivity() instanceof DoorAddDeviceActivity) {
            ((DoorAddDeviceActivity) this.getActivity()).freezing = false;
        }
    }
}
