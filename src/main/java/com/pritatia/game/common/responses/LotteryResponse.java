/*
 * A plain holder. result is 0 and the description and exception are null until set. The exception
 * has a setter but no getter.
 */
package com.pritatia.game.common.responses;

/**
 * The server's answer to a LotteryRequest: a result code, its description and, on failure, the
 * exception behind it.
 */
public class LotteryResponse {
	private int result;
	private String resultDesc;
	private Exception exception;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
