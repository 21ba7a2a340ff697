package com.sydelix.lcm.store;

/**
 * Thrown by StoreProvider.getInstance when no store class can be instantiated for the apiProvider.
 */
public class StoreProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	public StoreProviderException(String msg) {
		super(msg);
	}
}
