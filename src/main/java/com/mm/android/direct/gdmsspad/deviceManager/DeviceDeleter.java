/*
 * Asks the user to confirm removing a device. On confirmation it deletes the device's stored
 * records, channels, favorites and unread push count, then tells the owning screen through its
 * Handler. When ClockSync holds a push config for the device, or the device is a ModuleDeviceInfo
 * whose subscribe state is 1, the work moves to a background thread. That thread first logs in to
 * the device and applies a configuration through PushService, then removes the local records.
 * Otherwise the removal runs directly in the button callback. Both paths end by sending message 38
 * with the removed item's list position in arg1.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.data.ClockSync;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteManager;
import com.mm.data.FavoriteStore;
import com.mm.data.ModuleDeviceInfo;
import com.mm.data.UnreadPushCounter;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.alert.CommonAlertDialog;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.push.PushService;


public class DeviceDeleter {
	private Activity activity;
	private Handler  handler;
	
	public DeviceDeleter(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler  = handler;
	}
	
	public void deleteDevice(final DeviceInfo device, final int position) {
		CommonAlertDialog dialog = new CommonAlertDialog(activity, R.style.myDialogActivity);
		// The dialog is not cancelable, so it closes only through its two buttons.
		dialog.setMessageResource(R.string.device_delete_push_cancel)
			  .setTitleResource(R.string.common_msg_title)
			  .setCancelableFlag(false)
			  .setConfirmButton(R.string.common_title_del, new CommonAlertDialog.OnDialogButtonClickListener(){

				@Override
				public void onButtonClick(CommonAlertDialog alertDialog,
						int whichButton) {
					// A stored push config or subscribe state 1 means PushService must reconfigure
					// the device before removal. That needs a network login, so this path shows a
					// wait dialog and does the work off the UI thread.
					if (ClockSync.instance().hasPushConfig(device.getId())
							|| (device instanceof ModuleDeviceInfo && ((ModuleDeviceInfo) device).getSubscribeState() == 1)) {
						UIUtility.showProgressDialog(activity, activity.getString(R.string.common_msg_wait), false);
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								LoginHandle loginHandle = DeviceLoginManager.instance().login(device);
	                    		// A zero handle means no login session was obtained; the push step
	                    		// is skipped, but the local deletion still goes ahead.
	                    		if (loginHandle.handle != 0)
	                    		{
	                    			// configure reports success as a boolean. On success the
	                    			// session is closed with logout; otherwise the handle is
	                    			// dropped with LoginManager.release under the device id
	                    			// string.
	                    			if (PushService.instance().configure(loginHandle.handle, PushService.instance().getConfig(activity, false)))
	                    			{
	                    				DeviceLoginManager.instance().logout(device.getId());
	                    			}
	                    			else
	                    			{
	                    				LoginManager.instance().release(String.valueOf(device.getId()));
	                    			}
	                    		}
	                    			
	                    		// The removal order is the same in both branches: the pre-login
	                    		// entry, the device, its channels and its favorites, then the
	                    		// FavoriteStore refresh once the favorites are gone, then the
	                    		// unread push count.
	                    		INameSolution.instance().deletePreLoginDevice(String.valueOf(device.getId()));
	                    		
	            				DeviceManager.instance().deleteDevice(device.getId());
	            				ChannelManager.instance().deleteChannels(device.getId());
	            				FavoriteManager.instance().deleteByDevice(device.getId());
	            				FavoriteStore.instance().refresh();
	                    		
	            				UnreadPushCounter.instance(activity).clear(device.getId());
	            				
	            				Message m = new Message();
	            				m.what = 38;
	            				m.arg1 = position;
	            				// sendMessage is called here from the worker thread, but the
	            				// Handler delivers the message on its own looper's thread, so the
	            				// receiver does not run on this worker.
	            				handler.sendMessage(m);
	            				
	            				UIUtility.dismissProgressDialog();
							}
						});
						thread.start();
					}
					else {
	            		// With no push config to undo, everything runs synchronously in the UI
	            		// callback, and the confirm dialog is dismissed at the end.
	            		INameSolution.instance().deletePreLoginDevice(String.valueOf(device.getId()));
	            		
						DeviceManager.instance().deleteDevice(device.getId());
						ChannelManager.instance().deleteChannels(device.getId());
						FavoriteManager.instance().deleteByDevice(device.getId());
						FavoriteStore.instance().refresh();
						
	    				UnreadPushCounter.instance(activity).clear(device.getId());
	    				
						Message m = new Message();
	    				m.what = 38;
	    				m.arg1 = position;
	    				handler.sendMessage(m);
	    				
	    				alertDialog.dismiss();
					}
				}
			  })
			  .setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnDialogButtonClickListener(){

				@Override
				public void onButtonClick(CommonAlertDialog alertDialog,
						int whichButton) {
					alertDialog.dismiss();
				}
			  })
			  .show();
	}
}
