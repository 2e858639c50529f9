/*
 * Checked exception for a network request that timed out, carrying only its message.
 */
package com.pritatia.game.common.network;

public class NetworkTimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkTimeoutException(String message) {
		super(message);
	}
}
