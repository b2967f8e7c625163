/*
 * Opens the alarm-out fragment in a small popup window of fixed size, centred on the screen point
 * given by the caller.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.mm.android.direct.gdmsspad.alarmOut.AlarmOutFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseSingleFragmentActivity;

/**
 * Alarm-output switches of one device as a popup over the live-view menu. The extras
 * (alarmChannels, deviceId, titleTheme) become AlarmOutFragment's arguments; winX is the
 * popup's horizontal centre and winY its vertical centre on screen.
 */
public class AlarmOutActivity extends BaseSingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put into the intent before super.onCreate, so the base class finds the fragment class
        // name there when it runs.
        getIntent().putExtra("className", AlarmOutFragment.class.getName());
        super.onCreate(savedInstanceState);
        // A touch outside the popup closes it.
        setFinishOnTouchOutside(true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getResources().getDimensionPixelOffset(R.dimen.popup_up_stream_width);
        params.height = getResources().getDimensionPixelOffset(R.dimen.popup_alarmout_height);
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Subtracting half the size centres the window on the given point; for example, winX 500
        // and width 400 give x 300.
        params.x = getIntent().getIntExtra("winX", 0) - params.width / 2;
        params.y = getIntent().getIntExtra("winY", 0) - params.height / 2;
        getWindow().setAttributes(params);
    }
}
