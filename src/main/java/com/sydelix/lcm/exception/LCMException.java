/*
 * Checked exception of the SDK, created from a message, a cause, or both.
 */
package com.sydelix.lcm.exception;

public class LCMException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public LCMException(String msg){
		super(msg);
	}
	
	public LCMException(String msg, Throwable t){
		super(msg, t);
	}

	public LCMException(Throwable t){
		super(t);
	}
}
