/*
 * Adds a camera through the door add-device popup flow, with a different root page.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

/**
 * Popup for adding a camera from the live-view channel panel: the CCTV twin of
 * DoorAddDeviceActivity, which it runs as, with the camera add pages as its root. "Start preview"
 * (event 5) returns 110 with the new channelIds.
 */
public class AddDeviceActivity extends DoorAddDeviceActivity {
    /**
     * Replaces the base flow's root page with AddDeviceTypeFragment, placed in the same
     * right_fragment container.
     */
    @Override
    public void showDeviceTypeList() {
        Fragment fragment = new AddDeviceTypeFragment();
        Bundle bundle = new Bundle();
        // AddDeviceTypeFragment reads this value as its title style.
        bundle.putInt("titleTheme", 2);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        // Allows the commit even after state was saved; in that case the replacement may be lost
        // on restore.
        transaction.commitAllowingStateLoss();
    }
}
