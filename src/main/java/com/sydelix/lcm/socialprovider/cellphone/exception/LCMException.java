/*
 * Checked exception that carries a message, a cause, or both, passing each straight to the
 * matching Exception constructor.
 */
package com.sydelix.lcm.socialprovider.cellphone.exception;

public class LCMException extends Exception {

	private static final long serialVersionUID = 1L;

	public LCMException(String message) {
		super(message);
	}

	public LCMException(String message, Throwable cause) {
		super(message, cause);
	}

	public LCMException(Throwable cause) {
		super(cause);
	}
}
