/*
 * Checked exception carrying an SDKError with error code, channel code and message. super() gets
 * no message, so getMessage() returns null, and the details show only through toString() or the
 * error field.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.SDKError;

public class SDKErrorException extends Exception {
	public SDKError error = null;
	public SDKErrorException(int errno, int errno2, String msg) {
		super();
		error = new SDKError();
		error.err = errno;
		error.channelErrno = errno2;
		error.errmsg = msg;
	}
	public SDKErrorException(SDKError err) {
		super();
		error = err;
	}
	public String toString() {
		return String.format("LibNewStart SDKError! errno:%d, channelerrno:%d, errmsg:%s",
				error.err, error.channelErrno, error.errmsg);
	}
}
