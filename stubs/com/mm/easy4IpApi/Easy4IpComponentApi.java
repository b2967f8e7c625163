package com.mm.easy4IpApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * Stand-in for the cloud (easy4ip) component: keeps the JSON settings ({"dhsAddr":..,"dhsPort":..}) and debug flag,
 * and stands in for the cloud/DDNS account servers: the accounts come from the file named by the system property
 * "standin.cloud", else stubs/standin-cloud.properties under the working directory. Keys: accounts=a,b,... and per
 * account a.user, a.password, a.devices = "name,serial,user,password,moduleType" entries separated by ";", which
 * point at the stand-in devices by serial.
 */
public class Easy4IpComponentApi {
	private static final Easy4IpComponentApi instance = new Easy4IpComponentApi();
	private String config;
	private boolean debug;

	public static Easy4IpComponentApi getInstance() {
		return instance;
	}

	public synchronized void init(String json) {
		config = json;
	}

	public synchronized void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * An account's device list: 0 with the devices (JSON objects with deviceName, ip, port, userName, passWord,
	 * moduleType, deviceType, previewType, playbackType) added to devices, 2 for a wrong user or password (plain or its MD5 hex), -1 when no
	 * account server answers (no accounts file).
	 */
	public int getDeviceList(String user, String password, int accountType, JSONArray devices) {
		Properties p = new Properties();
		try {
			String prop = System.getProperty("standin.cloud");
			File f = prop != null ? new File(prop) : new File(System.getProperty("user.dir"), "stubs/standin-cloud.properties");
			InputStream in = new FileInputStream(f);
			p.load(in);
			in.close();
			for (String a : p.getProperty("accounts", "").split(",")) {
				String pwd = p.getProperty(a.trim() + ".password", "");
				if (!a.trim().isEmpty() && p.getProperty(a.trim() + ".user", "").equals(user)
						&& (pwd.equals(password) || md5(pwd).equalsIgnoreCase(password))) {
					for (String d : p.getProperty(a.trim() + ".devices", "").split(";")) {
						String[] v = d.trim().split(",");
						if (v.length == 6) {
							devices.put(new JSONObject().put("deviceName", v[0].trim()).put("ip", v[1].trim()).put("port", v[2].trim())
									.put("userName", v[3].trim()).put("passWord", v[4].trim())
									.put("moduleType", Integer.parseInt(v[5].trim())).put("deviceType", 0)
									.put("previewType", 1).put("playbackType", 0));
						}
					}
					return 0;
				}
			}
			return 2;
		} catch (Exception e) {
			return -1;
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
