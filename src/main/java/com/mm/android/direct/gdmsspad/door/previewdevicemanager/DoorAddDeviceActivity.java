/*
 * Runs the add-device flow for the door screens inside one container, right_fragment. onCreate
 * shows the device-type list, and that list calls back into the show methods, which swap in a
 * detail or init fragment. Child fragments report back through handleFragmentEvent using numeric
 * commands. These commands show or hide a progress dialog, show a toast, finish with result 110 or
 * 111, or freeze and unfreeze the screen. Any other command is forwarded to whichever fragment is
 * in the container. While the screen is frozen, the back key is ignored.
 */
package com.mm.android.direct.gdmsspad.door.previewdevicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.gdmsspad.init.InitDeviceTypeFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;

public class DoorAddDeviceActivity extends BaseFragmentActivity implements IEventHandler{
	/**
	 * Set by command 1006 and cleared by 1007; while it is true, onKeyDown swallows the back key.
	 */
	public boolean freezing = false;
	/**
	 * Overlay found in onCreate; it is shown and raised above the fragments while the screen is
	 * frozen.
	 */
	private View freezeView;
	
    /**
     * showWifiDetail, showP2pDetail and showIpDetail differ only in the "type" argument they give
     * DoorAddDeviceDetailFragment (5, 0 and 3 respectively). Each also passes edit type "add",
     * title theme 2 and the fromDoor flag.
     */
    public void showWifiDetail() {
    	Fragment fragment = new DoorAddDeviceDetailFragment();
    	Bundle bundle = new Bundle();
    	bundle.putInt("type", 5);
    	bundle.putString("editType", "add");
    	bundle.putInt("titleTheme", 2);
    	bundle.putBoolean("fromDoor", true);
    	fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        // The entry is named after the type-list fragment, so a popBackStack returns to that list;
        // the back key itself finishes the activity, see onKeyDown.
        transaction.addToBackStack(DoorAddDeviceTypeFragment.class.getName());
        // Allows the swap even after the activity has saved its state; the change may then be lost
        // if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }
    
    public void showP2pDetail() {
    	Fragment fragment = new DoorAddDeviceDetailFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("editType", "add");
    	bundle.putInt("type", 0);
    	bundle.putInt("titleTheme", 2);
    	bundle.putBoolean("fromDoor", true);
    	fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.addToBackStack(DoorAddDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }
    
    public void showIpDetail() {
    	Fragment fragment = new DoorAddDeviceDetailFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("editType", "add");
    	bundle.putInt("type", 3);
    	bundle.putInt("titleTheme", 2);
    	bundle.putBoolean("fromDoor", true);
    	fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.addToBackStack(DoorAddDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }
    
    /**
     * Unlike the detail screens, the init fragment gets no type or editType, only the theme and
     * the fromDoor flag.
     */
    public void showInitDevice() {
    	Fragment fragment = new InitDeviceTypeFragment();
    	Bundle args = new Bundle();
    	args.putInt("titleTheme", 2);
    	args.putBoolean("fromDoor", true);
    	fragment.setArguments(args);
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.right_fragment, fragment);
        ft.addToBackStack(DoorAddDeviceTypeFragment.class.getName());
        ft.commitAllowingStateLoss();
    }
    
    /**
     * The first screen, shown from onCreate; it is not put on the back stack, so it is the base of
     * the container.
     */
    public void showDeviceTypeList() {
    	Fragment fragment = new DoorAddDeviceTypeFragment();
    	Bundle bundle = new Bundle();
    	bundle.putInt("titleTheme", 2);
    	bundle.putBoolean("fromDoor", true);
    	fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.commitAllowingStateLoss();
    }
    
    @Override
    public void handleFragmentEvent(int command, Bundle data, int viewStubId) {
	switch (command) {
	case 3:
	    // Command 3; the dialog is not cancelable unless the bundle says otherwise.
	    showProgressDialog(data.getString("str"), data.getBoolean("cancelable", false));
	    break;
	case 4:
	    hideProgressDialog();
	    break;
	case 2:
	    showToast(data.getString("str"));
	    break;
	// Command 5 hands the fragment's whole bundle back to the caller with result code 110.
	case 5:
	    Intent intent = new Intent();
	    intent.putExtras(data);
	    setResult(110, intent);
	    finish();
	    break;
	case 8:
		finish();
		break;		
	// Command 27 ends with result code 111 and no data.
	case 27:	    
	    setResult(111, null);
	    finish();
	    break;
	// Freeze: the overlay covers the content, and touching outside no longer closes the window.
	case 1006:
	    freezing = true;
	    freezeView.setVisibility(View.VISIBLE);
	    freezeView.bringToFront();
	    setFinishOnTouchOutside(false);
	    break;
	// Unfreeze undoes the freeze and, unlike the state set in onCreate, lets an outside touch
	// finish the activity.
	case 1007:
	    freezing = false;
	    freezeView.setVisibility(View.GONE);
	    setFinishOnTouchOutside(true);
	    break;
	// Unknown commands are wrapped in a Message with what equal to the command and passed to the
	// fragment now in right_fragment; that fragment must be a BaseFragment.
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
	// Outside touches do not close the window until a 1007 unfreeze enables it.
	setFinishOnTouchOutside(false);
	freezeView = findViewById(R.id.freeze_view);
	showDeviceTypeList();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Returns true for every key, so all keys are consumed; back finishes the activity only when
	// not frozen, and other keys do nothing.
	if (!freezing) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
		finish();
		break;
	    default:
		break;
	    }
	}
	return true;
    }
}
