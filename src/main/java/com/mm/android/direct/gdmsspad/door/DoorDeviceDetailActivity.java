/*
 * Puts a single DoorDeviceDetailFragment in the right pane, builds its arguments from the intent
 * extras and acts as its event handler. Events 2 to 4 show a toast or show and hide a progress
 * dialog, and 8 simply finishes. Every command not handled here goes back to the page as a
 * Message, and scanner results that reach the activity are handed to the page's onScanResult.
 */
package com.mm.android.direct.gdmsspad.door;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceDetailFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;

/**
 * Hosts DoorDeviceDetailFragment for DoorDeviceConnectTypeActivity: extras "type" (editType) and
 * "deviceType" (5 Wi-Fi, 0 P2P, 3 IP). A saved device returns 200; "start preview" (event 5)
 * returns 100 with the fragment's data. The screen closes when its page is popped.
 */
public class DoorDeviceDetailActivity extends BaseFragmentActivity implements IEventHandler {
    /**
     * The request code the page uses to start the scanner.
     */
    private static final int REQUEST_SCAN = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manager_common_frame_layout);
        Bundle args = new Bundle();
        args.putString("editType", getIntent().getStringExtra("type"));
        // The intent's "type" becomes the page's "editType", and "deviceType" (default 0, P2P)
        // becomes its "type".
        args.putInt("type", getIntent().getIntExtra("deviceType", 0));
        Fragment fragment = new DoorDeviceDetailFragment();
        fragment.setArguments(args);
        final FragmentManager fm = getSupportFragmentManager();
        // Only on a fresh start: after recreation the fragment manager restores the page itself,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Putting it on the back stack means the back key pops it, which empties the stack and
            // triggers the listener below.
            fm.beginTransaction().replace(R.id.right_fragment, fragment).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero entries means the only page was popped, so the screen closes rather than
                // showing an empty frame.
                if (fm.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public void handleFragmentEvent(int command, Bundle data, int viewStubId) {
        switch (command) {
        case 2:
            showToast(data.getString("str"));
            break;
        case 3:
            showProgressDialog(data.getString("str"), data.getBoolean("cancelable", false));
            break;
        case 4:
            hideProgressDialog();
            break;
        case 5:
            Intent intent = new Intent();
            // data may be null; the result intent is then sent without extras.
            if (data != null) {
                intent.putExtras(data);
            }
            setResult(100, intent);
            finish();
            break;
        case 27:
            setResult(200);
            finish();
            break;
        case 8:
            finish();
            break;
        default:
            // Any other command reaches the page in the right pane as a Message with the same what
            // and data; if the pane is empty, nothing happens.
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.right_fragment);
            if (fragment != null) {
                Message msg = new Message();
                msg.what = command;
                msg.setData(data);
                fragment.handleMessege(msg);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page starts the scanner itself (request 101); a scan (result 101) goes to the page as
        // in the door device manager.
        if ((requestCode & 0xffff) == REQUEST_SCAN && resultCode == 101 && data != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.right_fragment);
            // The result is ignored if the pane holds some other fragment.
            if (fragment instanceof DoorDeviceDetailFragment) {
                ((DoorDeviceDetailFragment) fragment).onScanResult(data);
            }
        }
    }
}
