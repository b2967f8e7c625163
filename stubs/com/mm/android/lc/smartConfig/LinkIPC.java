package com.mm.android.lc.smartConfig;

import com.company.NetSDK.StandInDevice;

import java.nio.charset.Charset;

/**
 * Stand-in for the Wi-Fi smart-config sender. The payload is 16, auth mode, SSID length, SSID, password length,
 * password, serial length, serial; a few seconds after the start, the stand-in device with that serial joins
 * the network (comes online and shows in the LAN search), unless the sending stopped first.
 */
public class LinkIPC {
	private Thread sender;

	public synchronized void native_multi_start(byte[] payload) {
		native_multi_stop();
		int i = 2;
		final String ssid = new String(payload, i + 1, payload[i] & 0xff, Charset.forName("UTF-8"));
		i += 1 + (payload[i] & 0xff);
		final String pwd = new String(payload, i + 1, payload[i] & 0xff, Charset.forName("UTF-8"));
		i += 1 + (payload[i] & 0xff);
		final String serial = new String(payload, i + 1, payload[i] & 0xff, Charset.forName("UTF-8"));
		sender = new Thread("StandInSmartConfig") {
			public void run() {
				try {
					Thread.sleep(3000);
					StandInDevice.joinWifi(serial, ssid, pwd);
				} catch (InterruptedException e) {
					// stopped before the device picked it up
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
	}

	public synchronized void native_multi_stop() {
		if (sender != null) {
			sender.interrupt();
			sender = null;
		}
	}
}
