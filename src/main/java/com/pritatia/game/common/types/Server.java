/*
 * Holds a host address and an optional port, built from an "address:port" string, from separate
 * parts, or through setters; a port that fails to parse stays null. getPort then reports 80, while
 * getUrl leaves the port out.
 */
package com.pritatia.game.common.types;

import com.pritatia.game.common.util.Tools;

public class Server {
	private String address;
	private Integer port = null;
	
	public Server() {
	}

	/**
	 * Create a node from a string of the following pattern: address:port
	 */
	public Server(String dispatch) {
		// Splits on ':'; "host" sets only the address, and "a:b:c" uses only the first two parts.
		String[] dp = dispatch.split(":");
		address = dp[0];
		if (dp.length > 1) {
			try {
				port = Integer.parseInt(dp[1]);
			}catch (Exception e) {}
		}
	}
	
	public Server(String address, int port) {
		super();
		this.address = address;
		this.port = port;
	}

	public Server(String address, String portStr) {
		super();
		this.address = address;
		// An empty or unparsable port string leaves port null rather than failing.
		if (!Tools.isEmpty(portStr)) {
			try {
				port = Integer.parseInt(portStr);
			}catch (Exception e) {}
		}
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getPort() {
		if (port != null) {
			return port;
		}else {
			return 80;
		}
	}

	public void setPort(Integer port) {
		this.port = port;
	}
	
	/**
	 * Returns null without an address; a null port gives the bare address, not "address:80".
	 */
	public String getUrl() {
		if (address == null)
			return null;
		if (port != null) {
			return address + ":" + port;
		}else {
			return address;
		}
	}
}
