/*
 * Wraps an HTTP or I/O failure as a checked exception, keeping it as the cause.
 */
package com.fenvetra.alpha.net;

/**
 * An HTTP or I/O failure. The cause is the original IOException, e.g. a
 * SocketTimeoutException when the server took too long.
 */
public class WAHttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public WAHttpException(Throwable cause) {
		super(cause);
	}
}
