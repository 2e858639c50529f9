/*
 * Checked exception for a failed network request that carries only its message.
 */
package com.pritatia.game.common.network;

public class NetworkErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkErrorException(String message) {
		super(message);
	}
}
