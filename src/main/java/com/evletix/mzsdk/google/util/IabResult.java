/*
 * Pairs a response code with a message that already ends in that code, so new IabResult(3, "x")
 * reads "x (response: 3)"; only code 0 counts as success.
 */
package com.evletix.mzsdk.google.util;

/**
 * 应用内购买操作结果: 响应码 0 为成功
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
