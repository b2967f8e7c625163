package com.mm.android.direct.gdmsspad.door.devicemanager;

import com.mm.android.direct.gdmsspad.deviceManager.DeviceEmptyFragment;

/** Right pane of the door device manager while it holds no door device. */
public class DoorDeviceEmptyFragment extends DeviceEmptyFragment {
}
