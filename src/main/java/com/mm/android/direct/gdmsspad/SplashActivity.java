/*
 * Shows the splash screen, asks for storage permission, checks connectivity and then routes to the
 * next screen. onCreate starts PermissionThread, whose permission callbacks post message 1 to the
 * handler. The handler runs checkNetwork and, when a network is up, navigateNext. navigateNext
 * either sends the user to DialogActivity to check the gesture password (request 115) or opens
 * DoorActivity or MainActivity based on the stored in-memory position. onActivityResult continues
 * the same routing after the password check or after the network settings screen (request 117).
 */
package com.mm.android.direct.gdmsspad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.widget.alert.CommonAlertDialog;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.logic.utility.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class SplashActivity extends Activity {
	private View splashBackground;
	private ImageView splashContent;
	
	private long startTime = 0;
	
	/**
	 * Message 1 is the entry point after the permission step; when checkNetwork returns false it
	 * has shown a dialog, and navigation is left to that dialog or to onActivityResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (checkNetwork()) {
					navigateNext();
				}
			}
		}
	};
	
	class PermissionThread extends Thread{

		@Override
		public void run() {
			// Pads the splash to 2000 ms measured from startTime; for example, if 300 ms have
			// passed, the thread sleeps 1700 ms before the permission request.
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed < 2000L) {
				try {
					Thread.sleep(2000L - elapsed);
					List<PermissionItem> permissions2 = new ArrayList<PermissionItem>();
					permissions2.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_stotage), R.drawable.permission_ic_storage));
					HiPermission.create(SplashActivity.this).permissions(permissions2).checkMutiPermission(new PermissionCallback() {
						
						@Override
						public void onDeny(String permissionName, int permissionRequestCode) {
						}
						
						@Override
						public void onGuarantee(String permissionName, int permissionRequestCode) {
						}
						
						// onFinish and onClose both post message 1, so the flow continues
						// whichever way the permission request ends.
						@Override
						public void onFinish() {
							handler.sendEmptyMessage(1);
						}
						
						@Override
						public void onClose() {
							handler.sendEmptyMessage(1);
						}
					});
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Called from onCreate and onConfigurationChanged, so the background drawable is applied again
	 * after a rotation.
	 */
	@SuppressWarnings("deprecation")
	private void adjustBackground() {
		Display display = getWindowManager().getDefaultDisplay();

		if (display.getWidth() > display.getHeight()) {
		}
		
		String flavor = "Plus";
		if ("Lite".equals(flavor)) {
			splashContent.setBackgroundResource(R.drawable.splash_horizontal_width);
		} else if ("Plus".equals(flavor)) {
		}
		
		splashBackground.setBackgroundResource(R.drawable.splash_horizontal_width_bottom);
	}

	private void navigateNext() {
		// When isOpen in dss_password is 1, the stored password goes to DialogActivity with type 8
		// and the answer arrives in onActivityResult under request 115; otherwise routing happens
		// at once.
		SharedPreferences preferencesActivate = getSharedPreferences("dss_password", Context.MODE_PRIVATE);
		String gesturePassword = preferencesActivate.getString("password", null);
		if (preferencesActivate.getInt("isOpen", 0) == 1) {
			Intent intent = new Intent();
			intent.putExtra("type", 8);
			intent.putExtra("password", gesturePassword);
			intent.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(intent, 115);
		} else {
			// 内存中的页面来源
			String position = PreferenceUtils.getInMemoryPosition(this);
			// Only DOOR opens DoorActivity; CCTV, any other value and null all open MainActivity.
			if (position != null) {
				if (position.equals("CCTV")) {
					openMainActivity();
				} else if (position.equals("DOOR")) {
					openDoorActivity();
				} else {
					openMainActivity();
				}
			} else {
				openMainActivity();
			}
		}
	}

	private void openMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
	
	private void openDoorActivity() {
		Intent intent = new Intent();
		intent.setClass(this, DoorActivity.class);
		startActivity(intent);
		finish();
	}

	private boolean checkNetwork() {
		boolean boolNetStatus = true;
		final int NETWORK_SETTING_ACTIVITY_ID = 117;
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null for an unsupported type, so the mobile info is checked
			// before getState; connected or connecting on either mobile or Wi-Fi counts as online.
			State mobile = null;
			if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
				mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			}
		State wifiNet = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (mobile != null && (mobile == State.CONNECTED || mobile == State.CONNECTING)) {

		} else if (wifiNet == State.CONNECTED || wifiNet == State.CONNECTING) {
				
		} else {
			boolNetStatus = false;
			// The dialog cannot be cancelled; Confirm opens wireless settings under request 117,
			// and Cancel proceeds to navigateNext without a network.
			CommonAlertDialog netAlertDialog = new CommonAlertDialog(SplashActivity.this, R.style.myDialogActivity);
			netAlertDialog.setTitleResource(R.string.common_msg_title).setMessageResource(R.string.common_msg_no_network).setCancelableFlag(false);
			netAlertDialog.setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnDialogButtonClickListener() {
				@Override
				public void onButtonClick(CommonAlertDialog dialog, int define) {
					Intent intent =new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivityForResult(intent, NETWORK_SETTING_ACTIVITY_ID);
				}
			});
					
			netAlertDialog.setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnDialogButtonClickListener() {
				@Override
				public void onButtonClick(CommonAlertDialog dialog, int definePad) {
					navigateNext();
				}
			});
			netAlertDialog.show();
		}
		return boolNetStatus;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 115) {
			if (resultCode == RESULT_OK) {
				// 内存中的页面来源
				String position = PreferenceUtils.getInMemoryPosition(this);
				if (position != null) {
					if (position.equals("CCTV")) {
						openMainActivity();
					} else if (position.equals("DOOR")) {
						openDoorActivity();
					} else {
						openMainActivity();
					}
				} else {
					openMainActivity();
				}
			} else {
				// A non-OK result from the password dialog closes the splash instead of
				// continuing.
				finish();
			}
		} else if (requestCode == 117) {
			// Returning from network settings continues to navigateNext without checking the
			// connection again.
			navigateNext();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustBackground();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int flagStartFromScreenBroadcast = 0x00400000;
		// When the launch intent carries the bit named flagStartFromScreenBroadcast, the activity
		// finishes before any layout or permission work.
		if ((getIntent().getFlags() & flagStartFromScreenBroadcast) != 0) {
			finish();
		} else {
			setContentView(R.layout.splash_layout);
			splashBackground = findViewById(R.id.splash_bg);
			splashContent = (ImageView) findViewById(R.id.splash_content);
			adjustBackground();
			// startTime must be set before the thread starts, since PermissionThread measures the
			// elapsed splash time from it.
			startTime = System.currentTimeMillis();
			new PermissionThread().start();
		}
	}
}
