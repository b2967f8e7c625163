package com.mm.easy4IpApi;

/** Stand-in for the cloud (easy4ip) component: keeps the JSON settings ({"dhsAddr":..,"dhsPort":..}) and debug flag. */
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
}
