/*
 * Final step of the smart-config flow. It shows a Start Preview screen; a click logs into the
 * configured device on a background thread, optionally subscribes it to push messages, then asks
 * the host activity to open a preview of its channels. onCreate must read the arguments first,
 * because onCreateView picks the layout from titleTheme and the click path needs device,
 * deviceType and deviceSubscribe. Results go back to the activity through postToActivity with a
 * Bundle.
 */
package com.mm.android.direct.gdmsspad.smartconfig;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.push.PushService;
import com.mm.common.baseClass.BaseFragment;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;
import com.mm.logic.utility.ErrorMessageUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Step3Fragment承载Step最终页面，也就是Start Preview按钮的界面
 * 
 */
public class Step3Fragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Stays -1 only when no arguments were given; when arguments exist but lack the key, getInt
	 * reads it as 0.
	 */
	private int deviceType = -1;
	private DeviceInfo device;
	/**
	 * A value of 1 turns on push subscription after login; a missing key reads as -1.
	 */
	private int deviceSubscribe;
	/**
	 * Themes 2 and 3 select the dialog layout and the code-5 message in place of 1004.
	 */
	private int titleTheme = 0;

	/**
	 * 获取自定义参数
	 */
	private void loadArguments() {
		Bundle args = getArguments();
		if (args != null) {
			deviceType = args.getInt("deviceType");
			deviceSubscribe = args.getInt("deviceSubscribe", -1);
			int deviceId = args.getInt("deviceId");
			// May come back null, in which case Start Preview does nothing.
			device = DeviceManager.getInstance().getDeviceById(deviceId);
			titleTheme = args.getInt("titleTheme", 0);
		}
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// deviceType 1 posts code 1003 naming R.id.content; every other type names
		// R.id.main_fragment.
		if (deviceType == 1) {
			postToActivity(1003,
					null, R.id.content);
		} else {
			postToActivity(1003,
					null, R.id.main_fragment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.smartconfig_step3, container,
				false);
		
		// The full-screen layout is inflated first and replaced for themes 2 and 3. Both layouts
		// must contain start_preview, since bindClickListeners looks it up without a null check.
		switch (titleTheme) {
		case 2:
		case 3:
			view = inflater.inflate(R.layout.smartconfig_step3_dialog,
					container, false);
			break;
		default:
			break;
		}
		bindClickListeners(view);
		return view;
	}

	@Override
	public void handleMessege(Message msg) {
	}

	/**
	 * 添加点击监听事件
	 * 
	 * @param view
	 */
	private void bindClickListeners(View view) {
		view.findViewById(R.id.start_preview).setOnClickListener(this);
	}

	/**
	 * 订阅消息推送
	 * 
	 * @param device
	 *            设备实体
	 * @param loginHandle
	 */
	private boolean subscribePush(DeviceInfo device, LoginHandle loginHandle) {
		// Returns true only when a token is available and the subscribe call succeeds; each
		// failure shows its own toast.
		boolean result = false;
		String deviceToken = PushService.getInstance().getRegisterId(getActivity(), false);
		if (deviceToken == null) {
			LogHelper.d("push", "获取RegisterID失败", null);
			showToast(R.string.push_subscribe_failed);
		} else {
			// 使用device token订阅该设备
			String packageName = getActivity().getPackageName();
			boolean pushResult = PushService.getInstance().subscribe(loginHandle.handle, deviceToken,
					packageName, 500654080L, PushService.getInstance().getPushType(), device.getSerialNumber(),
					device.getDeviceName());
		
			// The device login is released by its id string right after subscribing, whether or
			// not the subscription succeeded.
			LoginManager.instance().release(String.valueOf(device.getId()));
			
			if (!pushResult) {
				showToast(R.string.push_push_failed);
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 连接设备
	 */
	private void startConnect() {
		if (device != null) {
			showProgressDialog(R.string.common_msg_connecting, false);
			// Login blocks, so it runs off the UI thread; the progress dialog shown just before is
			// hidden on both exits of run.
			new Thread() {
				public void run() {
					LoginHandle loginHandle = DeviceLoginManager.getInstance()
							.login(device);
					
					// A zero handle means login failed; the error code is turned into text and the
					// flow stops before any device state changes.
					if (loginHandle.handle == 0) {
						showToast(ErrorMessageUtility.getErrorMessage(loginHandle.errorCode, getActivity()));
						hindProgressDialog();
						return;
					}

					// The subscription result is stored on the device as 1 or 0 and persisted, so
					// the saved state matches the latest attempt.
					if (deviceSubscribe == 1) {
						// 订阅消息
						ModuleDeviceInfo moduleDeviceInfo = (ModuleDeviceInfo) device;
						boolean pushBack = subscribePush(device, loginHandle);
						if (!pushBack) {
							moduleDeviceInfo.setSubscribeState(0);
						} else {
							moduleDeviceInfo.setSubscribeState(1);
						}
						DeviceManager.getInstance().updateDevice(moduleDeviceInfo);
					}
					DeviceLoginManager.getInstance().markLoggedIn(device.getId());

					List<ChannelInfo> channelInfoList = ChannelManager.getInstance().getChannelsByDeviceId(device.getId());
					ArrayList<Integer> channelIds = new ArrayList<Integer>();
					
					for(ChannelInfo channelInfo : channelInfoList){
						channelIds.add(channelInfo.getId());
					}
					
					Bundle bundle = new Bundle();

					// Type 1 passes only the device id under gIds; other types pass the ids of all
					// the device's channels, which may be an empty list.
					if (deviceType == 1) {
						bundle.putInt("gIds", device.getId());
					} else {
						bundle.putIntegerArrayList("channelIds",
								channelIds);
					}


					if (titleTheme == 2
							|| titleTheme == 3) {
						postToActivity(5,
								bundle, 0);
					} else {
						postToActivity(1004, bundle,
								0);
					}
					hindProgressDialog();
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_preview:
			startConnect();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadArguments();
	}

}
