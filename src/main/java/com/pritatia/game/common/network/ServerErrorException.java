/*
 * Checked exception for a server-side error. Besides the message it keeps an error description,
 * which has a setter but no getter.
 */
package com.pritatia.game.common.network;

public class ServerErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	private String errorDesc;

	public ServerErrorException(String message) {
		super(message);
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
}
