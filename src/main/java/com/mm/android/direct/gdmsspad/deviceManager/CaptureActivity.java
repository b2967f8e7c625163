/*
 * Opens a camera screen that decodes codes through ZxingView and returns the decoded text to the
 * caller. A "type" extra containing "resetPwd" first shows a confirmation dialog, and decodes are
 * ignored until it is confirmed; any other type scans at once. With the "fromInit" extra true, the
 * launching intent comes back as RESULT_OK carrying an "sn" extra. Otherwise result code 101 comes
 * back with "request" and "bitmap" extras. ZxingView follows the activity's pause, resume and
 * destroy calls.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseActivity;

public class CaptureActivity extends BaseActivity implements
		IHandleDecodeListener {

	private ZxingView zxingView;
	private String scanType;
	/**
	 * handleDecode drops every decode while this is false. It becomes true in onCreate for normal
	 * scans, or when the reset dialog is confirmed.
	 */
	private boolean scanEnabled = false;
	private AlertDialog.Builder resetPwdDialog;
	private ImageView titleLeftView;

	/**
	 * Message 101 restarts preview and decoding. A null capture handler is skipped, so nothing
	 * restarts if the camera is not ready.
	 */
	private Handler decodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				CaptureActivityHandler captureActivityHandler = zxingView.getCaptureHandler();
				if (captureActivityHandler != null) {
					captureActivityHandler.restartPreviewAndDecode();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager_camera_layout);
		this.zxingView = (ZxingView) findViewById(R.id.zxing_view);
		this.zxingView.init(this, this);

		readScanType();
		TextView titleCenter = (TextView) findViewById(R.id.title_center);
		if (this.scanType != null && this.scanType.contains("resetPwd")) {
			titleCenter.setText(R.string.more_reset_pwd);
			showResetPwdDialog();
			this.scanEnabled = false;
		} else {
			titleCenter.setText(R.string.dev_scan);
			this.scanEnabled = true;
		}

		titleLeftView = (ImageView) findViewById(R.id.title_left);
		titleLeftView.setImageResource(R.drawable.emap_title_back);

		// 添加输入SN号的
		if (getIntent().getBooleanExtra("fromInit", false)) {
			View inputSN = findViewById(R.id.input_sn);
			inputSN.setVisibility(View.VISIBLE);
			inputSN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getIntent().putExtra("sn", "");
					// The result is the launching intent itself, so the caller also gets back the
					// extras it sent.
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});
		}
	}
	
	private void readScanType()
	{
		this.scanType = getIntent().getStringExtra("type");
	}

	private void showResetPwdDialog() {
		resetPwdDialog = new AlertDialog.Builder(this);
		resetPwdDialog.setCancelable(false);
		resetPwdDialog.setMessage(R.string.more_reset_pwd_tips2);
		resetPwdDialog
				.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Message msg = new Message();
								msg.what = 101;
								// The restart runs 100 ms after the dialog is confirmed, and
								// scanning is enabled at the same moment.
								decodeHandler.sendMessageDelayed(msg, 100);
								scanEnabled = true;
							}
						}).show();
	}

	@Override
	protected void onDestroy() {
		this.zxingView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.zxingView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.zxingView.onResume();

		// The back listener is set again on every resume, and each call replaces the previous one.
		titleLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		String recode = rawResult.getText();
		// For empty text the activity finishes without calling setResult, so the caller gets the
		// default RESULT_CANCELED.
		if(recode.equals("")) {
			Toast.makeText(this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			if(!scanEnabled)
			{
				// A code decoded before scanning is enabled is ignored, and the screen stays open.
				return;
			} else {
				int intLen = recode.length();
				int f = 0;
				int st = 0;
				// 截取"SN:"之后的字母数字部分
				if(recode.indexOf("SN:") != -1)
				{
					st = recode.indexOf("SN:") + 3;
					for(f = st; f < recode.length(); f++) {
						if(!Character.isDigit(recode.charAt(f))&&!Character.isLetter(recode.charAt(f))) {
							intLen = f;
							break;
						} 
					}
					recode = recode.substring(0+recode.indexOf("SN:") + 3,intLen);
				}

				if(getIntent().getBooleanExtra("fromInit", false)) {
					getIntent().putExtra("sn", recode);
					setResult(RESULT_OK, getIntent());
				} else {
					// 返回扫描结果
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("request", recode);
					bundle.putParcelable("bitmap", barcode);
					intent.putExtras(bundle);
					// Result code 101 with the "request" extra is what AddDeviceTypeFragment
					// checks for.
					setResult(101, intent);
				}
			}
			this.finish();
		}
	}
}
