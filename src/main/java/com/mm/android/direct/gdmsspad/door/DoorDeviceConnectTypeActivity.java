/*
 * Popup screen for choosing how to add a door device: three options open DoorDeviceDetailActivity
 * in "add" mode with different deviceType values, and the title's right button opens
 * CaptureActivity to scan. Both go through startActivityForResult, and onActivityResult maps the
 * child's result onto this activity's result and closes it, so the caller sees one outcome.
 */
package com.mm.android.direct.gdmsspad.door;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseActivity;
import com.mm.logic.utility.UIUtility;

public class DoorDeviceConnectTypeActivity extends BaseActivity implements View.OnClickListener{

    private void adjustWindowSize(){
        // Usable height is the display height minus the status bar, and the window takes the
        // smaller of that and popup_body_height: 760 px usable against a 900 px dimension gives
        // 760, while 1000 against 900 gives 900. Width is always popup_body_width.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight() - UIUtility.getStatusBarHeight(this);
        int height = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = screenHeight <= height ? screenHeight : height;
        params.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
        getWindow().setAttributes(params);
    }

    private void initData(){

    }

    private void initViews(){
        ImageView leftButton = (ImageView) findViewById(R.id.title_left_image);
        leftButton.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftButton.setOnClickListener(this);

        ImageView rightButton = (ImageView) findViewById(R.id.title_right_image);
        rightButton.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(getResources().getString(R.string.device_connection_type));

        findViewById(R.id.door_device_connect_type_smart_cinfig).setOnClickListener(this);
        findViewById(R.id.door_device_connect_type_p2p).setOnClickListener(this);
        findViewById(R.id.door_device_connect_type_ip).setOnClickListener(this);

        TextView initDetailInfo = (TextView) findViewById(R.id.door_device_connect_type_init_device);
        initDetailInfo.setOnClickListener(this);
    }
    private void startScan() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.putExtra("type", "deviceScan");
        // Request code 121 marks the scan, so onActivityResult forwards its result whatever the
        // result code.
        intent.putExtra("scanModuleType", 1);
        startActivityForResult(intent, 121);
    }

    public void addSmartConfigDevice() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        // deviceType 5 is the value this option sends; the P2P and IP options send 0 and 3, all
        // under request code 146.
        intent.putExtra("deviceType", 5);
        intent.setClass(this, DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }

    public void addP2pDevice() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 0);
        intent.setClass(this, DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }

    public void addIpDevice() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 3);
        intent.setClass(this, DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checks are separate ifs, not else-ifs, so one result can match several and call
        // setResult more than once. Results of 100 and RESULT_OK pass straight through, any result
        // of the scan request comes back as 121 with its data, and 200 from a detail screen is
        // reported upward as 100. Other results of request 146, such as a cancel, leave this
        // screen open.
        if (resultCode == 100) {
            setResult(100, data);
            finish();
        }
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 121) {
            setResult(121, data);
            finish();
        }
        if (resultCode == 200 && requestCode == 146) {
            setResult(100, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.door_device_connect_type_smart_cinfig:
                addSmartConfigDevice();
                break;
            case R.id.door_device_connect_type_p2p:
                addP2pDevice();
                break;
            case R.id.door_device_connect_type_ip:
                addIpDevice();
                break;
            // Back closes the popup without setting a result.
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_image:
                startScan();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_device_connect_type);
        adjustWindowSize();
        initData();
        initViews();
    }


}
