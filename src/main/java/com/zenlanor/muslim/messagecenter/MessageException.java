/*
 * Checked exception that carries a numeric error code and optional detail text. Its
 * printStackTrace writes that detail, plus a fixed note for three known codes, to standard error
 * instead of printing a stack trace.
 */
package com.zenlanor.muslim.messagecenter;

import android.text.TextUtils;

public final class MessageException extends Exception {

	public int errorCode;
	private String detail;

	public MessageException(int errorCode, String detail) {
		this.errorCode = errorCode;
		this.detail = detail;
	}
	
	@Override
	public final String toString() {
		return super.toString();
	}
	
	@Override
	public final void printStackTrace() {
		StringBuffer stringBuffer = new StringBuffer();
		if (!TextUtils.isEmpty(detail)) {
			stringBuffer.append(detail);
		}
		// Other codes add no note, so only the detail, if any, is printed.
		if (errorCode == MessageErrorType.NO_PID) {
			stringBuffer.append("\r\nNo Pid , this is very important.");
		} else if (errorCode == MessageErrorType.NO_PRODUCT) {
			stringBuffer.append("\r\nNo PRODUCT identification");
		} else if (errorCode == MessageErrorType.NOT_INITIALIZED) {
			stringBuffer.append("\r\nNot initialized");
		}
		System.err.println(stringBuffer);

	}
	
}
