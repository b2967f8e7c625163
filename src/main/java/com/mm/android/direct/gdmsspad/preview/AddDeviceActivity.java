package com.mm.android.direct.gdmsspad.preview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;

/**
 * Popup for adding a camera from the live-view channel panel: the CCTV twin of
 * DoorAddDeviceActivity. Its pages replace right_fragment; "start preview" (event 5) returns 110
 * with the new channelIds.
 */
public class AddDeviceActivity extends BaseFragmentActivity implements IEventHandler {
    public boolean freezing = false;
    private View freezeView;

    private void showDeviceTypeList() {
        Fragment fragment = new AddDeviceTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("titleTheme", 2);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void handleFragmentEvent(int command, Bundle data, int viewStubId) {
        switch (command) {
        case 3:
            showProgressDialog(data.getString("str"), data.getBoolean("cancelable", false));
            break;
        case 4:
            hideProgressDialog();
            break;
        case 2:
            showToast(data.getString("str"));
            break;
        case 5:
            Intent intent = new Intent();
            intent.putExtras(data);
            setResult(110, intent);
            finish();
            break;
        case 8:
            finish();
            break;
        case 27:
            setResult(111, null);
            finish();
            break;
        case 1006:
            freezing = true;
            freezeView.setVisibility(View.VISIBLE);
            freezeView.bringToFront();
            setFinishOnTouchOutside(false);
            break;
        case 1007:
            freezing = false;
            freezeView.setVisibility(View.GONE);
            setFinishOnTouchOutside(true);
            break;
        default:
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.right_fragment);
            Message msgToHandle = new Message();
            msgToHandle.what = command;
            msgToHandle.setData(data);
            fragment.handleMessege(msgToHandle);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manager_common_frame_layout);
        setFinishOnTouchOutside(false);
        freezeView = findViewById(R.id.freeze_view);
        showDeviceTypeList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole popup, and nothing while frozen.
        if (!freezing && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
